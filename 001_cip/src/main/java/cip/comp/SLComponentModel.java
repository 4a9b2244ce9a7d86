package cip.comp;

import cip.app.Feature;
import cip.app.IApplicationListener;
import cip.app.KeypadKey;
import cip.app.ModeInfoIF;
import cip.app.NavigationKey;
import cip.util.DoublyLinkedList;
import cip.util.List;
import cip.util.ListValue;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A page of an application: its title, prompt, input field, list and softkeys (dynamic features),
 * drawn by its view. Pages form a tree inside the application's task (SLTaskModel): a page opens
 * children over itself, and the page on screen (the task's focus model) gets the keys and
 * softkeys.
 *
 * Life cycle, driven by the task: openMe runs initialize once, then activate, which shows the
 * page and calls activated. pauseMe and resumeMe follow the application losing and regaining
 * focus. removeMe closes the page and its children (deactivated, dispose) and tells the parent
 * through childRemoved; a top page closes the application.
 */
public abstract class SLComponentModel implements InputWatcher, Component
{
    public static final String FOCUS_LIST = "LIST";
    public static final String FOCUS_HEADER = "HEADER";
    public static final String FOCUS_INPUT_FIELD = "INPUT_FIELD";
    private String name;
    private final Feature hostFeature;
    protected SLTaskModel.ApplicationProxy proxy;
    protected InputItemModel inputField;
    protected ListValue theList;
    protected boolean opened;
    protected boolean highlited;
    protected String focusElement;
    private SLComponentView view;
    private SLComponentModel parent;
    private final Vector children = new Vector();
    private boolean initialized;
    private String title = "";
    private String subTitle = "";
    private String prompt = "";
    private int state;
    private boolean locked;
    private boolean keysStopped;
    private int selectedIndex = -1;
    private Feature[] dynamicFeatures = new Feature[0];

    public SLComponentModel(String name)
    {
        this(name, null);
    }

    /**
     * hostFeature: the feature that opened the page; its title is the page's label. The page starts
     * with an empty list.
     */
    public SLComponentModel(String name, Feature hostFeature)
    {
        this.name = name;
        this.hostFeature = hostFeature;
        focusElement = FOCUS_LIST;
        theList = new ListValue(new DoublyLinkedList());
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getLabel()
    {
        if(hostFeature instanceof ComponentFeature)
            return ((ComponentFeature)hostFeature).getTitle();
        return hostFeature != null ? hostFeature.getLabel() : name;
    }

    public SLTaskModel.ApplicationProxy getApplicationProxy()
    {
        return proxy;
    }

    SLTaskModel getTask()
    {
        return proxy != null ? proxy.getTask() : null;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    // ---- life cycle hooks

    protected void initialize()
    {
    }

    protected void activated(int reason)
    {
    }

    protected void deactivated()
    {
    }

    protected void dispose()
    {
    }

    protected void pauseMe()
    {
    }

    protected void resumeMe()
    {
    }

    protected void childOpened(String childName)
    {
    }

    /**
     * A child closed: by default this page shows itself again.
     */
    public void childRemoved(String childName)
    {
        activate();
    }

    /**
     * A child tells of a change of its own.
     */
    public void childUpdate(Object from)
    {
    }

    // ---- opening and closing

    /**
     * Opens the page (initialize, the first time) and shows it.
     */
    public void openMe()
    {
        boolean first = !opened;
        opened = true;
        if(!initialized)
        {
            // isInitialized() is false while initialize runs: a page builds its parts there once.
            initialize();
            initialized = true;
        }
        showPage(first ? 0 : 1);
    }

    /**
     * Shows the page again (e.g. once a child closed); activated gets the selected row.
     */
    protected void activate()
    {
        activate(selectedIndex);
    }

    /**
     * Makes this the page on screen: draws it (bringing it to the screen while the application
     * has focus), gives it the softkeys, then calls activated(reason).
     */
    protected void activate(int reason)
    {
        showPage(reason);
    }

    /**
     * What activate(int) does by default; openMe calls it directly, as a page may give
     * activate(int) a meaning of its own (a menu page activates the row of that index).
     */
    final void showPage(int reason)
    {
        opened = true;
        takeFocus();
        SLTaskModel task = getTask();
        if(view != null)
            view.show(task != null && task.isShowing());
        activated(reason);
    }

    void takeFocus()
    {
        SLTaskModel task = getTask();
        if(task != null)
            task.setFocusModel(this);
    }

    /**
     * Closes this page and its children. The parent shows again through childRemoved; a page
     * without parent closes the application.
     */
    public void removeMe()
    {
        SLTaskModel task = getTask();
        SLComponentModel parentModel = parent;
        close();
        if(parentModel != null)
        {
            parentModel.children.removeElement(this);
            if(task != null)
                task.setFocusModel(parentModel);
            parentModel.childRemoved(name);
        } else
        if(task != null)
        {
            task.topRemoved(this);
            proxy.requestCloseApp(IApplicationListener.ActiveStateChangeCause.EXIT_INACTIVE);
        }
    }

    /**
     * Closes the children, then this page: its edit ends, deactivated and dispose run and the
     * native page goes.
     */
    void close()
    {
        Object[] kids = getChildrenObjects();
        for(int i = kids.length - 1; i >= 0; i--)
            ((SLComponentModel)kids[i]).close();
        children.removeAllElements();
        SLInputProxy input = editingProxy();
        if(input != null)
            input.escapeInputMode();
        if(opened)
        {
            deactivated();
            dispose();
        }
        if(view != null && view.getFullDisplay() != null)
            view.getFullDisplay().dispose(true);
        opened = false;
        initialized = false;
    }

    // ---- children

    public void addChild(SLComponentModel child)
    {
        child.parent = this;
        child.proxy = proxy;
        if(!children.contains(child))
            children.addElement(child);
    }

    public void addChildren(SLComponentModel[] kids)
    {
        for(int i = 0; i < kids.length; i++)
            addChild(kids[i]);
    }

    /**
     * Opens the named child over this page.
     */
    public void openChild(String childName)
    {
        SLComponentModel child = getChild(childName);
        if(child == null)
            return;
        deactivated();
        child.openMe();
        childOpened(childName);
    }

    public void removeChild(SLComponentModel child)
    {
        if(children.contains(child))
            child.removeMe();
    }

    public SLComponentModel getChild(String childName)
    {
        for(int i = 0; i < children.size(); i++)
        {
            SLComponentModel child = (SLComponentModel)children.elementAt(i);
            if(child.getName().equals(childName))
                return child;
        }
        return null;
    }

    public Enumeration getChildren()
    {
        return ((Vector)children.clone()).elements();
    }

    public Object[] getChildrenObjects()
    {
        Object[] kids = new Object[children.size()];
        children.copyInto(kids);
        return kids;
    }

    public boolean hasChildren()
    {
        return !children.isEmpty();
    }

    public SLComponentModel getParent()
    {
        return parent;
    }

    /**
     * Opens the page a selected row leads to; null when the row leads nowhere.
     */
    protected abstract SLComponentModel createChildModel(ListItemModel item);

    // ---- what the page shows

    public SLComponentView getView()
    {
        return view;
    }

    public void setView(SLComponentView view)
    {
        this.view = view;
    }

    public void notifyUpdateToView()
    {
        notifyUpdateToView(SLFullDisplay.UPDATE_ALL);
    }

    /**
     * Redraws a part of an open page (ids in SLFullDisplay).
     */
    public void notifyUpdateToView(int part)
    {
        if(view != null && opened)
            view.update(part);
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        setTitle(title, true);
    }

    public void setTitle(String title, boolean notify)
    {
        this.title = title != null ? title : "";
        if(notify)
            notifyUpdateToView(SLFullDisplay.UPDATE_TITLE);
    }

    public String getSubTitle()
    {
        return subTitle;
    }

    public void setSubTitle(String subTitle)
    {
        setSubTitle(subTitle, true);
    }

    public void setSubTitle(String subTitle, boolean notify)
    {
        this.subTitle = subTitle != null ? subTitle : "";
        if(notify)
            notifyUpdateToView(SLFullDisplay.UPDATE_SUBTITLE);
    }

    public String getPrompt()
    {
        return prompt;
    }

    public void setPrompt(String prompt)
    {
        setPrompt(prompt, true);
    }

    public void setPrompt(String prompt, boolean notify)
    {
        this.prompt = prompt != null ? prompt : "";
        if(notify)
            notifyUpdateToView(SLFullDisplay.UPDATE_PROMPT);
    }

    /**
     * The title the page shows; a page may compute it.
     */
    protected String getTitleText()
    {
        return title;
    }

    protected String getPromptText()
    {
        return prompt;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state, boolean notify)
    {
        this.state = state;
        if(notify)
            notifyUpdateToView(SLFullDisplay.UPDATE_STATE);
    }

    public boolean isLocked()
    {
        return locked;
    }

    /**
     * A locked page shows that its content is protected (e.g. secure connections only).
     */
    public void setLockState(boolean locked)
    {
        this.locked = locked;
    }

    public void startThrobber()
    {
        if(view != null && opened)
            QtProvider.setParameter(view.getFullDisplay().getPageId(), 1);
    }

    public void stopThrobber()
    {
        if(view != null && opened)
            QtProvider.setParameter(view.getFullDisplay().getPageId(), 0);
    }

    public String getFocusElement()
    {
        return focusElement;
    }

    /**
     * "INPUT_FIELD", "LIST" or "HEADER": the part of the page the keys work on.
     */
    public void setFocusElement(String element)
    {
        focusElement = element;
        notifyUpdateToView(FOCUS_INPUT_FIELD.equals(element) ? SLFullDisplay.UPDATE_INPUT : SLFullDisplay.UPDATE_SELECTION);
    }

    protected ModeInfoIF.ModeInfoItemData[] getModeInfoData()
    {
        return null;
    }

    // ---- softkeys

    public Feature[] getDynamicFeatures()
    {
        return dynamicFeatures;
    }

    /**
     * The softkeys of the page, shown while it is on screen. A null entry is an empty slot.
     */
    public void setDynamicFeatures(Feature[] features)
    {
        dynamicFeatures = features != null ? features : new Feature[0];
        SLTaskModel task = getTask();
        if(task != null)
            task.featuresChanged(this);
    }

    protected Feature[] getFeatures()
    {
        return dynamicFeatures;
    }

    /**
     * A softkey of the page was pressed.
     */
    protected void featureInvoked(Feature feature, int key)
    {
    }

    /**
     * A feature this page does not handle goes to the page below it (its parent), later, on the
     * application's queue, as if it was pressed there.
     */
    public void deferFeature(Feature feature, int key)
    {
        SLTaskModel task = getTask();
        if(task != null)
            task.deferFeature(this, feature, key);
    }

    // ---- list

    public ListValue getList()
    {
        return theList;
    }

    public List getListItems()
    {
        return theList != null ? theList.get() : null;
    }

    public void setList(List list)
    {
        setList(list, false);
    }

    /**
     * Sets the rows of the page; formatted: the rows are already in display order.
     */
    public void setList(List list, boolean formatted)
    {
        if(theList == null)
            theList = new ListValue(list);
        else
            theList.set(list);
        if(selectedIndex >= getSize())
            selectedIndex = getSize() - 1;
        notifyUpdateToView(SLFullDisplay.UPDATE_LIST);
    }

    protected boolean getListEnabled()
    {
        return true;
    }

    public void addListItem(ListItemModel item)
    {
        if(theList == null)
            theList = new ListValue(new DoublyLinkedList());
        theList.addLast(item);
        notifyUpdateToView(SLFullDisplay.UPDATE_LIST);
    }

    /**
     * Removes a row; update: redraw the list, selecting row select.
     */
    public void removeListItem(ListItemModel item, boolean update, int select)
    {
        if(theList == null || !(theList.get() instanceof DoublyLinkedList))
            return;
        ((DoublyLinkedList)theList.get()).remove(item);
        if(update)
        {
            selectedIndex = Math.min(select, getSize() - 1);
            notifyUpdateToView(SLFullDisplay.UPDATE_LIST);
        }
    }

    public void removeAllElements()
    {
        if(theList != null && theList.get() instanceof DoublyLinkedList)
            ((DoublyLinkedList)theList.get()).clear();
        else
        if(theList != null)
            theList.set(new DoublyLinkedList());
        selectedIndex = -1;
        notifyUpdateToView(SLFullDisplay.UPDATE_LIST);
    }

    public int getSize()
    {
        return theList != null && theList.get() != null ? theList.get().size() : 0;
    }

    public ListItemModel getListItem(int index)
    {
        return index >= 0 && index < getSize() ? (ListItemModel)theList.get().get(index) : null;
    }

    public ListItemModel getListItem(String id)
    {
        for(int i = 0; i < getSize(); i++)
            if(id.equals(getListItem(i).getId()))
                return getListItem(i);
        return null;
    }

    public void updateListItem(int index)
    {
        if(view != null && opened && view.getFullDisplay() != null)
            view.getFullDisplay().updateRow(index);
    }

    public void updateListItems(int from, int to)
    {
        for(int i = from; i < to; i++)
            updateListItem(i);
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    /**
     * Moves the highlight; the page is told the row it lands on (onItemSelected).
     */
    public void setSelectedIndex(int index)
    {
        selectedIndex = index;
        notifyUpdateToView(SLFullDisplay.UPDATE_SELECTION);
        if(getListItem(index) != null)
            onItemSelected(getListItem(index));
    }

    /**
     * wrap: an index past either end comes round from the other end; otherwise it stops at the
     * end.
     */
    public void setSelectedIndex(int index, boolean wrap)
    {
        int size = getSize();
        if(size == 0)
            index = -1;
        else
        if(wrap)
            index = (index % size + size) % size;
        else
            index = Math.max(0, Math.min(index, size - 1));
        setSelectedIndex(index);
    }

    public Object getSelectedEntry()
    {
        return getListItem(selectedIndex);
    }

    public int getFirstVisibleIndex()
    {
        return view != null ? view.getFirstVisibleIndex() : 0;
    }

    // ---- select and keys

    public void performDefaultAction()
    {
    }

    protected boolean canInvokeBySelect(ListItemModel item)
    {
        return item.isEnabled();
    }

    /**
     * The highlight moved to this row.
     */
    protected void onItemSelected(ListItemModel item)
    {
    }

    /**
     * The select key: on the list, the selected row opens the page it leads to, or else the
     * page's default action runs for it; elsewhere the page's default action runs.
     */
    void select()
    {
        ListItemModel item = FOCUS_LIST.equals(focusElement) ? (ListItemModel)getSelectedEntry() : null;
        if(item == null)
        {
            performDefaultAction();
            return;
        }
        if(!canInvokeBySelect(item))
            return;
        SLComponentModel child = createChildModel(item);
        if(child != null)
        {
            addChild(child);
            openChild(child.getName());
        } else
            performDefaultAction();
    }

    /**
     * The input proxy, while it edits a field for this page.
     */
    private SLInputProxy editingProxy()
    {
        if(proxy == null || !SLInputProxy.containInputProxy(proxy.getAppName()))
            return null;
        SLInputProxy input = SLInputProxy.getInstance(proxy.getAppName());
        return input.isEditing() && input.getInputWatcher() == this ? input : null;
    }

    /**
     * Keys reach the page (the default).
     */
    public void startKeyEvents()
    {
        keysStopped = false;
    }

    /**
     * Keys pressed on the page are dropped until startKeyEvents.
     */
    public void stopKeyEvents()
    {
        keysStopped = true;
    }

    /**
     * A key goes to the edit in progress, then to the page.
     */
    void keyEvent(KeypadKey key, boolean down)
    {
        if(keysStopped)
            return;
        SLInputProxy input = editingProxy();
        if(input != null)
        {
            if(down)
                input.processKeyDownEvent(key);
            else
                input.processKeyUpEvent(key);
        }
        if(down)
            processKeyDownEvent(key);
        else
            processKeyUpEvent(key);
    }

    /**
     * Left and right move the cursor of the edit in progress.
     */
    void navigationKey(NavigationKey key)
    {
        SLInputProxy input = editingProxy();
        if(input != null)
            input.processNavigationKey(key);
    }

    /**
     * A key pressed on the page; while nothing is edited for it, the list gets it.
     */
    protected void processKeyDownEvent(KeypadKey key)
    {
        if(editingProxy() == null)
            processKeyByView(key, 2);
    }

    protected void processKeyUpEvent(KeypadKey key)
    {
        if(editingProxy() == null)
            processKeyByView(key, 4);
    }

    /**
     * eventType 2 (down) of digit n selects row n of the list and activates it, as in a menu; 4
     * (up) does nothing.
     */
    protected void processKeyByView(KeypadKey key, int eventType)
    {
        int row = key.value - '1';
        if(eventType != 2 || row < 0 || row > 8 || row >= getSize() || view == null || !view.getFullDisplay().showList())
            return;
        focusElement = FOCUS_LIST;
        setSelectedIndex(row);
        select();
    }

    protected void processHoldKey()
    {
    }

    protected void processXferKey()
    {
    }

    protected void processConfKey()
    {
    }

    protected void processReleaseKey()
    {
    }

    /**
     * Deletes the character before the cursor of the edit in progress.
     */
    public void backspace()
    {
        SLInputProxy input = editingProxy();
        if(input != null)
            input.backspace();
    }

    // ---- the edit field

    public InputItemModel getInputField()
    {
        return inputField;
    }

    /**
     * The edit changed: the input field redraws, or the rows when a row is edited.
     */
    public void notifyInputUpdate()
    {
        notifyUpdateToView(inputField != null ? SLFullDisplay.UPDATE_INPUT : SLFullDisplay.UPDATE_ROWS);
    }

    public void inputStateChanged(boolean editing)
    {
        onInputStateChanged(editing);
    }

    protected void onInputStateChanged(boolean editing)
    {
    }

    public void inputTextChanged(String text)
    {
    }

    public String toString()
    {
        return name;
    }
}
