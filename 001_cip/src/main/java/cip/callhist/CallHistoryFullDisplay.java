package cip.callhist;

import cip.app.NavigationKey;
import cip.comp.SLComponentModel;
import cip.comp.SLListFullDisplay;

/**
 * The call history list page. The highlighted row is the call the page works on (the model
 * follows the highlight); once text is typed the search field has the keys. Down from the search
 * field goes to the first row. Select dials the highlighted call, right opens its details.
 */
public class CallHistoryFullDisplay extends SLListFullDisplay
{

    private String typed = "";

    public CallHistoryFullDisplay(String name)
    {
        super(name);
    }

    private boolean onList()
    {
        return SLComponentModel.FOCUS_LIST.equals(view.getModel().getFocusElement()) && view.getModel().getSelectedIndex() >= 0;
    }

    public void update(int updateId)
    {
        super.update(updateId);
        if(!isInitialized())
            return;
        CallHistoryModel model = (CallHistoryModel)view.getModel();
        if(updateId == UPDATE_INPUT)
        {
            // Text typed while on a row goes to the search field, which takes the keys.
            String text = String.valueOf(model.getInputField().getData());
            if(onList() && !text.equals(typed))
                model.setSelectedIndex(-1, false);
            typed = text;
        }
    }

    protected void next()
    {
        CallHistoryModel model = (CallHistoryModel)view.getModel();
        int row = onList() ? model.getSelectedIndex() + 1 : 0;
        if(row < model.getSize())
        {
            model.setSelectedIndex(row);
            model.setFocusElement(SLComponentModel.FOCUS_LIST);
            model.setSelectedIndex(row, false);
        }
    }

    protected void previous()
    {
        CallHistoryModel model = (CallHistoryModel)view.getModel();
        if(onList())
            model.setSelectedIndex(model.getSelectedIndex() - 1, false);
    }

    public void processNavigationKey(NavigationKey key)
    {
        CallHistoryModel model = (CallHistoryModel)view.getModel();
        if(key == NavigationKey.RIGHT && onList())
            model.handleNavKeyAction(null);
        else
            super.processNavigationKey(key);
    }
}
