package cip.callui;

import cip.app.Feature;
import cip.callagent.CallControlFeature;
import cip.callagent.CallControlState;
import cip.callagent.CallFeature;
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
        LineListModel linelistmodel = CallUi.getCallUIModel().getLineListModel();
        List list = linelistmodel.getSessionsByState(CallControlState.LOCALHOLD.getId());
        if(!list.isEmpty())
            sessionHeld = (SessionItemModel)list.get(0);
        list = linelistmodel.getSessionsByState(CallControlState.RINGOUT.getId());
        sessionConsult = list.isEmpty() ? linelistmodel.getConnectedSession() : (SessionItemModel)list.get(0);
    }

    /**
     * The held call in row 0, the consultation call in row 1, selected.
     */
    protected void initialize()
    {
        if(sessionHeld != null)
            getList().addLast(sessionHeld);
        if(sessionConsult != null)
            getList().addLast(sessionConsult);
        notifyUpdateToView(9);
        setSelectedIndex(getSize() - 1);
        setDynamicFeatures(getFeatures());
    }

    protected Feature[] getFeatures()
    {
        return sessionConsult != null ? sessionConsult.getFeatures() : new Feature[0];
    }

    private void cancel()
    {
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

    protected void featureInvoked(Feature feature, int i)
    {
        if(feature.getData().equals(Features.CANCEL) || feature.getData().equals(Features.EXIT) || feature.getData().equals(Features.BACK) || feature.equals(CallControlFeature.END))
            cancel();
        else
        if(feature.equals(CallControlFeature.TRANSFER))
            complete();
        else
            deferFeature(feature, i);
    }

    public void callFeatureChanged(int i, CallFeature callfeature)
    {
        if(callfeature.getState() == CallControlState.INACTIVE.getId() && (is(sessionHeld, i) || is(sessionConsult, i)))
            cancel();
        else
        if(is(sessionHeld, i) || is(sessionConsult, i))
            notifyUpdateToView(8);
    }

    private static boolean is(SessionItemModel sessionitemmodel, int i)
    {
        return sessionitemmodel != null && sessionitemmodel.getCallNumber() == i;
    }

    public void selectFeatureSet(int i, Feature[] afeature)
    {
        if(is(sessionConsult, i))
            setDynamicFeatures(getFeatures());
    }

    public void closeFeature(boolean flag)
    {
        if(flag)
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
    public boolean sessionKeyEvent(int i, int j)
    {
        if(i == CallUiConstants.IDLE_SESSION_ALL_CALLS_ID || i == CallUiConstants.IDLE_SESSION_MISSED_CALLS_ID)
            return false;
        if(is(sessionHeld, i) && j == CallControlState.LOCALHOLD.getId())
        {
            cancel();
            sessionHeld.getCallCommandProxy().featureInvoked(CallControlFeature.RESUME, 0);
            return true;
        }
        cancel();
        return false;
    }

    /**
     * The transfer key completes the transfer.
     */
    public boolean callControlKeyEvent(int i)
    {
        if(i != 1)
            return false;
        complete();
        return true;
    }

    public void oneSecondTick()
    {
        notifyUpdateToView(8);
    }

    public void alertShowing(boolean flag)
    {
    }
}
