/*
 * The constructor picks the held and consultation sessions from the line list, and initialize
 * shows them as rows with the consultation session's softkeys. Completing and cancelling both send
 * a command through the consultation session's proxy and then close the page. As a CallUiChildIF
 * it reacts to changes of its two calls, to session keys and to the transfer key, and redraws its
 * rows every second.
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
import java.util.List;

/**
 * The transfer being completed: the held call and the consultation call, with the consultation
 * call's softkeys (Transfer completes). Cancel, End or the end of either call cancels it.
 */
public class TransferCompleteModel extends SLMenuModel
    implements CallUiChildIF
{
    public static final String pageId = "SessionList";
    private SessionItemModel sessionHeld;
    private SessionItemModel sessionConsult;

    public TransferCompleteModel()
    {
        super(pageId);
        setTitle(PhraseTags.getPhraseText(133));
        LineListModel lineListModel = CallUi.getCallUIModel().getLineListModel();
        // Only the first locally held session is taken; if none is held, sessionHeld stays null.
        List list = lineListModel.getSessionsByState(CallControlState.LOCALHOLD.getId());
        if(!list.isEmpty())
            sessionHeld = (SessionItemModel)list.get(0);
        list = lineListModel.getSessionsByState(CallControlState.RINGOUT.getId());
        // A ringing-out call wins over the connected one; either lookup may leave null, which
        // later uses check.
        sessionConsult = list.isEmpty() ? lineListModel.getConnectedSession() : (SessionItemModel)list.get(0);
    }

    /**
     * The held call in row 0, the consultation call in row 1, selected.
     */
    protected void initialize()
    {
        // Rows are added only for sessions found, so the list has zero, one or two rows.
        if(sessionHeld != null)
            getList().addLast(sessionHeld);
        if(sessionConsult != null)
            getList().addLast(sessionConsult);
        notifyUpdateToView(SLFullDisplay.UPDATE_LIST);
        // With both rows present, index 1, the consultation call, is selected.
        setSelectedIndex(getSize() - 1);
        setDynamicFeatures(getFeatures());
    }

    protected Feature[] getFeatures()
    {
        // Without a consultation session there are no softkeys.
        return sessionConsult != null ? sessionConsult.getFeatures() : new Feature[0];
    }

    private void cancel()
    {
        // The page closes even when no command could be sent.
        if(sessionConsult != null && sessionConsult.getCallCommandProxy() != null)
            sessionConsult.getCallCommandProxy().featureInvoked(CallControlFeature.CANCEL_XFRCONF, 0);
        removeMe();
    }

    private void complete()
    {
        if(sessionConsult != null && sessionConsult.getCallCommandProxy() != null)
            sessionConsult.getCallCommandProxy().featureInvoked(CallControlFeature.TRANSFER, 0);
        removeMe();
    }

    protected void featureInvoked(Feature feature, int key)
    {
        // Cancel, Exit and Back are matched by their data, End by the feature itself; everything
        // else is deferred.
        if(feature.getData().equals(Features.CANCEL) || feature.getData().equals(Features.EXIT) || feature.getData().equals(Features.BACK) || feature.equals(CallControlFeature.END))
            cancel();
        else
        if(feature.equals(CallControlFeature.TRANSFER))
            complete();
        else
            deferFeature(feature, key);
    }

    public void callFeatureChanged(int callNumber, CallFeature callFeature)
    {
        // Calls other than these two are ignored.
        if(callFeature.getState() == CallControlState.INACTIVE.getId() && (is(sessionHeld, callNumber) || is(sessionConsult, callNumber)))
            cancel();
        else
        if(is(sessionHeld, callNumber) || is(sessionConsult, callNumber))
            notifyUpdateToView(SLFullDisplay.UPDATE_ROWS);
    }

    private static boolean is(SessionItemModel session, int callNumber)
    {
        return session != null && session.getCallNumber() == callNumber;
    }

    public void selectFeatureSet(int callNumber, Feature[] featureSet)
    {
        // The given featureSet is not used; getFeatures reads the consultation session again.
        if(is(sessionConsult, callNumber))
            setDynamicFeatures(getFeatures());
    }

    public void closeFeature(boolean force)
    {
        // Without force the page only closes, leaving the consultation call as it is.
        if(force)
            cancel();
        else
            removeMe();
    }

    public void sessionListFiltered()
    {
    }

    /**
     * The held call's key resumes it, ending the transfer; other session keys cancel it.
     */
    public boolean sessionKeyEvent(int sessionId, int callState)
    {
        // The idle list's all-calls and missed-calls keys are left to the call screen.
        if(sessionId == CallUiConstants.IDLE_SESSION_ALL_CALLS_ID || sessionId == CallUiConstants.IDLE_SESSION_MISSED_CALLS_ID)
            return false;
        if(is(sessionHeld, sessionId) && callState == CallControlState.LOCALHOLD.getId())
        {
            // Cancelling first closes the page before the held call is resumed.
            cancel();
            sessionHeld.getCallCommandProxy().featureInvoked(CallControlFeature.RESUME, 0);
            return true;
        }
        // Any other session key cancels the transfer, but returning false lets the call screen
        // still act on the key.
        cancel();
        return false;
    }

    /**
     * The transfer key completes the transfer.
     */
    public boolean callControlKeyEvent(int key)
    {
        // Conference (0) and hold (2) return false, so the call screen handles them.
        if(key != 1)
            return false;
        complete();
        return true;
    }

    public void oneSecondTick()
    {
        notifyUpdateToView(SLFullDisplay.UPDATE_ROWS);
    }

    public void alertShowing(boolean showing)
    {
    }
}
