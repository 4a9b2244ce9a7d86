/*
 * Backs the call history list screen. It merges missed, received and placed calls from the local
 * call history properties and from the PBAP history properties into one grouped, searchable list,
 * filtered by the dial line and by the missed-only setting. initialize() fetches the properties
 * and registers one queued listener proxy on them; MyListener turns each change into the
 * isUpdateNeeded or isCompleteListRefreshNeeded flags, and repopulates at once only while the app
 * has focus. populateList() builds rows, trims them with enforceMaxCallsLimit() and
 * enforceCallProvisioning(), and refilters through matchedCriteria(); updateData() then sets the
 * six static soft-key arrays by slot and hands the selected entry's dial string to a
 * DialReservationProxy. Static fields such as isReg, missedCallsOnly, the provisioning flags and
 * selectedCall are shared through static accessors, and the deleteCall and callMade flags are
 * acted on later in childRemoved().
 */
package cip.callhist;

import cip.accessories.BTPBAPItem;
import cip.app.Feature;
import cip.app.IApplicationListener;
import cip.app.KeypadKey;
import cip.callagent.CallControlState;
import cip.callagent.CallFeaturesProperty;
import cip.callagent.CallHistoryProperty;
import cip.callagent.CallPartyId;
import cip.callagent.LineProperty;
import cip.callui.CallUi;
import cip.comp.Component;
import cip.comp.ComponentFeature;
import cip.comp.EditDialModel;
import cip.comp.ListItemModel;
import cip.comp.SLAlertModel;
import cip.comp.SLComponentModel;
import cip.comp.SLComponentView;
import cip.comp.SLFullDisplay;
import cip.comp.SLInputProxy;
import cip.dir.DialReservationIF;
import cip.dir.DialReservationProxy;
import cip.go4.Features;
import cip.l10n.KateProperty;
import cip.l10n.PhraseTags;
import cip.logger.Level;
import cip.props.BooleanProperty;
import cip.props.IPropertyListener;
import cip.props.Property;
import cip.props.PropertyException;
import cip.sipcc.FeatureKeyHandler;
import cip.snf.BLFSubscriptionData;
import cip.srch.SearchListModel;
import cip.sys.InterfaceProxy;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.SystemManager;
import cip.util.StringEnum;

import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class CallHistoryModel extends SearchListModel implements DialReservationIF {

    /**
     * Default list id and capacity that the no-argument constructor passes to SearchListModel.
     * enforceMaxCallsLimit() does not use this value: its local variable of the same name holds
     * CallHistoryProperty.MAX_NUMBER_CALLS and shadows this field.
     */
    private static final String pageId = "CallHistoryList";

    private static final int maxSize = 150;

    /**
     * Soft-key sets. They are static, so every instance shares and rebuilds the same arrays. list1
     * sets serve a list with a selectable entry, list2 sets an empty list or a focused input
     * field, and list3 sets that same case with a backspace key. The WithMissedCalls sets carry
     * the MISSEDCALL toggle and the WithAllCalls sets carry ALL_CALLS. Array sizes are fixed and
     * some slots may be null.
     */
    private static Feature list1WithMissedCalls[] = new Feature[7];

    private static Feature list2WithMissedCalls[] = new Feature[4];

    private static Feature list1WithAllCalls[] = new Feature[7];

    private static Feature list2WithAllCalls[] = new Feature[4];

    private static Feature list3WithMissedCallsBak[] = new Feature[5];

    private static Feature list3WithAllCallsBak[] = new Feature[5];

    /**
     * Cached result of bLineAvailable(): the phone is fully registered, at least one line has type
     * 1, and the dial line index is not negative. It is static, so getisReg() and every instance
     * see the most recent check.
     */
    private static boolean isReg = false;

    /**
     * Whether only missed calls are shown. It mirrors device.callhist.missedcallonly, but
     * initialize() and updateCallHistory() override it when provisioning leaves one choice: true
     * when missed is the only provisioned history, false when missed calls are not provisioned.
     */
    private static boolean missedCallsOnly = false;

    /**
     * Row chosen in the last onItemSelected(); updateData() clears it when nothing is selected.
     * isCallEnable() reads its DN and deleteCallRecord() reads its disposition.
     */
    private CallHistoryItemModel selectedDirItem = null;

    /**
     * Call record behind the selected row. It is static so getSelectedCall() can hand it to other
     * classes. getDialString() and openEditDialDisplay() read it directly, so they need a
     * selection to exist first.
     */
    private static CallHistoryProperty.CallHistoryItem selectedCall = null;

    /**
     * Disposition of the selected row: 0 missed, 1 received, 2 placed. deleteCallRecord() maps
     * these to the same histories.
     */
    private static int selectedCallHistory;

    /**
     * Pending-delete flag set by deleteSelectedCall(); childRemoved() consumes it once and deletes
     * the selected record.
     */
    private static boolean deleteCall = false;

    /**
     * Provisioning flags, set only through the static setters. populateList() skips histories that
     * are not provisioned and enforceCallProvisioning() removes their rows. Together the flags
     * decide whether the missed/all toggle key is enabled.
     */
    private static boolean missedCallProvisioned;

    private static boolean placedCallProvisioned;

    private static boolean receivedCallProvisioned;

    /**
     * Local histories. initialize() fetches them and the uncached branch of dispose() sets them to
     * null.
     */
    private CallHistoryProperty missedHistory;

    private CallHistoryProperty placedHistory;

    private CallHistoryProperty receivedHistory;

    /**
     * PBAP histories, whose rows are added with CALLTYPE_EMBRACE and matched by timestamp and
     * number rather than by object identity.
     */
    private PBAPCallHistoryProperty PBAPmissedHistory;

    private PBAPCallHistoryProperty PBAPplacedHistory;

    private PBAPCallHistoryProperty PBAPreceivedHistory;

    /**
     * Looked up while the object is constructed, so this property must already exist at that
     * point.
     */
    private BooleanProperty missedCallOnlyProp = (BooleanProperty)SystemManager.getPropertyManager().getProperty("device.callhist.missedcallonly");

    /**
     * Assigned in initialize(); isCallEnable() dereferences it, so calling before initialization
     * fails.
     */
    private CallFeaturesProperty callFeaturesProp = null;

    /**
     * Enabled state of the missed/all toggle key. It is true only when missed calls and at least
     * one other history are provisioned.
     */
    private boolean showMissedKey = true;

    /**
     * True while the search field holds text; in that state getList2Features() picks the list3
     * sets, which include backspace.
     */
    private boolean showBkspKey = false;

    /**
     * True while the input field is in alphabetic mode. It decides the label of the URI_DIAL key.
     */
    private boolean abcmode = false;

    /**
     * Set through setCallMade(). While it is set, the next childRemoved() removes this model
     * instead of doing the normal child handling.
     */
    private static boolean callMade = false;

    /**
     * Service used to reset the missed-call count of the dial line each time the history is opened
     * or refreshed.
     */
    private ICallHistory iCallHistory = (ICallHistory)SystemManager.getService(ICallHistory.class).getInterface(ICallHistory.class);

    /**
     * Most recently constructed model, returned by getInstance().
     */
    private static CallHistoryModel instance = null;

    /**
     * Queued proxy wrapping myListener. The proxy, not myListener, is added to every watched
     * property, so dispose() must pass this same object to removeListener.
     */
    private IPropertyListener.Proxy propertyListenerProxy;

    private MyListener myListener = new MyListener();

    /**
     * True when an update to the data list is required.
     */
    private boolean isUpdateNeeded = false;

    /**
     * Asks populateList() or populateListPBAP() to empty the unfiltered list before adding rows.
     * It is set after provisioning changes or when every history becomes empty, and reset on use.
     */
    private boolean isCompleteListRefreshNeeded = false;

    /**
     * Carries the dial string of the selected row and performs the dial. It is paused while no
     * callable row is selected and resumed only while this list holds focus.
     */
    protected DialReservationProxy dialerReservation;

    /**
     * Blocks a second dial request. Only dispose() resets it.
     */
    private boolean isDialingInProgress = false;

    /**
     * Dial line index at the last populate or refilter. A later mismatch triggers a refilter in
     * updateCallHistory() and closes child screens in pauseMe().
     */
    private int selectedLine = 0;

    /**
     * Selected index saved at the start of deleteCallRecord(), used when removing the list row.
     */
    private int selectedIndexForDelete = -1;

    /**
     * Denied alert currently shown, or null. It limits popAlert() to one alert and lets resume or
     * an active filter change remove it.
     */
    private SLAlertModel alertModel = null;

    /**
     * DN of the dial line at the last active-filter change; isPopulateNeeded() compares the
     * current DN against it.
     */
    private String oldDN = "";
    /**
     * Groups in the order of the displayed rows, rebuilt by createGroupedItems(). Entry i holds
     * the calls combined into displayed row i, so the selected index can index it directly.
     */
    Vector groupedCallsList = new Vector();
    /**
     * Receives every watched property change through propertyListenerProxy and turns it into
     * update flags or an immediate refresh.
     */
    private final class MyListener implements IPropertyListener {

       public void propertyAdded(Property property) {
          // A property that appears is handled exactly like a change.
          this.propertyChanged(property);
       }

       public void propertyRemoved(Property property) {
       }

       /**
        * Dispatches on the property name. The three provisioning properties fall to the final
        * else, which only flags a complete rebuild for the next updateCallHistory(). The other
        * branches refresh at once when the app is in focus; otherwise they leave isUpdateNeeded
        * set for the next resume.
        */
       public void propertyChanged(Property property) {
          if (property.getName().equals("device.callhist.missedcallonly")) {
             // The stored setting is taken here as is; when the app is in focus,
             // updateCallHistory() runs right after and applies the provisioning override again.
             CallHistoryModel.missedCallsOnly = CallHistoryModel.this.missedCallOnlyProp.getValue();
             CallHistoryModel.this.isUpdateNeeded = true;
             if (CallHistoryModel.this.getApplicationProxy().isAppInFocus()) {
                CallHistoryModel.this.updateCallHistory();
                CallHistoryModel.this.updateToView();
             }
          } else if (!property.getName().equals("device.callhist.missedcallsprovisioned") && !property.getName().equals("device.callhist.placedcallsprovisioned") && !property.getName().equals("device.callhist.receivedcallsprovisioned")) {
             if (property.getName().equals("device.callagent.callfeaturesenabled")) {
                // An index of -1 takes updateData()'s no-selection path: it re-enables keys,
                // pauses the dialer and clears both selection fields.
                CallHistoryModel.this.updateData(this, -1);
             } else if (property.getName().equals("device.calls.missed") || property.getName().equals("device.calls.placed") || property.getName().equals("device.calls.received") || isPBAPCallProperty(property.getName())) {
                CallHistoryModel.this.isUpdateNeeded = true;
                // When all three local histories are empty, the list is emptied before
                // repopulating, so rows for deleted calls are not kept.
                if(isDeleteAllCallsAndLinesScenario()) {
                    CallHistoryModel.this.isCompleteListRefreshNeeded = true;
                }
                if (CallHistoryModel.this.getApplicationProxy().isAppInFocus()) {
                    // A PBAP change rebuilds only the PBAP rows. A local change runs
                    // populateList(), which walks the PBAP histories as well.
                    if (isPBAPCallProperty(property.getName())) {
                        CallHistoryModel.this.populateListPBAP();
                    } else {
                        CallHistoryModel.this.populateList();
                    }
                    CallHistoryModel.this.addSubscriptions();
                } else if (CallUi.getCallUIModel().bIsEmbraceLineSelected() && isPBAPCallProperty(property.getName()) && isDeletePBAPAllCallsAndLinesScenario()) {
                      for (Enumeration eChildren = CallHistoryModel.this.getChildren();eChildren.hasMoreElements();) {
                         SLComponentModel tmpModel = (SLComponentModel)eChildren.nextElement();
                         if (tmpModel == null) {
                            break;
                         }
                         if (tmpModel instanceof CallHistoryExitIf) {
                            ((CallHistoryExitIf)tmpModel).performExitAction();
                         }
                      }
                 }
             } else if (property.getName().equals("device.pbapcalls.all")) {
                 CallHistoryModel.this.debug("PBAP all calls property changed.");
                 // PBAP rows are removed only when all three PBAP histories are empty;
                 // deleteAllCallRecordsOneLinePBAP() then flags a full rebuild.
                 if (isDeletePBAPAllCallsAndLinesScenario()) {
                     CallHistoryModel.this.deleteAllCallRecordsOneLinePBAP();
                 }
             } else if (property.getName().equals("device.sessionui.activefilter")) {
                 //Get updated line info first.
                 CallHistoryModel.this.bLineAvailable();
                 // While registered, a change of the dial line's DN marks the list for
                 // repopulation.
                 if (CallHistoryModel.isReg) {
                      CallHistoryModel.this.isPopulateNeeded();
                 }
                 /** If the Active Filter property has changed and if the CallHistory list is opened then do the following 
                  * 1.) If not registered then close the children, thereby closing all the alerts being hosted
                  * 2.) Remove the existing subscriptions
                  * 3.) Display CallHistoryDenied Alert
                  * 4.) Else if already registered and an alert is being hosted then remove the alert and update the screen 
                 */
                 if (CallHistoryModel.this.getApplicationProxy().isAppInFocus()) {
                     if (!CallHistoryModel.isReg) {
                          CallHistoryModel.this.closeCallHistChildren();
                          CallHistoryModel.this.blfSubscribeProxy.removeSubscriptions(true);
                          CallHistoryModel.this.popAlert();
                     } else if (CallHistoryModel.isReg && CallHistoryModel.this.alertModel != null) {
                          CallHistoryModel.this.removeChild(CallHistoryModel.this.alertModel);
                          CallHistoryModel.this.alertModel = null;
                          CallHistoryModel.this.isPopulateNeeded();
                          CallHistoryModel.this.updateCallHistory();
                          CallHistoryModel.this.updateToView();
                     }
                 }
                 // Stores the DN for the next comparison in isPopulateNeeded(), whether or not the
                 // app is in focus.
                 CallHistoryModel.this.oldDN = CallHistoryModel.this.getCurrentDN();
             }
          } else {
             CallHistoryModel.this.isUpdateNeeded = true;
             CallHistoryModel.this.isCompleteListRefreshNeeded = true;
          }
       }

       private boolean isDeleteAllCallsAndLinesScenario() {
          // True only when all three local histories hold zero calls.
          return CallHistoryModel.this.missedHistory.getNumberCalls() == 0 && CallHistoryModel.this.placedHistory.getNumberCalls() == 0 && CallHistoryModel.this.receivedHistory.getNumberCalls() == 0;
       }

       private boolean isDeletePBAPAllCallsAndLinesScenario() {
           // Logs the three PBAP counts, then reports whether all of them are zero.
           cip.logger.TraceDefaults.traceInterface.info(getClass().getName(), "isDeletePBAPAllCallsAndLinesScenario()", "missed call:" + CallHistoryModel.this.PBAPmissedHistory.getNumberCalls() + ",placed call:" + CallHistoryModel.this.PBAPplacedHistory.getNumberCalls() + ",received call:" + CallHistoryModel.this.PBAPreceivedHistory.getNumberCalls());
           return CallHistoryModel.this.PBAPmissedHistory.getNumberCalls() == 0 && CallHistoryModel.this.PBAPplacedHistory.getNumberCalls() == 0 && CallHistoryModel.this.PBAPreceivedHistory.getNumberCalls() == 0;
        }
       
       private boolean isPBAPCallProperty(String name) {
           // Matches the three PBAP disposition properties only; device.pbapcalls.all has its own
           // branch.
           return name.equals("device.pbapcalls.received") || name.equals("device.pbapcalls.placed") || name.equals("device.pbapcalls.missed");
        }
    }

    public CallHistoryModel() {
        // Uses the default list id and capacity.
        this(pageId, maxSize);
    }

    public CallHistoryModel(String id, int maxsize) {
        super(id, maxsize);
        //Enables the grouping of items
        this.refilterForGroupedItem = true;
        // With isModelCached true, deactivated() and dispose() take their cached branches, which
        // keep listeners and rows between openings.
        this.isModelCached = true;
        // The last constructed model becomes the one getInstance() returns.
        instance = this;
    }

    /**
     * Returns null until a model has been constructed.
     */
    public static CallHistoryModel getInstance() {
        return instance;
    }

    /**
     * Closes each child that implements CallHistoryExitIf, such as the two delete alerts. Other
     * children stay open, and the walk stops at the first null child.
     */
    public void closeCallHistChildren() {
        Enumeration eChildren = this.getChildren();
        while (eChildren.hasMoreElements()) {
            SLComponentModel tmpModel = (SLComponentModel)eChildren.nextElement();
            if (tmpModel == null) {
                break;
            }
            if (tmpModel instanceof CallHistoryExitIf) {
                ((CallHistoryExitIf)tmpModel).performExitAction();
            }
        }
    }

    protected void activate() {
        // bLineAvailable() also refreshes isReg. Without a usable line, the denied alert opens.
        super.activate();
        if (!this.bLineAvailable()) {
            this.popAlert();
        }
    }

    protected void activated(int firstId) {
        // With a usable line, this refilters, refreshes keys with no selection, and then restores
        // focus: input mode if the input field had focus, otherwise the row at firstId. Without a
        // line nothing more happens, leaving the alert from activate().
        super.activated(firstId);
        if (this.bLineAvailable()) {
            this.refilter(this.filter, true);
            this.updateData(this, -1);
            if (this.getFocusElement().equals("INPUT_FIELD")) {
                SLInputProxy.getInstance(this.getApplicationProxy().getAppName()).enterInputMode(this.getInputField(), this, this.getApplicationProxy());
            } else {
                this.setSelectedIndex(firstId);
            }
        }
    }

    protected void initialize() {
        // The soft keys are built before super.initialize() and built again further down, once
        // showMissedKey is settled.
        this.createCallHistoryFeatureSet();
        super.initialize();
        missedCallsOnly = this.missedCallOnlyProp.getValue();
        CallHistoryModel.isReg = this.bLineAvailable();
        this.oldDN = this.getCurrentDN();
        // The full setup runs on the first opening, or whenever the model is uncached or not yet
        // populated. Later openings of a cached, populated model only re-register the dialer and
        // refresh.
        if (!this.isModelCached || !this.isListPopulated) {
            this.dialerReservation = new DialReservationProxy(this, this.getApplicationProxy());
            this.dialerReservation.initialize();
            this.missedHistory = CallHistoryProperty.getCallHistoryProperty("device.calls.missed");
            this.placedHistory = CallHistoryProperty.getCallHistoryProperty("device.calls.placed");
            this.receivedHistory = CallHistoryProperty.getCallHistoryProperty("device.calls.received");
            this.callFeaturesProp = (CallFeaturesProperty)SystemManager.getPropertyManager().getProperty("device.callagent.callfeaturesenabled");
            
            PBAPmissedHistory = PBAPCallHistoryProperty.getPBAPCallHistoryProperty("device.pbapcalls.missed");
            PBAPplacedHistory = PBAPCallHistoryProperty.getPBAPCallHistoryProperty("device.pbapcalls.placed");
            PBAPreceivedHistory = PBAPCallHistoryProperty.getPBAPCallHistoryProperty("device.pbapcalls.received");
            
            // One proxy from the application's queue manager wraps MyListener. It is added to
            // every property below, so all changes reach MyListener through the application's
            // queue.
            this.propertyListenerProxy = (IPropertyListener.Proxy)this.getApplicationProxy().getQueueManager().createProxy(new IPropertyListener.Dispatcher(this.myListener), IPropertyListener.FAMILY);
            this.receivedHistory.addListener(this.propertyListenerProxy);
            this.placedHistory.addListener(this.propertyListenerProxy);
            this.missedHistory.addListener(this.propertyListenerProxy);
            this.missedCallOnlyProp.addListener(this.propertyListenerProxy);
            this.callFeaturesProp.addListener(this.propertyListenerProxy);
            this.PBAPreceivedHistory.addListener(this.propertyListenerProxy);
            this.PBAPplacedHistory.addListener(this.propertyListenerProxy);
            this.PBAPmissedHistory.addListener(this.propertyListenerProxy);

            Property.getProperty("device.callhist.missedcallsprovisioned").addListener(this.propertyListenerProxy);
            Property.getProperty("device.callhist.placedcallsprovisioned").addListener(this.propertyListenerProxy);
            Property.getProperty("device.callhist.receivedcallsprovisioned").addListener(this.propertyListenerProxy);
            Property.getProperty("device.sessionui.activefilter").addListener(this.propertyListenerProxy);
            
            //Listen PBAP all calls property change.
            PBAPCallHistoryProperty allPBAPcallHistoryProperty = PBAPCallHistoryProperty.getPBAPCallHistoryProperty("device.pbapcalls.all");
            allPBAPcallHistoryProperty.addListener(this.propertyListenerProxy);
            
            // Writes the static field, so a call marked before this opening is forgotten.
            this.callMade = false;

            // Worked cases: missed and placed provisioned enables the toggle key. Only missed
            // provisioned disables it and forces missed-only. Missed not provisioned disables it
            // and forces all calls.
            if (missedCallProvisioned && (placedCallProvisioned || receivedCallProvisioned)) {
                this.showMissedKey = true;
            }else {
                showMissedKey = false;
                if(!missedCallProvisioned)
                    missedCallsOnly = false;
                else
                    missedCallsOnly = true;
            }
            this.setTitle(missedCallsOnly ? PhraseTags.getPhraseText(344) : PhraseTags.getPhraseText(1348));
            this.setSubTitle(this.getLineName());
            this.createCallHistoryFeatureSet();
            // Only a registered line gets data. The dial line's missed count is cleared, the list
            // is built and BLF subscriptions are added.
            if (CallHistoryModel.isReg) {
                this.iCallHistory.clearMissedCallCount(CallUi.getCallUIModel().getLineIndexToDialWith());
                this.populateList();
                this.addSubscriptions();
            }
        } else {
            // Cached and already populated: the dialer is resumed, the list is refreshed only if
            // it was flagged, and input returns to telephone mode.
            this.dialerReservation.register();
            this.dialerReservation.resume();
            this.updateCallHistory();
            this.setUriMode(false);
        }
    }
    
    //This method gets the name of the line shown as the subtitle: the label or the DN of the selected line
    public String getLineName() {
    	String strLine = "";
        // Not registered: the subtitle stays empty.
        if (!CallHistoryModel.isReg) {
            return strLine;
        }
        int liIndex = CallUi.getCallUIModel().getLineIndexToDialWith();
        
        // A filter on a specific line shows that line's label, or its DN when the label is empty.
        // The all-calls filter shows a fixed phrase.
        if (!CallUi.getCallUIModel().isActiveFilterAllCalls() && !CallUi.getCallUIModel().isActiveFilterAlertingCalls()) {
        	//Filter is a specific LineID then display the DN or the label
            LineProperty lineProperty = (LineProperty)Property.getProperty(LineProperty.createPropertyName(liIndex));
            String displayName = lineProperty.getLabel();
            if (displayName.length() <= 0) {
                displayName = lineProperty.getDn();
            }
            strLine = PhraseTags.LINE_COLON.toString(displayName);
        } else if (CallUi.getCallUIModel().isActiveFilterAlertingCalls()) {
        	//Incase of ALERTING calls, no data is displayed in CallHistory Line ID.
        } else {
        	strLine = PhraseTags.LINE_COLON.toString(PhraseTags.getPhraseText(1348));
        }
        return strLine;
    }

    /**
     * A cached model is only marked as closed; otherwise it is fully deactivated.
     */
    protected void deactivated() {
        if (this.isModelCached) {
            // set opened to false
            this.opened = false;
        } else {
            super.deactivated();
        }
    }

    /**
     * Always drops BLF subscriptions, the denied alert and the dialing block. The cached branch
     * keeps every listener; it pauses the dialer, empties the search, and flags an update when a
     * filter was set so the next updateCallHistory() repopulates. The uncached branch removes the
     * proxy from each property it was added to, removes it from the queue manager, and drops every
     * reference before super.dispose().
     */
    protected void dispose() {
        this.setUriMode(false);
        this.isDialingInProgress = false;
        this.blfSubscribeProxy.removeSubscriptions(false);
        if (this.alertModel != null) {
            this.removeChild(this.alertModel);
            this.alertModel = null;
        }
        if (this.isModelCached) {
            this.dialerReservation.pause();
            // reset the data
            this.inputField.setData("");
            this.inputField.setCursorPosition(0);
            if (this.filter.length() != 0) {
                this.filter = "";
                this.isUpdateNeeded = true;
            }
            this.showBkspKey = false;
            this.opened = false;
        } else {
            this.dialerReservation.dispose();
            this.missedCallOnlyProp.removeListener(this.propertyListenerProxy);
            this.callFeaturesProp.removeListener(this.propertyListenerProxy);
            this.missedHistory.removeListener(this.propertyListenerProxy);
            this.placedHistory.removeListener(this.propertyListenerProxy);
            this.receivedHistory.removeListener(this.propertyListenerProxy);
            this.PBAPreceivedHistory.removeListener(this.propertyListenerProxy);
            this.PBAPplacedHistory.removeListener(this.propertyListenerProxy);
            this.PBAPmissedHistory.removeListener(this.propertyListenerProxy);
            PBAPCallHistoryProperty.getPBAPCallHistoryProperty("device.pbapcalls.all").removeListener(this.propertyListenerProxy);
            Property.getProperty("device.callhist.missedcallsprovisioned").removeListener(this.propertyListenerProxy);
            Property.getProperty("device.callhist.placedcallsprovisioned").removeListener(this.propertyListenerProxy);
            Property.getProperty("device.callhist.receivedcallsprovisioned").removeListener(this.propertyListenerProxy);
            Property.getProperty("device.sessionui.activefilter").removeListener(this.propertyListenerProxy);
            this.getApplicationProxy().getQueueManager().removeProxy(this.propertyListenerProxy);
            this.propertyListenerProxy = null;
            this.myListener = null;
            this.iCallHistory = null;
            this.missedCallOnlyProp = null;
            this.callFeaturesProp = null;
            this.missedHistory = null;
            this.placedHistory = null;
            this.receivedHistory = null;
            this.PBAPreceivedHistory = null;
            this.PBAPplacedHistory = null;
            this.PBAPmissedHistory = null;
            super.dispose();
        }
    }
    /**
     * DN of the dial line, or an empty string when the index is 0 or less.
     */
    private String getCurrentDN(){
    	int liIndex = CallUi.getCallUIModel().getLineIndexToDialWith();
    	String dn = "";
    	if(liIndex > 0){
    		LineProperty lineProp = (LineProperty) Property.getProperty(LineProperty.createPropertyName(liIndex));
    		dn = lineProp.getDn();
    	}
    	return dn;
    }
    /**
     * Sets isUpdateNeeded when the dial line's DN differs from oldDN. It never clears the flag.
     */
    private void isPopulateNeeded(){
    	String newDN = this.getCurrentDN();
    	if(oldDN != null && !oldDN.equals(newDN)){
    		this.isUpdateNeeded = true;
    	}
    }

    /**
     * Records the selected row and its call as shared state, then keeps the dialer in step. A
     * callable row resumes a paused dialer only when this list is the focus component of the
     * focused app; a row that cannot be called pauses it. The dial string is set in both cases.
     */
    protected void onItemSelected(ListItemModel selectedItem) {
        this.selectedDirItem = (CallHistoryItemModel)this.getSelectedEntry();
        if (this.selectedDirItem == null) {
            return;
        }
        CallHistoryModel.selectedCall = this.selectedDirItem.getCallHistoryItem();
        CallHistoryModel.selectedCallHistory = this.selectedDirItem.getDisposition();
        if (CallHistoryModel.selectedCall == null) {
            return;
        }
        if (this.dialerReservation != null) {
            boolean enable = this.isCallEnable();
            if (enable && this.dialerReservation.isPaused()) {
                if (this.getApplicationProxy().isAppInFocus() && this.getApplicationProxy().getTheFocusComponent() == this) {
                    this.dialerReservation.register();
                    this.dialerReservation.resume();
                }

            } else if (!enable && !this.dialerReservation.isPaused()) {
                this.dialerReservation.pause();
            }
            String number = this.getDialString();
            this.dialerReservation.setDialString(number);
        }
    }

    /**
     * Builds rows from the local histories first, then from the PBAP histories. The loop index
     * doubles as the disposition: 0 missed, 1 received, 2 placed. A local call already shown is
     * recognised by the identity of its call object; a PBAP call by timestamp and number through
     * getSameRecord().
     */
    private void populateList() {
        List allItems = this.getUnfilteredSortedList();
        if (this.isCompleteListRefreshNeeded) {
            this.isCompleteListRefreshNeeded = false;
            this.clearUnFilteredList();
        }
        for (int i = 0; i <= 2; i++) {
            boolean calledFound = false;
            CallHistoryProperty chProperty = null;
            switch (i) {
                case 0: {
                    if (missedCallProvisioned)
                        chProperty = this.missedHistory;
                    break;
                }
                case 1: {
                    if (receivedCallProvisioned)
                        chProperty = this.receivedHistory;
                    break;
                }
                case 2: {
                    if (placedCallProvisioned)
                        chProperty = this.placedHistory;
                    break;
                }
            }
            if (chProperty == null)
                continue;
            for (int itemIndex = 0; itemIndex < chProperty.getNumberCalls(); itemIndex++) {
                CallHistoryProperty.CallHistoryItem callItem = chProperty.getCall(itemIndex);
                calledFound = false;
                for (int unFilteredItemIndex = 0; null != allItems && unFilteredItemIndex < allItems.size(); unFilteredItemIndex++) {
                    CallHistoryItemModel currentItemModel = (CallHistoryItemModel)allItems.get(unFilteredItemIndex);
                    if (currentItemModel.getCallHistoryItem() == callItem) {
                        calledFound = true;
                        break;
                    }
                }
                // On the first call already in the list, the rest of this history is skipped, not
                // only that call.
                if (calledFound)
                    break;
                Date date = new Date(callItem.getTimestamp());
                String name;
                String number;
                String uri;
                // Placed calls show the called party. Other calls show leg 0's calling party and
                // prefer the alternate number when it is not empty.
                if (i == 2) {
                    name = callItem.getCalledPartyName();
                    number = callItem.getCalledPartyNumber();
                    uri = callItem.getCalledPartyUri();
                } else {
                    name = callItem.getCallingPartyName(0);
                    number = callItem.getAlternateCallingPartyNumber(0);
                    if (number.length() <= 0)
                        number = callItem.getCallingPartyNumber(0);
                    uri = callItem.getCallingPartyUri(0);
                }
                // A call with neither name nor number gets a fixed phrase as its name.
                if (name.length() == 0 && number.length() == 0)
                    name = PhraseTags.getPhraseText(3995);
               
                debug("populateList SIP LINE additemcounter call_number= " + number + " call_name =" + name);
                CallHistoryItemModel callHistoryItemModel = new CallHistoryItemModel(name,number,uri,i,date,callItem.getLineIndex(),callItem,new BLFSubscriptionData(callItem.getDn(),number));
                //Update the BLF state as the entries are populated
                this.blfSubscribeProxy.updateBlfState(callHistoryItemModel);
                this.addItem(callHistoryItemModel, 0, null, false);
            }
        }
        for (int i = 0; i <= 2; i++) {
            PBAPCallHistoryProperty chProperty = null;
            switch (i) {
                case 0: {
                    if (missedCallProvisioned)
                        chProperty = this.PBAPmissedHistory;
                    break;
                }
                case 1: {
                    if (receivedCallProvisioned)
                        chProperty = this.PBAPreceivedHistory;
                    break;
                }
                case 2: {
                    if (placedCallProvisioned)
                        chProperty = this.PBAPplacedHistory;
                    break;
                }
            }
            if (chProperty == null)
                continue;
            for (int itemIndex = 0; itemIndex < chProperty.getNumberCalls(); itemIndex++) {
                PBAPCallHistoryProperty.PBAPCallHistoryItem callItem = (PBAPCallHistoryProperty.PBAPCallHistoryItem)chProperty.getCall(itemIndex);
                Date date = new Date(callItem.getTimestamp());
                String name;
                String number;
                String uri;
                if (i == 2) {
                    name = callItem.getCalledPartyName();
                    number = callItem.getCalledPartyNumber();
                    uri = callItem.getCalledPartyUri();
                } else {
                    name = callItem.getCallingPartyName(0);
                    number = callItem.getAlternateCallingPartyNumber(0);
                    if (number.length() <= 0)
                        number = callItem.getCallingPartyNumber(0);
                    uri = callItem.getCallingPartyUri(0);
                }
                if (name.length() == 0 && number.length() == 0)
                    name = PhraseTags.getPhraseText(3995);

                // A PBAP row is added only when no embrace row has the same timestamp and number,
                // so repeated PBAP updates do not duplicate rows.
                if (!getSameRecord(callItem.getTimestamp(), number)) {
                    CallHistoryItemModel callHistoryItemModel = new CallHistoryItemModel(name,number,uri,i,date,callItem.getLineIndex(),callItem,new BLFSubscriptionData(callItem.getDn(),number),CallHistoryItemModel.CALLTYPE_EMBRACE);
                    this.blfSubscribeProxy.updateBlfState(callHistoryItemModel);
                    this.addItem(callHistoryItemModel, 0, null, false);
                }
            }
        }
        // Trimming and provisioning run on the whole unfiltered list, then the filter is reapplied
        // and the selection fixed. isUpdateNeeded is cleared so updateCallHistory() does not
        // repeat the work.
        this.enforceMaxCallsLimit();
        this.enforceCallProvisioning();
        this.isListPopulated = true;
        this.isUpdateNeeded = false;
        this.selectedLine = CallUi.getCallUIModel().getLineIndexToDialWith();
        this.refilter(this.filter, true);
        this.updateSelectAfterPopulate();
    }
    
    /**
     * PBAP half of populateList(), used when only a PBAP history changed; local rows are not
     * rebuilt here. The closing steps match populateList().
     */
    private void populateListPBAP() {
        if (this.isCompleteListRefreshNeeded) {
            this.isCompleteListRefreshNeeded = false;
            this.clearUnFilteredList();
        }

        for (int i = 0; i <= 2; i++) {
            PBAPCallHistoryProperty chProperty = null;
            switch (i) {
                case 0: {
                    if (missedCallProvisioned)
                        chProperty = this.PBAPmissedHistory;
                    break;
                }
                case 1: {
                    if (receivedCallProvisioned)
                        chProperty = this.PBAPreceivedHistory;
                    break;
                }
                case 2: {
                    if (placedCallProvisioned)
                        chProperty = this.PBAPplacedHistory;
                    break;
                }
            }
            if (chProperty == null)
                continue;
            for (int itemIndex = 0; itemIndex < chProperty.getNumberCalls(); itemIndex++) {
                PBAPCallHistoryProperty.PBAPCallHistoryItem callItem = (PBAPCallHistoryProperty.PBAPCallHistoryItem)chProperty.getCall(itemIndex);
                Date date = new Date(callItem.getTimestamp());
                String name;
                String number;
                String uri;
                if (i == 2) {
                    name = callItem.getCalledPartyName();
                    number = callItem.getCalledPartyNumber();
                    uri = callItem.getCalledPartyUri();
                } else {
                    name = callItem.getCallingPartyName(0);
                    number = callItem.getAlternateCallingPartyNumber(0);
                    if (number.length() <= 0)
                        number = callItem.getCallingPartyNumber(0);
                    uri = callItem.getCallingPartyUri(0);
                }
                if (name.length() == 0 && number.length() == 0)
                    name = PhraseTags.getPhraseText(3995);
               
                
                if (!getSameRecord(callItem.getTimestamp(), number)) {
	                CallHistoryItemModel callHistoryItemModel = new CallHistoryItemModel(name,number,uri,i,date,callItem.getLineIndex(),callItem,new BLFSubscriptionData(callItem.getDn(),number),CallHistoryItemModel.CALLTYPE_EMBRACE);
	                debug("populateList HFU LINE additemcounter ");
	                this.blfSubscribeProxy.updateBlfState(callHistoryItemModel);
	                this.addItem(callHistoryItemModel, 0, null, false);
                }
            }
        }
        this.enforceMaxCallsLimit();
        this.enforceCallProvisioning();
        this.isListPopulated = true;
        this.isUpdateNeeded = false;
        this.selectedLine = CallUi.getCallUIModel().getLineIndexToDialWith();
        this.refilter(this.filter, true);
        this.updateSelectAfterPopulate();
    }
    /**
     * Logs the unfiltered size, then removes the rows of call type CALLTYPE_EMBRACE from
     * getUnfilteredSortedList(0).
     */
    private void clearUnFilteredListPBAP() {
        int size = getUnfilteredSize(0);
        debug("clearUnFilteredListPBAP: size = " + size);
        List pbapList = getUnfilteredSortedList(0);
        for (int index = 0; index < pbapList.size(); index++) {
            CallHistoryItemModel model = (CallHistoryItemModel)pbapList.get(index);
            
            if (model.getCallType() == CallHistoryItemModel.CALLTYPE_EMBRACE) {
                this.removeItem(model);
            }
        }
    }
    /**
     * True if an embrace row's call has this timestamp and the row's DN equals callDn. Callers
     * pass the shown number as callDn.
     */
    private boolean getSameRecord(long tmestamp,String callDn) {
        List pbapList = this.getUnfilteredSortedList(0);
        for (int index = 0; index < pbapList.size(); index++) {
            CallHistoryItemModel model = (CallHistoryItemModel)pbapList.get(index);
              if (model.getCallType() == CallHistoryItemModel.CALLTYPE_EMBRACE) {
                  if ((tmestamp == model.getCallHistoryItem().getTimestamp())&&(callDn.equals(model.getDn()))) {
                      return true;
                  }
              }

          }
        return false;
    }
    
    /**
     * Walks from itemIndex and returns the timestamp of the first call dated before now; it
     * returns 0 when there is none or the list is null. Example: with now at 2000 and timestamps
     * 3000, 1000, 900 from index 0, the result is 1000.
     */
    protected long getNewestTimeStamp(List allItems, int itemIndex) {
        long timeStamp = 0;
        CallHistoryItemModel currentItemModel = null;
        long timeStampValue = 0;
        long currentTimeMillis = System.currentTimeMillis();
        for (int unFilteredItemIndex = itemIndex; null != allItems && unFilteredItemIndex < allItems.size(); unFilteredItemIndex++) {
            currentItemModel = (CallHistoryItemModel)allItems.get(unFilteredItemIndex);
            timeStampValue = currentItemModel.getCallHistoryItem().getTimestamp();
            if (currentTimeMillis > timeStampValue) {
                timeStamp = timeStampValue;
                break;
            }
        }
        return timeStamp;
    }

    protected void enforceMaxCallsLimit() {
        int maxSize = CallHistoryProperty.MAX_NUMBER_CALLS;
        List unFilteredList = this.getUnfilteredSortedList();
        // When the whole list fits the per-history limit, no single history can exceed it, so
        // nothing is trimmed.
        if (unFilteredList.size() <= maxSize) {
            return;
        }
        // The index advances only past kept rows. After a removal it stays put, relying on
        // removeItem() shrinking this same list. Example with a limit of 2 and rows missed,
        // missed, missed, placed: the third missed row is removed and the placed row is kept.
        int itemIndex = 0;
        int missedCount = 0, receivedCount = 0, placedCount = 0;
        int pbapMissedCount = 0, pbapReceivedCount = 0, pbapPlacedCount = 0;
        
        //Keep up to maxSize entries of each history, remove the rest
        while (itemIndex < unFilteredList.size()) {
            if (((CallHistoryItemModel)unFilteredList.get(itemIndex)).getCallHistoryItem().getCallHistoryName().equals("device.calls.missed")) {
                if (missedCount < maxSize) {
                    itemIndex = itemIndex + 1;
                    missedCount = missedCount + 1;
                    continue;
                }
            } else if (((CallHistoryItemModel)unFilteredList.get(itemIndex)).getCallHistoryItem().getCallHistoryName().equals("device.calls.received")) {
                if (receivedCount < maxSize) {
                    itemIndex = itemIndex + 1;
                    receivedCount = receivedCount + 1;
                    continue;
                }
            } else if (((CallHistoryItemModel)unFilteredList.get(itemIndex)).getCallHistoryItem().getCallHistoryName().equals("device.calls.placed")) {
                if (placedCount < maxSize) {
                    itemIndex = itemIndex + 1;
                    placedCount = placedCount + 1;
                    continue;
                }
            } else if (((CallHistoryItemModel)unFilteredList.get(itemIndex)).getCallHistoryItem().getCallHistoryName().equals("device.pbapcalls.missed")) {
                if (pbapMissedCount < maxSize) {
                    itemIndex = itemIndex + 1;
                    pbapMissedCount = pbapMissedCount + 1;
                    continue;
                }
            } else if (((CallHistoryItemModel)unFilteredList.get(itemIndex)).getCallHistoryItem().getCallHistoryName().equals("device.pbapcalls.received")) {
                if (pbapReceivedCount < maxSize) {
                    itemIndex = itemIndex + 1;
                    pbapReceivedCount = pbapReceivedCount + 1;
                    continue;
                }
            } else if (((CallHistoryItemModel)unFilteredList.get(itemIndex)).getCallHistoryItem().getCallHistoryName().equals("device.pbapcalls.placed")) {
                if (pbapPlacedCount < maxSize) {
                    itemIndex = itemIndex + 1;
                    pbapPlacedCount = pbapPlacedCount + 1;
                    continue;
                }
            }
            // Reached for a row over its history's limit, and also for any row whose history name
            // matches none of the six.
            this.removeItem((ListItemModel)unFilteredList.get(itemIndex), false);
        }
    }

    /**
     * Walks backwards so a removal does not shift rows not yet visited. A row is removed when its
     * disposition's history is not provisioned, and null rows are skipped.
     */
    protected void enforceCallProvisioning() {
        List unFilteredList = this.getUnfilteredSortedList();

        CallHistoryItemModel callHistoryItemModel = null;
        
        for (int i = unFilteredList.size() - 1; i >= 0; i--) {
            callHistoryItemModel = (CallHistoryItemModel)unFilteredList.get(i);
            if (callHistoryItemModel == null)
                continue;
            int disposition = callHistoryItemModel.getDisposition();
            if (disposition == 0 && !missedCallProvisioned) {
                this.removeItem((ListItemModel)unFilteredList.get(i), false);
            }
            if (disposition == 1 && !receivedCallProvisioned) {
                this.removeItem((ListItemModel)unFilteredList.get(i), false);
            }
            if (disposition == 2 && !placedCallProvisioned) {
                this.removeItem((ListItemModel)unFilteredList.get(i), false);
            }
        }
    }

    protected Feature[] getFeatures() {
        // An empty list or a focused input field gets a list2 set, which has no CALL, details,
        // edit-dial or delete keys; otherwise a list1 set is used.
        if (this.getSize()==0||this.getFocusElement().equals("INPUT_FIELD")) {
            return this.getList2Features();
        }
        return this.getList1Features();
    }

    protected Feature[] getValidFilterFeatures() {
        // Keys used while the filter text matches rows: the same list1 sets.
        return this.getList1Features();
    }

    protected Feature[] getList1Features() {
        // In missed-only mode, the set with the ALL_CALLS key is returned, so the toggle always
        // offers the other view.
        if (CallHistoryModel.missedCallsOnly) {
            return list1WithAllCalls;
        }
        return list1WithMissedCalls;
    }

    /**
     * Chooses a set by mode and by whether backspace is needed, then relabels the URI_DIAL key on
     * that shared array. It reads "A B C" in numeric mode and "1 2 3" in alphabetic mode, naming
     * the mode that toggleABC123SwitchKey() switches to on a press.
     */
    protected Feature[] getList2Features() {
        Feature[] localArray = null;
        if (CallHistoryModel.missedCallsOnly) {
            if (this.showBkspKey) {
                localArray = list3WithAllCallsBak;
            } else {
                localArray = list2WithAllCalls;
            }
        } else if (this.showBkspKey) {
            localArray = list3WithMissedCallsBak;
        } else {
            localArray = list2WithMissedCalls;
        }
        for (int i = 0; i < localArray.length; i++) {
            if (localArray[i] == null || !localArray[i].getData().equals(Features.URI_DIAL))
                continue;
            if (!this.abcmode) {
                localArray[i].setLabel("A B C");
            } else {
                localArray[i].setLabel("1 2 3");
            }
        }
        return localArray;
    }

    /**
     * Static provisioning setters. They only store the flag, which is read at the next
     * initialize(), updateCallHistory() or populate.
     */
    public static void setMissedCallProvisioned(boolean provisioned) {
        missedCallProvisioned = provisioned;
    }

    public static void setPlacedCallProvisioned(boolean provisioned) {
        placedCallProvisioned = provisioned;
    }

    public static void setReceivedCallProvisioned(boolean provisioned) {
        receivedCallProvisioned = provisioned;
    }

    public static boolean isMissedCallProvisioned() {
        return missedCallProvisioned;
    }

    public static boolean isPlacedCallProvisioned() {
        return placedCallProvisioned;
    }

    public static boolean isReceivedCallProvisioned() {
        return receivedCallProvisioned;
    }

    /**
     * Missed-only state after any provisioning override.
     */
    public static boolean getMissedCallsOnly() {
        return missedCallsOnly;
    }

    public static boolean getisReg() {
        return isReg;
    }

    protected boolean allowSearchFromMiddle() {
        return true;
    }

    /**
     * Decides whether a row shows for the filter text, the dial line and missed-only mode. Null or
     * incomplete rows, and disposition 4, always pass. A dial line below 1 means no line
     * restriction. With a line, the call's DN must equal the line's DN unless the line type is 3.
     * With empty text, the row's call type must equal the line type; with text, its line instance
     * must equal the dial line.
     */
    protected boolean matchedCriteria(String filterText, Object item) {
        int lineInstance = 0;
        String currentLineDn = "";
        int lineType = 0;
        CallHistoryItemModel hItem = (CallHistoryItemModel)item;
        if (hItem == null || hItem.getDisposition() == 4 || hItem.getDn() == null || hItem.getName() == null || hItem.getCallHistoryItem() == null) {
            return true;
        }
        lineInstance = CallUi.getCallUIModel().getLineIndexToDialWith();
        if (lineInstance > 0) {
            currentLineDn = ((LineProperty)Property.getProperty(LineProperty.createPropertyName(lineInstance))).getDn();
            lineType = ((LineProperty)Property.getProperty(LineProperty.createPropertyName(lineInstance))).getLineType();
        }
        boolean isMissed = hItem.getDisposition() == 0 ? true : false;
        if (CallHistoryModel.missedCallsOnly) {
            if (filterText.length() == 0) {
                if (lineInstance < 1) {
                    return isMissed;
                }
                return isMissed && (hItem.getCallHistoryItem().getDn().equals(currentLineDn) || lineType == 3) && hItem.getCallType() == lineType;
            }
            if (lineInstance < 1) return isMissed && (hItem.getDisplayString().startsWith(filterText) || hItem.getName().startsWith(filterText));
            return isMissed && lineInstance == hItem.getLineInstance() && (hItem.getCallHistoryItem().getDn().equals(currentLineDn) || lineType == 3) && (hItem.getDisplayString().startsWith(filterText) || hItem.getName().startsWith(filterText));    
        }
        if (filterText.length() == 0) {
            if (lineInstance < 1) return true;
            return (hItem.getCallHistoryItem().getDn().equals(currentLineDn) || lineType == 3) && hItem.getCallType() == lineType;
        }
        if (lineInstance < 1) return hItem.getDisplayString().startsWith(filterText) || hItem.getName().startsWith(filterText);
        return lineInstance == hItem.getLineInstance() && (hItem.getCallHistoryItem().getDn().equals(currentLineDn) || lineType == 3) && (hItem.getDisplayString().startsWith(filterText) || hItem.getName().startsWith(filterText));
    }

    /**
     * Rebuilds all six static arrays, so the current showMissedKey, embrace-line selection and CCM
     * mode take effect. It is called from initialize() and resumeMe().
     */
    protected void createCallHistoryFeatureSet() {
        this.createList1WithMissedCalls();
        this.createList2WithMissedCalls();
        this.createList1WithAllCalls();
        this.createList2WithAllCalls();
        this.createList3WithMissedCallsBak();
        this.createList3WithAllCallsBak();
    }

    private boolean needToShowDeleteOrClear() {
        // The delete and clear-list keys are left out while the embrace line is selected.
        return !CallUi.getCallUIModel().bIsEmbraceLineSelected();
    }

    /**
     * Slot order matters: updateData() enables slots 1 (CALL), 2 (toggle) and 4 (EDIT_DIAL) by
     * index. Slots 5 and 6 are null while the embrace line is selected.
     */
    private void createList1WithMissedCalls() {
        list1WithMissedCalls[0] = Features.createApplicationFeature(Features.EXIT, 1016);
        list1WithMissedCalls[1] = Features.createApplicationFeature(Features.CALL, 1016);
        list1WithMissedCalls[2] = Features.createApplicationFeature(Features.MISSEDCALL, 1016);
        list1WithMissedCalls[2].setEnabled(this.showMissedKey);
        list1WithMissedCalls[3] = Features.createApplicationFeature(Features.SINGLEDETAILS, 1016);
        list1WithMissedCalls[4] = Features.createApplicationFeature(Features.EDIT_DIAL, 1016);
        if (needToShowDeleteOrClear()) {
            list1WithMissedCalls[5] = Features.createApplicationFeature(Features.DELETE, 1016);
            list1WithMissedCalls[6] = Features.createApplicationFeature(Features.CLEAR_LIST, 1016);
        } else {
            list1WithMissedCalls[5] = null;
            list1WithMissedCalls[6] = null;
        }
    }

    /**
     * Slot 2 (clear list) is null on the embrace line, and slot 3 (URI_DIAL) exists only in CCM
     * mode 0. updateData() checks slot 2 for null before enabling it.
     */
    private void createList2WithMissedCalls() {
        list2WithMissedCalls[0] = Features.createApplicationFeature(Features.EXIT, 1016);
        list2WithMissedCalls[1] = Features.createApplicationFeature(Features.MISSEDCALL, 1016);
        list2WithMissedCalls[1].setEnabled(this.showMissedKey);
        if (needToShowDeleteOrClear()) {
            list2WithMissedCalls[2] = Features.createApplicationFeature(Features.CLEAR_LIST, 1016);
        } else {
            list2WithMissedCalls[2] = null;
        }
        if (FeatureKeyHandler.getInstance().getCcmMode() == 0) {
            list2WithMissedCalls[3] = Features.createApplicationFeature(Features.URI_DIAL, 1016);
        } else {
            list2WithMissedCalls[3] = null;
        }
    }

    /**
     * Same as the list2 set, with backspace in slot 3 and URI_DIAL moved to slot 4.
     */
    private void createList3WithMissedCallsBak() {
        list3WithMissedCallsBak[0] = Features.createApplicationFeature(Features.EXIT, 1016);
        list3WithMissedCallsBak[1] = Features.createApplicationFeature(Features.MISSEDCALL, 1016);
        list3WithMissedCallsBak[1].setEnabled(this.showMissedKey);
        if (needToShowDeleteOrClear()) {
            list3WithMissedCallsBak[2] = Features.createApplicationFeature(Features.CLEAR_LIST, 1016);
        } else {
            list3WithMissedCallsBak[2] = null;
        }
        list3WithMissedCallsBak[3] = Features.createBackspaceFeature();
        if (FeatureKeyHandler.getInstance().getCcmMode() == 0) {
            list3WithMissedCallsBak[4] = Features.createApplicationFeature(Features.URI_DIAL, 1016);
        } else {
            list3WithMissedCallsBak[4] = null;
        }
    }

    /**
     * Mirror of createList1WithMissedCalls(), with ALL_CALLS in the toggle slot.
     */
    private void createList1WithAllCalls() {
        list1WithAllCalls[0] = Features.createApplicationFeature(Features.EXIT, 1016);
        list1WithAllCalls[1] = Features.createApplicationFeature(Features.CALL, 1016);
        list1WithAllCalls[2] = Features.createApplicationFeature(Features.ALL_CALLS, 1016);
        list1WithAllCalls[2].setEnabled(this.showMissedKey);
        list1WithAllCalls[3] = Features.createApplicationFeature(Features.SINGLEDETAILS, 1016);
        list1WithAllCalls[4] = Features.createApplicationFeature(Features.EDIT_DIAL, 1016);
        if (needToShowDeleteOrClear()) {
            list1WithAllCalls[5] = Features.createApplicationFeature(Features.DELETE, 1016);
            list1WithAllCalls[6] = Features.createApplicationFeature(Features.CLEAR_LIST, 1016);
        } else {
            list1WithAllCalls[5] = null;
            list1WithAllCalls[6] = null;

        }
    }

    /**
     * Mirror of createList2WithMissedCalls(), with ALL_CALLS in the toggle slot.
     */
    private void createList2WithAllCalls() {
        list2WithAllCalls[0] = Features.createApplicationFeature(Features.EXIT, 1016);
        list2WithAllCalls[1] = Features.createApplicationFeature(Features.ALL_CALLS, 1016);
        list2WithAllCalls[1].setEnabled(this.showMissedKey);
        if (needToShowDeleteOrClear()) {
            list2WithAllCalls[2] = Features.createApplicationFeature(Features.CLEAR_LIST, 1016);
        } else {
            list2WithAllCalls[2] = null;
        }
        if (FeatureKeyHandler.getInstance().getCcmMode() == 0) {
            list2WithAllCalls[3] = Features.createApplicationFeature(Features.URI_DIAL, 1016);
        } else {
            list2WithAllCalls[3] = null;
        }
    }

    /**
     * Mirror of createList3WithMissedCallsBak(), with ALL_CALLS in the toggle slot.
     */
    private void createList3WithAllCallsBak() {
        list3WithAllCallsBak[0] = Features.createApplicationFeature(Features.EXIT, 1016);
        list3WithAllCallsBak[1] = Features.createApplicationFeature(Features.ALL_CALLS, 1016);
        list3WithAllCallsBak[1].setEnabled(this.showMissedKey);
        if (needToShowDeleteOrClear()) {
            list3WithAllCallsBak[2] = Features.createApplicationFeature(Features.CLEAR_LIST, 1016);
        } else {
            list3WithAllCallsBak[2] = null;
        }
        list3WithAllCallsBak[3] = Features.createBackspaceFeature();
        if (FeatureKeyHandler.getInstance().getCcmMode() == 0) {
            list3WithAllCallsBak[4] = Features.createApplicationFeature(Features.URI_DIAL, 1016);
        } else {
            list3WithAllCallsBak[4] = null;
        }
    }

    /**
     * In CCM mode 0 a URI dial string needs only the call features property to be true. Otherwise
     * a row must also be selected and have a non-empty DN.
     */
    private boolean isCallEnable() {
        boolean enable = true;
        // A dial string containing '@' is a URI and needs no number
        if (FeatureKeyHandler.getInstance().getCcmMode() == 0 && this.getDialString().indexOf('@') >= 0) {
            enable = this.callFeaturesProp.getValue();
        } else {
            enable = this.callFeaturesProp.getValue() && this.selectedDirItem != null && this.selectedDirItem.getDn().length() > 0;
        }
        return enable;
    }

    /**
     * Refreshes key enable states and pushes the chosen set with setDynamicFeatures(). A
     * non-negative itemIndex on a non-empty list counts as a selection; anything else takes the
     * no-selection path.
     */
    protected void updateData(Object toupdate, int itemIndex) {
        // nothing to update while not registered
        if (!isReg) {
            return;
        }
        // Toggle key slot of each of the six sets, set from showMissedKey.
        this.list1WithAllCalls[2].setEnabled(this.showMissedKey);
        this.list1WithMissedCalls[2].setEnabled(this.showMissedKey);
        this.list2WithMissedCalls[1].setEnabled(this.showMissedKey);
        this.list2WithAllCalls[1].setEnabled(this.showMissedKey);
        this.list3WithAllCallsBak[1].setEnabled(this.showMissedKey);
        this.list3WithMissedCallsBak[1].setEnabled(this.showMissedKey);

        if (itemIndex >= 0 && this.getSize() > 0) {
            boolean enable = this.isCallEnable();
            this.list1WithAllCalls[1].setEnabled(enable);
            this.list1WithAllCalls[4].setEnabled(enable);
            this.list1WithMissedCalls[1].setEnabled(enable);
            this.list1WithMissedCalls[4].setEnabled(enable);
            if (this.dialerReservation != null) {
                String number = this.getDialString();
                this.dialerReservation.setDialString(number);
            }
            // Slot 2 may be null, so it is checked before use. The list3 sets are not touched in
            // this branch.
            if (this.needToShowDeleteOrClear() && this.list2WithMissedCalls[2] != null && this.list2WithAllCalls[2] != null) {
                this.list2WithMissedCalls[2].setEnabled(true);
                this.list2WithAllCalls[2].setEnabled(true);
            }
        } else {
            // No selection: clear list is enabled only when the list has rows, so a size of 0
            // disables it in all four sets. The dialer is paused and both selection fields are
            // cleared.
            if (this.needToShowDeleteOrClear() && this.list2WithMissedCalls[2] != null && this.list2WithAllCalls[2] != null && this.list3WithAllCallsBak[2] != null && this.list3WithMissedCallsBak[2] != null) {
                boolean enabled = this.getSize() == 0 ? false : true;
                this.list2WithMissedCalls[2].setEnabled(enabled);
                this.list2WithAllCalls[2].setEnabled(enabled);
                this.list3WithAllCallsBak[2].setEnabled(enabled);
                this.list3WithMissedCallsBak[2].setEnabled(enabled);
            }
            if (this.dialerReservation != null) {
                this.dialerReservation.pause();
            }
            this.selectedDirItem = null;
            CallHistoryModel.selectedCall = null;
        }
        this.setDynamicFeatures(this.getFeatures());
    }

    protected void pauseMe() {
        // Before initialization there is nothing to pause.
        if (!this.isInitialized()) {
            return;
        }
        if (this.dialerReservation != null) {
            this.dialerReservation.pause();
        }
        this.blfSubscribeProxy.removeSubscriptions(false);
        super.pauseMe();
        // If the dial line changed since the last populate or refilter, open child screens are
        // closed.
        if (this.selectedLine != CallUi.getCallUIModel().getLineIndexToDialWith()) {
            this.closeCallHistChildren();
        }
    }

    /**
     * Updates the titles, the missed key state and, if needed, the list of the call history.
     */
    protected void updateCallHistory() {
        // Unregistered: rows are cleared and the update flag kept, so the list is rebuilt once a
        // line is registered again.
        if (!isReg) {
            this.clearUnFilteredList();
            this.isUpdateNeeded = true;
            return;
        }
        // Same provisioning rule as in initialize().
        if(missedCallProvisioned && (placedCallProvisioned || receivedCallProvisioned))      
            this.showMissedKey = true;
        else {
            showMissedKey = false;
            if(!missedCallProvisioned)
                missedCallsOnly = false;
            else
                missedCallsOnly = true;
        }
        
        this.iCallHistory.clearMissedCallCount(CallUi.getCallUIModel().getLineIndexToDialWith());
        this.updateTitle();
         // Replaces the subtitle that updateTitle() just set.
         setSubTitle(getLineName());
        // A flagged update rebuilds the list. Otherwise only a change of dial line forces a
        // refilter, and selectedLine is brought up to date.
        if (this.isUpdateNeeded) {
            this.populateList();
        }
        else if(selectedLine!=CallUi.getCallUIModel().getLineIndexToDialWith()) {
            selectedLine = CallUi.getCallUIModel().getLineIndexToDialWith();
            refilter(filter,true);
        }
        this.addSubscriptions();
    }
    
    /**
     * Asks the view to redraw the title and subtitle after a change handled by the listener.
     */
    private void updateToView() {
        this.notifyUpdateToView(SLFullDisplay.UPDATE_TITLE);
        this.notifyUpdateToView(SLFullDisplay.UPDATE_SUBTITLE);
    }
    
    private void updateTitle() {
        this.setTitle(CallHistoryModel.getMissedCallsOnly() ? PhraseTags.getPhraseText(344) : PhraseTags.getPhraseText(1348));
        if (CallHistoryModel.getisReg()) {
            int liIndex = CallUi.getCallUIModel().getLineIndexToDialWith();
            if (liIndex != 0) {
                LineProperty lineProperty = (LineProperty)Property.getProperty(LineProperty.createPropertyName(liIndex));
                String displayName = lineProperty.getLabel();
                if (displayName.length() <= 0) {
                    displayName = lineProperty.getDn();
                }
                // The left-to-right override mark U+202D before the label or DN makes it display
                // left to right.
                displayName = '\u202d' + displayName;
                this.setSubTitle(PhraseTags.LINE_COLON.toString(displayName));
            } else {
                this.setSubTitle(PhraseTags.LINE_COLON.toString(PhraseTags.getPhraseText(1348)));
            }
        } else {
            this.setSubTitle("");
        }
    }

    protected void resumeMe() {
        // Resumes the dialer only when no child screen is open and a row is selected.
        if (!this.hasChildren() && this.dialerReservation != null && this.getSelectedIndex() != -1) {
            this.dialerReservation.register();
            this.dialerReservation.resume();
        }
        // Without a usable line, children are closed and the denied alert is shown. With one, an
        // old alert is removed, the keys are rebuilt and the list refreshed before
        // super.resumeMe().
        if (!this.bLineAvailable()) {
            this.closeCallHistChildren();
            this.popAlert();
        } else {
            if (this.alertModel != null) {
                this.removeChild(this.alertModel);
                this.alertModel = null;
            }
            this.createCallHistoryFeatureSet();
            this.updateCallHistory();
        }
        super.resumeMe();
    }

    public void updateMe() {
        this.dialerReservation.pause();
    }

    public void childUpdate() {
    }

    public void openMultiLegDetailsDisplay() {
        // The row index and the groupedCallsList index coincide, because createGroupedItems()
        // builds the displayed rows in group order. The model receives every call combined into
        // the selected row.
        CallHistoryMultiLegModel callHistoryMultiLegModel = new CallHistoryMultiLegModel(((CallHistoryCombinedCall)groupedCallsList.get(this.getSelectedIndex())).combinedCallsList);
        SLFullDisplay fdpAlerts = new CallHistoryMultiLegFullDisplay("");
        SLComponentView clView = new SLComponentView(callHistoryMultiLegModel, fdpAlerts);
        this.addChild(callHistoryMultiLegModel);
        this.openChild(callHistoryMultiLegModel.getName());
    }

    /**
     * Number for edit-dial: a placed call gives the called number. Other calls give the alternate
     * calling number and fall back to the calling number, taken from leg 0 when the call has more
     * than one caller id.
     */
    public void openEditDialDisplay() { 
        ComponentFeature openEditFeature;
        String numberToDial;
        if(selectedCallHistory==2){
            numberToDial = selectedCall.getCalledPartyNumber();
        }else {
            if (selectedCall.getCallerIdCount() > 1) {//Check for Multi Leg
                numberToDial = selectedCall.getAlternateCallingPartyNumber(0);
            } else {
                numberToDial = selectedCall.getAlternateCallingPartyNumber();
            }
            if (numberToDial.equals("")) {
                if (selectedCall.getCallerIdCount() > 1) {//Check for Multi Leg
                    numberToDial = selectedCall.getCallingPartyNumber(0);
                } else {
                    numberToDial = selectedCall.getCallingPartyNumber();
                }
            }
        }
        
        String envelopTitle =  PhraseTags.getPhraseText(3996);
        openEditFeature = new ComponentFeature(envelopTitle, true, 1, null);
        openEditFeature.setTitle(envelopTitle);
        
        EditDialModel editDialAppModel = new EditDialModel(openEditFeature, numberToDial);
        SLFullDisplay editDialfullDisplay = new SLFullDisplay("");
        SLComponentView editDialView = new SLComponentView(editDialAppModel, editDialfullDisplay);
        this.addChild(editDialAppModel);
        this.openChild(editDialAppModel.getName());
    }

    public void openDetailsDisplay() { 
    	
    	debug("Number of elements in Details CombinedCallList for this entry:" + ((CallHistoryCombinedCall)groupedCallsList.get(this.getSelectedIndex())).combinedCallsList.size());
        CallHistoryDetailModel callHistoryDetailModel = new CallHistoryDetailModel(((CallHistoryCombinedCall)groupedCallsList.get(this.getSelectedIndex())).combinedCallsList);
        SLFullDisplay fdpDetails = new CallHistoryDetailFullDisplay("");
        SLComponentView clView = new SLComponentView(callHistoryDetailModel, fdpDetails);
        this.addChild(callHistoryDetailModel);
        this.openChild(callHistoryDetailModel.getName());
    }

    private void openDeleteRecordAlert() {
        
        String message = "";
        // A row that combines more than one call gets a different confirmation message.
        if (((CallHistoryCombinedCall)groupedCallsList.get(this.getSelectedIndex())).combinedCallsList.size() > 1) {
           message = PhraseTags.getPhraseText(4317);
        }else {
           message = PhraseTags.getPhraseText(3997);
        }
        SLFullDisplay fdpDetails = new SLFullDisplay("");
        SLAlertModel slAlert = new DeleteSingleRecordAlertModel(PhraseTags.getPhraseText(4389),message);
        SLComponentView clRaView = new SLComponentView(slAlert, fdpDetails);
        this.addChild(slAlert);
        this.openChild(slAlert.getName());
    }

    /**
     * Only one denied alert at a time. It is kept in alertModel so resume or an active filter
     * change can remove it.
     */
    private void popAlert() {
        if (this.alertModel != null)
            return;
        String title = PhraseTags.getPhraseText(4230);
        String message= PhraseTags.getPhraseText(4322);
        this.alertModel = new CallHistoryDeniedAlertModel(title, message);
        SLComponentView dndOnView = new SLComponentView(this.alertModel, new SLFullDisplay(""));
        this.addChild(this.alertModel);
        this.openChild(this.alertModel.getName());
    }

    /**
     * Sets the input mode and abcmode together; false restores telephone input.
     */
    protected void setUriMode(boolean uriMode) {
        if (uriMode) {
            changeInputMode(KateProperty.KATE_ALPHA);
            abcmode = true;
        }else{
            changeInputMode(KateProperty.KATE_TELEPHONE);
            abcmode = false;
        }
    }

    /**
     * Switches between alphabetic and telephone input on each press of URI_DIAL.
     */
    private void toggleABC123SwitchKey() {
        if (!this.abcmode) {
            changeInputMode(KateProperty.KATE_ALPHA);
            abcmode = true;
        } else {
            changeInputMode(KateProperty.KATE_TELEPHONE);
            abcmode = false;
        }
    }

    /**
     * getList2Features() first labels the key by the old abcmode, and this loop then overwrites
     * the label from inputMode: "A B C" in telephone mode, "1 2 3" otherwise. The callers update
     * abcmode right after.
     */
    private void changeInputMode(StringEnum inputMode) {
        this.setInputMode(inputMode);
        Feature[] tmpLIst2Features = this.getList2Features();
        for (int i = 0; i < tmpLIst2Features.length; i++) {
            if (null == tmpLIst2Features[i] || !tmpLIst2Features[i].getData().equals(Features.URI_DIAL))
                continue;
            if (inputMode == KateProperty.KATE_TELEPHONE) {
                tmpLIst2Features[i].setLabel("A B C");
            } else {
                tmpLIst2Features[i].setLabel("1 2 3");
            }
        }
    }

    /**
     * The title depends on missed-only mode. Confirming the alert calls
     * deleteAllCallRecordsOneLine().
     */
    public void openDeleteAllCallsAlert() { 
        String title = "";
        if (!this.missedCallsOnly) {
            title = PhraseTags.getPhraseText(4153);
        } else {
            title = PhraseTags.getPhraseText(4154);
        }
        SLFullDisplay fdpDetails = new SLFullDisplay("");
        DeleteAllRecordsAlertModel slAlert = new DeleteAllRecordsAlertModel(PhraseTags.getPhraseText(1349),title);
        SLComponentView clRaView = new SLComponentView(slAlert, fdpDetails);
        this.addChild(slAlert);
        this.openChild(slAlert.getName());
    }

    /**
     * Deletes the selected row from its histories and from the list. For a grouped row with
     * several calls, each call is removed from its history by disposition, then the whole group; a
     * disposition outside 0 to 2 returns at once, with earlier calls already removed. A single row
     * removes selectedCall, removes the row and signals the matching cleared property.
     */
    private void deleteCallRecord() {
        CallHistoryProperty chProperty = null;
        this.selectedIndexForDelete = this.getSelectedIndex();
        int size = ((CallHistoryCombinedCall)groupedCallsList.get(selectedIndexForDelete)).combinedCallsList.size();
        CallHistoryItemModel temp = null;
        boolean isMissedCalls = false;
        boolean isReceivedCalls = false;
        boolean isPlacedCalls = false;
        if (size > 1) {
             Vector removeItemList = new Vector();
            for (int callIndex = 0; callIndex < size; callIndex++) {
                temp = (CallHistoryItemModel)((CallHistoryCombinedCall)groupedCallsList.get(selectedIndexForDelete)).combinedCallsList.get(callIndex);
                this.selectedCallHistory = temp.getDisposition();
                if(selectedCallHistory==0) {
                    chProperty = this.missedHistory;
                }else if(selectedCallHistory==1) {
                    chProperty = this.receivedHistory;
                }else if(selectedCallHistory==2) {
                    chProperty = this.placedHistory;
                }else {
                    return;
                }  
                chProperty.removeCallFromHistory(temp.getCallHistoryItem(), false);
                removeItemList.add(temp);  
                this.blfSubscribeProxy.unsubscribeItem(temp);
            }
           
            this.removeGroupedItems(removeItemList);
        } else {
            if(size == 1) {
                temp = (CallHistoryItemModel)((CallHistoryCombinedCall)groupedCallsList.get(selectedIndexForDelete)).combinedCallsList.get(0);
            }
            // In the single-row case the disposition comes from selectedDirItem.
            this.selectedCallHistory = this.selectedDirItem.getDisposition();
            if(selectedCallHistory==0) {
                isMissedCalls = true;
                chProperty = this.missedHistory;
            }else if(selectedCallHistory==1) {
                isReceivedCalls = true;
                chProperty = this.receivedHistory;
            }else if(selectedCallHistory==2) {
               isPlacedCalls = true;
                chProperty = this.placedHistory;
            }else {
                return;
            } 
            if (this.selectedCall != null) {
                    this.selectedIndexForDelete = this.getSelectedIndex();
                    chProperty.removeCallFromHistory(this.selectedCall, false);
                if(temp != null)
                        this.blfSubscribeProxy.unsubscribeItem(temp);
            }
            this.removeItem(this.selectedDirItem);
            if(isMissedCalls){
                SystemManager.getPropertyManager().getProperty("device.callhist.missedcallscleared").setPropertyChanged();
            }
            if(isReceivedCalls){
                SystemManager.getPropertyManager().getProperty("device.callhist.receivedcallscleared").setPropertyChanged();
            }
            if(isPlacedCalls){
                SystemManager.getPropertyManager().getProperty("device.callhist.placedcallscleared").setPropertyChanged();
            }
        }
        // Removes the row at the saved index, then clears the selection when the list is empty.
        if (chProperty != null) this.removeListItem(temp, true, this.selectedIndexForDelete);
        this.updateSelectedAfterDelete();  
    }

    /**
     * Deletes every row visible for the current line and mode with empty text. Calls are removed
     * from their histories silently, then one change is fired per history touched, together with
     * its cleared property.
     */
    protected void deleteAllCallRecordsOneLine() {
        List filteredItems = this.getFilteredList("");
        debug("Perform deleteAllCallRecordsOneLine(), totalCalls=" + filteredItems.size());
        CallHistoryProperty.CallHistoryItem callHistoryItem = null;
        CallHistoryItemModel dm;
        boolean isMissedCalls = false;
        boolean isReceivedCalls = false;
        boolean isPlacedCalls = false;
        for (int itemIndex = 0; itemIndex < filteredItems.size(); itemIndex++) {
            dm = (CallHistoryItemModel)filteredItems.get(itemIndex);
           callHistoryItem = dm.getCallHistoryItem();
           if(callHistoryItem != null){
              int disposition = dm.getDisposition();
              CallHistoryProperty chProperty = null;
              if (disposition == 0) {
                 isMissedCalls = true;
                 chProperty = this.missedHistory;
             }else if(disposition == 1)  {
                 isReceivedCalls = true;
                 chProperty = this.receivedHistory;
             }else if(disposition == 2)  {
                 isPlacedCalls = true;
                 chProperty = this.placedHistory;
             }
             if(chProperty != null)
                 chProperty.removeCallFromHistorySilently(callHistoryItem);
           }

           this.removeItem(dm, false);
           debug("Remove item from call history list: " + dm.getCallHistoryItem().getCallReference());
        }
        if(isMissedCalls){
           this.missedHistory.setPropertyChanged();
           SystemManager.getPropertyManager().getProperty("device.callhist.missedcallscleared").setPropertyChanged();
       }
        if(isReceivedCalls){
           this.receivedHistory.setPropertyChanged();
           SystemManager.getPropertyManager().getProperty("device.callhist.receivedcallscleared").setPropertyChanged();
       }
        if(isPlacedCalls){
           this.placedHistory.setPropertyChanged();
           SystemManager.getPropertyManager().getProperty("device.callhist.placedcallscleared").setPropertyChanged();
       }
     
       this.refilter(this.filter, true);
       this.updateSelectedAfterDelete();
    }
    
    /**
     * Removes only the embrace rows among those visible, together with their PBAP calls, and fires
     * one change per PBAP history touched. It then flags a full rebuild instead of refiltering
     * now.
     */
    public void deleteAllCallRecordsOneLinePBAP() {
        List filteredItems = this.getFilteredList("");
        debug("Perform deleteAllCallRecordsOneLinePBAP(), totalCalls=" + filteredItems.size());
        CallHistoryItemModel dm;
        boolean isMissedCalls = false;
        boolean isReceivedCalls = false;
        boolean isPlacedCalls = false;
        for (int itemIndex = 0; itemIndex < filteredItems.size(); itemIndex++) {
            dm = (CallHistoryItemModel)filteredItems.get(itemIndex);
            if (dm.getCallType() == CallHistoryItemModel.CALLTYPE_EMBRACE) {
                PBAPCallHistoryProperty.PBAPCallHistoryItem callHistoryItem = (PBAPCallHistoryProperty.PBAPCallHistoryItem)dm.getCallHistoryItem();
                if (callHistoryItem != null) {
                    int disposition = dm.getDisposition();
                    PBAPCallHistoryProperty chProperty = null;
                    if (disposition == 0) {
                        isMissedCalls = true;
                        chProperty = this.PBAPmissedHistory;
                    } else if (disposition == 1) {
                        isReceivedCalls = true;
                        chProperty = this.PBAPreceivedHistory;
                    } else if (disposition == 2) {
                        isPlacedCalls = true;
                        chProperty = this.PBAPplacedHistory;
                    }
                    if (chProperty != null)
                        chProperty.removeCallFromHistorySilently(callHistoryItem);
                }
                if (dm.getCallType() == CallHistoryItemModel.CALLTYPE_EMBRACE) { 
                    this.removeItem(dm, false);
                }
                debug("Remove item from call history list: " + dm.getCallHistoryItem().getCallReference());
            }
        }
        if (isMissedCalls) {
            this.PBAPmissedHistory.setPropertyChanged();
        }
        if (isReceivedCalls) {
            this.PBAPreceivedHistory.setPropertyChanged();
        }
        if (isPlacedCalls) {
            this.PBAPplacedHistory.setPropertyChanged();
        }

        this.isUpdateNeeded = true;
        this.isCompleteListRefreshNeeded = true;
        // An empty list moves focus to the input field.
        if(this.getSize() == 0)
            this.setSelectedIndex(-1);
    }
    
    public void deleteAllCallRecordsAllLines() {
        // Empties the list, then clears every local history, not only the dial line's.
        this.clearUnFilteredList();
        CallHistoryModel.clearCallHistory();
        this.refilter(this.filter, true);
    }

    /**
     * Static so callers outside the list can clear all three local histories. Each clear is
     * followed by its cleared property.
     */
    public static void clearCallHistory() {
        CallHistoryProperty chProperty = CallHistoryProperty.getCallHistoryProperty("device.calls.missed");
        chProperty.clear();
        SystemManager.getPropertyManager().getProperty("device.callhist.missedcallscleared").setPropertyChanged(true);
        chProperty = CallHistoryProperty.getCallHistoryProperty("device.calls.received");
        chProperty.clear();
        SystemManager.getPropertyManager().getProperty("device.callhist.receivedcallscleared").setPropertyChanged(true);
        chProperty = CallHistoryProperty.getCallHistoryProperty("device.calls.placed");
        chProperty.clear();
        SystemManager.getPropertyManager().getProperty("device.callhist.placedcallscleared").setPropertyChanged();
    }

    /**
     * Only sets the flag; the delete happens at the next childRemoved().
     */
    public static void deleteSelectedCall() {
        deleteCall = true;

    }
    // In CCM mode 0 the full dial string (possibly a URI) is used, otherwise only the number
    private String getDialString() {
	    String dialDn = "";
	    String dialString="";
        String CUPUri = "";
    // No selected row gives an empty dial string.
    if (getSelectedEntry() == null)
        return dialString;
	// A placed call dials its called URI when it was dialed by URI and the URI is not empty,
	// otherwise its number. Other calls build the display form from number and URI, using leg 0
	// for multi-leg calls.
	if(selectedCallHistory==2) {
	    dialDn = selectedCall.getCalledPartyNumber();
	    CUPUri = selectedCall.getCalledPartyUri();
	    if (selectedCall.isDialByUri() && CUPUri.length() > 0){
	        dialString = CUPUri;  
	    } else {
	        dialString = dialDn;
	    }
	} else {
	    //Check for multi leg
	    CallPartyId callId;
	    if (multiLegCall(selectedCall)) {
	        dialDn = selectedCall.getAlternateCallingPartyNumber(0).length() > 0 ? selectedCall.getAlternateCallingPartyNumber(0) : selectedCall.getCallingPartyNumber(0);
	        CUPUri = selectedCall.getCallingPartyUri(0);
	    } else {
	        dialDn = selectedCall.getAlternateCallingPartyNumber().length() > 0 ? selectedCall.getAlternateCallingPartyNumber() : selectedCall.getCallingPartyNumber();   
	        CUPUri = selectedCall.getCallingPartyUri();
	    }
       callId = new CallPartyId("", dialDn, "", CUPUri);
       dialString = callId.getCallPartyDisplay();
	}
    debug("CallHistoryModel::getDialString &&&&  dialDn=" + dialDn + " dialUri=" + CUPUri);
    debug(" dialString=" + dialString + " isRemote="+selectedCall.isRemote()+ " selectedDirItem= "+ selectedDirItem.getDn() );
    if (FeatureKeyHandler.getInstance().getCcmMode() == 0) {
    	return dialString;
    } else {
    	return dialDn;
    }
}
    
//Open the Call
    private void openCall() {
    	// Only the first request dials; dispose() is the only place the block is lifted.
    	if (!this.isDialingInProgress) {
    		//The line on which the call is made
    		int liIndex = CallUi.getCallUIModel().getLineIndexToDialWith();
    		//And the number or the URI to dial.
    		String dialString = this.getDialString();
    		dialerReservation.dialEnblocOnLine(liIndex, dialString);
    		//Prevent dialing again
    		this.isDialingInProgress = true;
    	}
    }
    
    public void performOneTapDefaultAction() {
    	
    }

    public void performDefaultAction() {
        // Dials only with a selected call that isCallEnable() allows.
        if(selectedCall!=null && this.isCallEnable()){
            openCall();
        }
    }
    public void handleNavKeyAction(KeypadKey keyEvent) {
        // The navigation key opens multi-leg or single details, only when a call is selected and
        // the list holds focus.
        if((selectedCall!=null) && (this.getView().getModel().getFocusElement() == "LIST")) {
            if(multiLegCall(selectedCall)){
              this.openMultiLegDetailsDisplay();  
            } else{
              this.openDetailsDisplay();  
            }
        }
    }

    private boolean multiLegCall(CallHistoryProperty.CallHistoryItem theItem){
        // A call counts as multi-leg only with exactly two caller ids.
        if(theItem.getCallerIdCount()==2)
            return true;
        else 
            return false;
    }

    public static CallHistoryProperty.CallHistoryItem getSelectedCall() {
        return selectedCall;
    }

    public static int getSelectedCallHistory() {
        return CallHistoryModel.selectedCallHistory;
    }

    public static void setCallMade(boolean callMade) {
        CallHistoryModel.callMade = callMade;
    }

    private void toggleDispositions(boolean missedCallsOnly) {
        // An index past 0 is reset to 0 first.
        if (this.getSelectedIndex() > 0)
            this.setSelectedIndex(0);
        // The listener is removed while the property is written and committed, so this change does
        // not come back through MyListener; the static field is set directly instead.
        this.missedCallOnlyProp.removeListener(this.propertyListenerProxy);
        this.missedCallOnlyProp.setValue(missedCallsOnly);
        this.missedCallOnlyProp.commit();
        this.missedCallOnlyProp.addListener(this.propertyListenerProxy);
        CallHistoryModel.missedCallsOnly = missedCallsOnly;
        this.refilter(this.filter, true);
        this.addSubscriptions();
        this.setTitle(CallHistoryModel.missedCallsOnly ? PhraseTags.getPhraseText(344) : PhraseTags.getPhraseText(1348), true);
        // After refiltering, the first row is selected if a selection remained and the list has
        // rows; otherwise -1.
        boolean listHasItems = this.getSelectedIndex() != -1 ? (this.getSize() > 0 ? true : false) : false;
        this.setSelectedIndex(listHasItems ? 0 : -1);
    }

    /**
     * Groups the sorted rows with CallHistoryCombinedCall, keeps the groups in groupedCallsList,
     * and returns one representative call per group in the same order, so row i maps to group i.
     */
    protected Vector createGroupedItems(Vector source) {
        CallHistoryCombinedCall callhistoryCall = new CallHistoryCombinedCall();
        groupedCallsList = (Vector)callhistoryCall.createCombinedCallHistoryList(source);
        Vector refinedList = new Vector();
        for(int j=0;j<groupedCallsList.size();j++){
        	refinedList.add(((CallHistoryCombinedCall)groupedCallsList.get(j)).call);
        }
        return refinedList;
    }
    /**
     * Routes the soft keys. EXIT and BACK close the app; details, delete, edit-dial and call act
     * on the selection; clear-list opens its alert; URI_DIAL switches the input mode.
     */
    protected void featureInvoked(Feature feature, int key) {
        if (feature.getData().equals(Features.EXIT) || feature.getData().equals(Features.BACK)){
            this.getApplicationProxy().requestCloseApp(IApplicationListener.ActiveStateChangeCause.EXIT_INACTIVE);
        } else if (feature.getData().equals(Features.SINGLEDETAILS)) {
        	int i = 0;
        	if(this.selectedCall!=null){
        	    if(multiLegCall(this.selectedCall)){
        	        openMultiLegDetailsDisplay();
        	    } else {
        			openDetailsDisplay();
        	    }
            }
        } else if (feature.getData().equals(Features.DELETE)) {
            openDeleteRecordAlert();
        } else if (feature.getData().equals(Features.EDIT_DIAL)){
        	openEditDialDisplay();
        }
        else if (feature.getData().equals(Features.CLEAR_LIST)) {
            openDeleteAllCallsAlert();
        } else if (feature.getData().equals(Features.URI_DIAL)){
            this.toggleABC123SwitchKey(); 
        } else if (feature.getData().equals(Features.MISSEDCALL) || feature.getData().equals(Features.ALL_CALLS)) {
            // MISSEDCALL switches to missed-only and ALL_CALLS switches back.
            this.toggleDispositions(feature.getData().equals(Features.MISSEDCALL));
        } else if (feature.getData().equals(Features.CALL)) {
            if(this.selectedCall!=null) openCall();
        } else if (feature.getData().equals(Features.BKSP)) {
            this.backspace();
        }
    }

    public void setSelectedIndex(int targetIndex, boolean bWrap) {
       // -1 moves focus to the input field before the base call and, when the app has focus,
       // enters input mode. bWrap is not passed on: super always gets false. Keys are refreshed
       // for the new index every time.
       if (targetIndex == -1) {
          this.setFocusElement("INPUT_FIELD");
       }
        super.setSelectedIndex(targetIndex, false);
        this.updateData(this, targetIndex);
        if (targetIndex == -1 && this.proxy.isAppInFocus()) {
            SLInputProxy.getInstance(this.getApplicationProxy().getAppName()).enterInputMode(this.getInputField(), this, this.getApplicationProxy());
            this.notifyUpdateToView(SLFullDisplay.UPDATE_INPUT);
        }
    }

    /**
     * An empty list clears the selection; otherwise the keys are refreshed for the current
     * selection.
     */
    private void updateSelectAfterPopulate() {
        if (this.getSize() == 0) {
            this.setSelectedIndex(-1);
        } else {
            this.updateData(this, this.getSelectedIndex());
        }
    }

    private void updateSelectedAfterDelete() {
        // An empty list also empties groupedCallsList, so no stale group is indexed.
        if (this.getSize() == 0) {
            groupedCallsList.clear();
            this.setSelectedIndex(-1);
        }
    }

    /**
     * Runs when a child closes. A pending delete runs first; then a marked call removes this model
     * instead of the normal child handling.
     */
    public void childRemoved(String rmvdChild) {
        if (deleteCall) {
            deleteCall = false;
            deleteCallRecord();
        }
        if (callMade) {
            callMade = false;
            this.removeMe();
        } else {
            super.childRemoved(rmvdChild);
        }

    }
    
    /**
     * Failure of either property lookup gives false. Any line of type 1 counts as available.
     */
    private boolean bLineAvailable() {
        boolean isAvailable = false;
        boolean isRegistered;
        Enumeration eLines;
        try {
            eLines = SystemManager.getPropertyManager().getProperties("device.callagent.lines.*");
        } catch (PropertyException e) {
            CallHistoryModel.isReg = false;
            return CallHistoryModel.isReg;
        }
        try {
            isRegistered = ((BooleanProperty)SystemManager.getPropertyManager().getProperty("device.settings.fullyregistered")).getValue();
        } catch (PropertyException e) {
            CallHistoryModel.isReg = false;
            return CallHistoryModel.isReg;
        }
        if (eLines != null) {
            while (eLines.hasMoreElements()) {
                LineProperty aLine = (LineProperty)eLines.nextElement();
                if (aLine.getLineType() == 1) {
                    isAvailable = true;
                    break;
                }
            }
        }
        // The result is also stored in isReg.
        CallHistoryModel.isReg = isRegistered && isAvailable && CallUi.getCallUIModel().getLineIndexToDialWith() >= 0;
        return CallHistoryModel.isReg;
    }

    private void debug(String text) {
        if (cip.logger.TraceDefaults.checkLevel(Level.DEBUG)) {
            cip.logger.TraceDefaults.traceInterface.debug(this.getClass().getName(), "?", text);
        }
    }

    /**
     * No child model per row; details and alerts are built explicitly.
     */
    protected SLComponentModel createChildModel(ListItemModel item) {
        return null;
    }

    /**
     * The search text becomes the filter. The backspace key shows only while text is present, and
     * keys are refreshed with no selection.
     */
    public void inputTextChanged(String inputText) {
        this.filter = inputText;
        if (this.filter.length() == 0) {
            this.showBkspKey = false;
        } else {
            this.showBkspKey = true;
        }
        this.refilter(this.filter, true);
        this.addSubscriptions();
        this.updateData(this, -1);
    }

    public InterfaceProxy subscribe(MessageFamily msgFamily, MessageSink msgSink) {
        return this.getApplicationProxy().subscribe(msgFamily, msgSink);
    }

    public void unsubscribe(InterfaceProxy ifProxy) {
        this.getApplicationProxy().unsubscribe(ifProxy);
    }

    /**
     * A busy or failed call removes this model, while a completed call closes the app.
     */
    public void callBusy(Component view) {
        this.removeMe();
    }

    public void callComplete() {
        this.getApplicationProxy().requestCloseApp(IApplicationListener.ActiveStateChangeCause.FEATURE_INACTIVE);
    }

    public void callError() {
        this.removeMe();
    }
    
    /**
     * Item type 0 is ignored. Otherwise the item is copied into a PBAP call item and added to the
     * PBAP history matching its type: incoming to received, missed to missed, outgoing to placed.
     */
    public void addPBAPItem(BTPBAPItem theItem) {
        if (theItem.getItemType() == 0)
            return;
        // The logs as initialize() takes them: the mobile phone's log can come before the list
        // was first shown.
        if (PBAPreceivedHistory == null) {
            PBAPmissedHistory = PBAPCallHistoryProperty.getPBAPCallHistoryProperty("device.pbapcalls.missed");
            PBAPplacedHistory = PBAPCallHistoryProperty.getPBAPCallHistoryProperty("device.pbapcalls.placed");
            PBAPreceivedHistory = PBAPCallHistoryProperty.getPBAPCallHistoryProperty("device.pbapcalls.received");
        }

        PBAPCallHistoryProperty.PBAPCallHistoryItem tmpItem = new PBAPCallHistoryProperty.PBAPCallHistoryItem(
                2, theItem.getCalledPartyName(), theItem.getCalledPartyNumber(), theItem.getCalledPartyUri(), theItem.getCallingPartyName(),
                theItem.getCallingPartyNumber(), theItem.getCallingPartyUri(), theItem.getAlternateCallingPartyNumber(), new Integer(-1), CallControlState.INACTIVE, theItem.getDN(), 
                theItem.getLineLabel(), theItem.getCallType(),theItem.getHuntPilotName(), theItem.getHuntPilotNumber(), theItem.getHuntPilotUri());
        if (theItem.getItemType() == BTPBAPItem.PBAP_INCOMING_CALL){
            tmpItem.callHistory = this.PBAPreceivedHistory;} 
        else if (theItem.getItemType() == BTPBAPItem.PBAP_MISSED_CALL){
            tmpItem.callHistory = this.PBAPmissedHistory;}
        else if (theItem.getItemType() == BTPBAPItem.PBAP_OUTGOING_CALL){
            tmpItem.callHistory = this.PBAPplacedHistory;}
        tmpItem.callHistory.addCall(tmpItem);
    }
    

    /**
     * Shown when no usable line exists. OK closes the alert and the app and clears alertModel, so
     * the alert can appear again.
     */
    private class CallHistoryDeniedAlertModel extends SLAlertModel {

       public CallHistoryDeniedAlertModel(String title, String text) {
          super(title, text);
       }

       /**
        * Only the OK key, in slot 1; slots 0 and 2 stay empty.
        */
       protected Feature[] getFeatures() {
          Feature features[] = new Feature[3];
          features[0] = null;
          features[1] = Features.createApplicationFeature(Features.OK);
          features[1].setMode(0);
          return features;
       }

       /**
        * Empty, so the default action does not dismiss the alert.
        */
       public void performDefaultAction() {
       }

       protected void featureInvoked(Feature f, int itemResult) {
          if (f.getData().equals(Features.OK)) {
             this.removeMe();
             getApplicationProxy().requestCloseApp(IApplicationListener.ActiveStateChangeCause.EXIT_INACTIVE);
             CallHistoryModel.this.alertModel = null;
          }
       }
    }

    /**
     * Confirms clearing the visible rows. As a CallHistoryExitIf, closeCallHistChildren() closes
     * it.
     */
    private class DeleteAllRecordsAlertModel extends SLAlertModel implements CallHistoryExitIf {

        public DeleteAllRecordsAlertModel(String title, String text) {
            super(title, text);
        }

        public void performExitAction() {
            this.removeMe();
        }

        protected Feature[] getFeatures() {
            Feature features[] = new Feature[3];
            features[0] = null;
            features[1] = Features.createApplicationFeature(Features.CANCEL);
            features[1].setMode(0);
            features[2] = Features.createApplicationFeature(Features.DELETE);
            return features;
        }

        /**
         * DELETE closes the alert before deleting.
         */
        protected void featureInvoked(Feature f, int itemResult) {

            if (f.getData().equals(Features.CANCEL)) {
                this.removeMe();
            } else if (f.getData().equals(Features.DELETE)) {
                this.removeMe();
                CallHistoryModel.this.deleteAllCallRecordsOneLine();
            }
        }
    }

    /**
     * Confirms deleting the selected row; also closed by closeCallHistChildren().
     */
    private class DeleteSingleRecordAlertModel extends SLAlertModel implements CallHistoryExitIf {

        public DeleteSingleRecordAlertModel(String title, String text) {
            super(title, text);
        }

        public void performExitAction() {
            this.removeMe();
        }

        protected Feature[] getFeatures() {
            Feature features[] = new Feature[3];
            features[0] = null;
            features[1] = Features.createApplicationFeature(Features.CANCEL);
            features[1].setMode(0);
            features[2] = Features.createApplicationFeature(Features.DELETE);
            return features;
        }

        /**
         * DELETE deletes first, while the alert is still open, then closes it. deleteCall stays
         * unset, so childRemoved() does not delete again.
         */
        protected void featureInvoked(Feature f, int itemResult) {
            if (f.getData().equals(Features.CANCEL)) {
                this.removeMe();
            } else if (f.getData().equals(Features.DELETE)) {
                CallHistoryModel.this.deleteCallRecord();
                this.removeMe();
            }
        }
    }
}
