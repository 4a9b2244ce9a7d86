/*
 * Shows a two-button confirm alert tied to one session and, as a CallUiChildIF, receives the call
 * screen's call events. OK sends BARGE or CBARGE through the session's command proxy and then
 * removes the alert; any other feature removes it at once. It also removes itself when its call's
 * state leaves REMOTEINUSE or when a close reaches it for its line. Its other callbacks do nothing
 * and return false for every key event.
 */
package cip.callui;

import cip.app.Feature;
import cip.callagent.CallControlFeature;
import cip.callagent.CallControlState;
import cip.callagent.CallFeature;
import cip.comp.SLAlertModel;
import cip.go4.Features;

/**
 * Asks before barging into a shared line's call in use elsewhere: OK barges (or cBarges), Cancel
 * closes. It goes when the call stops being in use remotely.
 */
public class BargeAlertModel extends SLAlertModel
    implements CallUiChildIF
{
    private final SessionItemModel session;
    private final boolean isCbarge;

    public BargeAlertModel(SessionItemModel session, String title, String contents, boolean isCbarge)
    {
        super(title, contents);
        this.session = session;
        this.isCbarge = isCbarge;
    }

    protected Feature[] getFeatures()
    {
        return new Feature[] {
            Features.createApplicationFeature(Features.OK), Features.createApplicationFeature(Features.CANCEL)
        };
    }

    protected void featureInvoked(Feature feature, int key)
    {
        if(feature.getData().equals(Features.OK))
            performDefaultAction();
        else
            removeMe();
    }

    public void performDefaultAction()
    {
        // With no command proxy nothing is sent, but the alert still closes.
        if(session.getCallCommandProxy() != null)
            session.getCallCommandProxy().featureInvoked(isCbarge ? CallControlFeature.CBARGE : CallControlFeature.BARGE, 0);
        removeMe();
    }

    public void callFeatureChanged(int callNumber, CallFeature callFeature)
    {
        // Events for other calls are ignored; for this call, any state other than REMOTEINUSE
        // closes the alert.
        if(callNumber == session.getCallNumber() && callFeature.getState() != CallControlState.REMOTEINUSE.getId())
            removeMe();
    }

    public void selectFeatureSet(int callNumber, Feature[] featureSet)
    {
    }

    public void closeFeature(boolean force)
    {
        removeMe();
    }

    /**
     * Closes only for a call of this line.
     */
    public void closeFeature(boolean force, int lineInstance)
    {
        // A close aimed at another line leaves this alert open.
        if(session.getLineInstance() == lineInstance)
            closeFeature(force);
    }

    public void sessionListFiltered()
    {
    }

    public boolean sessionKeyEvent(int sessionId, int callState)
    {
        return false;
    }

    public boolean callControlKeyEvent(int key)
    {
        return false;
    }

    public void oneSecondTick()
    {
    }

    public void alertShowing(boolean showing)
    {
    }
}
