package cip.srch;

import cip.app.KeypadKey;
import cip.callui.CallUi;
import cip.comp.BLFListIF;
import cip.comp.BLFListItemModel;
import cip.comp.BLFSubscribeProxy;
import cip.comp.InputItemModel;
import cip.comp.ListItemModel;
import cip.comp.SLComponentModel;
import cip.comp.SLFullDisplay;
import cip.l10n.KateProperty;
import cip.logger.Level;
import cip.logger.TraceDefaults;
import cip.mmgr.IMediaManagerUserInput;
import cip.props.BooleanProperty;
import cip.props.Property;
import cip.sys.ITimerListener;
import cip.sys.SystemManager;
import cip.sys.Timer;
import cip.util.DoublyLinkedList;
import cip.util.StringEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Base of the Favorites and LDAP lists. Support for the Line and BLF list
 * elements.
 */
public abstract class SearchListModel extends SLComponentModel implements
        BLFListIF {

    //  Index 0 is the Phone's local contact list.  Index (x>0) is the Remote Source located on Line x.
    ListData[] dataArray;

    //  Stores current filter string.
    protected String filter = "";
    /**
     * This is used only as the padding length in toKey.
     */
    private static final int MAX_CHARACTERS = 32;
    //  List of items that are filtered before grouping.
    Vector filteredItemListBeforeGrouping = new Vector();

    /**
     * When set to true, groupings are taken place for list items
     * <p>
     * In normal cases this flag is false.
     */
    protected boolean refilterForGroupedItem = false;
    //  As the Favorites and LDAP models may persist, they need to know whether
    //  or not the lists have been populated with data and/or their subscriptions
    //  to the model proxies have already been performed.
    //  If the model has persisted, and both the list has been populated
    //  and resources allocated then we can omit these steps when the model
    //  is selected.
    protected boolean isListPopulated = false;
    /**
     * This decides which branch dispose takes: keep the subscriptions or release everything.
     */
    protected boolean isModelCached = false;
    protected BLFSubscribeProxy blfSubscribeProxy;

    //  Timer used to limit the initializtion of BLFs for the visible and next visible list items.
    protected Timer updateListTimer = Timer.NULL_TIMER;
    protected ITimerListener.Proxy timerProxy;
    protected static final String UPDATE_SEARCH_LIST_TIMER = "timer_update_list";
    /**
     * This is the first interval of the update timer. Later restarts reuse it with one repeat.
     */
    protected static final int UPDATE_LIST_TIMER_INTEVAL = 400;
    protected static final int UPDATE_LIST_TIMER_REPEAT_COUNT = 2;
    //  The number of list items to display before the first list item in view
    //  and after the last.
    protected static final int ITEM_DISPLAY_BUFFER = 4;

    /**
     * Timer Listener
     */
    private ITimerListener theTimerListener = new ITimerListener() {

        public void timerFired(Timer xTimer) {
            // This locks the anonymous listener, not the model, so it does not exclude the
            // synchronized refilter methods. The name check keeps other timers on the same proxy
            // from running updateItems.
            synchronized (this) {
                if (xTimer.timerName.equals(UPDATE_SEARCH_LIST_TIMER)) {
                    updateItems();
                }
            }
        }

        public void timerCanceled(Timer xTimer) {
        }
    };

    /**
     * Constructor for search list model.
     * 
     * @param name
     * @param size
     *            size of search list
     */
    public SearchListModel(String name, int size) {
        super(name);
        this.setList(new DoublyLinkedList());
        this.dataArray = new ListData[size];
        for (int i = 0; i < size; i++) {
            Object itemsList = null;
            // This is called from the constructor, before subclass fields are set, and it fixes
            // the store type of every source. Every later cast of items repeats the call, so an
            // override must always return the same constant value.
            if (allowSearchFromMiddle()) {
                itemsList = new Vector();
            } else {
                itemsList = new TreeMap();
            }
            this.dataArray[i] = new ListData(itemsList);
        }
        this.inputField = new InputItemModel("INPUT_FIELD", 0,
                KateProperty.KATE_TELEPHONE, null);
    }

    /**
     * Method to get search field input mode
     * 
     */
    protected StringEnum getInputMode() {
        return this.inputField.getInputMode();
    }

    /**
     * Method to set search field's input mode.
     * 
     * @param xInputMode
     */
    protected void setInputMode(StringEnum xInputMode) {
        this.inputField.setInputMode(xInputMode);
    }

    protected void initialize() {
        //  If we are init'ing a new model, or if we're entering a previously cached
        //  model whose list was empty (so the subscriptions/timers have not yet been setup,
        //  unless dispose kept them)
        if (((!isModelCached) || (!isListPopulated)) && (this.blfSubscribeProxy == null)) {
            //  When a cached model is selected, we don't have to perform 
            //  these functions as we had successfully performed them before.
            this.blfSubscribeProxy = new BLFSubscribeProxy(this,
                    getApplicationProxy());
            this.blfSubscribeProxy.initialize();
            this.timerProxy = (ITimerListener.Proxy) proxy.subscribe(
                    ITimerListener.FAMILY, new ITimerListener.Dispatcher(
                            theTimerListener));
        }
        setFocusElement("INPUT_FIELD");
        // Entering the model always clears the selection and puts focus back on the search field.
        setSelectedIndex(-1);
    }

    protected void dispose() {
      
        //  If the model will not persist, release all of its resources.
        if (isModelCached == false) {
            // Subscriptions are removed before the proxy is disposed. The timer is set to null, so
            // startUpdateListTimer builds a new one next time.
            this.blfSubscribeProxy.removeSubscriptions(false);
            this.blfSubscribeProxy.dispose();
            this.blfSubscribeProxy = null;
            this.updateListTimer.cancel();
            this.updateListTimer = null;
            if (timerProxy != null) {
                proxy.unsubscribe(this.timerProxy);
                timerProxy = null;
            }

        //  Otherwise the model is cached: keep the subscriptions and only
        //  stop the timer.
        } else {
            this.updateListTimer.cancel();
            // Resetting to NULL_TIMER makes the next addSubscriptions create a fresh timer. The
            // kept subscriptions are left alone.
            this.updateListTimer = Timer.NULL_TIMER;

            //  Clear any filter we have added to the list.
            if (this.filter.length() > 0) {
                // The filter is cleared without notifying the view, so a cached model comes back
                // unfiltered.
                this.refilter("", false);
            }

        }
        super.dispose();
    }

    /**
     * Helper method to clear to clean up list
     * 
     */
    protected void clearUnFilteredList() {

        for (int i = 0; i < this.dataArray.length; i++) {
            if (this.dataArray[i] != null) {
                if (allowSearchFromMiddle()) {
                    ((Vector) this.dataArray[i].items).clear();
                } else {
                    ((TreeMap) this.dataArray[i].items).clear();
                }
            }
            // Every slot is filled in the constructor, so the DN is cleared along with the items.
            this.dataArray[i].lineDn = null;
        }
        super.removeAllElements();
    }

    /**
     * Helper method to clear to clean up list
     * 
     */
    protected void clearUnFilteredList(int lineIndex) {

        if (this.dataArray[lineIndex] != null) {
            if (allowSearchFromMiddle()) {
                ((Vector) this.dataArray[lineIndex].items).clear();
            } else {
                ((TreeMap) this.dataArray[lineIndex].items).clear();
            }
        }
        this.dataArray[lineIndex].lineDn = null;
        super.removeAllElements();
    }

    /**
     * Helper method to get the size of the favorites list
     *
     * @return int
     */
    protected int getUnfilteredSize() {
        return getUnfilteredSize(0);
    }

    /**
     * Helper method to get the size of the favorites list for the specified
     * index
     *
     * @param dataIndex
     *            Index for favorites data array providing favorites list
     * @return int
     */
    protected int getUnfilteredSize(int dataIndex) {
        int count = 0;

        // This is 0 when the array or the slot is null.
        if (dataArray != null && dataArray[dataIndex] != null) {
            if (allowSearchFromMiddle()) {
                count = ((Vector) dataArray[dataIndex].items).size();
            } else {
                count = ((TreeMap) dataArray[dataIndex].items).size();
            }
        }

        return count;
    }

    /**
     * Helper method to return an unfiltered, sorted list
     *
     * @return List - sorted list of favorites
     */

    protected List getUnfilteredSortedList() {
        return getUnfilteredSortedList(0);
    }

    /**
     * Helper method to return an unfiltered, sorted list for the specified
     * index.
     *
     * @param dataIndex
     *            Index for favorites data array providing favorites list
     * @return List - sorted list of favorites
     */

    protected List getUnfilteredSortedList(int dataIndex) {
        return getUnfilteredSortedList(dataIndex, null);
    }

    /**
     * Helper method to return an unfiltered, sorted list for the specified
     * index.
     *
     * @param sortedComparator
     *            Comparator to specify sorting order
     * @return List - sorted list of favorites
     */

    protected List getUnfilteredSortedList(Comparator sortedComparator) {
        return getUnfilteredSortedList(0, sortedComparator);
    }

    /**
     * Helper method to return an unfiltered, sorted list for the specified
     * index.
     *
     * @param dataIndex
     *            Index for favorites data array providing favorites list
     * @param sortedComparator
     *            Comparator to specify sorting order
     * @return List - sorted list of favorites
     */

    protected List getUnfilteredSortedList(int dataIndex,
            Comparator sortedComparator) {
        List l = null;
        // The Vector store returns and sorts the stored Vector itself, so callers get the live
        // list. The TreeMap store returns a fixed-size copy of its values. A null comparator means
        // natural order, so items must be Comparable.
        if (allowSearchFromMiddle()) {
            //  Get all of the items
            l = (Vector) this.dataArray[dataIndex].items;
        } else {
            Object[] oa = ((TreeMap) this.dataArray[dataIndex].items).values()
                    .toArray();
            l = Arrays.asList(oa);
        }

        //  Sort the list items based upon the receieved comparator.
        if (sortedComparator == null) {
            Collections.sort(l);
        } else {
            Collections.sort(l, sortedComparator);
        }
        return l;
    }

    /**
     * Do a matched criteria. The matching criteria may differ from different
     * models
     */
    protected boolean matchedCriteria(String compareString, Object model) {
        boolean matched = false;
        String modelAsString = model.toString();
        String key = getKey(modelAsString);
        // The filter is compared with the key form of toString(). An empty filter matches every
        // item, because indexOf("") is 0.
        if (key.indexOf(compareString, 0) != -1) {
            matched = true;
        }

        return matched;
    }

    // In some case, list wants to search from the beginning
    // sub class can over ride this method
    // @see PersonalDirectoryModel
    protected boolean allowSearchFromMiddle() {
        return true;
    }

    /**
     * Method to get the search string in the input field.
     * 
     * @return String
     */
    protected String getFilter() {
        return this.filter;
    }

    /**
     * Each character is mapped through KeypadKey, and characters with no key are dropped. If none
     * map, the text is returned unchanged, so empty text gives an empty key.
     */
    protected String getKey(String filterText) {
        String key = "";
        for (int i = 0; i < filterText.length(); i++) {
            KeypadKey kpKey = KeypadKey.getKey(filterText.charAt(i));
            if (kpKey != null) {
                key = key + kpKey.toString();
            }
        }
        if (key.equals("")) {
            key = filterText;
        }

        return key;
    }

    /**
     * Add a ListItemModel to the DataArray at the given index. If the index is
     * 0, it will add a favorite to the local contact directory. If it is anything else,
     * it will add an favorite the selected line on the phone.
     * 
     * @param item
     */
    protected void addItem(ListItemModel item, int index, String key,
            boolean refreshList) {
        addItem(item, index, key, refreshList, null);
    }

    /**
     * Add ListItemModel to the list.
     * 
     * @param item
     * @param refreshList
     *            set to true to re-filter the list.
     */
    protected void addItem(ListItemModel item, int index, String key,
            boolean refreshList, String lineDN) {

        // The Vector store appends and keeps duplicates. The TreeMap store replaces any item with
        // the same getKey(key).
        if (allowSearchFromMiddle()) {
            ((Vector) this.dataArray[index].items).addElement(item);
        } else {
            ((TreeMap) this.dataArray[index].items).put(getKey(key), item);
        }

        // A null lineDN keeps the DN already stored for this source.
        if (lineDN != null)
            this.dataArray[index].lineDn = lineDN;

        //  Refilter if necessary.
        if (refreshList) {
            this.refilter(this.filter);
        }
    }

    /**
     * Method to get a list item from the local or remote contact list
     * 
     * @param key
     * @param index
     *            list selected index
     */
    protected ListItemModel getItem(String key, int index) {
        ListItemModel item = null;

        if ((this.dataArray != null) && (this.dataArray.length > index)) {
            // The cast assumes the TreeMap store, so this works only when allowSearchFromMiddle()
            // returns false. Only the upper bound of index is checked.
            TreeMap treeMap = (TreeMap) this.dataArray[index].items;
            if (treeMap != null) {
                item = (ListItemModel) treeMap.get(getKey(key));
            }
        }
        return item;
    }

    /**
     * Method to get the list data DN of a specific list selection
     * 
     * @param index
     *            list selected index
     * @return DN
     */
    protected String getListDataDn(int index) {
        String lineDN = null;
        if ((this.dataArray != null) && (this.dataArray.length > index)) {
            lineDN = this.dataArray[index].lineDn;
        }

        return lineDN;
    }

    /**
     * Method to remove item from list and re-do search to refresh the list.
     * 
     * @param item
     */
    protected void removeItem(ListItemModel item) {
        // This form refilters without notifying the view, unlike the two-argument form.
        removeItem(item, true, false);
    }

    /**
     * Method to remove item from list.
     * 
     * @param item
     * @param refreshList
     *            set to true to do a new search and refresh the list
     */
    protected void removeItem(ListItemModel item, boolean refreshList) {
        removeItem(item, refreshList, true);
    }

    /**
     * Method to remove item from list.
     * 
     * @param item
     * @param refreshList
     *            set to true to do a new search and refresh the list
     * @param updateToView
     *            set to true to notify the view
     */
    protected void removeItem(ListItemModel item, boolean refreshList, boolean updateToView) {
        // Removal always acts on the local list at index 0, never on a line source. For the
        // TreeMap store, the first entry whose value equals item is removed.
        if (allowSearchFromMiddle()) {
            ((Vector) this.dataArray[0].items).removeElement(item);
        } else {
            ((TreeMap) this.dataArray[0].items).values().remove(item);
        }

        if (refreshList) {
            this.refilter(this.filter, updateToView);
        }
    }

    /**
     * Removes items from the items list which were filtered before grouping.
     * 
     * @param filteredItemListBeforeGrouping
     */

    protected void removeGroupedItems(Vector filteredItemListBeforeGrouping) {
        //  Remove the grouped items from the items list.
        for (int i = 0; i < filteredItemListBeforeGrouping.size(); i++) {

            if (allowSearchFromMiddle()) {
                ((Vector) this.dataArray[0].items)
                        .removeElement(filteredItemListBeforeGrouping.get(i));
            } else {
                ((TreeMap) this.dataArray[0].items)
                        .values()
                        .remove(filteredItemListBeforeGrouping.get(i));
            }

        }
        // The list is rebuilt with the current filter, and the view is not notified.
        refilter(this.filter, false);
    }

    /*
     * Creates grouping of items when the list has names in last name first
     * format.
     * 
     * @return Vector containing grouped items @see LdapListModel
     */
    protected Vector createGroupedItems(Vector items) {
        //  Override this method for grouping implementation in LdapListModel.
        return null;

    }

    /**
     * Method to refilter the list.
     * 
     * @param comparePattern
     */
    protected synchronized void refilter(String comparePattern) {
        this.refilter(comparePattern, true);
    }

    /**
     * Method to refilter the list.
     * 
     * @param comparePattern
     *            search pattern string
     * @param updateToView
     *            set to true to notify the view
     */
    protected synchronized void refilter(String comparePattern,
            boolean updateToView) {

        //  save the selected index
        int selectedIndex = getSelectedIndex();
        //  Save the comparePattern, so we can know what items to check if we're
        //  clearing the list on pop, and therefore cannot just restore the old
        //  list.
        this.filter = comparePattern;
        Object model = null;
        filteredItemListBeforeGrouping.clear();
        //  Update the list
        removeAllElements();

        if ((dataArray != null)) {

            boolean viewSelectedLineCallHistory = ((BooleanProperty) Property
                    .getProperty("device.settings.config.vendorconfig.showcallhistoryforselectedline"))
                    .getValue();

            //  Get the index for the selected line (this value will be 1 more than
            //  the lines appearing on the phone because the personal contacts list is
            //  held at dataArray[0] and the lines are at dataArray[lineIndex]
            int selectedLineIndex = CallUi.getCallUIModel()
                    .getLineIndexToDialWith();
            // The value from CallUi is clamped to line 1 when it is zero or negative, so index 0
            // is never chosen here by accident.
            if (selectedLineIndex <= 0) {
                //  If the line with which we were dialing was the -Other- line then
                //  we'd have a selected line index of 0, and have to adjust that.
                selectedLineIndex = 1;
            }

            //  Initialize to 0 (local Favorites list)
            int dataIndex = 0;
            // The per-line list is used only when the property is set and no grouping is
            // requested. Grouping always reads the local list at index 0.
            if (viewSelectedLineCallHistory) {
                if (!this.refilterForGroupedItem)
                    dataIndex = selectedLineIndex;

            }
            if (dataArray[dataIndex].items != null) {
                List items = null;
                if (allowSearchFromMiddle()) {
                    //  Get all of the items
                    items = (Vector) this.dataArray[dataIndex].items;
                } else {
                    if (comparePattern.equals("")) {
                        items = new ArrayList(
                                ((TreeMap) this.dataArray[dataIndex].items)
                                        .values());
                    } else {
                        // The prefix range only matches keys built by getKey, so comparePattern is
                        // compared in that same key form. This range replaces matchedCriteria,
                        // which is skipped for the TreeMap store. An empty pattern takes all
                        // values instead, because subMap("", padding) would also drop keys that
                        // sort above '~'.
                        Object[] oa = (((TreeMap) this.dataArray[dataIndex].items)
                                .subMap(comparePattern,
                                        toKey(comparePattern))).values().toArray();
                        items = Arrays.asList(oa);
                    }
                }

                //  Sort the list items.
                Collections.sort(items);

                Iterator modelIter = items.iterator();

                //  Check whether to refilter for grouped items
                if (this.refilterForGroupedItem) {
                    Vector filteredItemList = null;
                    //  Re-filter the list items.
                    while (modelIter.hasNext()) {
                        model = (SearchListItemModel) modelIter.next();
                        if ((model != null)
                                && ((allowSearchFromMiddle() && matchedCriteria(
                                        comparePattern, model)) || !allowSearchFromMiddle())) {
                            filteredItemListBeforeGrouping.add(model);
                        }
                    }

                    //Grouping of items takes place here  
                    if (!filteredItemListBeforeGrouping.isEmpty()) {
                        // The base createGroupedItems returns null and its size() is read next, so
                        // a subclass that sets refilterForGroupedItem must override it.
                        filteredItemList = createGroupedItems(filteredItemListBeforeGrouping);
                        for (int i = 0; i < filteredItemList.size(); i++) {
                            getList().addLast(filteredItemList.get(i));

                        }
                    }
                } else {
                    //no grouping required
                    //  Re-filter the list items.
                    while (modelIter.hasNext()) {
                        model = (SearchListItemModel) modelIter.next();
                        if ((model != null)
                                && ((allowSearchFromMiddle() && matchedCriteria(
                                        comparePattern, model)) || !allowSearchFromMiddle())) {
                            getList().addLast(model);

                        }

                    }
                }
            }
        }

        //  Done building the list, now notify the view (redraw the list).
        if (updateToView) {
            notifyUpdateToView(SLFullDisplay.UPDATE_LIST);
        }

        //  Restore the selected index
        if (selectedIndex >= getSize())
            selectedIndex = getSize() - 1;

        if (selectedIndex >= 0) {
            setSelectedIndex(selectedIndex);
        }

    }
    
    /**
     * PBAP Specific refilter.
     * Same as refilter(), except that when
     * device.settings.config.vendorconfig.showcallhistoryforselectedline
     * is set, the list of line 2 is always used instead of the line
     * selected for dialing.
     * 
     * @param comparePattern
     *            search pattern string
     * @param updateToView
     *            set to true to notify the view
     */
    protected synchronized void refilterPBAP(String comparePattern,
            boolean updateToView) {

        //  save the selected index
        int selectedIndex = getSelectedIndex();
        //  Save the comparePattern, so we can know what items to check if we're
        //  clearing the list on pop, and therefore cannot just restore the old
        //  list.
        this.filter = comparePattern;
        Object model = null;
        filteredItemListBeforeGrouping.clear();
        //  Update the list
        removeAllElements();

        if ((dataArray != null)) {

            boolean viewSelectedLineCallHistory = ((BooleanProperty) Property
                    .getProperty("device.settings.config.vendorconfig.showcallhistoryforselectedline"))
                    .getValue();

            //  The line index is fixed to 2 (personal contacts list is held at
            //  dataArray[0] and the lines are at dataArray[lineIndex])
            int selectedLineIndex = 2;
            if (selectedLineIndex <= 0) {
                selectedLineIndex = 1;
            }

            //  Initialize to 0 (local Favorites list)
            int dataIndex = 0;
            if (viewSelectedLineCallHistory) {
                if (!this.refilterForGroupedItem)
                    dataIndex = selectedLineIndex;

            }
            if (dataArray[dataIndex].items != null) {
                List items = null;
                if (allowSearchFromMiddle()) {
                    //  Get all of the items
                    items = (Vector) this.dataArray[dataIndex].items;
                } else {
                    if (comparePattern.equals("")) {
                        items = new ArrayList(
                                ((TreeMap) this.dataArray[dataIndex].items)
                                        .values());
                    } else {
                        Object[] oa = (((TreeMap) this.dataArray[dataIndex].items)
                                .subMap(comparePattern,
                                        toKey(comparePattern))).values().toArray();
                        items = Arrays.asList(oa);
                    }
                }

                //  Sort the list items.
                Collections.sort(items);

                Iterator modelIter = items.iterator();

                //  Check whether to refilter for grouped items
                if (this.refilterForGroupedItem) {
                    Vector filteredItemList = null;
                    //  Re-filter the list items.
                    while (modelIter.hasNext()) {
                        model = (SearchListItemModel) modelIter.next();
                        if ((model != null)
                                && ((allowSearchFromMiddle() && matchedCriteria(
                                        comparePattern, model)) || !allowSearchFromMiddle())) {
                            filteredItemListBeforeGrouping.add(model);
                        }
                    }

                    //Grouping of items takes place here  
                    if (!filteredItemListBeforeGrouping.isEmpty()) {
                        filteredItemList = createGroupedItems(filteredItemListBeforeGrouping);
                        for (int i = 0; i < filteredItemList.size(); i++) {
                            getList().addLast(filteredItemList.get(i));

                        }
                    }
                } else {
                    //no grouping required
                    //  Re-filter the list items.
                    while (modelIter.hasNext()) {
                        model = (SearchListItemModel) modelIter.next();
                        if ((model != null)
                                && ((allowSearchFromMiddle() && matchedCriteria(
                                        comparePattern, model)) || !allowSearchFromMiddle())) {
                            getList().addLast(model);

                        }

                    }
                }
            }
        }

        //  Done building the list, now notify the view (redraw the list).
        if (updateToView) {
            notifyUpdateToView(SLFullDisplay.UPDATE_LIST);
        }

        //  Restore the selected index
        if (selectedIndex >= getSize())
            selectedIndex = getSize() - 1;

        if (selectedIndex >= 0) {
            setSelectedIndex(selectedIndex);
        }

    }

    /**
     * Convert the filter to TreeMap's to key format.
     * 
     * @param filter
     * @return
     */
    private String toKey(String filter) {
        String key = filter;
        //  Padding is based on the length of the current filter field.
        for (int i = this.filter.length(); i <= MAX_CHARACTERS; i++) {
            key += '~';
        }

        return key;
    }

    /**
     * Method to get a filtered list. This is similar to refilter. The main
     * difference is this method allows subclasses to add custom matching or
     * filter criteria. An example is for the ListItemModels in the cache, the
     * numbers and phone numbers are hidden in the key.
     * 
     * @return list @see MyCallsListModel
     */
    protected List getFilteredList(String comparePattern) {
        List filteredList = new ArrayList();

        if (this.dataArray == null) {
            return filteredList;
        }

        // This walks index 0 and every line source and appends their results. Each source is
        // sorted on its own, so the combined list is not sorted as a whole.
        for (int j = 0; j < this.dataArray.length; j++) {
            if (dataArray[j].items != null) {
                List items = null;
                if (allowSearchFromMiddle()) {
                    //  Get all of the items
                    items = (Vector) this.dataArray[j].items;
                } else {
                    // An empty pattern takes every value of the source. Otherwise the same prefix
                    // range as in refilter is used.
                    if (comparePattern.equals("")) {
                        items = new ArrayList(
                                ((TreeMap) this.dataArray[j].items).values());
                    } else {
                        Object[] oa = (((TreeMap) this.dataArray[j].items)
                                .subMap(comparePattern,
                                        toKey(comparePattern))).values().toArray();
                        items = Arrays.asList(oa);
                    }
                }

                //  Sort the list items
                Collections.sort(items);

                for (Iterator itemIter = items.iterator(); itemIter.hasNext();) {

                    Object item = itemIter.next();
                    if ((item != null)
                            && ((allowSearchFromMiddle() && matchedCriteria(
                                    comparePattern, item)) || !allowSearchFromMiddle())) {
                        filteredList.add(item);
                    }
                }
            }
        }

        return filteredList;
    }

    /**
     * Method to update the view on startup and refresh of the contact list for
     * removal of subscriptions
     * 
     */
    public void updateList() {
        // If no timer is running, update the items now
        // (otherwise wait for the current timer to expire)
        if (updateListTimer == null || !updateListTimer.getIsRunning()) {
            updateItems();
        }
    }

    /**
     * This method updates the model information of the list items that is shown
     * in the view.
     */
    private void updateItems() {
        // If there's no view, nothing to update.
        if (getView() == null) {
            return;
        }

        // Get the first and last visible indices
        // (if the first visible index is -1, then assume it's 0)
        int firstVisibleIndex = getFirstVisibleIndex();
        if (firstVisibleIndex == -1) {
            firstVisibleIndex = 0;
        }
        int lastVisibleIndex;
        // The visible range is taken as ITEM_DISPLAY_BUFFER items from the first visible one, not
        // from the real view height. For example, with first 10 and size 100: last is 13, start is
        // 6, end is 18 (exclusive). With first 10 and size 12: last is 11, start is 6, end is 12.
        // An empty list gives the range 0..0.
        if (getSize() < firstVisibleIndex + ITEM_DISPLAY_BUFFER) {
            lastVisibleIndex = getSize() - 1;
        } else {
            lastVisibleIndex = firstVisibleIndex + ITEM_DISPLAY_BUFFER - 1;
        }

        // Determine the range of items to update
        int startIndex = firstVisibleIndex - ITEM_DISPLAY_BUFFER;
        int endIndex = lastVisibleIndex + ITEM_DISPLAY_BUFFER + 1;

        if (startIndex < 0) {
            startIndex = 0;
        }
        if (endIndex > getSize()) {
            endIndex = getSize();
        }

        //  Update the items
        updateListItems(startIndex, endIndex);
    }

    /**
     * Enable BLF subscriptions
     * 
     * @param enable
     */
    public void enableBlf(boolean enable) {
        //  Get the full list.
        List favoritesList = getUnfilteredSortedList();

        //  Enable BLF on all items
        for (int i = 0; i < favoritesList.size(); i++) {
            ((BLFListItemModel) favoritesList.get(i)).setBlfEnabled(enable);
        }

        //  If the view is in focus, do the subscriptions
        if (getApplicationProxy().isAppInFocus()) {
            if (enable) {
                addSubscriptions();
            } else {
                blfSubscribeProxy.removeSubscriptions(true);
            }
        }
    }

    /**
     * Subscribe to the list items around the visible range and unsubscribe
     * from the rest.
     */
    protected void addSubscriptions() {
        // If we're not enabled, nothing to do.
        if (blfSubscribeProxy == null || !blfSubscribeProxy.isBlfEnabled()) {
            return;
        }

        //  If there are no items, return.
        if (getSize() == 0) {
            return;
        }

        // Update the item in a timer
        startUpdateListTimer();

        //Get the first and last visible indices
        //(if the first visible index is -1, then assume it's 0)
        int firstVisibleIndex = getFirstVisibleIndex();
        if (firstVisibleIndex == -1) {
            firstVisibleIndex = 0;
        }
        int lastVisibleIndex;
        if (getSize() < firstVisibleIndex + ITEM_DISPLAY_BUFFER) {
            lastVisibleIndex = getSize() - 1;
        } else {
            lastVisibleIndex = firstVisibleIndex + ITEM_DISPLAY_BUFFER - 1;
        }

        //  Subscribe to all items in view.  This could fail, so surround it in a try 
        //  catch since nothing can be done about those we can't subscribe to.
        try {
            // This subscribes indices first-4 through last+4 inclusive, for example 6..17 for
            // first 10. The unsubscribe loops below cover exactly the rest. A RuntimeException
            // ends subscribing for the remaining window, but the unsubscribe loops still run.
            for (int start = (firstVisibleIndex - ITEM_DISPLAY_BUFFER); 
                    start <= (lastVisibleIndex + ITEM_DISPLAY_BUFFER)
                        && start < getSize(); start++) {
                if (start >= 0) {
                    BLFListItemModel item = (BLFListItemModel) getListItem(start);
                    blfSubscribeProxy.subscribeItem(item);
                } 
            }
        } catch (RuntimeException e) {
            if (TraceDefaults.checkLevel(Level.ERROR)) {
                TraceDefaults.traceInterface.error(this.getClass().getName(),
                        "?", "addSubscriptions    transaction Id unavailable");
            }
        }
            
        //  Unsubscribe any item before the visible range.
        for (int start = 0; start < (firstVisibleIndex - ITEM_DISPLAY_BUFFER); start++) {
            BLFListItemModel item = (BLFListItemModel) getListItem(start);
            blfSubscribeProxy.unsubscribeItem(item);
        }
        
        //  Unsubscribe any item after the visible range.
        for (int start = lastVisibleIndex + ITEM_DISPLAY_BUFFER + 1; start < getSize(); start++) {
            BLFListItemModel item = (BLFListItemModel) getListItem(start);
            blfSubscribeProxy.unsubscribeItem(item);
        }
    }
    
    /**
     * This method starts or restarts a timer that executes the method used to
     * re-update items.
     */
    private void startUpdateListTimer() {
        // A null timer (after an uncached dispose) or NULL_TIMER gets a new timer with a repeat
        // count of 2. A timer that already exists runs updateItems at once and is re-armed for a
        // single repeat. timerProxy must have been subscribed in initialize first.
        if (updateListTimer == null || updateListTimer == Timer.NULL_TIMER) {
            updateListTimer = new Timer(timerProxy,
                    UPDATE_LIST_TIMER_INTEVAL, UPDATE_LIST_TIMER_REPEAT_COUNT,
                    UPDATE_SEARCH_LIST_TIMER);
        } else {
            updateItems();
            updateListTimer.setInterval(UPDATE_LIST_TIMER_INTEVAL, 1);
        }
    }

    /**
     * Get the system level media manager
     * 
     * @return IMediaManagerUserInput
     */
    static protected IMediaManagerUserInput getMediaManager() {
        return (IMediaManagerUserInput) SystemManager.getService(
                IMediaManagerUserInput.class).getInterface(IMediaManagerUserInput.class);
    }

    private void debug(String string) {
        if (TraceDefaults.checkLevel(Level.DEBUG)) {
            TraceDefaults.traceInterface.debug(this.getClass().getName(), "?",
                    string);
        }
    }

    /**
     * Contains available line or remote sources, lineDN is full DN and items
     * contains item models for the items in the list
     */
    public class ListData {
        public ListData(Object items) {
            this.items = items;
        }

        /**
         * This is a Vector or a TreeMap keyed by getKey, chosen by allowSearchFromMiddle() at
         * construction.
         */
        Object items;
        String lineDn;

    }

}
