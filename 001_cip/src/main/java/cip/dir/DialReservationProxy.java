/*
 * Connects a dialing owner to the "offhookswitch" resource and to the CTI service. initialize
 * reserves the hook switch and subscribes resource, feature and CTI dispatchers through the
 * dialer. Once the reservation is granted, the feature proxy is subscribed to the media resource,
 * so hook-switch and line feature invocations reach featureInvoked, which dials the stored
 * dialString. Each dial or URI method registers the CTI proxy before making its request, so
 * callStatus can turn the result into callComplete, callBusy or callError on the dialer.
 * initialize must run before any other method, and setDialString before a feature can dial
 * anything useful.
 */
package cip.dir;

import cip.app.Feature;
import cip.app.IFeatureListener;
import cip.callagent.CallAgent;
import cip.callagent.CallControlState;
import cip.callagent.CallInfo;
import cip.callagent.CallType;
import cip.callagent.ICti;
import cip.callagent.ICtiListener;
import cip.callagent.LineFeature;
import cip.callui.CallUi;
import cip.comp.ComponentFeature;
import cip.comp.SLTaskModel;
import cip.logger.Level;
import cip.mmgr.HookSwitchFeature;
import cip.mmgr.IMediaManager;
import cip.mmgr.MediaResource;
import cip.push.PendingElement;
import cip.push.UriRegistry;
import cip.sys.IResourceListener;
import cip.sys.InterfaceProxy;
import cip.sys.Resource;
import cip.sys.ResourceReservation;
import cip.sys.SystemManager;

public class DialReservationProxy 
                implements IResourceListener,
                           IFeatureListener,
                           ICtiListener {


  /**
   * Only stores its collaborators; nothing is reserved or subscribed until initialize runs.
   */
  public DialReservationProxy(DialReservationIF dialer, SLTaskModel.ApplicationProxy appProxy) {
    this.dialer = dialer;
    this.appProxy = appProxy;
  }

  /**
   * True from pause until the next resume or dispose.
   */
  public boolean isPaused(){
    return pausing;
  }

  /**
   * Every field used without a null check elsewhere is set here, so this must run before any other
   * method.
   */
  public void initialize() {
    hookSwitchReservation = cip.sys.SystemManager.getResource("offhookswitch").createReservation(this, 15);
    reservationEventProxy = dialer.subscribe(IResourceListener.FAMILY, new IResourceListener.Dispatcher(this));
    featureEventProxy = dialer.subscribe(IFeatureListener.FAMILY, new IFeatureListener.Dispatcher(this));

    // Requested only after featureEventProxy exists, because reservationGranted hands that proxy
    // to the granted resource.
    hookSwitchReservation.setRequested(true);

    // Cast to the Proxy type because ctiService.register and unregister take an
    // ICtiListener.Proxy.
    ctiEventProxy = (ICtiListener.Proxy)dialer.subscribe(ICtiListener.FAMILY, new ICtiListener.Dispatcher(this));
    ctiService = (ICti)SystemManager.getService(ICti.class).getInterface(ICti.class);

  } /* initialize */

  public void dispose() {
    // Cleared first so that a revoke arriving after the un-request disposes the reservation
    // instead of keeping it for a resume.
    pausing = false;

    // A granted reservation is only un-requested; its revoke callback then yields and disposes it.
    // An ungranted one is disposed at once.
    if (hookSwitchReservation.isGranted()) {
      hookSwitchReservation.setRequested(false);
    } else {
      hookSwitchReservation.dispose();
    }

    ctiService.unregister(ctiEventProxy);
    dialer.unsubscribe(featureEventProxy);
    dialer.unsubscribe(reservationEventProxy);
    dialer.unsubscribe(ctiEventProxy);
  } /* dispose */

  private void releaseReservations() {
    hookSwitchReservation.setRequested(false);
  } /* releaseReservations */

  /**
   * Releases the hook switch but keeps the reservation object: reservationRevoked sees pausing set
   * and skips dispose, so resume can request it again.
   */
  public void pause() {
    pausing = true;
    releaseReservations();
  } /* pause */

  public void resume() {
    pausing = false;
    hookSwitchReservation.setRequested(true);
  } /* resume */


  public void resourceAdded(ResourceReservation res,
                            Resource new_resource) {
  } /* resourceAdded */

  public void resourceRemoved(ResourceReservation res,
                              Resource removed_resource) {
    
  } /* resourceRemoved */

  /**
   * Only the hook switch is handled; the cast assumes it arrives as a MediaResource. Subscribing
   * the feature proxy routes its feature invocations into featureInvoked.
   */
  public void reservationGranted(ResourceReservation res,
                                 Resource granted_resource) {
    if (granted_resource.getName().equals("offhookswitch")) {
      MediaResource mr = (MediaResource)granted_resource;
      mr.subscribe((IFeatureListener)featureEventProxy);
    }

  } /* reservationGranted */

  public void reservationRevoked(ResourceReservation res,
                                 Resource revoked_resource,
                                 boolean by_system) {
    if (revoked_resource.getName().equals("offhookswitch")) {
      MediaResource mr = (MediaResource)revoked_resource;
      mr.unsubscribe();
      // Yielded in every case, but disposed only when not paused, since pause expects to request
      // the same reservation again.
      hookSwitchReservation.yield();

      if (!pausing) {
        hookSwitchReservation.dispose();
      }
    }
  } /* reservationRevoked */


  /**
   * Both branches dial the current dialString; any other feature is ignored. The exact class
   * comparisons do not match subclasses. Example: data is a LineFeature with instance 2, so the
   * call is dialEnblocOnLine(2, dialString).
   */
  public void featureInvoked(Feature f,
                             int invoking_key) {
    Object	         data;

    // If the data field in the feature is a LineFeature, we dispatch on that line;
    // for a hook-switch feature, we dispatch on the configured dial line.
    //
    if (((data = f.getData()) != null) &&
        (data.getClass() == LineFeature.class)) {
        dialEnblocOnLine(((LineFeature)data).getInstance(), dialString);
    } else if (f.getClass() == HookSwitchFeature.class) {
      dialEnblocOnLine(cip.callui.CallUi.getCallUIModel().getLineIndexToDialWith(), dialString);
    }

  } /* featureInvoked */

  /**
   * Returns false when the media manager service has no interface or the query throws; the
   * exception is traced only at ERROR level.
   */
  public boolean isHeadsetOn() {
    IMediaManager mediaMgr = (IMediaManager) SystemManager.getService(IMediaManager.class).getInterface(IMediaManager.class);
    boolean headsetOn = false;
    if(mediaMgr==null)
       return headsetOn;
    try{
        headsetOn = mediaMgr.isHeadsetOn();
    } catch (Exception ce) {
      if(TraceDefaults.checkLevel(Level.ERROR))
        TraceDefaults.traceInterface.printStackTrace(ce);
    }
    return headsetOn;
  }

  /**
   * Same fallback as isHeadsetOn: false on a missing media manager or a thrown exception.
   */
  public boolean isSpeakerOn() {
    IMediaManager mediaMgr = (IMediaManager) SystemManager.getService(IMediaManager.class).getInterface(IMediaManager.class);
    boolean speakerOn = false;
    if(mediaMgr==null)
       return speakerOn;
    try{
        speakerOn = mediaMgr.isSpeakerOn();
    } catch (Exception ce) {
      if(TraceDefaults.checkLevel(Level.ERROR))
        TraceDefaults.traceInterface.printStackTrace(ce);
    }
    return speakerOn;

  }


  /**
   * Maps CTI result codes onto dialer callbacks; codes other than OK, BUSY, ERROR and
   * ERROR_WHISPER produce no callback.
   */
  public void callStatus(CtiResultCodes status,
                         CallInfo call_info,
                         CallControlState state,
                         String error_tag) {
    if (status.equals(CtiResultCodes.OK)) {
      dialer.callComplete();
    } else if (status.equals(CtiResultCodes.BUSY)) {
      // Busy on a connected call is reported to the dialer with a null tag.
      if (state == CallControlState.CONNECTED) {
        new ComponentFeature("", false, 0, null);
        getCallId(call_info);
        dialer.callBusy(null);
      } else {
        // Not connected: the stored dialString is redialled with error_tag as first argument and
        // the END dispatch feature, where dial uses HOLD.
        ctiService.callEnbloc(error_tag, dialString, ICti.CtiDispatchFeature.CALL_DISPATCH_END);
      }
    } else if(status.equals(CtiResultCodes.ERROR)){
        // In case error occurred switch back to the head-set/speaker depending on the input
    	if((TraceDefaults.checkLevel(Level.DEBUG))){
    		TraceDefaults.traceInterface.debug(getClass().getName(), "?"
                    ,"DialReservationProxy::callStatus: ERROR case: getNumActiveCallsOnAllLines: "+CallAgent.getInstance().getNumActiveCallsOnAllLines());
    	}
    	// Headset wins over speaker. Example: headset on and zero active calls sends
    	// "Key:Headset"; with one active call neither key is sent, because both branches need a
    	// count of zero or less.
    	if(isHeadsetOn() && CallAgent.getInstance().getNumActiveCallsOnAllLines() <= 0){
            UriRegistry.executeUri("Key:Headset");
        } else if(isSpeakerOn() && CallAgent.getInstance().getNumActiveCallsOnAllLines() <= 0){
            UriRegistry.executeUri("Key:Speaker");
        }
    	dialer.callError();
    } else if(status.equals(CtiResultCodes.ERROR_WHISPER)){
        // Whisper errors reach the dialer without the headset or speaker key step.
        dialer.callError();
    }
  } /* callStatus */

  /**
   * The line comes from the call UI model rather than the caller; quickDialUri takes it
   * explicitly.
   */
  public void dialUri(String dialString,String externalAppId,int useExternalAppUI,int audibleFeedback){
      if(TraceDefaults.checkLevel(Level.INFO)){
          TraceDefaults.traceInterface.info(getClass().getName(), "?", "DialReservationProxy::dialUri--" +
          "(dialString:"+dialString+"externalAppId:"+externalAppId + ",useExternalAppUI:"+useExternalAppUI +",audibleFeedback:"+audibleFeedback +")\n");
      }
      ctiService.register(ctiEventProxy);
        int line = CallUi.getCallUIModel().getLineIndexToDialWith();
      ctiService.externalAppCall(dialString, line,externalAppId,useExternalAppUI,audibleFeedback);

  }
  
  public void quickDialUri(int line, String dialString,String externalAppId,int useExternalAppUI,int audibleFeedback){
      if(TraceDefaults.checkLevel(Level.INFO)){
          TraceDefaults.traceInterface.info(getClass().getName(), "?", "DialReservationProxy::dialUri--" +
          "(dialString:"+dialString+"externalAppId:"+externalAppId + ",useExternalAppUI:"+useExternalAppUI +",audibleFeedback:"+audibleFeedback +")\n");
      }
      ctiService.register(ctiEventProxy);
      ctiService.externalAppQuickCall(dialString, line,externalAppId,useExternalAppUI,audibleFeedback);
      
  }
  
  /**
   * Passes an empty context and a null pending element; the overload below lets the caller supply
   * both.
   */
  public void sendDigitsUri(String dialDigits,String externalAppId,int audibleFeedback){
      if(TraceDefaults.checkLevel(Level.INFO)){
    TraceDefaults.traceInterface.info(getClass().getName(), "?", "DialReservationProxy::sendDigitsUri--" +
            "(dialString:"+dialString+"externalAppId:"+externalAppId +",audibleFeedback:"+audibleFeedback+")\n");
      }
    ctiService.register(ctiEventProxy);
    
    ctiService.externalAppSendDigits(dialDigits,externalAppId,audibleFeedback,"",null);
    
  }
  
  public void sendDigitsUri(String dialDigits,String externalAppId,int audibleFeedback, String context, PendingElement pendingElement){
      if(TraceDefaults.checkLevel(Level.INFO)){
    TraceDefaults.traceInterface.info(getClass().getName(), "?", "DialReservationProxy::sendDigitsUri--" +
            "(dialString:"+dialString+"externalAppId:"+externalAppId +",audibleFeedback:"+audibleFeedback+")\n");
      }
    ctiService.register(ctiEventProxy);
    
    ctiService.externalAppSendDigits(dialDigits,externalAppId,audibleFeedback,context,pendingElement);
    
  }


  /**
   * Every dial variant registers the CTI proxy first so the request's result is reported through
   * callStatus.
   */
  public void dial(String target) {
    ctiService.register(ctiEventProxy);
    ctiService.callEnbloc(target, ICti.CtiDispatchFeature.CALL_DISPATCH_HOLD);
  } /* dial */

    /**
     * Uses the HOLD dispatch feature, like the single-argument form, but names a source id.
     */
    public void dial(String target, String sourceId) {
        ctiService.register(ctiEventProxy);
        ctiService.callEnbloc(sourceId, target, ICti.CtiDispatchFeature.CALL_DISPATCH_HOLD);
    }
    
    /**
     * Targets a line instance without a dispatch feature argument.
     */
    public void dial(int instance, String target) {
        ctiService.register(ctiEventProxy);
        ctiService.callEnbloc(instance, target);
    }

  /**
   * Dials on the line the call UI model selects; dialEnblocOnLine takes the line from the caller.
   */
  public void dialEnbloc(String target) {
    ctiService.register(ctiEventProxy);
    int line = CallUi.getCallUIModel().getLineIndexToDialWith();
    ctiService.callEnblocOnLine(line, target);
  } /* dialEnbloc */

    /**
     * Identical request to dial(String, String).
     */
    public void dialEnbloc(String target, String sourceId) {
        ctiService.register(ctiEventProxy);
        ctiService.callEnbloc(sourceId, target, ICti.CtiDispatchFeature.CALL_DISPATCH_HOLD);
    }
    
    public void dialEnbloc(int instance, String target) {
        ctiService.register(ctiEventProxy);
        ctiService.callEnbloc(instance, target);
    }
    
  /**
   * Also the path featureInvoked uses for feature-triggered dials.
   */
  public void dialEnblocOnLine(int line, String target) {
    ctiService.register(ctiEventProxy);
    ctiService.callEnblocOnLine(line, target);
      
  } /* dialEnblocOnLine */

  /**
   * Sets the string featureInvoked dials and the BUSY path of callStatus redials; it starts empty.
   */
  public void setDialString(String newDialString) { dialString = newDialString; }

  /**
   * Outbound calls use the called party, all others the calling party. The name is preferred, and
   * the number is used when the name is empty, so the name must be non-null. Example: outbound,
   * name "" and number "1234" gives Tos.toString("1234").
   */
  private String getCallId(CallInfo call) {
    String tag;
    String name;
    String number;
    if (call.callType.equals(CallType.OUTBOUND)) {
      name = call.calledParty.partyName;
      number = call.calledParty.partyNumber;
    } else {
      name = call.callingParty.partyName;
      number = call.callingParty.partyNumber;
    }

    if (name.equals("")) {
      if (call.callType.equals(CallType.OUTBOUND)) {
        tag = cip.l10n.PhraseTags.Tos.toString(number);
      } else {
        tag = cip.l10n.PhraseTags.Froms.toString(number);
      }
    } else {
      if (call.callType.equals(CallType.OUTBOUND)) {
        tag = cip.l10n.PhraseTags.Tos.toString(name);
      } else {
        tag = cip.l10n.PhraseTags.Froms.toString(name);
      }        
    }
    return tag;
  } /* getCallId */

  /**
   * Registers for CTI results without placing a call.
   */
  public void register() {
    ctiService.register(ctiEventProxy);
  }




  /**
   * Created in initialize; pause and resume toggle its request, and dispose or a revoke may
   * dispose it.
   */
  private ResourceReservation   hookSwitchReservation;
  private ICtiListener.Proxy    ctiEventProxy;
  private ICti                  ctiService;

  private String                dialString = "";
  /**
   * Read by reservationRevoked to decide whether to keep the reservation for a later resume.
   */
  private boolean               pausing = false;
  private InterfaceProxy        reservationEventProxy;
  private InterfaceProxy        featureEventProxy;
  private final DialReservationIF dialer;
  private SLTaskModel.ApplicationProxy        appProxy;
  private MediaResource         hookSwitchResource;
} /* DialReservationProxy */
