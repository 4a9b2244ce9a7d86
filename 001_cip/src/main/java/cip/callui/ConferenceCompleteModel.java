/*
 * Drives the conference-complete screen. It picks a held session and a consult session from the
 * line list at construction, shows them as two rows, and turns key presses, softkeys and
 * call-state changes into resume, conference or cancel commands on those sessions. getFeatures
 * builds the softkey set from whichever session is connected or ringing out, and selectFeatureSet
 * pushes that set to the view whenever either tracked call changes. Leaving the screen goes
 * through closeFeature, which may send a cancel to the consult call before removing this model.
 * The recorded call states let callFeatureChanged react to a session becoming connected once per
 * transition.
 */
package cip.callui;

import cip.app.Feature;
import cip.callagent.CallControlFeature;
import cip.callagent.CallControlState;
import cip.callagent.CallFeature;
import cip.comp.SLFullDisplay;
import cip.comp.SLMenuModel;
import cip.go4.Features;
import cip.l10n.PhraseTags;
import cip.sipcc.FeatureController;
import cip.sipcc.FeatureKeyHandler;

import java.util.List;

/**
 * <P>The <code>ConferenceCompleteModel</code> type manages the Conference Complete context,
 * holding the session held by the conference and the consult session.</P>
 * 
 * Extends: <code>SLMenuModel</code> and implements <code>CallUiChildIF</code>.
 *
 */
public class ConferenceCompleteModel
    extends SLMenuModel
    implements CallUiChildIF {

    /** Identifies this model in CallUiModel */

    public static final String      pageId          = "SessionList";

    /**
     * Held session chosen by catchHeldSessionByConf; null if no held call matched.
     */
    private SessionItemModel      session_HoldByConf = null;
    /**
     * Consult session chosen by catchConsultSession; null when the line model is missing.
     */
    private SessionItemModel      session_Consult = null;
    /**
     * Last call states seen for each session. callFeatureChanged compares against them so that a
     * repeated CONNECTED update does not refresh the rows again.
     */
    private int callState_HoldByConf;
    private int callState_Consult;

    /**
     * Softkey set kept across getFeatures calls. Once it is loaded from the held session, it is
     * kept while the held call stays connected.
     */
    private  Feature[] featureSet =null;
 
    public ConferenceCompleteModel() {
        super(pageId);
        setTitle(PhraseTags.getPhraseText(152));
        setPrompt(PhraseTags.getPhraseText(3965));
        // Both sessions are captured once, and later changes to the line list do not replace them.
        // A state stays 0 when its session is missing.
        session_HoldByConf = catchHeldSessionByConf();
        if (session_HoldByConf != null)  {
            callState_HoldByConf = session_HoldByConf.getCallState();
        }
        session_Consult = catchConsultSession();
        if (session_Consult != null) {
            callState_Consult = session_Consult.getCallState();
        }      
    }
    
    protected void initialize() {
        // Row 0 is the held session and row 1 is the consult session. callFeatureChanged selects
        // rows by these indexes.
        this.getList().addLast(session_HoldByConf);
        this.getList().addLast(session_Consult);
        notifyUpdateToView(SLFullDisplay.UPDATE_LIST);
        // Starts with the consult row selected.
        setSelectedIndex(1);
    }

    protected Feature[] getFeatures() {
        // -1 means neither session is in a state with softkeys, which falls through to the empty
        // array.
        int state = -1;
        if (session_HoldByConf != null && session_HoldByConf.getCallState() == CallControlState.CONNECTED.getId()) {
            state = CallControlState.CONNECTED.getId();
            // After a swap the consult session's keys stay; if none were loaded yet, the held
            // session's are used.
            if (featureSet == null) {
                featureSet = session_HoldByConf.getFeatures();
            }
        }
        // The consult session is checked only when the held one is not connected, so the held
        // session wins if both are connected.
        if (state == -1 && session_Consult != null) {
            if (session_Consult.getCallState() == CallControlState.CONNECTED.getId()) {
                state = CallControlState.CONNECTED.getId();
                featureSet = session_Consult.getFeatures();
            } else if (session_Consult.getCallState() == CallControlState.RINGOUT.getId()) {
                state = CallControlState.RINGOUT.getId();
                featureSet = session_Consult.getFeatures();
            }
        }
        
        if (state == CallControlState.RINGOUT.getId()) {
            // While the consult call rings out, the conference keys (CONFERENCE or feature id 104)
            // are enabled only if allowFeature permits it.
            for (int i=0; i< featureSet.length; i++) {
                if (featureSet[i] != null && featureSet[i].equals(CallControlFeature.CONFERENCE) 
                        || (((featureSet[i] instanceof CallControlFeature) && (((CallControlFeature)featureSet[i]).getFeatureId() == 104)))) {
                    featureSet[i].setEnabled(allowFeature());
                }
            }
            return featureSet;
        } else if (state == CallControlState.CONNECTED.getId()) {
            // While connected, swap follows the controller's swap setting, and cancel (or feature
            // id 9) is disabled under CME.
            for (int i=0; i< featureSet.length; i++) {
                if (featureSet[i] != null && featureSet[i].getData().equals(Features.SWAP)) {
                    featureSet[i].setEnabled(FeatureController.isSwapEnabled());
                } else if (featureSet[i] != null && featureSet[i].getData().equals(Features.CANCEL) 
                        || (((featureSet[i] instanceof CallControlFeature) && (((CallControlFeature)featureSet[i]).getFeatureId() == 9)))) {
                    featureSet[i].setEnabled(!FeatureController.isCME());
                }
            }
            return featureSet;
        }
        //should not go here        
        return new Feature[0];
    }

    private SessionItemModel catchHeldSessionByConf() {
        SessionItemModel allHeldSession = null;
        LineListModel lineModel = CallUi.getCallUIModel().getLineListModel();
        if (lineModel != null) {
            // Takes the first locally held session whose call cause is 23, printing each cause it
            // checks. Returns null when the line model is missing or nothing matches.
            List tmpSessionList = lineModel.getSessionsByState(CallControlState.LOCALHOLD.getId());
            for (int i = 0; i<tmpSessionList.size(); i++) {
                System.out.println("catchHeldSessionByConf check the cause:index="+i+" reason="+
                        ((SessionItemModel)tmpSessionList.get(i)).getCallFeature().getCallCause()); 
                if (((SessionItemModel)tmpSessionList.get(i)).getCallFeature().getCallCause()==23) {
                    allHeldSession = (SessionItemModel)tmpSessionList.get(i);
                    break;
                }                    
            }
         }
        return allHeldSession;
    }
    
    private SessionItemModel catchConsultSession() {
        SessionItemModel session = null;
        LineListModel lineModel = CallUi.getCallUIModel().getLineListModel();
        if (lineModel != null) {
            // A ringing-out session is preferred, and the first one listed is used.
            List tmpSessionList = lineModel.getSessionsByState(CallControlState.RINGOUT.getId());
            if (!tmpSessionList.isEmpty()) {
                session = (SessionItemModel)tmpSessionList.get(0);
            } else {
                //could be the outgoing line is already connected!
                session = lineModel.getConnectedSession();    
            }
        }
        return session;
    }
    
    /**
     * resume sends CANCEL_XFRCONF to the consult call; updateSessionList removes this model.
     * handleConference passes resume false, so the conference it just started is not cancelled.
     */
    private void closeFeature(boolean resume,boolean updateSessionList) {
        if (resume && session_Consult != null) {
            session_Consult.getCallCommandProxy().featureInvoked(CallControlFeature.CANCEL_XFRCONF, 0);
        }
        if (updateSessionList) {
            ConferenceCompleteModel.this.removeMe();
        }        
    }
    
    /**
     * Blocks the conference only while the consult call is ringing out and either CCM mode is 1 or
     * CME is set. In every other case it returns true.
     */
    private boolean allowFeature() {
        boolean featureedAllowed = true;
        if (session_Consult != null && session_Consult.getCallState() == CallControlState.RINGOUT.getId()) {
            if (FeatureKeyHandler.getInstance().getCcmMode() == 1) {
                featureedAllowed = false;
            } else if (FeatureController.isCME()) {
                featureedAllowed = false;
            }
        }
        return featureedAllowed;
    }
    
    private void handleConference() {
        if (session_Consult != null && allowFeature()) {
            session_Consult.getCallCommandProxy().featureInvoked(CallControlFeature.CONFERENCE, 0);
            this.closeFeature(false);
        }
    }
    
    private void handleSwap() {
        if (!FeatureController.isSwapEnabled()) {
            this.closeFeature(true);
            return;
        }
        if (session_Consult != null && session_HoldByConf != null) {
            if (session_Consult.getCallState() == CallControlState.CONNECTED.getId()) {
                // Swapping means resuming whichever session is not the connected one. For example,
                // with the consult call connected and the held call on hold, the held call gets
                // RESUME.
                session_HoldByConf.getCallCommandProxy().featureInvoked(CallControlFeature.RESUME, 0);
            } else if (session_HoldByConf.getCallState() == CallControlState.CONNECTED.getId()) {
                session_Consult.getCallCommandProxy().featureInvoked(CallControlFeature.RESUME, 0);
            } else {
                TraceDefaults.traceInterface.error(getClass().getName(), "handleSwap()", "Can't find Connected Call Session");
            }
        } else {
            TraceDefaults.traceInterface.error(getClass().getName(), "handleSwap()", "error case in initialize");
        }
    }
    
    public void performDefaultAction() {
        Object entry = this.getSelectedEntry(); 
        // Only a selected row that is on local hold triggers a swap; selecting the connected row
        // does nothing.
        if (entry != null && entry instanceof SessionItemModel) {
            if (((SessionItemModel)entry).getCallState() == CallControlState.LOCALHOLD.getId()) {
                this.handleSwap();
            } 
        }
    }

    protected void featureInvoked(Feature theFeature,
                                  int dtmfPrefix) {
        if (theFeature.getData().equals(Features.CANCEL) ||
            theFeature.getData().equals(Features.EXIT) ||
            theFeature.getData().equals(Features.BACK)) {
            this.closeFeature(true);
        } else if (theFeature.getData().equals(Features.SWAP)) {
            handleSwap();
        } else if (theFeature.getClass() == CallControlFeature.class) {
            if (theFeature.equals(CallControlFeature.END)) {
                this.closeFeature(true);
            } else if (theFeature.equals(CallControlFeature.CONFERENCE) || (FeatureController.isCME() && (((CallControlFeature)theFeature).getFeatureId() == 104))) {
                handleConference();
            } else {
                System.out.println("ConferenceCompleteModel::featureInvoked---theFeature="+theFeature.toString());
                // Any other call-control feature is handed on through deferFeature.
                this.deferFeature(theFeature, dtmfPrefix);                
            }
        }
    }

    public void callFeatureChanged(int callIdentifier, CallFeature callFeature) {
        int state = callFeature.getState();

        // A call attribute of 0 on the consult call ends the screen without sending a cancel. This
        // is checked before any state handling.
        if (callIdentifier == this.session_Consult.getCallNumber() && this.session_Consult.getCallFeature().getCallAttr() == 0) {
            TraceDefaults.traceInterface.debug(getClass().getName(), "callFeatureChanged()", "Conf feature is canceled");
            this.closeFeature(false);
            return;
        }
        // Either tracked call going inactive cancels and closes.
        if (state == CallControlState.INACTIVE.getId()) {
            if (callIdentifier == session_HoldByConf.getCallNumber() || callIdentifier == session_Consult.getCallNumber()) {
                this.closeFeature(true);
            }
        } else if (state == CallControlState.OFFHOOK.getId()){
            // whisper intercom session?
            SessionItemModel session = CallUi.getCallUIModel().getLineListModel().getIntercomSesstion();
            // An off-hook on the intercom session is tolerated; any other off-hook call closes the
            // screen.
            if (session != null && callIdentifier == session.getCallNumber()) {
                //do nothing..
            } else {
                this.closeFeature(true);
            }
        } else if (state == CallControlState.CONNECTED.getId()) {
            // Only a change into CONNECTED refreshes the rows, and the selection moves to the call
            // that just connected: 0 for held, 1 for consult. A CONNECTED update for an untracked
            // call closes the screen.
            if (callIdentifier == this.session_HoldByConf.getCallNumber()) {
                if (state != this.callState_HoldByConf) {
                    notifyUpdateToView(SLFullDisplay.UPDATE_ROWS);
                    setSelectedIndex(0);
                }
            } else if (callIdentifier == this.session_Consult.getCallNumber()) {
                if (state != this.callState_Consult) {
                    notifyUpdateToView(SLFullDisplay.UPDATE_ROWS);
                    setSelectedIndex(1);
                }
            } else {
                 this.closeFeature(true);
            }
        }
        // Recorded after the checks above, so the next update compares against this one.
        if (callIdentifier == this.session_HoldByConf.getCallNumber()) {
            this.callState_HoldByConf = this.session_HoldByConf.getCallState();
        } else if (callIdentifier == this.session_Consult.getCallNumber()) {
            this.callState_Consult = this.session_Consult.getCallState();
        }
    }

    public void selectFeatureSet(int callIdentifier,
                                 Feature[] featureSet) {
        if (callIdentifier == session_Consult.getCallNumber() 
                || callIdentifier == session_HoldByConf.getCallNumber()) {
            // The passed set is ignored, and the softkeys are rebuilt from getFeatures.
            setDynamicFeatures(getFeatures());
        }
    }

    public void closeFeature(boolean updateSessionList) {
        // The argument is passed on as the resume flag and the model is always removed, so true
        // also cancels the consult call.
        this.closeFeature(updateSessionList,true);
    }

    public void sessionListFiltered() {
    }

    /**
     * Handles a session key press. A press on the held session resumes or swaps it;
     * any other session except 'All Calls' and 'Missed Calls' closes this feature.
     *
     * @return The event consumption status.
     */
    public boolean sessionKeyEvent(int nSessionId, 
                                  int nCallState) {
        if (nSessionId == session_HoldByConf.getCallNumber()){
            //resume the call on hold             
            if (nCallState == CallControlState.LOCALHOLD.getId()) {
                // With the consult call connected this is a swap. Otherwise the held call is
                // resumed and the screen closes without cancelling.
                if (session_Consult.getCallState() == CallControlState.CONNECTED.getId()) {
                    handleSwap();
                } else { //session_Consult dead or in Hold state
                    session_HoldByConf.getCallCommandProxy().featureInvoked(CallControlFeature.RESUME, 0);
                    this.closeFeature(false);
                }
            }
            // Presses on the held session are consumed whatever its state.
            return true;
        } else if (nSessionId == CallUiConstants.IDLE_SESSION_ALL_CALLS_ID || nSessionId == CallUiConstants.IDLE_SESSION_MISSED_CALLS_ID ) {
            // These two keys pass through and leave the screen open.
            return false;
        }
        this.closeFeature(true);
        return false;
    }
    
    public boolean callControlKeyEvent(int nFeatureId) {
        switch (nFeatureId){
            // Feature id 0 tries the conference. Id 2 cancels and closes only if one of the
            // sessions is connected. Every id is reported as consumed.
            case 0:
                this.handleConference(); 
                break;
            case 2:
                if ((session_Consult != null && session_Consult.getCallState() == CallControlState.CONNECTED.getId()) || (session_HoldByConf != null && session_HoldByConf.getCallState() == CallControlState.CONNECTED.getId())) {
                    this.closeFeature(true);
                }
                break;
        }
        return true;
    }
    
    public void alertShowing(boolean bShowing) {
        
    }
    
    /**
     * Refreshes the session list entries every second.
     *
     */
    public void oneSecondTick() {
        notifyUpdateToView(SLFullDisplay.UPDATE_ROWS);
    }
}
