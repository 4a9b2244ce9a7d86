/*
 * Shows one selected multi-party call history entry as a two-row list and lets the user call,
 * delete or view details for either row. Each row and each dial string is built from the call that
 * CallHistoryModel currently has selected. Dialing goes through a DialReservationProxy, and its
 * busy and error callbacks clear the flag that blocks a second dial. BLF presence is subscribed
 * per row, and a short repeating timer refreshes the rows while it runs. initialize must run
 * before resumeMe, pauseMe or dispose, because those use the proxies and property it creates. The
 * static multiLegIndex holds the 1-based selected row for other classes, and is reset to 0 on
 * construction, exit, dispose and child removal.
 */
package cip.callhist;

import cip.app.Feature;
import cip.app.IApplicationListener;
import cip.app.KeypadKey;
import cip.callagent.CallFeaturesProperty;
import cip.callagent.CallHistoryProperty;
import cip.callagent.CallPartyId;
import cip.callagent.LineProperty;
import cip.callui.CallUi;
import cip.comp.BLFListIF;
import cip.comp.BLFListItemModel;
import cip.comp.BLFSubscribeProxy;
import cip.comp.Component;
import cip.comp.ComponentFeature;
import cip.comp.ListItemModel;
import cip.comp.SLAlertModel;
import cip.comp.SLComponentModel;
import cip.comp.SLComponentView;
import cip.comp.SLFullDisplay;
import cip.dir.DialReservationIF;
import cip.dir.DialReservationProxy;
import cip.go4.Features;
import cip.l10n.PhraseTags;
import cip.logger.Level;
import cip.props.IPropertyListener;
import cip.props.Property;
import cip.sipcc.FeatureKeyHandler;
import cip.snf.BLFSubscriptionData;
import cip.sys.ITimerListener;
import cip.sys.InterfaceProxy;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.SystemManager;
import cip.sys.Timer;

import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Listens to the call-features property, passes exit down to its children, receives dial results
 * through DialReservationIF and BLF refresh requests through BLFListIF.
 */
public class CallHistoryMultiLegModel extends SLComponentModel implements IPropertyListener, CallHistoryExitIf,
        DialReservationIF, BLFListIF {

    private static final String pageId = "CallHistoryMultileg";

    private CallFeaturesProperty callFeaturesProp = null;
    /**
     * Four slots in soft-key order: exit, call, delete or null, details; getFeatures refills the
     * same array, and updateData hands it to setDynamicFeatures.
     */
    Feature[] myFeatureSet = new Feature[4];

    private final Feature exitFeature = Features.createApplicationFeature(Features.EXIT);
    private final Feature callFeature = Features.createApplicationFeature(Features.CALL, 1016);
    private final Feature detailsFeature = Features.createApplicationFeature(Features.DETAILS, 1016);
    private final Feature deleteFeature = Features.createApplicationFeature(Features.DELETE, 1016);

    /**
     * Set only when the delete alert is confirmed; childRemoved then closes this whole page rather
     * than going back to it.
     */
    private boolean deleteCall;
    /**
     * Static, so it is shared by every instance; it holds the selected row plus one (1 or 2), or 0
     * when reset.
     */
    public static int multiLegIndex = 0;
    /**
     * Kept only to be passed to CallHistoryDetailModel when the details page opens.
     */
    private Vector multiLegDetailsList;
    /**
     * Line chosen for dialing when the page was first initialized; childRemoved compares it with
     * the current line to decide whether to close.
     */
    private int lineIndex = 0;
    private BLFSubscribeProxy blfSubscribeProxy;
    /**
     * Starts as NULL_TIMER; startUpdateListTimer swaps it for a real Timer on the first BLF
     * subscription.
     */
    protected Timer updateListTimer = Timer.NULL_TIMER;
    protected ITimerListener.Proxy timerProxy;
    protected static final String UPDATE_MULTILEG_TIMER = "timer_update_multileg";
    protected static final int UPDATE_LIST_TIMER_INTEVAL = 300;
    protected static final int UPDATE_LIST_TIMER_REPEAT_COUNT = 2;

    /**
     * Guards openCall so that only one dial request is outstanding at a time.
     */
    private boolean isDialingInProgress = false;
    protected DialReservationProxy dialerReservation;
    private int historyType;

    /**
     * Runs on the timer proxy; each firing of the multileg timer asks the view to redraw its rows,
     * so it redraws up to the repeat count.
     */
    private ITimerListener theTimerListener = new ITimerListener() {
        public void timerFired(Timer timer) {
            synchronized (this) {
                if (timer.timerName.equals(UPDATE_MULTILEG_TIMER)) {
                    notifyUpdateToView(SLFullDisplay.UPDATE_ROWS);
                }
            }
        }

        public void timerCanceled(Timer timer) {
        }
    };

    /**
     * The prompt depends on the first cached model: disposition 0 gives phrase 344, otherwise a
     * remote item gives 1345 and any other item gives 345. An empty vector leaves the prompt null.
     */
    public CallHistoryMultiLegModel(Vector cachedModels) {
        super(pageId);

        setTitle(PhraseTags.getPhraseText(861));
        String cachedPrompt = null;
        if (cachedModels.size() != 0) {

            historyType = ((CallHistoryItemModel) cachedModels.get(0)).getDisposition();
            if (historyType == 0) {
                cachedPrompt = PhraseTags.getPhraseText(344);
            } else {
                if (((CallHistoryItemModel) cachedModels.get(0)).getCallHistoryItem().isRemote()) {
                    cachedPrompt = PhraseTags.getPhraseText(1345);
                } else {
                    cachedPrompt = PhraseTags.getPhraseText(345);
                }
            }
        }
        // The field is still null here, so the copy is always made; the new vector has the same
        // size as cachedModels, which Collections.copy requires, or it throws.
        if (multiLegDetailsList == null) {
            multiLegDetailsList = new Vector(cachedModels);

            Collections.copy(multiLegDetailsList, cachedModels);
        }
        setPrompt(cachedPrompt);
        // Resets the index that an earlier instance may have left non-zero.
        multiLegIndex = 0;
    }

    protected void onEventOccured(String eventName, Object content, Object source) {
    }

    /**
     * Method called when this model resumes after pausing
     */
    protected void resumeMe() {

        // Restores the BLF subscriptions that pauseMe dropped.
        addSubscriptions();
        // The reservation is re-registered only when no child page such as details or the delete
        // alert is open.
        if (!hasChildren() && dialerReservation != null) {
            dialerReservation.register();
            dialerReservation.resume();
        }
        super.resumeMe();
    }

    /**
     * Clears the dial guard and the shared index, then releases the listener, BLF proxy, timer
     * subscription and reservation created in initialize.
     */
    protected void dispose() {
        isDialingInProgress = false;
        multiLegIndex = 0;
        callFeaturesProp.removeListener(this);
        callFeaturesProp = null;
        blfSubscribeProxy.removeSubscriptions(false);
        blfSubscribeProxy.dispose();
        blfSubscribeProxy = null;
        if (timerProxy != null) {
            proxy.unsubscribe(timerProxy);
            timerProxy = null;
        }
        dialerReservation.dispose();
        dialerReservation = null;
        super.dispose();
    }

    protected void pauseMe() {
        if (dialerReservation != null) {
            dialerReservation.pause();
        }
        // Passes false, whereas enableBlf passes true when BLF is switched off.
        blfSubscribeProxy.removeSubscriptions(false);
    }

    /**
     * This method is called when the exit feature is hit.
     */
    public void performExitAction() {
        // Runs the exit action on each child that supports it, stopping at the first null child,
        // and then removes this page.
        SLComponentModel model = null;
        multiLegIndex = 0;
        Enumeration en = getChildren();
        while (en.hasMoreElements()) {
            model = (SLComponentModel)en.nextElement();
            if (model == null) {
                break;
            }
            if (model instanceof CallHistoryExitIf) {
                ((CallHistoryExitIf)model).performExitAction();
            }
        }
        removeMe();
    }

    public void propertyChanged(Property property) {
        // Only the call-features flag matters; it changes whether the call key is enabled.
        if (property.getName().equals("device.callagent.callfeaturesenabled")) {
            updateData(this, 0);
        }
    }

    public void propertyAdded(Property property) {
        propertyChanged(property);
    }

    public void propertyRemoved(Property property) {
    }

    protected void initialize() {

        // Runs every time initialize runs; the block below runs only on the first initialization.
        dialerReservation = new DialReservationProxy(this, getApplicationProxy());
        dialerReservation.initialize();

        if (!isInitialized()) {

            callFeaturesProp =
                    (CallFeaturesProperty)SystemManager.getPropertyManager().getProperty(
                            "device.callagent.callfeaturesenabled");
            callFeaturesProp.addListener(this);

            blfSubscribeProxy = new BLFSubscribeProxy(this, getApplicationProxy());
            blfSubscribeProxy.initialize();

            timerProxy =
                    (ITimerListener.Proxy)proxy.subscribe(ITimerListener.FAMILY, new ITimerListener.Dispatcher(
                            theTimerListener));
            buildMenu();

            addSubscriptions();
            // Captured once, so a later change of dial line can be detected in childRemoved.
            lineIndex = CallUi.getCallUIModel().getLineIndexToDialWith();
        }

        String title = "";

        // When registered, the subtitle shows phrase 1348 under the all-calls filter, nothing
        // under the alerting filter, and otherwise the dial line.
        if (CallHistoryModel.getisReg()) {
            if (CallUi.getCallUIModel().isActiveFilterAllCalls()) {
                setSubTitle(PhraseTags.LINE_COLON.toString(PhraseTags
                        .getPhraseText(1348)));
            } else if (CallUi.getCallUIModel().isActiveFilterAlertingCalls()) {
                setSubTitle("");
            } else {

                LineProperty currentLinePropertyObject =
                        (LineProperty)Property.getProperty(LineProperty.createPropertyName(lineIndex));

                String label = currentLinePropertyObject.getLabel();
                // A line with label "" falls back to its directory number, so the subtitle shows
                // the number instead.
                String displayName = label.length() > 0 ? label : currentLinePropertyObject.getDn();
                setSubTitle(PhraseTags.LINE_COLON.toString(displayName));
            }

        } else {
            setSubTitle("");
        }

    }

    protected void activate() {
        super.activate();
        if (dialerReservation != null && dialerReservation.isPaused()) {
            dialerReservation.register();
            dialerReservation.resume();
        }
    }

    /**
     * A line index of 0 or less skips the lookup and keeps line type 0, so delete is offered.
     */
    protected Feature[] getFeatures() {

        int lineIndex = CallUi.getCallUIModel().getLineIndexToDialWith();
        int lineType = 0;
        if (lineIndex > 0) {
            LineProperty lineProp =
                    ((LineProperty)Property.getProperty(LineProperty.createPropertyName(lineIndex)));
            lineType = lineProp.getLineType();
        }

        myFeatureSet[0] = exitFeature;
        myFeatureSet[1] = callFeature;
        // Line type 3 does not offer deleting the record
        if (lineType != 3) {
            myFeatureSet[2] = deleteFeature;
        } else {
            myFeatureSet[2] = null;
        }
        myFeatureSet[3] = detailsFeature;

        return myFeatureSet;
    }

    private void buildMenu() {
        // Always rebuilds exactly two rows, ids "id0" and "id1", and selects the first.
        removeAllElements();

        addItem(0);
        addItem(1);

        setSelectedIndex(0);
    }

    /**
     * The parameter shadows the lineIndex field and is the row index here. History type 2 fills
     * both rows from the called party; otherwise row 1 takes the calling party and row 0 takes
     * callerId[0].
     */
    private void addItem(int lineIndex) {
        String name = "";
        String dn = "";
        String uri = "";

        CallHistoryProperty.CallHistoryItem currentCallHistoryItem = CallHistoryModel.getSelectedCall();

        if (CallHistoryModel.getSelectedCallHistory() == 2) {
            name = currentCallHistoryItem.getCalledPartyName();
            dn = currentCallHistoryItem.getCalledPartyNumber();
            uri = currentCallHistoryItem.getCalledPartyUri();
        } else {
            if (lineIndex == 1) {
                name = currentCallHistoryItem.getCallingPartyName();
                dn = currentCallHistoryItem.getCallingPartyNumber();
                uri = currentCallHistoryItem.getCallingPartyUri();
            } else {
                name = currentCallHistoryItem.callerId[0].callingPartyName;
                dn = currentCallHistoryItem.callerId[0].callingPartyNumber;
                uri = currentCallHistoryItem.callerId[0].callingPartyUri;
            }
        }
        // An empty name shows phrase 879 instead of a blank row.
        if (name.length() == 0)
            name = PhraseTags.getPhraseText(879);

        // The BLF data pairs the history item's own DN with this row's DN.
        CallHistoryItemModel rowItem =
                new CallHistoryItemModel(name, dn, uri, historyType, new Date(currentCallHistoryItem.getTimestamp()),
                        currentCallHistoryItem.getLineIndex(), currentCallHistoryItem,
                        new BLFSubscriptionData(currentCallHistoryItem.getDn(), dn));
        rowItem.setId("id" + lineIndex);
        rowItem.setIndex(lineIndex);
        theList.addLast(rowItem);
    }

    /**
     * getDialString also sets multiLegIndex as a side effect. In CCM mode 0 a dial string
     * containing '@', such as "user@host", is callable whenever call features are on; otherwise
     * the selected row must also have a non-empty DN.
     */
    protected void updateData(Object model, int index) {

        if ((FeatureKeyHandler.getInstance().getCcmMode() == 0)
                && (getDialString().indexOf('@') >= 0)) {

            callFeature.setEnabled(callFeaturesProp.getValue());
        } else {

            callFeature.setEnabled(callFeaturesProp.getValue()
                    && (((CallHistoryItemModel) getSelectedEntry()).getDn().length() > 0));
        }
        setDynamicFeatures(myFeatureSet);
    }

    protected boolean canInvokeBySelect(ListItemModel entry) {
        return true;
    }

    protected void onItemSelected(ListItemModel selectedItem) {
        // Keeps the reservation's dial string in step with the row that is now selected before the
        // call key is re-evaluated.
        dialerReservation.setDialString(getDialString());

        updateData(this, getSelectedIndex());
    }

    public void updateMe() {
        // Pauses the reservation; resumeMe or activate resume it.
        dialerReservation.pause();
    }

    /**
     * Opens a confirmation alert as a child page; only its delete key calls deleteCallRecord.
     */
    public void deleteRecord() {
        String delMessage = PhraseTags.getPhraseText(3997);
        String delTitle = PhraseTags.getPhraseText(4389);
        CallHistoryMultiDetailAlertModel message = new CallHistoryMultiDetailAlertModel(delTitle, delMessage);
        new SLComponentView(message, new SLFullDisplay(""));
        addChild(message);
        openChild(message.getName());
    }

    private void deleteCallRecord() {
        // Set before the delete so that childRemoved, when it runs afterwards, closes the page.
        deleteCall = true;
        CallHistoryModel.deleteSelectedCall();
    }

    public void openDetailsDisplay() {

        // Row 0 gives 1 and row 1 gives 2, which the detail page can read through
        // getMutliLegIndex.
        multiLegIndex = getSelectedIndex();
        multiLegIndex++;
        new ComponentFeature("Details", true,
                1, null).setTitle(PhraseTags.getPhraseText(861));
        CallHistoryDetailModel detailModel = new CallHistoryDetailModel(multiLegDetailsList);
        new SLComponentView(detailModel, new CallHistoryDetailFullDisplay(""));
        addChild(detailModel);
        openChild(detailModel.getName());

    }

    /**
     * Selected row 1 gives multiLegIndex 2 and dials the calling party; row 0 gives 1 and dials
     * callerId[0], matching the rows built in addItem. For history type 2 the URI is used only if
     * the call was dialed by URI and the URI is non-empty.
     */
    private String getDialString() {
        String dialDn = "";
        String dialUri = "";
        String dialString = "";

        CallHistoryProperty.CallHistoryItem currentCallHistoryItem = CallHistoryModel.getSelectedCall();
        multiLegIndex = getSelectedIndex();
        multiLegIndex++;

        if (CallHistoryModel.getSelectedCallHistory() == 2) {
            dialDn = currentCallHistoryItem.getCalledPartyNumber();
            dialUri = currentCallHistoryItem.getCalledPartyUri();

            if (currentCallHistoryItem.isDialByUri() && (dialUri.length() > 0)) {
                dialString = dialUri;
            } else {

                dialString = dialDn;
            }
        } else {
            if (multiLegIndex == 2) {
                dialDn = currentCallHistoryItem.getCallingPartyNumber();
                dialUri = currentCallHistoryItem.getCallingPartyUri();
            } else {
                dialDn = currentCallHistoryItem.callerId[0].callingPartyNumber;
                dialUri = currentCallHistoryItem.callerId[0].callingPartyUri;
            }
            dialString = (new CallPartyId("", dialDn, "", dialUri)).getCallPartyDisplay();
        }
        debug("CallHistoryMultiLegModel::getDialString &&&&  dialDn=" + dialDn + " dialUri=" + dialUri);

        // Any mode other than 0 returns the bare number, even when a URI was chosen above.
        if (FeatureKeyHandler.getInstance().getCcmMode() == 0) {
            return dialString;
        } else { // otherwise dial with the number only
            return dialDn;
        }
    }

    private void openCall() {
        // isDialingInProgress is cleared when the dial fails (busy, error) and in dispose, so
        // while one dial is under way this page ignores further call requests.
        if (!isDialingInProgress) { // keeps the call window from opening twice
            int selectedLineIndex = CallUi.getCallUIModel().getLineIndexToDialWith();
            // The line is read at dial time, so it may differ from the lineIndex captured in
            // initialize.
            dialerReservation.dialEnblocOnLine(selectedLineIndex, getDialString());
            isDialingInProgress = true;
        }
    }

    public void performDefaultAction() {
        // Refreshes the features first so that the enabled check below reflects the current line
        // and row.
        setDynamicFeatures(getFeatures());
        if (callFeature.getEnabled()) {
            openCall();
        } else {
            openDetailsDisplay();
        }
    }

    public void handleNavKeyAction(KeypadKey key) {
        // Any navigation key opens details for the selected row.
        openDetailsDisplay();
    }

    /**
     * Goes back to this page normally only if no delete was confirmed and the dial line is
     * unchanged; otherwise this page closes as well.
     */
    public void childRemoved(String childName) {
        multiLegIndex = 0;
        int selectedLineIndex = CallUi.getCallUIModel().getLineIndexToDialWith();
        if (!deleteCall && (lineIndex == selectedLineIndex)) {
            super.childRemoved(childName);
        } else {
            removeMe();
        }
    }

    /*
     * Accessor for the multi leg index of the selected entry.
     */
    public static int getMutliLegIndex() {
        return multiLegIndex;
    }

    /*
     * Handles the back, exit, details, call and delete features.
     */
    public void featureInvoked(Feature currentFeature, int invokeMode) {

        if (currentFeature.getData().equals(Features.BACK)) {

            removeMe();
        } else if (currentFeature.getData().equals(Features.EXIT)) {

            getApplicationProxy().requestCloseApp(IApplicationListener.ActiveStateChangeCause.EXIT_INACTIVE);

        } else if (currentFeature.getData().equals(Features.DETAILS)) {
            openDetailsDisplay();

        } else if (currentFeature.getData().equals(Features.CALL)) {
            openCall();
        } else if (currentFeature.getData().equals(Features.DELETE)) {
            deleteRecord();
        }
    }

    /*
     * Updates the list for BLF
     */
    public void updateList() {
        if (updateListTimer == null || !updateListTimer.getIsRunning()) {
            notifyUpdateToView(SLFullDisplay.UPDATE_ROWS);
        }
    }

    /*
     * Enables or disables the BLF. All items are first marked as not BLF
     * enabled, then the subscriptions are added or removed.
     * 
     * @param enabled - true to enable the BLF, false to disable
     */
    public void enableBlf(boolean enabled) {
        // Clears the BLF mark on every row first; subscribing again or removing subscriptions then
        // updates the rows.
        BLFListItemModel listItemModel;

        for (int i = 0; i < getSize(); i++) {
            listItemModel = (BLFListItemModel)getListItem(i);
            listItemModel.setBlfEnabled(false);
        }

        if (enabled) {
            addSubscriptions();
        } else {

            blfSubscribeProxy.removeSubscriptions(true);
        }
    }

    /*
     * Subscribes every list item for BLF through blfSubscribeProxy.
     */
    protected void addSubscriptions() {
        // Does nothing while BLF is off; otherwise it starts the refresh timer before subscribing
        // each row.
        if (blfSubscribeProxy.isBlfEnabled()) {
            startUpdateListTimer();
            BLFListItemModel entry;

            for (int i = 0; i < getSize(); i++) {
                entry = (BLFListItemModel)getListItem(i);
                blfSubscribeProxy.subscribeItem(entry);
            }
        }
    }

    /**
     * A real existing timer is reused: the view redraws at once and the interval and repeat count
     * are reset. Otherwise a new timer is created on timerProxy, which initialize must already
     * have subscribed.
     */
    protected void startUpdateListTimer() {
        if (updateListTimer != null && updateListTimer != Timer.NULL_TIMER) {
            notifyUpdateToView(SLFullDisplay.UPDATE_ROWS);
            updateListTimer.setInterval(UPDATE_LIST_TIMER_INTEVAL, UPDATE_LIST_TIMER_REPEAT_COUNT);
        } else {
            updateListTimer = new Timer(timerProxy, UPDATE_LIST_TIMER_INTEVAL, UPDATE_LIST_TIMER_REPEAT_COUNT, UPDATE_MULTILEG_TIMER);

        }
    }

    /**
     * The rows open no child pages on their own; details and delete open theirs directly.
     */
    protected SLComponentModel createChildModel(ListItemModel modelFor) {
        return null;
    }

    /**
     * Subscriptions made by the reservation and BLF proxies go through the application proxy.
     */
    public InterfaceProxy subscribe(MessageFamily family, MessageSink sink) {
        return getApplicationProxy().subscribe(family, sink);
    }

    public void unsubscribe(InterfaceProxy proxy) {
        getApplicationProxy().unsubscribe(proxy);
    }

    /**
     * A busy line ends the dial attempt so that the call key works again.
     */
    public void callBusy(Component tag) {
        isDialingInProgress = false;
    }

    /**
     * A completed call closes the whole application instead of returning to this list.
     */
    public void callComplete() {
        getApplicationProxy().requestCloseApp(IApplicationListener.ActiveStateChangeCause.FEATURE_INACTIVE);

    }

    /**
     * As with busy, clearing the flag lets the user try again.
     */
    public void callError() {
        isDialingInProgress = false;
    }

    private void debug(String msg) {
        // Returns before building the message when debug tracing is off.
        if (!TraceDefaults.checkLevel(Level.DEBUG)) {
            return;
        }

        TraceDefaults.traceInterface.debug(getClass().getName(), "?", msg);
    }

    /**
     * Delete confirmation page; confirming deletes the selected call and removes the alert, after
     * which childRemoved closes the outer page because deleteCall is set.
     */
    public class CallHistoryMultiDetailAlertModel extends SLAlertModel implements CallHistoryExitIf {
        public CallHistoryMultiDetailAlertModel(String title, String prompt) {
            super(title, prompt);
        }

        /**
         * Cancel only dismisses the alert; delete sets the outer page's deleteCall and removes the
         * selected call from the history before the alert goes away.
         */
        protected void featureInvoked(Feature currentFeature, int invokeMode) {
            if (currentFeature.getData().equals(Features.CANCEL)) {
                removeMe();
            } else if (currentFeature.getData().equals(Features.DELETE)) {
                deleteCallRecord();
                removeMe();
            }
        }

        public void performExitAction() {
            removeMe();
        }

        /**
         * Slot 0 is left empty, so only cancel and delete appear.
         */
        protected Feature[] getFeatures() {
            Feature[] features = new Feature[3];
            features[0] = null;
            features[1] = Features.createApplicationFeature(Features.CANCEL, 1016);
            features[1].setMode(0);
            features[2] = Features.createApplicationFeature(Features.DELETE, 1016);
            return features;
        }
    }
}
