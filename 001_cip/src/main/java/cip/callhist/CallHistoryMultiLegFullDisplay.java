package cip.callhist;

import cip.app.NavigationKey;
import cip.comp.SLListFullDisplay;

/**
 * The page of a call that came through two parties: one row per party. The highlighted row is
 * the party the page works on (the model follows the highlight); select calls it, right opens
 * its details.
 */
public class CallHistoryMultiLegFullDisplay extends SLListFullDisplay
{

    public CallHistoryMultiLegFullDisplay(String name)
    {
        super(name);
    }

    /**
     * The page's softkeys, for the row highlighted when it opens.
     */
    protected void setData()
    {
        super.setData();
        CallHistoryMultiLegModel model = (CallHistoryMultiLegModel)view.getModel();
        if(model.getSelectedEntry() == null)
            return;
        model.getFeatures();
        model.onItemSelected(model.getListItem(model.getSelectedIndex()));
    }

    public void processNavigationKey(NavigationKey key)
    {
        CallHistoryMultiLegModel model = (CallHistoryMultiLegModel)view.getModel();
        if(key == NavigationKey.RIGHT)
            model.handleNavKeyAction(null);
        else
            super.processNavigationKey(key);
    }
}
