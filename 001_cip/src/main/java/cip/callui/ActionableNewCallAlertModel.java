/*
 * Models an incoming-call alert for one session with three soft features: Answer, Divert (HFU
 * divert on an Embrace line) and Ignore. The constructor copies caller details from an array, and
 * initialize builds and publishes the feature set through setDynamicFeatures. featureInvoked and
 * performDefaultAction pass the chosen action to the session's call command proxy and then remove
 * the alert. Call-agent callbacks close the alert when the call's state or privacy no longer suits
 * an alert, and selectFeatureSet re-applies the enable flags. The isRemoved flag records removal,
 * so closeFeature(false) does not re-insert an alert that is already gone.
 */
package cip.callui;

import cip.app.Feature;
import cip.callagent.CallControlFeature;
import cip.callagent.CallControlState;
import cip.callagent.CallFeature;
import cip.callagent.CallFeaturesProperty;
import cip.callagent.CallType;
import cip.callagent.PrivacySetting;
import cip.comp.ListItemModel;
import cip.comp.SLComponentModel;
import cip.go4.Features;
import cip.sipcc.FeatureKeyHandler;
import cip.sys.SystemManager;

/**
 * Model for New Call Alert.
 */
public class ActionableNewCallAlertModel extends SLComponentModel implements CallUiChildIF {
   /**
    * Must be non-null, because the constructor reads getIsEmbraceLine from it straight away.
    */
   private SessionItemModel  session = null;
   public final static String NAME = "ActionableNewCallAlert";
   /**
    * Set to true once the alert removes itself; closeFeature(boolean) checks it so a removed alert
    * is not handed back to the call UI model.
    */
   private boolean           isRemoved = false;
   
   static final String pageId = "ActionableNewCallAlert";
   
   protected String callId = "";
   protected String callNumberOrUri = "";
   protected String callFwdInfo = "";
   protected String embraceLine = "";
   
   /**
    * Slot 0 is Answer, slot 1 is Divert or HFU divert, slot 2 is Ignore; initialize fills them, so
    * selectFeatureSet relies on initialize having run first.
    */
   protected Feature[] myFeatureSet = new Feature[3];
   
   public ActionableNewCallAlertModel( String title, 
                                       String[] calledInfo, 
                                       SessionItemModel  session ) {
      super(NAME);
      setTitle(title);
      this.session = session;
      // calledInfo needs at least one element: index 0 is the call id and each later entry is
      // optional.
      callId = calledInfo[0];
      if ( calledInfo.length > 1 ) {
         callNumberOrUri = calledInfo[1];
      }
      if ( calledInfo.length > 2 ) {
         callFwdInfo = calledInfo[2];
      }
      // With four or more entries, callFwdInfo is rebuilt from entry 2 plus each later non-empty
      // entry, joined by <br/>; e.g. {id, num, "A", "B", ""} gives "A<br/>B".
      if ( calledInfo.length > 3 ) {
         StringBuffer tempName = new StringBuffer(calledInfo[2]);

         for(int k = 3; k < calledInfo.length; k++){
            if(calledInfo[k] != null && calledInfo[k].length() > 0) {
               tempName.append("<br/>");
               tempName.append(calledInfo[k]);
            }
         }
         callFwdInfo = tempName.toString();
      }
      
      // Embrace/HFU line
      if ( session.getIsEmbraceLine() ) {
         embraceLine = "HFU";
      }
   }
   
   protected void initialize() {
      myFeatureSet[0] = Features.createApplicationFeature(Features.ANSWER);
      
      // Embrace/HFU line
      if ( session.getIsEmbraceLine() ) {
         myFeatureSet[1] = Features.createApplicationFeature(Features.HFU_DIVERT);
      } else {
         myFeatureSet[1] = Features.createApplicationFeature(Features.DIVERT);
         // In CCM mode 1 the plain Divert feature starts disabled; the HFU divert branch is not
         // affected.
         if ( FeatureKeyHandler.getInstance().getCcmMode() == 1 ) {
            myFeatureSet[1].setEnabled( false );
         }
      }
      
      myFeatureSet[2] = Features.createApplicationFeature(Features.IGNORE);
      
      this.setDynamicFeatures(this.getFeatures());
   }
    
   protected Feature[] getFeatures() {
      return myFeatureSet;
   }

   protected SLComponentModel createChildModel( ListItemModel model ) {
      return null;
   }
   
   /**
    * Dispatches on the feature's data tag; the alert marks itself removed and removes itself
    * afterward whatever the tag was, even when nothing was sent.
    */
   protected void featureInvoked( Feature feature, int data ) {
      if ( feature.getData().equals(Features.ANSWER) )
      {
         if ( session != null && session.getCallCommandProxy() != null )
         {
            session.getCallCommandProxy().featureInvoked( CallControlFeature.ANSWER, 0);
         }
      } else if ( feature.getData().equals(Features.DIVERT) )
      {
         CallControlFeature tempFeature =
              CallControlFeature.createDynamicFeature();
         // Divert is sent as a dynamic call-control feature carrying Integer 31, not as a
         // predefined constant.
         tempFeature.setData( new Integer(31) );
         if ( session != null && session.getCallCommandProxy() != null )
         {
            session.getCallCommandProxy().featureInvoked( tempFeature, 0);
         }

      } else
      // Embrace/HFU line
      if ( feature.getData().equals(Features.HFU_DIVERT)) {
         // HFU divert is forwarded as HFU_DECLINE only when the session is an Embrace line.
         if ( session.getIsEmbraceLine() ) {
            if ( session != null && session.getCallCommandProxy() != null ) {
               session.getCallCommandProxy().featureInvoked( CallControlFeature.HFU_DECLINE, 0);
            }
         }
      } else
      // Embrace/HFU line
      if ( feature.getData().equals(Features.IGNORE)) {
         // Ignore sends HFU_IGNORE only on an Embrace line; on any other line it sends nothing but
         // still removes the alert.
         if ( session.getIsEmbraceLine() ) {
            if ( session != null && session.getCallCommandProxy() != null ) {
               session.getCallCommandProxy().featureInvoked( CallControlFeature.HFU_IGNORE, 0);
            }
         }
      }
         
      isRemoved = true;
      removeMe();
   }

   /**
    * Has the same effect as invoking Answer: it sends ANSWER to the session's call command proxy,
    * then marks the alert removed and removes it.
    */
   public void performDefaultAction() {
      // the default action of new call alert is Answer.
      
      session.getCallCommandProxy().featureInvoked( CallControlFeature.ANSWER, 0);
      isRemoved = true;
      removeMe();
   }
   
   //@view component listener ----------------------------------------------
   public void sessionListFiltered() {
   }
   
   public boolean sessionKeyEvent(int sessionNumber, int keyEvent) {
      return false;
   }
   
   public void oneSecondTick() {
   }
   
   //@From Call Agent ----------------------------------------------------------
   public void callFeatureChanged( int callNumber, CallFeature feature) {
      int state = feature.getState();
      PrivacySetting privacy = feature.getCallPrivacy();
      CallType callType = feature.getCallType();
      // Keeps the alert only while the call is ringing in or reverted from hold or park, and
      // either has no privacy or has full privacy with unknown call type while the session is
      // inactive; any other combination closes it for this call number.
      if ( !((state == CallControlState.RINGIN.getId() ||
          state == CallControlState.HOLDREVERTED.getId() ||
          state == CallControlState.PARKREVERTED.getId() ) &&
          (privacy == PrivacySetting.PRIVACY_NONE ||
          (privacy == PrivacySetting.PRIVACY_FULL &&
            callType == CallType.UNKNOWN &&
            session.getCallState() == CallControlState.INACTIVE.getId()))) ){
         closeFeature( false, callNumber);
      }
   }
   
   public void selectFeatureSet( int callNumber, Feature[] fs) {
      // NewCallAlert answer have chance to be disable if 
      // call feature capability is off.
      boolean enabled = true;
      // Answer is enabled by default and follows the call-features property only when that
      // property exists.
      if ( SystemManager.getPropertyManager().propertyExists(
              "device.callagent.callfeaturesenabled" ) )
      {
         enabled = ( (CallFeaturesProperty)SystemManager.getPropertyManager().getProperty(
              "device.callagent.callfeaturesenabled")).getValue();
      }
      myFeatureSet[0].setEnabled(enabled);
      
      // as in initialize, HFU divert stays enabled
      if ( FeatureKeyHandler.getInstance().getCcmMode() == 1 && !session.getIsEmbraceLine() ) {
         myFeatureSet[1].setEnabled( false );
      }
      
      this.setDynamicFeatures(this.getFeatures());
   }
   
   public void alertShowing( boolean showing) {
   }
   
   /**
    * When not going to the CPH and not already removed, hands the session back to the call UI
    * model as a new call alert; either way the alert is then removed.
    */
   public void closeFeature( boolean SetToCPH) {
      if(! SetToCPH) {
         if (!isRemoved ){
            CallUi.getCallUIModel().insertNewCallAlert( session);
         }
      }
      isRemoved = true;
      removeMe();
   }
   
   /**
    * Ignores SetToCPH and removes the alert only when the session number matches this alert's
    * call.
    */
   public void closeFeature( boolean SetToCPH, int sessionNumber) {
      if( session.getCallNumber() == sessionNumber){
         isRemoved = true;
         removeMe();
      }
   }
   
   public boolean callControlKeyEvent(int keyEvent) {
      return false;
   }
}
