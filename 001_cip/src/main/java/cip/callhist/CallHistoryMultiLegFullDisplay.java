package cip.callhist;

import cip.app.NavigationKey;
import cip.comp.SLListFullDisplay;

/**
 * The page of a call that came through two parties: one row per party. The highlighted row is
 * the party the page works on (the dialer and the softkeys follow it); select calls it, right
 * opens its details.
 */
public class CallHistoryMultiLegFullDisplay extends SLListFullDisplay
{

    public CallHistoryMultiLegFullDisplay(String s)
    {
        super(s);
    }

    protected void setData()
    {
        super.setData();
        follow();
    }

    public void update(int i)
    {
        super.update(i);
        if(i == UPDATE_SELECTION)
            follow();
    }

    private void follow()
    {
        CallHistoryMultiLegModel model = (CallHistoryMultiLegModel)view.getModel();
        if(model.getSelectedEntry() == null)
            return;
        model.getFeatures();
        model.onItemSelected(model.getListItem(model.getSelectedIndex()));
    }

    public void processNavigationKey(NavigationKey navigationkey)
    {
        CallHistoryMultiLegModel model = (CallHistoryMultiLegModel)view.getModel();
        if(navigationkey == NavigationKey.SELECT)
            model.performDefaultAction();
        else
        if(navigationkey == NavigationKey.RIGHT)
            model.handleNavKeyAction(null);
        else
            super.processNavigationKey(navigationkey);
    }
}
