/*
 * Turns line, feature, session, release, headset and speaker key presses into actions on the call
 * UI model, whether they arrive through the key-listener proxy or as fired "Key:" URIs, and shows
 * toasts when DND or hlog changes. createInstance builds the single instance, and initialize must
 * run before keys are handled: it registers three line resources, the key-listener proxy, the URI
 * entries, the active-filter property and the property listeners, and dispose undoes each of them.
 * processLineKey and processSessionKey act on DOWN only and swap line and session routing when the
 * skin is reversed. processLine dispatches on a key's type to line, speed dial, dynamic feature or
 * URI handling. The active-filter property is the shared state that line and dynamic-feature
 * actions read and set to pick the selected line.
 */
package cip.callui;

import cip.app.Feature;
import cip.app.IFeatureListener;
import cip.app.INotifier;
import cip.callagent.CallControlFeature;
import cip.callagent.CallControlState;
import cip.callagent.CallFeaturesProperty;
import cip.callagent.DynamicFeature;
import cip.callagent.LineFeature;
import cip.callagent.LineProperty;
import cip.callagent.SpeedDialFeature;
import cip.callagent.UriFeature;
import cip.cfg.DeviceLines;
import cip.cfg.FeatureID;
import cip.g3.r2d.Skin;
import cip.l10n.PhraseTags;
import cip.logger.Level;
import cip.mmgr.HookSwitchFeature;
import cip.mmgr.IMediaManager;
import cip.notif.SLNotification;
import cip.props.BooleanProperty;
import cip.props.IPropertyListener;
import cip.props.IntegerProperty;
import cip.props.Property;
import cip.push.IUriListener;
import cip.push.PendingElement;
import cip.push.UriRegistry;
import cip.push.UriRegistryEntry;
import cip.sys.MessageQueueManager;
import cip.sys.Service;
import cip.sys.SystemManager;
import cip.userio.ILineKeyListener;
import cip.userio.InputManager;
import cip.userio.KeyAction;
import java.util.Vector;

public final class LineKeyManager
    implements
        ILineKeyListener,
        IFeatureListener,
        IPropertyListener,
        IUriListener,
        ILineResourceManagerDelegate
{
    /**
     * Built in the constructor with empty line arrays; initialize registers these three resources
     * and marks them available, and dispose marks them unavailable before unregistering them.
     */
    private LineResource lineResource;
    private LineResource speedDialResource;
    private LineResource dynamicFeatureResource;    
    /**
     * featureInvoked forwards a feature to one of these two listeners, picked by the feature's
     * class; a null listener means the feature is dropped.
     */
    private IFeatureListener lineResourceListener;
    private IFeatureListener speedResourceListener;    
    
    private final InputManager inputManager;
    /**
     * A proxy from the queue manager that wraps this object in a Dispatcher; the proxy, not this
     * object, is what gets added to and removed from the input manager.
     */
    private final ILineKeyListener lineKeyListener;
    /**
     * Null until initialize and again after dispose; doLineKeyAction and doDynamicFeatureAction
     * dereference it, so line and feature keys must not be handled outside that window.
     */
    private IntegerProperty theActiveFilter;
    /**
     * One entry per possible line, sized by the maximum line count rather than the configured one,
     * so every line's URI exists whatever the configuration.
     */
    private final UriRegistryEntry[] lineUris = new UriRegistryEntry[DeviceLines.getMaxLineCount()];
    /** The other Key: URIs registered by initialize, disposed with lineUris. */
    private final Vector otherUris = new Vector();
    /**
     * Read once in the constructor; processLine consults it to decide whether intercom, speed dial
     * and call-related dynamic features may run.
     */
    private CallFeaturesProperty callFeaturesEnabled;
    /**
     * Guards initialize and dispose so that repeated calls of either do nothing.
     */
    private boolean initialized = false;
    private static LineKeyManager instance = null;
    private CallUiModel callUiModel = null;
    private boolean userInvokeHlog = false;
    
    /**
     * Null means the state is not yet known, which happens before the first report and after
     * outOfService; the public getters report false in that case.
     */
    private Boolean isDndEnabled = null;
    private Boolean isDndRejected = null;
    
    /**
     * Private so that instances come only from createInstance; the property looked up here must
     * exist as a CallFeaturesProperty, or the cast fails.
     */
    private LineKeyManager (MessageQueueManager queueManager, CallUiModel model)
    {        
        callUiModel = model;

        lineResource = new LineResource("resource.line", false, this, new int[0]);
        speedDialResource = new LineResource("resource.speed", false, this, new int[0]);
        dynamicFeatureResource = new LineResource("resource.dynamicfeature", false, this, new int[0]);
        
        Service inputManagerService = SystemManager.getService(InputManager.class);
        lineKeyListener = (ILineKeyListener)queueManager.createProxy(new ILineKeyListener.Dispatcher(this), ILineKeyListener.FAMILY);        
        inputManager = (InputManager)inputManagerService.getInterface(InputManager.class);
        callFeaturesEnabled = (CallFeaturesProperty)SystemManager.getPropertyManager().getProperty("device.callagent.callfeaturesenabled");     
    }
    
    public static LineKeyManager getInstance()
    {
        // Returns null until createInstance has run once.
        return instance;
    }
    
    public static LineKeyManager createInstance(MessageQueueManager queueManager, CallUiModel model)
    {
        // Only the first call builds the instance; later calls return it and ignore their
        // arguments.
        if(instance == null)
            instance = new LineKeyManager(queueManager, model); 
        return instance;
    }
    
    public void initialize()
    {
        if(initialized == false)
        {
            initialized = true;            
            // Each resource is registered first and then made available, the reverse of the order
            // used in dispose.
            SystemManager.registerResource(lineResource);
            lineResource.setAvailable(true);
            SystemManager.registerResource(speedDialResource);
            speedDialResource.setAvailable(true);
            SystemManager.registerResource(dynamicFeatureResource);
            dynamicFeatureResource.setAvailable(true);
            inputManager.addListener(lineKeyListener, ILineKeyListener.class);
            // Looked up on each initialize because dispose clears it to null.
            theActiveFilter = (IntegerProperty)SystemManager.getPropertyManager().getProperty("device.sessionui.activefilter");
            // URIs are numbered from 1: i = 1 stores "Key:Line1" in lineUris[0]. The others are
            // kept in otherUris, and dispose disposes them all.
            for(int i = 1; i <= lineUris.length; i++)
            {
                lineUris[i - 1] = new UriRegistryEntry(this, "Key:Line" + i);
                otherUris.addElement(new UriRegistryEntry(this, "Key:Feature" + i));
            }
            for(int i = 1; i <= CallUiConstants.MAX_SESSION_URIS; i++)
            {
                otherUris.addElement(new UriRegistryEntry(this, "Key:Session" + i));
            }
            otherUris.addElement(new UriRegistryEntry(this, "Key:Release"));
            otherUris.addElement(new UriRegistryEntry(this, "Key:Headset"));
            otherUris.addElement(new UriRegistryEntry(this, "Key:Speaker"));

            // Listeners are added only for properties that exist, so a profile without hlog or
            // dndreject never reaches propertyChanged for them; dispose repeats the same existence
            // checks before removing.
            if(SystemManager.getPropertyManager().propertyExists("device.settings.config.sipprofile.sipcallfeatures.hlog")){
                SystemManager.getPropertyManager().addListener(this, "device.settings.config.sipprofile.sipcallfeatures.hlog");
            }
            if(SystemManager.getPropertyManager().propertyExists("device.settings.config.sipprofile.sipcallfeatures.dndreject"))
            {
                SystemManager.getPropertyManager().addListener(this, "device.settings.config.sipprofile.sipcallfeatures.dndreject");
            }
        }
    }
    
    public void dispose()
    {
        if(initialized)
        {
            initialized = false;
            lineResource.setAvailable(false);
            SystemManager.unregisterResource(lineResource);
            speedDialResource.setAvailable(false);
            SystemManager.unregisterResource(speedDialResource);
            dynamicFeatureResource.setAvailable(false);            
            SystemManager.unregisterResource(dynamicFeatureResource);
            inputManager.removeListener(lineKeyListener);
            // lineUris keeps its disposed entries, which the next initialize overwrites slot for
            // slot, while otherUris is emptied below so a later initialize does not add a second
            // set.
            for(int i = 0; i < lineUris.length; i++)
            {
                lineUris[i].dispose();
            }
            for(int i = 0; i < otherUris.size(); i++)
            {
                ((UriRegistryEntry)otherUris.elementAt(i)).dispose();
            }
            otherUris.removeAllElements();
            // Clearing this makes the active-filter property unusable until the next initialize.
            theActiveFilter = null;
            if(SystemManager.getPropertyManager().propertyExists("device.settings.config.sipprofile.sipcallfeatures.hlog")){
                SystemManager.getPropertyManager().removeListener(this, "device.settings.config.sipprofile.sipcallfeatures.hlog");
            }
            if(SystemManager.getPropertyManager().propertyExists("device.settings.config.sipprofile.sipcallfeatures.dndreject"))
            {
                SystemManager.getPropertyManager().removeListener(this, "device.settings.config.sipprofile.sipcallfeatures.dndreject");
            }
        }
    }
    
    public void subscribe(IFeatureListener listener, LineResource resource, int lines[])
    {        
    }
    
    public void unsubscribe(LineResource resource)
    {
    }
    
    public void setFeature(Feature feature, LineResource resource)
    {
    }
    
    public void uriFired(String uri, PendingElement pendingElement)
    {
        // The URI name decides the branch, checked in order; a URI that matches none of them gets
        // no response added.
        System.out.println(getClass().getName() + " uriFired(), uri=" + uri);
        if (uri.startsWith("Key:Line")) {
            // The digits after the prefix become the key number, so "Key:Line3" gives 3; a suffix
            // that is not a number makes Integer.parseInt throw NumberFormatException before any
            // response is added.
            int keyNumber = Integer.parseInt(uri.substring("Key:Line".length(), uri.length()));
            // A full press is simulated as DOWN then UP, but processLineKey returns early on UP,
            // so only the DOWN call reaches the model.
            processLineKey(keyNumber,KeyAction.DOWN);
            processLineKey(keyNumber,KeyAction.UP);
            pendingElement.addUriResponse(uri,"Success",0);
        } else if (uri.startsWith("Key:Feature")) {
            int keyNumber = Integer.parseInt(uri.substring("Key:Feature".length(), uri.length()));
            processLineKey(keyNumber,KeyAction.DOWN);
            processLineKey(keyNumber,KeyAction.UP);
            pendingElement.addUriResponse(uri,"Success",0);
        } else if (uri.startsWith("Key:Session")) {
            int keyNumber = Integer.parseInt(uri.substring("Key:Session".length(), uri.length()));
            processSessionKey(keyNumber,KeyAction.DOWN);
            processSessionKey(keyNumber,KeyAction.UP);
            pendingElement.addUriResponse(uri,"Success",0);
        } else if (uri.startsWith("Key:Release")) {
            // The release key ends only the active session; with no active session it does nothing
            // yet still reports "Success".
            SessionItemModel sessionItem = CallUi.getCallUIModel().getLineListModel().getActiveSession();
            if (sessionItem != null) {
                BooleanProperty dialtone = (BooleanProperty)SystemManager.getPropertyManager().getProperty("device.settings.config.vendorconfig.dialToneFromReleaseKey");
                BooleanProperty cpactive = (BooleanProperty)SystemManager.getPropertyManager().getProperty("device.callagent.callpreservationisactive");
                // The session is flagged to give dial tone from the release key only when the
                // vendor setting is on, call preservation is inactive and the flag is not already
                // set; both properties are assumed to exist, since their values are read without a
                // null check.
                if (dialtone.getValue() && cpactive.getValue() == false && sessionItem.isProvidDialTonefromReleaseKey() == false) {
                    sessionItem.setProvidDialTonefromReleaseKey(true);
                }
                sessionItem.getCallCommandProxy().featureInvoked(CallControlFeature.END, 0);
            }
            pendingElement.addUriResponse(uri,"Success",0);
        } else if (uri.equals("Key:Headset") || uri.equals("Key:Speaker")) {
            // The headset or speaker key: while its audio is on it hangs up, else it goes off
            // hook on it (answers or starts a call).
            IMediaManager media = (IMediaManager)SystemManager.getService(IMediaManager.class).getInterface(IMediaManager.class);
            // The off-hook or on-hook choice follows the current audio state; for example, with
            // the headset on, "Key:Headset" sends "onhookswitch".
            boolean on = uri.equals("Key:Headset") ? media.isHeadsetOn() : media.isSpeakerOn();
            callUiModel.getLineListModel().featureInvoked(new HookSwitchFeature(on ? "onhookswitch" : "offhookswitch"), 0);
            pendingElement.addUriResponse(uri,"Success",0);
        }
    }
   
    /**
     * The priority argument is ignored.
     */
    public void uriFired(String uri, int priority, PendingElement pendingElement)
    {
        uriFired(uri, pendingElement);
    }
    
    public void propertyChanged(Property prop)
    {
        // The hlog change is handled only when the user started it, while a dndreject change is
        // always cached.
        if (prop.getName().equals("device.settings.config.sipprofile.sipcallfeatures.hlog")) {
            handleHlogPropertyChanged(prop);
        }
        else if(prop.getName().equals("device.settings.config.sipprofile.sipcallfeatures.dndreject"))
        {
            // The value is cached as true only when the property's text is exactly "true"; any
            // other text caches false.
            isDndRejected = "true".equals(prop.toString());
        }
    }
    
    public void propertyAdded(Property property)
    {
    }
    
    public void propertyRemoved(Property property)
    {
    }
    
    private void handleHlogPropertyChanged(Property prop) {
        // userInvokeHlog is set by feature stimulus 139 or by setUserInvokeHlog, so changes that
        // come from elsewhere show no toast; clearing it afterwards limits each user action to one
        // toast.
        if (userInvokeHlog) {
            boolean enabled = "true".equals(prop.toString());                   
            String title = PhraseTags.getPhraseText(4050);
            String body = enabled ? PhraseTags.getPhraseText(4049) : PhraseTags.getPhraseText(3193);                    
            generateToast(title,body,3000,1);
            userInvokeHlog = false;
        }
    }    
    /**
     * The first report after startup or outOfService only records the state; a toast follows only
     * a real change, for example true then false shows phrase 4067 with toast type 10, while false
     * then true shows phrase 4066 with type 9.
     */
    public void handleDndStateChanged(boolean enabled)
    {
        if(isDndEnabled != null && isDndEnabled.booleanValue() != enabled)
        {
            generateToast(PhraseTags.getPhraseText(4065), enabled ? PhraseTags.getPhraseText(4066) : PhraseTags.getPhraseText(4067), 3000, enabled ? 9 : 10);
        }
        isDndEnabled = enabled;
    }

    /**
     * The notifier service is looked up on every call rather than cached; timeout and toastType
     * are passed unchanged into the notification.
     */
    public void generateToast(String title, String body, int timeout, int toastType) {
        SLNotification slBg = new SLNotification(1, timeout, body, title, toastType);
        INotifier notifier = (INotifier)SystemManager.getService(INotifier.class).getInterface(INotifier.class);
       notifier.startToastNotification(slBg);
    }

    public void setUserInvokeHlog(boolean val) {
       userInvokeHlog = val;
    }

    public void featureInvoked(Feature feature, int invocation)
    {
        // A feature whose data is of class LineFeature goes to the line listener, otherwise a
        // SpeedDialFeature goes to the speed-dial listener; the exact class is compared, so
        // subclasses match neither.
        IFeatureListener resourceListener = null;
        if(feature.getData().getClass() == LineFeature.class)
            resourceListener = lineResourceListener;
        else
            if(feature.getClass() == SpeedDialFeature.class)
                resourceListener = speedResourceListener;        
        // The feature's data must itself be a Feature, since it is cast to ask whether it wants
        // this invocation.
        if(resourceListener != null && ((Feature)feature.getData()).wantsInvocation(invocation))
            resourceListener.featureInvoked(feature, invocation);
    }
    
    public void processLineKey(int keyNumber, KeyAction keyAction)
    {
        // Only UP returns early; DOWN, and any other action, go on to routing.
        if(keyAction.equals(KeyAction.DOWN))
        {
            if(TraceDefaults.checkLevel(Level.NOTICE))
                TraceDefaults.traceInterface.notice(getClass().getName(), "?", "processLineKey keyValue=" + keyNumber + " DOWN");  //DOWN  
        } else if(keyAction.equals(KeyAction.UP)) { 
            if(TraceDefaults.checkLevel(Level.NOTICE))
                TraceDefaults.traceInterface.notice(getClass().getName(), "?", "processLineKey ignore keyValue=" + keyNumber + " UP"); //UP
            return;
        } 
		//Reverse feature call objects to Line or Session			
		if(Skin.isUserInterfaceReversed() && keyNumber <= DeviceLines.getLineCount())
		{
            callUiModel.processSessionKey(keyNumber, keyAction);
		}
		else
		{			
            callUiModel.processLineKey(keyNumber, keyAction);
		}
    }
    
    public void processSessionKey(int keyNumber, KeyAction keyAction)
    {
        if(keyAction.equals(KeyAction.DOWN))
        {
            if(TraceDefaults.checkLevel(Level.NOTICE))
                TraceDefaults.traceInterface.notice(getClass().getName(), "?", "processSessionKey keyValue=" + keyNumber + " DOWN"); //DOWN
        } else if(keyAction.equals(KeyAction.UP)) { 
            if(TraceDefaults.checkLevel(Level.NOTICE))
                TraceDefaults.traceInterface.notice(getClass().getName(), "?", "processSessionKey ignore keyValue=" + keyNumber + " UP"); //UP
            return;
        }

        //Reverse feature call objects to Line or Session			
        if(Skin.isUserInterfaceReversed())
        {
            callUiModel.processLineKey(keyNumber, keyAction);
        }
        else
        {
            callUiModel.processSessionKey(keyNumber, keyAction);
        }    
    }
    
    /**
     * Unlike the key methods, this acts on UP as well as DOWN; for most key types the action picks
     * the invocation, 4 for UP and 2 otherwise.
     */
    public void processLine(int lineInstance, KeyAction keyAction){
        LineItemModel line = callUiModel.getLine(lineInstance);
        if(line == null){
            if(TraceDefaults.checkLevel(Level.WARN))
                TraceDefaults.traceInterface.warn(getClass().getName(), "processLine", "line item model is null"); 
            return;
        }

        Feature f = line.getFeature();
        // Read on each press, so a change to call-feature enabling applies to the next key press.
        boolean cfEnabled = callFeaturesEnabled.getValue();
        
        switch(line.getLineKeyType()){
        case LineItemModel.LINEKEYTYPE_LINE:
            LineFeature lf = (LineFeature)f;
            // An intercom key does nothing while call features are disabled.
            if(lf.getLineType() == 2)//Intercom
            {
                if(cfEnabled)
                {                
                    SessionItemModel intercomModel = callUiModel.getLineListModel().getIntercomSesstion();                
                    if(intercomModel != null)
                    {  
                        // If a conversation currently exists with another intercom, close it.
                        if(intercomModel.getLineInstance() != lf.getInstance())
                                CallUi.getCallUIModel().sendCloseFeatureToChildren(true);
                    }
                    else
                    {                    
                        // No intercom currently exists, but another call may currently exist. Send close.
                        CallUi.getCallUIModel().sendCloseFeatureToChildren(true);
                    }
                    line.invoke(keyAction == KeyAction.UP ? 4 : 2);
                }            
            }
            else if(lf.getLineType() == 3)
            {
                //Do the feature when press the Prime line key even if it is the soft key style skin
                doLineKeyAction(lf);
                // On this line type the line-key action always runs first, and the HFU feature is
                // then invoked only for a line that is not connected.
                if(!line.isConnected()){
                    
                    // When the settings-restriction property is missing, this default of 1 lets
                    // the HFU feature run; only a configured value of 0 blocks it.
                    int logout = 1;
                    if(SystemManager.getPropertyManager().propertyExists("device.settings.config.vendorconfig.settingsrestriction"))
                        logout = ((IntegerProperty)SystemManager.getPropertyManager().getProperty("device.settings.config.vendorconfig.settingsrestriction")).getValue();
                    if(logout == 0){
                        if(TraceDefaults.checkLevel(Level.WARN))
                            TraceDefaults.traceInterface.warn(getClass().getName(), "?", "settings access is disabled. ignore hfu feature invoke.");
                        
                        return;
                    }                            
                    
                    callUiModel.invokeHFUFeature(line);
                }
            }
            else{
                //Do the feature when press the Prime line key even if it is the soft key style skin
                doLineKeyAction(lf);
            }
             
            break;
        case LineItemModel.LINEKEYTYPE_SPEED_DIAL:
            // Speed-dial keys are ignored entirely while call features are disabled.
            if(!cfEnabled){
                return;
            }
            SpeedDialFeature sf = (SpeedDialFeature)f;  
            // An index of 0 is logged as an error, but the key is still invoked on DOWN.
            if(sf.getSpeedIndx() == 0){
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.error(getClass().getName(), "?", "The speed dial index is not configured.");   
            }
            
            if(keyAction == KeyAction.DOWN)
                callUiModel.getLineListModel().featureInvoked(sf, 2);
            break;
            
        case LineItemModel.LINEKEYTYPE_DFEATURE:
            DynamicFeature df = (DynamicFeature)f;
            // A key with an empty label and feature id 0 is treated as a PLK in SRST mode and
            // skipped.
            if(df.getLabel().equals("") && df.getFeatureId() == 0){
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.error(getClass().getName(), "?", "The key is a PLK in SRST mode, ignore it.");   
                return;//PLK in SRST mode, ignore this function  
            }
                       
            // With call features disabled, only stimuli outside the call-feature list still run;
            // for example, stimulus 129 runs while 126 is blocked.
            if(cfEnabled || !isDynamicCallFeature(df.getButtonStimulusId())){
                doDynamicFeatureAction(df);
            }
            break;
        case LineItemModel.LINEKEYTYPE_URI:
            UriFeature uf = (UriFeature)f;        
            // A URI key executes its URI on every action passed in, not only on DOWN.
            UriRegistry.executeUri(uf.getUri());
            break;
        
        default:
            if(keyAction == KeyAction.UP){
                line.invoke(4);
            }
            else if(keyAction == KeyAction.DOWN)
                line.invoke(2);
        }
    }
    
    /**
     * Returns true for the listed stimulus ids and for whatever FeatureID reports as the answer
     * id; the debug trace is written only for matches.
     */
    private boolean isDynamicCallFeature(int buttonstim){
        if(buttonstim == 22
            ||buttonstim == 2
            ||buttonstim == 21
            ||buttonstim == FeatureID.getANSWERID()
            ||buttonstim == 1
            ||buttonstim == 127
            ||buttonstim == 128
            ||buttonstim == 123
            ||buttonstim == 135
            ||buttonstim == 137
            ||buttonstim == 126
            ||buttonstim == 4
            ){
            TraceDefaults.traceInterface.debug(getClass().getName(), "?", "isDynamicCallFeature id= " + buttonstim);
            return true;
        }
        else{
            return false;
        }
    }
    
    /**
     * Returns false when no line property exists for this line number.
     */
    public boolean isPlar(int line){
        boolean plar = false;
        if(Property.propertyExists(LineProperty.createPropertyName(line))){
            plar = ((LineProperty)Property.getProperty(LineProperty.createPropertyName(line))).isPlar();
        }
        return plar;
    }
    
    private void doLineKeyAction(LineFeature lineFeature)
    {
        int lineInstance = lineFeature.getInstance();
        SessionItemModel connectedVideoSession = callUiModel.getConnectedVideoSession();
        // Pressing the key of the line already selected by the active filter hides video, but only
        // when the connected video session belongs to that line.
        if(theActiveFilter.getValue() == lineInstance)
        {
            if((connectedVideoSession != null) && (connectedVideoSession.getLineInstance() == lineInstance))
                connectedVideoSession.setVideoHidden(true);            
        }
        boolean sentCloseFeature=false;
         // A video call on this line while another line is selected uses the three-argument close;
         // every other case uses the one-argument close, and its result is kept to decide whether
         // to clear the selection.
         if ((connectedVideoSession != null) && (theActiveFilter.getValue() != lineInstance) && (connectedVideoSession.getLineInstance() == lineInstance))
         {
            sentCloseFeature = callUiModel.sendCloseFeatureToChildren(true, false, true);
         }
         else
         {
            sentCloseFeature = callUiModel.sendCloseFeatureToChildren(true);
         }
        TraceDefaults.traceInterface.debug(getClass().getName(), "?", "lineFeature.getPosition()=" + lineFeature.getPosition());
        if(theActiveFilter.getValue() == lineInstance)
        {
            // Selection is cleared only when no closed feature is waiting for a reply and the app
            // has focus.
            if (sentCloseFeature == false) { //if no feature is waiting for a reply and the app is in focus, clear selection in the line list.
               if(callUiModel.getApplicationProxy().isAppInFocus())
                   callUiModel.clearSelection();
            }
            if(isPlar(lineInstance)){
                LineItemModel lineItemModel = callUiModel.getLineListModel().getLine(lineInstance);
                // For a PLAR line the flags are set once and a change is forced with
                // setPropertyChanged, because the filter already holds this instance; while the
                // key-pressed or filter-not-changed flag stays set, further presses skip this
                // block.
                if (null!= lineItemModel && !lineItemModel.isKeyPressed() && !lineItemModel.isFilterNotChanged())
                {
                    lineItemModel.setKeyPressed(true);
                    lineItemModel.setFilterNotChanged(true);
                    lineItemModel.setFeatureCanceled(sentCloseFeature);
                    theActiveFilter.setPropertyChanged();
                }
            }
        }
        else
        {
            // Choosing a different line marks a PLAR line as pressed and then moves the active
            // filter to it.
            if(isPlar(lineInstance)){
                LineItemModel lineItemModel = callUiModel.getLineListModel().getLine(lineInstance);
                if(null!= lineItemModel)
                lineItemModel.setKeyPressed(true);
            }
            theActiveFilter.setValue(lineInstance);
        } 
    }
    
    private void doDynamicFeatureAction(DynamicFeature dynamicFeature)
    {
        // The button stimulus id chooses the action; ids not listed fall to the default, which
        // invokes the feature directly.
        int stim = dynamicFeature.getButtonStimulusId();
        int lineInstance = dynamicFeature.getInstance();
        SessionItemModel currentSession = callUiModel.getLineListModel().getActiveSession();
        boolean sentCloseFeature = false;
        
        switch(stim)
        {
        // These two stimuli go through the line list model with invocation 2 rather than being
        // invoked directly.
        case 21:
        case 22:
            callUiModel.getLineListModel().featureInvoked(dynamicFeature, 2);
            break;
        
        case 27:
            {
            SessionItemModel connectedSession = callUiModel.getLineListModel().getConnectedSession();
            // Cannot invoke this feature for an Intercom Session
            if ((connectedSession != null) && (CallSessionFilter.isIntercomSession(connectedSession) == false)) {
                dynamicFeature.invoke();
            }
            break;
            }
        case 123:
        case 127:
        case 128:
        case 135:
            // Before the feature runs, the current call is prepared: a dialing or intercom session
            // is ended, an off-hook session is left as it is, any other state has its features
            // closed, and with no session the one-argument close is used; the feature is invoked
            // in every case.
            if (currentSession != null) {
                int state = currentSession.getCallState();
                if (state == CallControlState.DIALING.getId() || CallSessionFilter.isIntercomSession(currentSession)) {
                    currentSession.getCallCommandProxy().featureInvoked(CallControlFeature.END, 0);
                }
                else if (state != CallControlState.OFFHOOK.getId())  {
                    callUiModel.sendCloseFeatureToChildren(true, false, true);
                }
            }
            else {
                callUiModel.sendCloseFeatureToChildren(true);
            }
            
            callUiModel.getLineListModel().featureInvoked(dynamicFeature, 2);
            
            break;
            
        case 126:
            // The park key acts only on a connected session; any other state returns at once, and
            // with no session nothing happens.
            if (currentSession != null) {
                if (currentSession.getCallState() != CallControlState.CONNECTED.getId()) {
                    return;
                }
                
                //invoking a call feature so always close the dialog that was started in the line list 
                callUiModel.sendCloseFeatureToChildren(true, true, true);
                
                if (currentSession.getCallCommandProxy() != null) {
                    currentSession.getCallCommandProxy().featureInvoked(CallControlFeature.PARK, 0);
                }                
            }
            break;
         
        case 129:
            // The close runs first, so a feature that was open counts as permission to invoke even
            // while a call is in another state.
            sentCloseFeature = callUiModel.sendCloseFeatureToChildren(true, false, true);
            
            // invoke only when a feature was closed or no call is in progress
            if (sentCloseFeature
                || currentSession == null
                || currentSession.getCallState() == CallControlState.INACTIVE.getId()
                || currentSession.getCallState() == CallControlState.CONNECTED.getId()) {
                dynamicFeature.invoke();
            }
                
            break;
            
        case 133:
            // The same state test as stimulus 129, but no close is sent first.
            if (currentSession == null
                || currentSession.getCallState() == CallControlState.INACTIVE.getId()
                || currentSession.getCallState() == CallControlState.CONNECTED.getId()) {
                dynamicFeature.invoke();
            }
            break;
            
        case 140:
            {
            SessionItemModel connectedVideoSession = callUiModel.getConnectedVideoSession();
            // This hides video whenever this line is selected and any connected video session
            // exists, without checking which line that session belongs to.
            if ((theActiveFilter.getValue() == lineInstance) && (connectedVideoSession != null))
                connectedVideoSession.setVideoHidden(true);
            if ((connectedVideoSession != null) && (theActiveFilter.getValue() != lineInstance))
                sentCloseFeature = callUiModel.sendCloseFeatureToChildren(true, false, true);
            else
                sentCloseFeature = callUiModel.sendCloseFeatureToChildren(true);
        
            // Same outcome as doLineKeyAction without PLAR handling: reselecting the current line
            // may clear the selection, while another line becomes the active filter.
            if (theActiveFilter.getValue() == lineInstance)
            {
                if (sentCloseFeature == false) { //if no feature is waiting for a reply and the app is in focus, clear selection in the line list.
                    if(callUiModel.getApplicationProxy().isAppInFocus())
                        callUiModel.clearSelection();
                }
            }
            else
                theActiveFilter.setValue(lineInstance);
            
            break;
            }
            
        case 142:
            sentCloseFeature = callUiModel.sendCloseFeatureToChildren(true);
        
            if (theActiveFilter.getValue() == lineInstance)
            {
                if (sentCloseFeature == false) { //if no feature is waiting for a reply and the app is in focus, clear selection in the line list.
                    if(callUiModel.getApplicationProxy().isAppInFocus())
                        callUiModel.clearSelection();
                }
                // Reselecting the current line forces a change notification on the active filter
                // even though its value stays the same.
                if (stim == 142)
                    theActiveFilter.setPropertyChanged();
            }
            else
                theActiveFilter.setValue(lineInstance);
            
            break;

        case 139:
            // There is no break here: the flag is set and control falls through to the default
            // invoke, so the hlog change that follows produces a toast.
            userInvokeHlog = true;      
        default:
            dynamicFeature.invoke();
         
        }        
    }
    public void outOfService()
    {
        // Resetting both caches to unknown makes the getters report false and means the next DND
        // report is recorded without a toast.
        isDndEnabled = null;
        isDndRejected = null;
    }
    public boolean IsDndEnabled()
    {
        if(null != isDndEnabled)
            return isDndEnabled.booleanValue();
        return false;
    }
    /**
     * The cached value comes only from dndreject property changes; before the first change, or
     * after outOfService, this returns false.
     */
    public boolean IsDndRejected()
    {
        if(null != isDndRejected)
           return isDndRejected.booleanValue();
        return false;
    }
}
