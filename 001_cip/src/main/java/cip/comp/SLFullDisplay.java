package cip.comp;

import cip.app.KeypadKey;
import cip.app.NavigationKey;
import cip.util.List;

/**
 * Draws a page model through QtProvider: the page is the model's name, with its title, subtitle,
 * prompt, input field and list. Keys reach the model through it; up and down move the list's
 * selection. Subclasses draw more of the model in setData and update.
 */
public class SLFullDisplay
{
    /**
     * Ids of SLComponentModel.notifyUpdateToView: the whole page, title, subtitle, prompt, input
     * field, state, selection, the list's values, the whole list.
     */
    public static final int UPDATE_ALL = 1;
    public static final int UPDATE_TITLE = 2;
    public static final int UPDATE_SUBTITLE = 3;
    public static final int UPDATE_PROMPT = 4;
    public static final int UPDATE_INPUT = 5;
    public static final int UPDATE_STATE = 6;
    public static final int UPDATE_SELECTION = 7;
    public static final int UPDATE_ROWS = 8;
    public static final int UPDATE_LIST = 9;
    protected SLComponentView view;
    protected int selectedEntry;
    protected boolean isInitialized;
    private final String name;

    public SLFullDisplay(String name)
    {
        this.name = name;
        selectedEntry = -1;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The native page: the name of the model shown, or this display's name before it has one.
     */
    public String getPageId()
    {
        return view != null ? view.getModel().getName() : name;
    }

    public void setView(SLComponentView view)
    {
        this.view = view;
    }

    public boolean isInitialized()
    {
        return isInitialized;
    }

    public void initialize()
    {
        if(!isInitialized)
        {
            isInitialized = true;
            QtProvider.initializePage(getPageId());
        }
    }

    /**
     * Draws the whole page, and brings it to the screen if visible.
     */
    void show(boolean visible)
    {
        if(!isInitialized())
            initialize();
        setData();
        if(visible)
            QtProvider.showPage(getPageId());
    }

    protected void setData()
    {
        SLComponentModel model = view.getModel();
        String page = getPageId();
        QtProvider.setTitle(page, model.getTitleText());
        if(model.getSubTitle().length() > 0)
            QtProvider.setSubTitle(page, model.getSubTitle());
        QtProvider.setPrompt(page, model.getPromptText());
        if(model.getInputField() != null)
            QtProvider.setInput(page, model.getInputField().getDataString());
        if(showList())
            replaceList();
    }

    public void update(int part)
    {
        if(!isInitialized())
            return;
        SLComponentModel model = view.getModel();
        String page = getPageId();
        switch(part)
        {
        case UPDATE_ALL:
            setData();
            break;
        case UPDATE_TITLE:
            QtProvider.setTitle(page, model.getTitleText());
            break;
        case UPDATE_SUBTITLE:
            QtProvider.setSubTitle(page, model.getSubTitle());
            break;
        case UPDATE_PROMPT:
            QtProvider.setPrompt(page, model.getPromptText());
            break;
        case UPDATE_INPUT:
            if(model.getInputField() != null)
                QtProvider.setInput(page, model.getInputField().getDataString());
            break;
        case UPDATE_STATE:
            QtProvider.setState(page, model.getState());
            break;
        case UPDATE_SELECTION:
            selectedEntry = model.getSelectedIndex();
            QtProvider.setSelectedIndex(page, selectedEntry);
            break;
        case UPDATE_ROWS:
            for(int row = 0; showList() && row < model.getSize(); row++)
                updateRow(row);
            break;
        case UPDATE_LIST:
            if(showList())
                replaceList();
            break;
        }
    }

    /**
     * Whether the page shows the model's list.
     */
    public boolean showList()
    {
        SLComponentModel model = view.getModel();
        return model.getList() != null && model.getListEnabled();
    }

    /**
     * Sends every row of the list (each as the JSON object of its attributes), then the
     * selection.
     */
    public void replaceList()
    {
        SLComponentModel model = view.getModel();
        List list = model.getList() != null ? model.getList().get() : null;
        if(list != null)
        {
            String[] rows = new String[list.size()];
            for(int i = 0; i < rows.length; i++)
                rows[i] = rowJson((ListItemModel)list.get(i));
            QtProvider.replaceListItemsJason(getPageId(), QtProvider.makeJsonArray(rows));
        }
        selectedEntry = model.getSelectedIndex();
        QtProvider.setSelectedIndex(getPageId(), selectedEntry);
    }

    /**
     * Sends one row again.
     */
    void updateRow(int row)
    {
        ListItemModel item = view.getModel().getListItem(row);
        if(isInitialized && item != null)
            QtProvider.updateListItems(getPageId(), row, rowJson(item));
    }

    private static String rowJson(ListItemModel item)
    {
        return QtProvider.makeJsonObject((String[])item.getAllAttrsInJson().toArray(new String[0]));
    }

    public void processKeyDown(KeypadKey key)
    {
        view.getModel().keyEvent(key, true);
    }

    public void processKeyUp(KeypadKey key)
    {
        view.getModel().keyEvent(key, false);
    }

    /**
     * Up and down move the selection, left and right go to the model (the edit's cursor), select
     * activates the selected row.
     */
    public void processNavigationKey(NavigationKey key)
    {
        if(key == NavigationKey.UP)
            previous();
        else
        if(key == NavigationKey.DOWN)
            next();
        else
        if(key == NavigationKey.SELECT)
            view.getModel().select();
        else
            view.getModel().navigationKey(key);
    }

    protected void next()
    {
        SLComponentModel model = view.getModel();
        if(showList() && model.getSelectedIndex() + 1 < model.getSize())
        {
            model.setFocusElement("LIST");
            model.setSelectedIndex(model.getSelectedIndex() + 1);
        }
    }

    protected void previous()
    {
        SLComponentModel model = view.getModel();
        if(showList() && model.getSelectedIndex() > 0)
            model.setSelectedIndex(model.getSelectedIndex() - 1);
    }

    public int getFirstVisibleIndex()
    {
        return QtProvider.getFirstVisibleIndex(getPageId());
    }

    /**
     * Takes the page off the native UI. findNextPage: the native UI shows the page below it.
     */
    public boolean dispose(boolean findNextPage)
    {
        if(!isInitialized)
            return false;
        isInitialized = false;
        QtProvider.disposePage(getPageId());
        return true;
    }
}
