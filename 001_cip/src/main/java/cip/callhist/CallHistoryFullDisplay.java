package cip.callhist;

import cip.app.NavigationKey;
import cip.comp.SLComponentModel;
import cip.comp.SLListFullDisplay;

/**
 * The call history list page. The highlighted row is the call the page works on: whenever the
 * selection lands on a row, the row's call becomes the selected call (the dialer and the softkeys
 * follow it); with no row selected the search field has the keys, as it has once text is typed. Down from the search field goes
 * to the first row, up from the first row back to the search field. Select dials the highlighted call, right opens its details.
 */
public class CallHistoryFullDisplay extends SLListFullDisplay
{

    private String typed = "";

    public CallHistoryFullDisplay(String s)
    {
        super(s);
    }

    private boolean onList()
    {
        return SLComponentModel.FOCUS_LIST.equals(view.getModel().getFocusElement()) && view.getModel().getSelectedIndex() >= 0;
    }

    public void update(int i)
    {
        super.update(i);
        if(!isInitialized())
            return;
        CallHistoryModel model = (CallHistoryModel)view.getModel();
        if(i == UPDATE_INPUT)
        {
            // Text typed while on a row goes to the search field, which takes the keys.
            String text = String.valueOf(model.getInputField().getData());
            if(onList() && !text.equals(typed))
                model.setSelectedIndex(-1, false);
            typed = text;
        }
        if(i != UPDATE_SELECTION)
            return;
        if(model.getSelectedIndex() < 0)
        {
            // No row: the search field takes the keys and the list's softkeys go.
            if(SLComponentModel.FOCUS_LIST.equals(model.getFocusElement()))
                model.setFocusElement(SLComponentModel.FOCUS_INPUT_FIELD);
            model.updateData(model, -1);
        } else
        if(onList())
        {
            CallHistoryItemModel row = (CallHistoryItemModel)model.getSelectedEntry();
            if(row != null && row.getCallHistoryItem() != CallHistoryModel.getSelectedCall())
            {
                model.onItemSelected(row);
                model.updateData(model, model.getSelectedIndex());
            }
        }
    }

    protected void next()
    {
        CallHistoryModel model = (CallHistoryModel)view.getModel();
        int i = onList() ? model.getSelectedIndex() + 1 : 0;
        if(i < model.getSize())
        {
            model.setSelectedIndex(i);
            model.setFocusElement(SLComponentModel.FOCUS_LIST);
            model.setSelectedIndex(i, false);
        }
    }

    protected void previous()
    {
        CallHistoryModel model = (CallHistoryModel)view.getModel();
        if(onList())
            model.setSelectedIndex(model.getSelectedIndex() - 1, false);
    }

    public void processNavigationKey(NavigationKey navigationkey)
    {
        CallHistoryModel model = (CallHistoryModel)view.getModel();
        if(navigationkey == NavigationKey.SELECT && onList())
            model.performDefaultAction();
        else
        if(navigationkey == NavigationKey.RIGHT && onList())
            model.handleNavKeyAction(null);
        else
            super.processNavigationKey(navigationkey);
    }
}
