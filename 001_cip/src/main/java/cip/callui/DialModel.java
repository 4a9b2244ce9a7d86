/*
 * Drives a new-call dialing screen made of a searchable list of call-history entries and a digit
 * or URI input field, used both for on-hook dialing before any call exists and for dialing into an
 * off-hook call. initialize subscribes to history and settings properties, builds the list from
 * local or PBAP history, and arms timers. dispose either tears all of that down or, while the
 * model is cached, only pauses and resets so the next initialize reuses the populated list. Typing
 * goes through inputTextChanged, which debounces refiltering and recomputes soft keys through
 * maskSoftkeys. dialSelectedListItem hands the dial string to the dial reservation proxy or sends
 * it digit by digit to the call proxy, and callFeatureChanged reacts to call state by switching
 * from on-hook to off-hook mode or closing the screen.
 */
package cip.callui;

import cip.accessories.Bluetooth;
import cip.app.Feature;
import cip.app.KeypadKey;
import cip.app.ModeInfoIF;
import cip.callagent.AbbreviatedDialFeature;
import cip.callagent.CallControlFeature;
import cip.callagent.CallControlState;
import cip.callagent.CallFeature;
import cip.callagent.CallFeaturesProperty;
import cip.callagent.CallHistoryProperty;
import cip.callagent.ICall;
import cip.callagent.LineProperty;
import cip.callhist.CallHistoryItemModel;
import cip.callhist.CallHistoryModel;
import cip.callhist.PBAPCallHistoryProperty;
import cip.cfg.DeviceLines;
import cip.comp.Component;
import cip.comp.InputItemModel;
import cip.comp.ListItemModel;
import cip.comp.ListItemType;
import cip.comp.SLComponentModel;
import cip.comp.SLComponentView;
import cip.comp.SLFullDisplay;
import cip.comp.SLInputProxy;
import cip.comp.SLListFullDisplay;
import cip.dir.DialReservationIF;
import cip.dir.DialReservationProxy;
import cip.go4.Features;
import cip.l10n.KateProperty;
import cip.l10n.PhraseTags;
import cip.logger.Level;
import cip.msui.MediaStimulusManager;
import cip.props.BooleanProperty;
import cip.props.IPropertyListener;
import cip.props.Property;
import cip.props.StringProperty;
import cip.sessionmgr.impl.SessionManagerImpl;
import cip.sipcc.FeatureController;
import cip.sipcc.FeatureKeyHandler;
import cip.snf.BLFSubscriptionData;
import cip.srch.SearchListModel;
import cip.sys.ITimerListener;
import cip.sys.InterfaceProxy;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.SystemManager;
import cip.sys.Timer;
import cip.util.List;
import cip.util.StringEnum;
import cip.util.TimeFormat;

import java.util.ArrayList;
import java.util.Date;

public class DialModel extends SearchListModel implements DialReservationIF,
		CallUiChildIF {

	/**
	 * Number of list slots passed to the base class, one more than the effective line feature
	 * count. populateList uses slot 0 when history is not limited to the selected line, and the
	 * selected line index (at least 1, see getSelectedLine) when it is.
	 */
	private static final int LISTS_SUPPORTED = DeviceLines.getEffectiveLineFeatureCount() + 1;

	/**
	 * Call this dialer is attached to, with 0 meaning none. It is set by callCreated or adopted
	 * from the first RINGOUT, PROCEEDING or OFFHOOK event in callFeatureChanged, and reset to 0 on
	 * dispose and on each on-hook initialize.
	 */
	protected int callNumber = 0;

	/**
	 * Domain that DialStringHandler.updateDialStringWithDomain adds to typed strings. It is read
	 * in initialize only when the organization domain property exists, and is reset on a cached
	 * dispose.
	 */
	private String defaultDomain = "";

	/**
	 * Target for key presses, dialed characters and call-control features of the attached call. It
	 * is null in on-hook mode, so every use checks for null first.
	 */
	protected ICall callCommandProxy = null;

	/**
	 * Soft keys for the current call, stored by selectFeatureSet and shown through maskSoftkeys
	 * while off-hook with no list row selected.
	 */
	protected Feature[] featureSet = null;

	protected CallFeaturesProperty callFeaturesEnabled = null;

	/**
	 * Created once by the first initialize. While the model stays cached it is paused and
	 * re-registered rather than recreated.
	 */
	protected DialReservationProxy dialerReservation;

	private MyPropertyListener myPropertyListener;

	private IPropertyListener.Proxy propertyListenerProxy;

	private ITimerListener.Proxy timerProxy;

	/**
	 * One-shot debounce timer for refiltering. Timer.NULL_TIMER stands for "no timer" so that
	 * cancel and getIsRunning can be called without checks.
	 */
	private Timer refilterTimer = Timer.NULL_TIMER;

	private static final String REFILTER_TIME_OUT="timer_list_refilter";

	/**
	 * End of the current debounce window. Keystrokes inside the window reuse the remaining time,
	 * so the refilter fires once at the window's end.
	 */
	private long filterUnlockTime;

	private static final int FILTER_LOCK_INTERVAL = 200;

	/**
	 * Idle timer, used only in on-hook mode. Each keystroke or row selection restarts it, and when
	 * it fires the screen closes unless bIsEmbraceLineSelected is true.
	 */
	private Timer onHookTimer = Timer.NULL_TIMER;

	private static final String ONHOOK_TIME_OUT="timer_onhook_dial_timeout";

	private static final int ONHOOK_TIMER_INTERVAL = 10000;

	private BooleanProperty btHfuConnected=null;

	private BooleanProperty showCallHistoryForSelectedLineProperty=null;

	/**
	 * Fixed by the constructor. It is combined with offHookStarted in isOnHookDialMode, so an
	 * on-hook dialer behaves as off-hook once its call goes off-hook.
	 */
	private boolean onHookDialMode = false;
	
	private boolean offHookStarted = false;
	
	/**
	 * Set when URI dial is chosen during an off-hook call. While it is set, sessionListFiltered
	 * does not close the screen, and the INACTIVE event reopens on-hook dialing with the typed
	 * filter.
	 */
	private boolean offHookSwitchToUriDial = false;

	/**
	 * Blocks a second dial until callComplete or dispose clears it.
	 */
	private boolean isDialingInProgress = false;

	protected boolean isThrobberRunning = false;

	/**
	 * Marks that handleSpeedDialKey opened the speed-dial child, so removing that child closes
	 * this dialer too.
	 */
	private boolean speedDialFeatureInvoked = false;

	/**
	 * Set by closeFeature. It suppresses the pending timer refilter and makes sessionListFiltered
	 * remove the screen.
	 */
	private boolean closeOnNextRefilter = false;

	/**
	 * Starts at -1, which matches no line type, so the first initialize always clears the list.
	 */
	private int lastOpenedLineType = -1;

	/**
	 * True while PBAP entries have been merged into the list for a line whose own history is
	 * local.
	 */
	private boolean hasShownMobileCallsForSipLine = false;
	
	/**
	 * Static, so its value is shared by every DialModel instance. It is set when an off-hook
	 * dialer switches to URI dial, and cleared only by the dispose of an on-hook-mode instance.
	 */
	private static boolean offHookSwitchToUriDialPending = false;
	
	/**
	 * Cancel and Call soft keys shown while a list row is selected; getFeatures sets the enabled
	 * state of index 1 from isAvailableToCall. The array is static, so all instances share it, and
	 * each constructor refills it.
	 */
	protected static Feature[] listItemFeatures = new Feature[2];
	
	/**
	 * Soft keys for on-hook entry with no row selected. Index 3 must stay the URI dial key because
	 * changeInputMode relabels onHookDialingFeatures[3].
	 */
	private static Feature[] onHookDialingFeatures = new Feature[5];

	private ITimerListener theTimerListener = new ITimerListener() {
		public void timerFired(Timer timer) {
			synchronized (this) {

				// Debounced refilter scheduled by inputTextChanged. It is skipped once
				// closeFeature has run, so a closing screen is not repopulated and resubscribed.
				if (timer.timerName.equals(REFILTER_TIME_OUT)) {

					if (!closeOnNextRefilter) {
						refilter(filter, true);
						addSubscriptions();
					}
					
				} else if (timer.timerName.equals(ONHOOK_TIME_OUT)) {

					// On-hook idle timeout: the screen closes after ONHOOK_TIMER_INTERVAL without
					// input, except on a line for which bIsEmbraceLineSelected is true.
					if (!CallUi.getCallUIModel().bIsEmbraceLineSelected()) {
						closeFeature(false, true);
					}
				}
			}
		}

		public void timerCanceled(Timer timer) {
		}
	};

	/**
	 * Creates new Feature objects for both static arrays on every construction. Because the arrays
	 * are static, every instance then uses the newest objects, and enabled states or labels set by
	 * one instance are seen by the others.
	 */
	private void initFeature() {
		listItemFeatures[0] = Features.createApplicationFeature(Features.CANCEL);
		listItemFeatures[1] = Features.createApplicationFeature(Features.CALL);

		onHookDialingFeatures[0] = Features.createApplicationFeature(Features.CANCEL, 1016);
		onHookDialingFeatures[1] = Features.createApplicationFeature(Features.CALL, 1016);
		onHookDialingFeatures[2] = Features.createBackspaceFeature();
		onHookDialingFeatures[3] = Features.createApplicationFeature(Features.URI_DIAL, 1016);
		onHookDialingFeatures[4] = Features.createApplicationFeature(Features.ABBREVIATED_DIAL, 1016);
	}

	public DialModel() {
		this(false);
	}

	/**
	 * isModelCached is set to true, so dispose keeps listeners, timers proxy and the populated
	 * list for the next initialize instead of tearing them down.
	 */
	public DialModel(boolean onHookDialMode) {
		super("NewCall", LISTS_SUPPORTED);
		isModelCached = true;
		this.onHookDialMode = onHookDialMode;
		if (onHookDialMode) {
			offHookStarted = false;
		}
		initFeature();
	}

	protected void callCreated(int callNumber, ICall callCommandProxy){
		this.callNumber = callNumber;
		this.callCommandProxy = callCommandProxy;
	}

	protected void setDialInfo(String baseIconTitleName, String featureTitle, String prompt, int state){
		setTitle(baseIconTitleName, true);
		setSubTitle(featureTitle, true);
		setPrompt(prompt, true);
		setState(state, true);
	}

	protected boolean allowSearchFromMiddle() {
		return false;
	}

	/**
	 * The reservation is paused rather than disposed, so resumeMe can re-register it and continue.
	 */
	protected void pauseMe() {
		if (this.dialerReservation != null) {
			this.dialerReservation.pause();
		}
	}

	final protected void resumeMe() {
		if (this.dialerReservation != null) {
			this.dialerReservation.register();
			this.dialerReservation.resume();
		}
	}

	/**
	 * The first call builds the dial reservation, a property-listener proxy on the application
	 * queue and a timer subscription, so callbacks arrive on that queue. Later calls on a cached,
	 * populated model only re-register and resume the reservation. Both paths then refresh the
	 * domain, rebuild the list if the line type changed, and set up on-hook or off-hook input.
	 */
	protected void initialize() {

		super.initialize();

		if (isModelCached && isListPopulated) {
			dialerReservation.register();
			dialerReservation.resume();
			MediaStimulusManager.enableMediaButton(true);			
		}
		else {
			dialerReservation = new DialReservationProxy(this,
					getApplicationProxy());
			// Listeners on the history cleared and provisioned flags, the per-line history
			// setting, the active session filter, PBAP received calls and hfu connection all feed
			// MyPropertyListener, which clears or refilters the list.
			dialerReservation.initialize();
			
			myPropertyListener = new MyPropertyListener();
			propertyListenerProxy = (IPropertyListener.Proxy) getApplicationProxy()
					.getQueueManager().createProxy(
							new IPropertyListener.Dispatcher(myPropertyListener),
							IPropertyListener.FAMILY);
			
			Property prop = Property.getProperty("device.callhist.missedcallscleared");
			prop.addListener(propertyListenerProxy);
			
			prop = Property.getProperty("device.callhist.receivedcallscleared");
			prop.addListener(propertyListenerProxy);
			
			prop = Property.getProperty("device.callhist.placedcallscleared");
			prop.addListener(propertyListenerProxy);
			
			prop = Property.getProperty("device.callhist.missedcallsprovisioned");
			prop.addListener(propertyListenerProxy);
			
			prop = Property.getProperty("device.callhist.placedcallsprovisioned");
			prop.addListener(propertyListenerProxy);
			
			prop = Property.getProperty("device.callhist.receivedcallsprovisioned");
			prop.addListener(propertyListenerProxy);
			
			showCallHistoryForSelectedLineProperty = (BooleanProperty) Property.getProperty("device.settings.config.vendorconfig.showcallhistoryforselectedline");
			showCallHistoryForSelectedLineProperty.addListener(propertyListenerProxy);
			
			prop = Property.getProperty("device.sessionui.activefilter");
			prop.addListener(propertyListenerProxy);
		 
			prop=Property.getProperty("device.pbapcalls.received");
			prop.addListener(propertyListenerProxy);
			
			btHfuConnected = (BooleanProperty)Property.getProperty("device.accessories.bt.hfuconnected");
			btHfuConnected.addListener(propertyListenerProxy);
			
			timerProxy = (ITimerListener.Proxy) proxy
					.subscribe(ITimerListener.FAMILY, new ITimerListener.Dispatcher(
							theTimerListener));
			
			callFeaturesEnabled = (CallFeaturesProperty)SystemManager.getPropertyManager().
			getProperty("device.callagent.callfeaturesenabled");
		}

		if (SystemManager.getPropertyManager()
				.propertyExists("device.settings.config.organizationtopleveldomain")) {
			defaultDomain = ((StringProperty) (SystemManager
					.getPropertyManager()
					.getProperty("device.settings.config.organizationtopleveldomain")))
					.getValue();
		}
		
		// Type of the line chosen for dialing. It stays 0 when no line index above 0 is chosen,
		// and matchedCriteria compares entries against the same value.
		int currentLine = CallUi.getCallUIModel().getLineIndexToDialWith();
		int lineType = 0;

		if (currentLine > 0) {
			String lineName = LineProperty.createPropertyName(currentLine);
			lineType = ((LineProperty) Property.getProperty(lineName))
					.getLineType();
		}

		// A list built for a different line type is discarded. For a type-3 line it is also
		// rebuilt on every open while btHfuConnected is true.
		if (lastOpenedLineType != lineType) {
			clearUnFilteredList();
		}

		else if(btHfuConnected.getValue() && lineType==3) {
			clearUnFilteredList();
		}
		 lastOpenedLineType = lineType;
		
		// Cleared before populateList so that populateList alone decides whether PBAP entries are
		// merged this time.
		hasShownMobileCallsForSipLine = false;
		
		populateList(false);
		addSubscriptions();

		offHookSwitchToUriDial = false;
		
		// On-hook opening starts a new idle timer, prefills the field with the on-hook digits held
		// by the call UI model, and detaches from any earlier call, since on-hook dialing begins
		// without one.
		if (onHookDialMode) {
			onHookTimer = new Timer(timerProxy, ONHOOK_TIMER_INTERVAL, 1, ONHOOK_TIME_OUT);
			inputField.enableLeftRightNavigation(true);
			inputField.setDefaultText(CallUi.getCallUIModel().getOnHookDigits());
			callNumber = 0;
			callCommandProxy = null;
			offHookStarted = false;
		} else {
			inputField.enableLeftRightNavigation(false);
			inputField.setDefaultText("");
		}
	}

	/**
	 * Enters keypad input mode for the field. If the field holds only "*" in telephone mode, the
	 * plus-dial timer is started, in line with processKeyUpEvent turning a "*" shown as "+" into a
	 * PLUS key press.
	 */
	protected void activated(int callNumber) {
		super.activated(callNumber);
		
		SLInputProxy instance = SLInputProxy.getInstance(getApplicationProxy().getAppName());
		instance.enterInputMode(inputField, this, getApplicationProxy());

		if (KateProperty.KATE_TELEPHONE.equals(inputField.getInputMode()) 
				&& KeypadKey.STAR.toString().equals(inputField.getDataString())) {
			instance.startPlusDialTimer();
		}
	}

	/**
	 * When the speed-dial child opened by handleSpeedDialKey goes away, this dialer closes as
	 * well; any other child goes through the base class.
	 */
	public void childRemoved(String compName) {
		if(speedDialFeatureInvoked) {
			speedDialFeatureInvoked = false;
			closeFeature(false, true);
		} else {
			super.childRemoved(compName);
		}
	}

	public void setSelectedIndex(int index, boolean focused) {
		super.setSelectedIndex(index, focused);
		// Any real selection (not -1) counts as activity in on-hook mode: it restarts the idle
		// timer and re-enables the media button.
		if (index != -1) {
			if (isOnHookDialMode()) {
				if(!(onHookTimer.equals(Timer.NULL_TIMER)))
					onHookTimer.setInterval(ONHOOK_TIMER_INTERVAL);
				MediaStimulusManager.enableMediaButton(true);
			}
		}
	}

	/**
	 * Returns null for an empty list, otherwise a header row followed by one row per list item.
	 * For example, three items give four entries, where entry 2 describes item 1 as name plus
	 * combined count and value "dn, relative time". Items that are not CallHistoryItemModel keep
	 * default fields.
	 */
	protected ModeInfoIF.ModeInfoItemData[] getModeInfoData() {

		List list = getListItems();
		if (list == null || list.size() == 0) {
			return null;
		}

		int size = list.size() + 1;
		ModeInfoIF.ModeInfoItemData[] data = new ModeInfoIF.ModeInfoItemData[size];
		data[0] = new ModeInfoIF.ModeInfoItemData();
		data[0].helpIndex = "0";
		data[0].name = PhraseTags.getPhraseText(4510);
		data[0].value = "";
		data[0].type = ListItemType.TYPE_NORMAL;

		for (int itemIndex = 1; itemIndex < size; itemIndex++) {
			data[itemIndex] = new ModeInfoIF.ModeInfoItemData();
			Object entry = list.get(itemIndex - 1);
			if (entry instanceof CallHistoryItemModel) {
				CallHistoryItemModel item = (CallHistoryItemModel) entry;
				data[itemIndex].name = item.getName() + item.getCombinedCallCount();
				String timeTemp = TimeFormat.formatRelativeDateString(item
						.getCallTime().getTime(),true,true);
				data[itemIndex].value = item.getDn() + ", " + timeTemp;
			}
		}
		return data;
	}

	/**
	 * Resets per-session dial state in both modes. A non-cached model then removes every listener,
	 * proxy and timer and nulls them, while a cached model keeps its listeners, pauses the
	 * reservation and puts NULL_TIMER back so later code can still call cancel or setInterval.
	 */
	protected void dispose() {
		isDialingInProgress = false;
		callNumber = 0;
		closeOnNextRefilter = false;
		offHookSwitchToUriDial = false;
		inputField.setData("");
		inputField.setEnabled(true);
		inputField.setInputMode(KateProperty.KATE_TELEPHONE);
		featureSet = null;
		callCommandProxy = null;

		if(isThrobberRunning) {
			stopThrobber();
			isThrobberRunning = false;
		}

		if(!isModelCached) {
			dialerReservation.dispose();

			Property prop = Property.getProperty("device.callhist.missedcallscleared");
			prop.removeListener(propertyListenerProxy);

			prop = Property.getProperty("device.callhist.receivedcallscleared");
			prop.removeListener(propertyListenerProxy);

			prop = Property.getProperty("device.callhist.placedcallscleared");
			prop.removeListener(propertyListenerProxy);
			
			prop = Property.getProperty("device.callhist.missedcallsprovisioned");
			prop.removeListener(propertyListenerProxy);
			
			prop = Property.getProperty("device.callhist.placedcallsprovisioned");
			prop.removeListener(propertyListenerProxy);
			
			prop = Property.getProperty("device.callhist.receivedcallsprovisioned");
			prop.removeListener(propertyListenerProxy);
			
			showCallHistoryForSelectedLineProperty.removeListener(propertyListenerProxy);
			showCallHistoryForSelectedLineProperty=null;

			prop = Property.getProperty("device.sessionui.activefilter");
			prop.removeListener(propertyListenerProxy);
			
			prop = Property.getProperty("device.pbapcalls.received");
			prop.removeListener(propertyListenerProxy);
			
			btHfuConnected.removeListener(propertyListenerProxy);
			btHfuConnected=null;
			
			hasShownMobileCallsForSipLine = false;

			getApplicationProxy().getQueueManager().removeProxy(propertyListenerProxy);

			refilterTimer.cancel();
			refilterTimer = null;

			if(onHookDialMode) {
				onHookTimer.cancel();
				onHookTimer = null;
				offHookStarted = false;
				offHookSwitchToUriDialPending = false;
			}

			if (timerProxy != null) {
				proxy.unsubscribe(timerProxy);
				timerProxy = null;
			}
		} else {
			defaultDomain = "";

			dialerReservation.pause();
			MediaStimulusManager.enableMediaButton(true);
			refilterTimer.cancel();
			refilterTimer = Timer.NULL_TIMER;
			if(onHookDialMode) {
				onHookTimer.cancel();
				onHookTimer = Timer.NULL_TIMER;
				offHookStarted = false;
			    offHookSwitchToUriDialPending = false;
			}
			// Marks the screen closed, so clearMobileCallsForSipLine and the property listener do
			// not repopulate it while hidden.
			opened = false;
		}
		// Line-status subscriptions are dropped in both branches; populateList callers add them
		// again through addSubscriptions.
		blfSubscribeProxy.removeSubscriptions(false);

		super.dispose();
	}

	/**
	 * PBAP entries are merged only in on-hook mode, while hfu is connected or Bluetooth debug mode
	 * is on, when bIsEmbraceLineSelected is false, and when history is not limited to the selected
	 * line.
	 */
	private boolean showMobileCallsForSipLine() {
		return (((btHfuConnected.getValue()) || (Bluetooth.bDebugMode))
				&& isOnHookDialMode()
				&& !(CallUi.getCallUIModel().bIsEmbraceLineSelected())
				&& !(showCallHistoryForSelectedLineProperty.getValue()));
	}

	/**
	 * Removes merged PBAP entries by clearing the whole list. If the screen is open, it rebuilds
	 * from local history only, because hasShownMobileCallsForSipLine is already false when
	 * populateList checks it.
	 */
	private void clearMobileCallsForSipLine() {
		if (hasShownMobileCallsForSipLine) {
			hasShownMobileCallsForSipLine = false;
			clearCallsList();
			if(opened) {
				populateList(true);
				addSubscriptions();
			}
		}
	}

	/**
	 * Builds or extends the list in this order: an intercom session empties it; per-line mode
	 * drops a slot built for another DN; the line's own history is added (PBAP for a type-3 line,
	 * local otherwise); PBAP entries may be merged; the size is capped; and the filter is applied.
	 */
	protected void populateList(boolean setSelection) {
		String lineName = LineProperty.createPropertyName(getSelectedLine());
		String selectedLineDN = ((LineProperty) Property
				.getProperty(lineName)).getDn();
		String listDataDn;
		
		int lineType =  ((LineProperty) Property
				.getProperty(LineProperty.createPropertyName(getSelectedLine()))).getLineType();
		int filterMode = 0;

		boolean localCalls = true;

		if(lineType == 3){
			localCalls = false;
		}
		
		// For an intercom session the list is cleared and refiltered empty, so no history is
		// offered.
		if (callNumber != 0) {
			CallUiModel callUIModel = CallUi.getCallUIModel();
			LineListModel lineListModel = callUIModel.getLineListModel();
			SessionItemModel sessionItemModel = lineListModel.getSession(new Integer(callNumber));
			if (sessionItemModel != null && CallSessionFilter.isIntercomSession(sessionItemModel)) {
				clearUnFilteredList();
				refilter(filter, true);
				return;
			}
		}

		// In per-line mode the slot for the selected line is reused only when it was built for
		// that line's DN; otherwise it is cleared first.
		if(showCallHistoryForSelectedLineProperty.getValue()) {
			debug("showCallHistoryForSelectedLine is enable");

			filterMode = getSelectedLine();
			listDataDn = getListDataDn(filterMode);
			if((listDataDn != null) && (!listDataDn.equalsIgnoreCase(selectedLineDN))) {
				clearUnFilteredList(filterMode);
			}
		}

		populateListForLine(filterMode, localCalls);
		hasShownMobileCallsForSipLine = false;

		// Second pass over PBAP history added to the same slot, so entries from the phone and from
		// the paired device appear together.
		if (showMobileCallsForSipLine() && hasMobileCalls()) {
			hasShownMobileCallsForSipLine = true;
			populateListForLine(filterMode, false);
		}
		debug("populateList --> showMobileCallsForSipLine = " + hasShownMobileCallsForSipLine);
		enforceMaxCallsLimit(filterMode);

		refilter(filter, setSelection);
		isListPopulated = true;
	}

	private boolean hasMobileCalls() {

		// Reads only the PBAP source (localCalls false) and skips categories that are not
		// provisioned. It returns true as soon as any category holds a call.
		for (int category=0; category<=2; category++) {
			CallHistoryProperty chp = getCallHistoryProperty(category, false);
			if (chp != null && chp.getNumberCalls() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds entries newer than the newest item already in the list, one category at a time. Within
	 * a category the loop stops at the first entry not newer than previousTimestamp, which treats
	 * each history property as ordered newest first. Duplicate display strings are resolved
	 * through compareTo.
	 */
	private void populateListForLine(int filterMode, boolean localCalls) {
		int size;
		long timestamp;

		Date callTime;

		boolean addToCallLog = false;

		boolean showOnlyCallHistoryForSelectedLine = showCallHistoryForSelectedLineProperty
				.getValue();

		String lineName = LineProperty.createPropertyName(getSelectedLine());
		String selectedLineDN = ((LineProperty) Property
				.getProperty(lineName)).getDn();

		List unfilteredList = getList().get();
	    // Returns 0 for an empty list, so a fresh list takes every entry.
	    long previousTimestamp = getNewestTimeStamp(unfilteredList, 1);

		// categories: 0 = missed, 1 = received, 2 = placed
		for (int category=0; category<=2; category++) {
			CallHistoryProperty chp = getCallHistoryProperty(category, localCalls);
			if (chp == null) {
			   continue;
		    }
			size = chp.getNumberCalls();
			for (int i=0; i<size; i++) {
				CallHistoryProperty.CallHistoryItem callHistoryItem = chp.getCall(i);
				callTime = new Date(callHistoryItem.getTimestamp());
				String name = null;
				String callerName = null;
				String dnStr = null, uriStr = null;
				timestamp = callHistoryItem.getTimestamp();
				if (timestamp <= previousTimestamp) {
					break;
				}
				// For placed calls this phone is the calling party, so per-line filtering matches
				// the calling number against the line DN and the row shows the called party. For
				// missed and received calls the called number is matched and the caller is shown.
				if (category==2) {
					if (localCalls && showOnlyCallHistoryForSelectedLine && !(selectedLineDN.equals(callHistoryItem.getCallingPartyNumber()))) {
						continue;
					}
					name = callHistoryItem.getCalledPartyName();
					dnStr = callHistoryItem.getCalledPartyNumber();
					uriStr = callHistoryItem.getCalledPartyUri();
				}else {
					if (localCalls && showOnlyCallHistoryForSelectedLine && !(selectedLineDN.equals(callHistoryItem.getCalledPartyNumber()))) {
						continue;
					}
					// The alternate calling number is shown when it is non-empty; otherwise the
					// row falls back to the plain calling number.
					name = callHistoryItem.getCallingPartyName(0);
					callerName = callHistoryItem.getAlternateCallingPartyNumber(0);
					if(callerName.length()>0){
						dnStr = callerName;
					}
					else{
						callerName = callHistoryItem.getCallingPartyNumber(0);
						dnStr = callerName;
					}
					uriStr = callHistoryItem.getCallingPartyUri(0);
				}
				// With neither a name nor a number, a fixed phrase is used as the name so the row
				// still has a label.
				if (name.length() == 0 && dnStr.length() == 0) {
					name = PhraseTags.getPhraseText(3995);
				}

				CallHistoryItemModel item = null;
				if (localCalls){
					item = new CallHistoryItemModel(
							name,
							dnStr,
							uriStr,
							category,
							callTime,
							callHistoryItem.getLineIndex(),
							callHistoryItem,
							new BLFSubscriptionData(callHistoryItem.getDn(),dnStr));
				}
				else {
					// Entries built from PBAP history get call type 3. matchedCriteria compares
					// that type against the dialing line's type, and dialing strips
					// Bluetooth.DelChar from such entries.
					item = new CallHistoryItemModel(
							name,
							dnStr,
							uriStr,
							category,
							callTime,
							callHistoryItem.getLineIndex(),
							callHistoryItem,
							new BLFSubscriptionData(callHistoryItem.getDn(),dnStr),
							3);
				}

				String displayString = item.getDisplayString();

				// The new entry is skipped when an item with the same display string already
				// exists in this slot and compareTo ranks the new entry after it.
				CallHistoryItemModel oldItem = (CallHistoryItemModel) getItem(displayString, filterMode);
				boolean addToList = true;
				if ((oldItem != null) && (item.compareTo(oldItem) > 0)) {
					addToList = false;
				}

				if (addToList) {
					// Per-line slots (filterMode above 0) also pass the selected line DN to
					// addItem.
					if (filterMode > 0) {
						addItem(item, filterMode, displayString, addToCallLog, selectedLineDN);
					} else {
						addItem(item, filterMode, displayString, addToCallLog);
					}
				}
			}
		}
	}

	/**
	 * Maps 0, 1 and 2 to missed, received and placed history, read from device.calls.* for local
	 * history and from the PBAP properties otherwise. It returns null for a category that is not
	 * provisioned or for any other number, and callers skip null.
	 */
	private CallHistoryProperty getCallHistoryProperty(int category, boolean localCalls) {
		CallHistoryProperty property = null;
		switch (category) {
		case 0:
			if (CallHistoryModel.isMissedCallProvisioned()) {
				if (localCalls) {
					property = (CallHistoryProperty) Property.getProperty("device.calls.missed");
				} else {
					property = PBAPCallHistoryProperty.getPBAPCallHistoryProperty("device.pbapcalls.missed");
				}
			}
			break;
		case 1:
			if (CallHistoryModel.isReceivedCallProvisioned()) {
				if (localCalls) {
					property = (CallHistoryProperty) Property.getProperty("device.calls.received");
				} else {
					property = PBAPCallHistoryProperty.getPBAPCallHistoryProperty("device.pbapcalls.received");
				}
			}
			break;
		case 2:
			if (CallHistoryModel.isPlacedCallProvisioned()) {
				if (localCalls) {
					property = (CallHistoryProperty) Property.getProperty("device.calls.placed");
				} else {
					property = PBAPCallHistoryProperty.getPBAPCallHistoryProperty("device.pbapcalls.placed");
				}
			}
			break;
		}
		return property;
	}	

	/**
	 * Scans from index start and returns the timestamp of the first item older than the current
	 * time. Items stamped in the future are passed over, and it returns 0 for a null list or when
	 * no item qualifies. Example: timestamps [9500, 9200, 8000] with start 1 and now 9000 skip
	 * 9200 and return 8000.
	 */
	protected long getNewestTimeStamp(List list, int start) {
		long newestTimestamp = 0;
		long timestamp = 0;
		CallHistoryItemModel item = null;
		long currentTimeStamp = System.currentTimeMillis();
		for (int i = start; null!=list && i<list.size(); i++) {
			item = (CallHistoryItemModel)list.get(i);
			timestamp = item.getCallHistoryItem().getTimestamp();
			if (currentTimeStamp > timestamp) {
				newestTimestamp = timestamp;
				break;
			}
		}
		return newestTimestamp;
	}
	
	/**
	 * Caps a slot at three times MAX_NUMBER_CALLS, one share per category, by removing items from
	 * the end of the sorted list until the size is back under the cap. Example: with a cap of 300
	 * and 304 items, the last four sorted items are removed.
	 */
	protected void enforceMaxCallsLimit(int filterMode){
		int size = getUnfilteredSize(filterMode);
		int maxCallsLimit = CallHistoryProperty.MAX_NUMBER_CALLS * 3;
		if(size > maxCallsLimit){
			java.util.List list = getUnfilteredSortedList(filterMode);
			for (int i = list.size()-1; i >= 0 && getUnfilteredSize(filterMode) > maxCallsLimit; i--) {
				CallHistoryItemModel item = (CallHistoryItemModel)list.get(i);
				removeItem(item, false);
			}
		}
	}

	protected void featureInvoked(Feature feature, int callNumber) {
		if(feature.getData().equals(Features.CANCEL) || feature.getData().equals(Features.EXIT) ||
				feature.getData().equals(Features.BACK)) {
			// Cancel, exit or back removes an on-hook dialer at once. Off-hook it ends the call
			// and leaves removal to sessionListFiltered once the session list refilters.
			if(isOnHookDialMode()) {
				removeMe();

			} else {
				closeFeature(true, false);
			}
		} else if(feature.getData().equals(Features.CALL)) {
			dialSelectedListItem();
		} else if(feature.getData().equals(Features.BKSP)) {
			backspace();
		} else if (feature.getData().equals(Features.URI_DIAL)) {
			// On-hook this only toggles between telephone and alpha input. Off-hook it ends the
			// call; offHookSwitchToUriDial then keeps sessionListFiltered from closing the screen
			// and lets the INACTIVE event reopen on-hook dialing with the typed text.
			if (isOnHookDialMode()) {
				toggleABC123SwitchKey();
			} else {

				offHookSwitchToUriDialPending = true;
				closeFeature(true, false);
				offHookSwitchToUriDial = true;
			}
		} else if(feature.getClass() == CallControlFeature.class) {
			if (feature.equals(CallControlFeature.BACKSPACE)) {
				backspace();
				if(callCommandProxy != null) {
					callCommandProxy.featureInvoked(feature, callNumber);
				}
			}

			else if (feature.equals(CallControlFeature.ABBRDIAL)) {
				// Opens the speed-dial child and still forwards the feature to the call.
				handleSpeedDialKey(feature);

				if(callCommandProxy != null) {
					callCommandProxy.featureInvoked(feature, callNumber);
				}
			}

			else if (feature.equals(CallControlFeature.DND)
					|| (((CallControlFeature) feature).getFeatureId()==35)			
					|| (((CallControlFeature) feature).getFeatureId()==22))
			{
				// DND and features 35 and 22 are passed to deferFeature instead of the call proxy.
				deferFeature(feature, callNumber);
			}

			else {
				if(callCommandProxy != null) {
					callCommandProxy.featureInvoked(feature, callNumber);
				}
			}

		} else {
			// The on-hook abbreviated-dial soft key dials using the typed digits through
			// speedDial.
			if(feature.getData().equals(Features.ABBREVIATED_DIAL)) {
				speedDial();
			}
			else {
				deferFeature(feature, callNumber);
			}
		}
	}
	
	/**
	 * The flag must be set before the child opens, so that childRemoved later closes this dialer
	 * along with the child.
	 */
	private void handleSpeedDialKey(Feature feature) {
		speedDialFeatureInvoked = true;

		SpeedDialModel speedDialModel = new SpeedDialModel(feature, callCommandProxy, callNumber);
		SLListFullDisplay sp = new SLListFullDisplay("");
		new SLComponentView(speedDialModel, sp);
		addChild(speedDialModel);
		openChild(speedDialModel.getName());
	}

	/**
	 * Empty input dials entry 0. Input that is not a whole number, such as "1a", does nothing,
	 * while "12" sends abbreviated dial 12 through the line list model with call number 0 and then
	 * removes the screen.
	 */
	private void speedDial() {
		String speedDialNumberInput = inputField.getDataString().trim();
		int speedDialNumber = 0;
		if (!speedDialNumberInput.equals("")) {
			try {
				speedDialNumber = Integer.parseInt(speedDialNumberInput);
			} catch (NumberFormatException e) {
				speedDialNumber = -1;
			}
		}
		if (speedDialNumber == -1) {
			return;
		}
		
		CallUiModel callUIModel = CallUi.getCallUIModel();
		
		callUIModel.getLineListModel()
		  .featureInvoked(
			  new AbbreviatedDialFeature(speedDialNumber), 0);
		removeMe();
	}

	public void performDefaultAction() {
		if(isAvailableToCall()) {
			dialSelectedListItem();	
		}
	}

	/**
	 * In on-hook mode a key string that is a valid URI is returned unchanged; everything else goes
	 * through the base class.
	 */
	public String getKey(String key) {
		if (isOnHookDialMode() && DialStringHandler.validURI(key, true)) {
			return key;
		} else {
			return super.getKey(key);
		}
	}

	/**
	 * A selected entry needs a non-empty DN and enabled call features. In CCM mode 0 an entry
	 * containing '@' is treated as a URI: off-hook it is refused when the session is OFFHOOK and
	 * not waiting for digits, or during MLPP dial with an empty DN. With no selection, only
	 * on-hook typed text that becomes a valid DN or URI with the domain counts.
	 */
	protected boolean isAvailableToCall() {
		boolean isAvailable = false;
		CallHistoryItemModel callHistory = (CallHistoryItemModel)getSelectedEntry();
		if(callHistory != null) {
			String inputString = callHistory.getDisplayString();
			if((FeatureKeyHandler.getInstance().getCcmMode() == 0) && (inputString.indexOf('@') >= 0)) {
				if (isOnHookDialMode() || (callNumber == 0)) {
					isAvailable = callFeaturesEnabled.getValue();
				} else {
					CallUiModel callUIModel = CallUi.getCallUIModel();
					LineListModel lineListModel = callUIModel.getLineListModel();
					SessionItemModel sessionItemModel = lineListModel.getSession(new Integer(callNumber));
					if ((sessionItemModel.getCallState() == CallControlState.OFFHOOK.getId()) &&
							!sessionItemModel.isWaitingForDigits()) {
						isAvailable = false;
					} 
					else if (sessionItemModel.isMlppOn() && sessionItemModel.isMlppDial() && ((callHistory.getDn() == null) || (callHistory.getDn().length() == 0))) {
						isAvailable = false;
					}
					else {
						isAvailable = callFeaturesEnabled.getValue();	
					}				
				}
			} else {		
				isAvailable = (callHistory.getDn().length() > 0) && callFeaturesEnabled.getValue();
			}
		} else if (isOnHookDialMode()){
			String dialstr = DialStringHandler.updateDialStringWithDomain(inputField.getDataString(), defaultDomain);
			if (callFeaturesEnabled.getValue() && 
					(DialStringHandler.validDN(dialstr) || DialStringHandler.validURI(dialstr, false))) {
				isAvailable = true;
			}
		}

		return isAvailable;
	}

	/**
	 * Reads the call-features property itself rather than the field, and refuses in CCM mode 1.
	 */
	public boolean enableSpeedDial(String dialString){
		CallFeaturesProperty callFeaturesEnabled = (CallFeaturesProperty)SystemManager.getPropertyManager().
				getProperty("device.callagent.callfeaturesenabled");

		boolean isAvailable = true;
		if((FeatureKeyHandler.getInstance().getCcmMode() == 1) || !callFeaturesEnabled.getValue()){
			isAvailable = false;
		}
		else {
			isAvailable = DialStringHandler.isAbbrDialStringValid(dialString);
		}
		return isAvailable;
	}

	/**
	 * Guarded by isDialingInProgress so that repeated Call presses dial once. A selected row
	 * supplies its display string or DN; otherwise the typed text is completed with the domain and
	 * must form a valid DN or URI. On-hook strings go to the reservation for the dialing line,
	 * while off-hook strings go either en bloc or character by character to the call.
	 */
	protected void dialSelectedListItem() {
		if (!isDialingInProgress) {
			String dialString = "";
			String rawDialString = "";
			InputItemModel inputModel = getInputField();
			String inputData = "";
			if (inputModel.getData() != null) {
				inputData = inputModel.getData().toString();
			}
			
			boolean HfuLinePresent = CallUi.getCallUIModel().bIsEmbraceLineSelected();
			if (getSelectedIndex() >= 0) {
				CallHistoryItemModel item = (CallHistoryItemModel) getSelectedEntry();

				// The full display string is dialed only when URI dialing is supported; otherwise
				// only the entry's DN is.
				if (supportUriDail()) {
					rawDialString = item.getDisplayString();
				} else {
					rawDialString = item.getDn();
				}

				if(HfuLinePresent) {
					dialString = rawDialString;
				}
				else {
					if (isOnHookDialMode()) {
						String adrDialString = rawDialString;
						if(item.getCallType() == 3) {
							adrDialString=Bluetooth.delChar(rawDialString, Bluetooth.DelChar);
						}
						dialString = Bluetooth.processADR(adrDialString);					
					} else {
						// Off-hook, the characters already typed are dropped from the front, as
						// keys typed off-hook are passed to the call through processKeyDownEvent.
						// Example: typed "55" and entry "5551234" leave "51234".
						dialString = rawDialString.substring(inputData.length());
					}
				}
				debug("dialSelectedListItem() completeDialString=" + rawDialString + ", realDialString=" + dialString);
			}

			else {
				// Input mode is re-entered so the field keeps key focus even when the typed string
				// turns out invalid and nothing is dialed.
				SLInputProxy instance = SLInputProxy.getInstance(getApplicationProxy().getAppName());
				instance.enterInputMode(this.inputField, this, getApplicationProxy());
				dialString = DialStringHandler.updateDialStringWithDomain(inputData, defaultDomain);

				if(isOnHookDialMode() && !HfuLinePresent) {
					dialString = Bluetooth.processADR(dialString);
				}
				if(!DialStringHandler.validDN(dialString) && !DialStringHandler.validURI(dialString, false)) {
					debug("Invalid DN or URI[" + inputData + "], ignore handleCall!");
					return;
				}
				debug("dialSelectedListItem() realDialString=" + dialString);
			}

			if(isOnHookDialMode()) {
				dialerReservation.dialEnblocOnLine(CallUi.getCallUIModel().getLineIndexToDialWith(), dialString);
			} else {
					CallUiModel callUIModel = CallUi.getCallUIModel();
					LineListModel lineListModel = callUIModel.getLineListModel();
					SessionItemModel sessionItemModel = lineListModel.getSession(new Integer(callNumber));
					if(sessionItemModel != null) {
						boolean bNoWhisperedCall = true;
						if(lineListModel.getSessionsByState(CallControlState.WHISPER.getId()).size() > 0){
							bNoWhisperedCall = false;
						}

						// En bloc dialing on the session's line is used only when no session is in
						// WHISPER state and nothing has been typed, or when bIsEmbraceLineSelected
						// is true. Otherwise dial tone is turned off and each character is sent to
						// the call in turn.
						if(bNoWhisperedCall && ((inputData.length() == 0) || HfuLinePresent)) {
							dialerReservation.dialEnblocOnLine(sessionItemModel.getLineInstance(), dialString);

						} else {
							if(callCommandProxy != null) {
								((SessionManagerImpl)SystemManager.getService(SessionManagerImpl.class))
										.dialToneOff();
								for(int i = 0; i < dialString.length(); i++) {
									callCommandProxy.dialCharacter(dialString.charAt(i));
								}
							}
						}
					}
			}
			// An empty dial string leaves the guard open, so the user can try again.
			isDialingInProgress = (dialString.length() > 0);

		}
	}

	protected SLComponentModel createChildModel(ListItemModel selectedItem) {
		return null;
	}

	/**
	 * True only for a dialer created in on-hook mode whose call has not yet gone off-hook.
	 */
	protected boolean isOnHookDialMode(){
		return onHookDialMode && !offHookStarted;
	}

	protected void setUriMode(boolean uriMode) {
		if (uriMode) {
			changeInputMode(KateProperty.KATE_ALPHA);
		} else {
			changeInputMode(KateProperty.KATE_TELEPHONE);
		}
	}

	private void toggleABC123SwitchKey() {
		// Compares mode constants by reference.
		if (inputField.getInputMode() == KateProperty.KATE_TELEPHONE) {
			changeInputMode(KateProperty.KATE_ALPHA);
		} else {
			changeInputMode(KateProperty.KATE_TELEPHONE);
		}
	}

	/**
	 * Every mode change also relabels the URI dial key at onHookDialingFeatures[3] to match.
	 */
	private void changeInputMode(StringEnum inputMode) {
		setInputMode(inputMode);
		changeUriDialLabel(onHookDialingFeatures[3]);
	}

	/**
	 * The label names the mode the key will switch to: "A B C" while in telephone input, and "1 2
	 * 3" otherwise.
	 */
	private void changeUriDialLabel(Feature uriDialFeature) {
		if (inputField.getInputMode() == KateProperty.KATE_TELEPHONE) {
			uriDialFeature.setLabel("A B C");
		} else {
			uriDialFeature.setLabel("1 2 3");
		}
	}

	/**
	 * A selected row gets Cancel and Call. With no row selected, on-hook dialing or a
	 * bIsEmbraceLineSelected line gets the masked on-hook keys, and any other case gets the masked
	 * call feature set.
	 */
	protected Feature[] getFeatures() {
		Feature[] features;
		if(getSelectedIndex() >= 0) {
			listItemFeatures[1].setEnabled(isAvailableToCall());
			features = listItemFeatures;
		} else if (isOnHookDialMode() || CallUi.getCallUIModel().bIsEmbraceLineSelected()) {
			changeUriDialLabel(onHookDialingFeatures[3]);
			features = maskSoftkeys(onHookDialingFeatures);
		} else {
			features = featureSet;
			features = maskSoftkeys(features);
		}
		return features;
	}


	/**
	 * Returns a new array built from the given features. A key that should be hidden becomes a
	 * null slot, except the abbreviated-dial key on a bIsEmbraceLineSelected line, which is
	 * dropped without a slot. The Feature objects themselves get their enabled state and labels
	 * changed, and the on-hook arrays are shared static objects.
	 */
	public Feature[] maskSoftkeys(Feature[] features) { 
		if (features==null) {
			return new Feature[0];
		}

		String dialString = DialStringHandler.updateDialStringWithDomain(inputField.getDataString(), defaultDomain);
		// Backspace and similar keys are enabled only when the text, after the domain is added, is
		// non-empty.
		boolean enabled = (dialString != null) && (dialString.length() > 0);
		boolean HfuLinePresent = CallUi.getCallUIModel().bIsEmbraceLineSelected();

		ArrayList dynFeats = new ArrayList();

		for(int i = 0; i < features.length; i++) {

			if(features[i] == null)
				dynFeats.add(null);
			else
			{ 
				// On-hook and bIsEmbraceLineSelected rules. Abbreviated dial needs CCM mode other
				// than 1, abbreviated dial enabled, and a valid DN that passes enableSpeedDial.
				// Call needs enabled call features and a valid DN or URI.
				if (isOnHookDialMode() || HfuLinePresent){									
					if (features[i].getData().equals(Features.ABBREVIATED_DIAL)) {
						if ((FeatureKeyHandler.getInstance().getCcmMode() == 1) 
								|| !FeatureController.isAbbrDialEnabled()) {
							features[i].setEnabled(false);
						} else {
							features[i].setEnabled(DialStringHandler.validDN(dialString) && enableSpeedDial(dialString));
						}
						if(HfuLinePresent){
							continue;
						}
					} else if (features[i].getData().equals(Features.CALL)) {
						CallFeaturesProperty callFeaturesEnabled = (CallFeaturesProperty)SystemManager.getPropertyManager().
								getProperty("device.callagent.callfeaturesenabled");

						features[i].setEnabled((callFeaturesEnabled.getValue() && (DialStringHandler.validDN(dialString) || DialStringHandler.validURI(dialString, false))));
						if(HfuLinePresent){
							features[i].setEnabled(features[i].getEnabled() == true);
						}
					}
				}  
				else{
					// The off-hook abbreviated-dial key is disabled in CCM mode 1, when the
					// feature is disabled, during MLPP dial, or for call attributes 8, 9 or 10. It
					// is enabled only for attribute 11 or while the session waits for digits, and
					// it is left unchanged when there is no session or call feature.
					if (features[i].equals(CallControlFeature.ABBRDIAL)) {
						if (callNumber != 0) {
							CallUiModel callUIModel = CallUi.getCallUIModel();
							LineListModel lineListModel = callUIModel.getLineListModel();
							SessionItemModel sessionItemModel = lineListModel.getSession(new Integer(callNumber));
							if (sessionItemModel != null && sessionItemModel.getCallFeature() != null) {
								int attr = sessionItemModel.getCallFeature().getCallAttr();
								if((FeatureKeyHandler.getInstance().getCcmMode() == 1)
										|| !FeatureController.isAbbrDialEnabled() 
										|| sessionItemModel.isMlppDial() 
										|| (attr == 8) 
										|| (attr == 9) 
										|| (attr == 10)
										|| !((attr == 11)
												|| sessionItemModel.isWaitingForDigits())){
									features[i].setEnabled(false);
								}
								else{
									features[i].setEnabled(true);
								}
							}
						}
					}


					else if (features[i].getData() instanceof Integer && ((Integer)features[i].getData()).intValue() == 100)
					{ 
						// The key with Integer data 100 is shown only when the call attribute is
						// 10 and CCM mode is 1, and it is then enabled by non-empty text. With no
						// call or session it is kept unchanged.
						if (callNumber != 0) {
							CallUiModel callUIModel = CallUi.getCallUIModel();
							LineListModel lineListModel = callUIModel.getLineListModel();
							SessionItemModel sessionItemModel = lineListModel.getSession(new Integer(callNumber));
							if (sessionItemModel != null && sessionItemModel.getCallFeature() != null) {
							int curCallAttr = sessionItemModel.getCallFeature().getCallAttr();
								if (!((curCallAttr==10)&&(FeatureKeyHandler.getInstance().getCcmMode() == 1))) {
								dynFeats.add(null);
								continue;
								} else {		 
									features[i].setEnabled(enabled);
								}
							} 
						}
					}
				}
				if (features[i].getData().equals(Features.BKSP) || features[i].equals(CallControlFeature.BACKSPACE)) {
					features[i].setEnabled(enabled);
				} 
				else if ((features[i].equals(CallControlFeature.CALL_FWD_ALL)) || (features[i].getData().equals(new Integer(102)))) {
					int selectedCallNumber = getSelectedLine();
					LineItemModel line = CallUi.getCallUIModel().getLine(selectedCallNumber);

					if (FeatureController.isCFwdAnyLineEnabled() || (selectedCallNumber == 1)) {

						if (line != null) {
							if(line.isCallForwardAll())
							{
								features[i].setLabel(PhraseTags.getPhraseText(1366));
							}
							else {
								features[i].setLabel(PhraseTags.getPhraseText(105));
							}
						}
					} else {
						dynFeats.add(null);
						continue;
					}
				} 
				else if (features[i].getData().equals(Features.URI_DIAL)) {
					// The URI dial key is hidden on a bIsEmbraceLineSelected line. Off-hook it is
					// hidden for any non-zero call attribute or during MLPP dial, and on-hook it
					// is disabled outside CCM mode 0 or under CME.
					if (HfuLinePresent) {
						dynFeats.add(null);
						continue;
					}


					if (!isOnHookDialMode()) {
						changeUriDialLabel(features[i]);

						if (callNumber!=0) {
							CallUiModel callUIModel = CallUi.getCallUIModel();
							LineListModel lineListModel = callUIModel.getLineListModel();
							SessionItemModel sessionItemModel = lineListModel.getSession(new Integer(callNumber));
							if (sessionItemModel != null && sessionItemModel.getCallFeature() != null) {
								int curCallAttr = sessionItemModel.getCallFeature().getCallAttr();

								if ((curCallAttr != 0) || (sessionItemModel.isMlppDial()))
								{
									dynFeats.add(null);
									continue;
								} 						  
							}
						}
					} else {
						if((FeatureKeyHandler.getInstance().getCcmMode() != 0) || FeatureController.isCME()) {
							features[i].setEnabled(false);
						}
					}
				}
				dynFeats.add(features[i]);
			}
		}
		return (Feature[])dynFeats.toArray(new Feature[0]);
	}

	/**
	 * The flag is set first so that a pending refilter does nothing. When removeItself is false,
	 * the screen is removed later by sessionListFiltered, after the ended call has left the
	 * session list.
	 */
	protected void closeFeature(boolean endCall, boolean removeItself) {
		closeOnNextRefilter = true;

		if(endCall) {
			if(callCommandProxy != null) {
				callCommandProxy.featureInvoked(CallControlFeature.END, 0);
			}
		}

		if(removeItself) {
			removeMe();
		}
	}

	/**
	 * On-hook, choosing a row hands its processed dial string to the reservation so the media
	 * button can dial it. Type-3 entries first lose Bluetooth.DelChar.
	 */
	protected void onItemSelected(ListItemModel selectedItem) {
		if (dialerReservation != null && isOnHookDialMode()) {
			CallHistoryItemModel item = (CallHistoryItemModel) getSelectedEntry();

			String dialString = item.getDisplayString();

			if(!(CallUi.getCallUIModel().bIsEmbraceLineSelected())) {
				if(item.getCallType() == 3) {
					dialString=Bluetooth.delChar(dialString, Bluetooth.DelChar);
				}
				dialString=Bluetooth.processADR(dialString);
			}
			dialerReservation.setDialString(dialString);
			MediaStimulusManager.enableMediaButton(true);
		}
	}

	/**
	 * A "*" whose field text has become "+" is reported to the call as a PLUS press instead of a
	 * STAR release.
	 */
	protected void processKeyUpEvent(KeypadKey key){
		if(callCommandProxy == null) {
			debug("processKeyUpEvent callCommandProxy is null, just return");
		}	else if (key == KeypadKey.STAR && inputField.getDataString().equals("+")) {
			callCommandProxy.keyPressed(KeypadKey.PLUS);
		} else {
			callCommandProxy.keyReleased(key);
		}
	}

	protected void processKeyDownEvent(KeypadKey key){
		if(callCommandProxy != null) {
			callCommandProxy.keyPressed(key);
		}
	}

	/**
	 * Selection is restored by refilter only while the screen is open, and the input field gets
	 * focus and is enabled again.
	 */
	private void clearCallsList() {
		clearUnFilteredList();
		if (getSelectedIndex() != -1) {
			setSelectedIndex(-1);
		}
		refilter(filter, opened);
		focusInputField(true);
	}
	private boolean isHfuOnhookWindowOpened() {
		return opened && CallUi.getCallUIModel().bIsEmbraceLineSelected();
	}

	/**
	 * Debounces refiltering. Example: a key at t=1000 opens a window ending at 1200 with a 200 ms
	 * timer; a key at 1150 sets the running timer to the remaining 50 ms; a key at 1300 opens a
	 * new window ending at 1500. On-hook, it also restarts the idle timer and passes the dial
	 * string to the reservation.
	 */
	public void inputTextChanged(String newFilter) {

		filter = newFilter;

		long curTime = System.currentTimeMillis();
		long timeInterval = 0;

		if (curTime < filterUnlockTime) {
			timeInterval = filterUnlockTime - curTime;
		} else {
			timeInterval = FILTER_LOCK_INTERVAL;
			filterUnlockTime = curTime + timeInterval;
		}

		if (refilterTimer!=null && refilterTimer.getIsRunning()) {
			refilterTimer.setInterval(timeInterval);
		} else {
			refilterTimer = new Timer(timerProxy, timeInterval, 1, REFILTER_TIME_OUT);
		}

		if (isOnHookDialMode()){
			if(!(onHookTimer.equals(Timer.NULL_TIMER)))
				onHookTimer.setInterval(ONHOOK_TIMER_INTERVAL);

			String dialString = DialStringHandler.updateDialStringWithDomain(newFilter, defaultDomain);

			if(!CallUi.getCallUIModel().bIsEmbraceLineSelected()) {
				dialString = Bluetooth.processADR(dialString);
			}

			dialerReservation.setDialString(dialString);
			// The media button is enabled only while the processed string is a valid DN or URI.
			MediaStimulusManager.enableMediaButton(DialStringHandler.validDN(dialString) || DialStringHandler.validURI(dialString, false));
		}

		// Soft keys are recomputed on every change because their enabled state depends on the
		// typed text.
		if (isOnHookDialMode()) {
			setDynamicFeatures(maskSoftkeys(onHookDialingFeatures));
		} else if ((CallUi.getCallUIModel().bIsEmbraceLineSelected())) {
			setDynamicFeatures(maskSoftkeys(onHookDialingFeatures));
		} else {
			setDynamicFeatures(maskSoftkeys(featureSet));
		}

	}

	private int getSelectedLine() {
		int embraceLineFiltermode = CallUi.getCallUIModel().getLineIndexToDialWith();
		if(embraceLineFiltermode == 0) {
			embraceLineFiltermode = 1;
		}
		return embraceLineFiltermode;
	}


	/**
	 * URI dialing is allowed only in CCM mode 0, and not while an off-hook session is in MLPP
	 * dial.
	 */
	private boolean supportUriDail() {

		int ccmMode = FeatureKeyHandler.getInstance().getCcmMode();
		if (ccmMode == 0) {

			if(!isOnHookDialMode() && (callNumber != 0)) {
				CallUiModel callUIModel = CallUi.getCallUIModel();
				LineListModel lineListModel = callUIModel.getLineListModel();
				SessionItemModel sessionItemModel = lineListModel.getSession(new Integer(callNumber));
				if ((sessionItemModel.isMlppOn() && sessionItemModel.isMlppDial())) {
					return false;
				} 

			}
			return true;
		}

		return false;
	}

	private void debug(String msg) {
		// The message is passed to the trace interface only when DEBUG level is enabled.
		if (TraceDefaults.checkLevel(Level.DEBUG)) {
			TraceDefaults.traceInterface.debug(getClass().getName(), "?", msg);
		}
	}

	private void info(String msg) {
		if (TraceDefaults.checkLevel(Level.INFO)) {
			TraceDefaults.traceInterface.info(getClass().getName(), "?", msg);
		}
	}

	/**
	 * Subscriptions made through this model are passed through to the application proxy.
	 */
	public InterfaceProxy subscribe(MessageFamily family, MessageSink proxy){
		return getApplicationProxy().subscribe(family, proxy);
	}

	public void unsubscribe(InterfaceProxy proxy){
		getApplicationProxy().unsubscribe(proxy);
	}

	/**
	 * A busy or failed dial closes the screen, while callComplete only reopens the dial guard.
	 */
	public void callBusy(Component calledList) {
		closeFeature(false, true);
	}

	public void callComplete() {
		isDialingInProgress = false;
	}

	public void callError() {
		closeFeature(false, true);
	}

	protected boolean isOffHookSwitchToUriDialPending() {
		return offHookSwitchToUriDialPending;
	}

	protected void handleInterDigitTimeout() {
		closeFeature(false, true);
	}

	/**
	 * Clears the selection, disables the field and starts the throbber once. getListEnabled
	 * reports false until dispose stops the throbber.
	 */
	protected void showCallInProgress() {
		setSelectedIndex(-1);
		focusInputField(false);
		if( !isThrobberRunning ) {
			startThrobber();
			isThrobberRunning = true;
		}
	}

	/**
	 * Moves focus to the input field and refreshes it in the view; input mode is entered only when
	 * the field is being enabled.
	 */
	private void focusInputField(boolean isEnabled) {
		setFocusElement("INPUT_FIELD");
		inputField.setEnabled(isEnabled);
		if(isEnabled) {
			SLInputProxy.getInstance(getApplicationProxy().getAppName())
				.enterInputMode(inputField, this, getApplicationProxy());
		}
		notifyUpdateToView(SLFullDisplay.UPDATE_INPUT);
	}

	protected boolean getListEnabled(){
		return !isThrobberRunning;
	}

	/**
	 * INACTIVE closes the screen for this call and, after a URI-dial switch, reopens on-hook
	 * dialing. RINGOUT or PROCEEDING adopts the call if none is attached and closes. OFFHOOK turns
	 * an on-hook dialer into an off-hook one or refreshes keys, and any other state closes the
	 * screen.
	 */
	public void callFeatureChanged(int callNumber, CallFeature callFeature) {
		int callState = callFeature.getState();
		if (callState == CallControlState.INACTIVE.getId()){
			boolean uriMode = false;
			// The filter is captured before closing so that the reopened on-hook dialer starts
			// with the text typed here.
			String savedFilter = filter;
			if (offHookSwitchToUriDial && !isOnHookDialMode()) {
				uriMode = true;				
			}
			if (callNumber == this.callNumber) {
				closeFeature(false, true);
			}
			if (uriMode) {
				CallUi.getCallUIModel().openOnHookDialing(true, savedFilter);
			}
		} else if ((callState == CallControlState.RINGOUT.getId()) || (callState == CallControlState.PROCEEDING.getId())){
			// An on-hook dialer has no call number yet, so it adopts the call that has just
			// started ringing out or proceeding, and closes for it.
			if (this.callNumber == 0) {
				this.callNumber = callNumber;
			}

			if (callNumber == this.callNumber) {
				closeFeature(false, true);
			}
		} else {
			if (callState == CallControlState.OFFHOOK.getId()) {
				if(isOnHookDialMode()) {

					CallUiModel callUIModel = CallUi.getCallUIModel();
					LineListModel lineListModel = callUIModel.getLineListModel();
					SessionItemModel sessionItemModel = lineListModel.getActiveSession();
					// An intercom call going off-hook does not turn the on-hook dialer into an
					// off-hook one.
					if ((sessionItemModel != null) && (sessionItemModel.getCallNumber() == callNumber) && sessionItemModel.isIntercomCall()) {
						debug("it is intercom call, ignore call feature changed for onhook dial.");
						return;
					}

					if (this.callNumber == 0) {
						this.callNumber = callNumber;
					}
					// Switching to off-hook mode: isOnHookDialMode now returns false, the idle
					// timer stops, input returns to telephone mode, and merged PBAP entries are
					// removed.
					offHookStarted = true;
					offHookSwitchToUriDial = false;
					onHookTimer.cancel();
					onHookTimer = Timer.NULL_TIMER;
					setUriMode(false);
					inputField.enableLeftRightNavigation(false);
					clearMobileCallsForSipLine();
				} else {
					// For this dialer's own call, reorder closes the screen and an inter-digit
					// timeout goes through handleInterDigitTimeout. Call attribute 10 changes the
					// title.
					if(callNumber == this.callNumber) {
						if(callFeature.isReorder()) {
							closeFeature(false, true);
							return;
						}

						if(callFeature.isInterdigitTimeout()) {
							handleInterDigitTimeout();
							return;
						}

						if (callFeature.getCallAttr() == 10) {
							setTitle(PhraseTags.getPhraseText(4005), true);
						}
					}				

					// Soft keys are refreshed only while no row is selected, because a selected
					// row shows listItemFeatures.
					if (getSelectedIndex() == -1) {

						if (CallUi.getCallUIModel().bIsEmbraceLineSelected()) {
							setDynamicFeatures(getFeatures());
						} else {
							setDynamicFeatures(maskSoftkeys(featureSet));
						}
					}		        	 
				}
			} else {
				// On-hook, any active session closes the dialer except one in WHISPER state.
				if(isOnHookDialMode()) {

					CallUiModel callUIModel = CallUi.getCallUIModel();
					LineListModel lineListModel = callUIModel.getLineListModel();
					SessionItemModel sessionItemModel = lineListModel.getActiveSession();
					if(sessionItemModel != null) {
						if(sessionItemModel.getCallState() == CallControlState.WHISPER.getId()) {
							return;
						}
						debug("ready to close onhook dial.");
						closeFeature(false, true);
						return;
					}
				}

				if(callNumber == this.callNumber) {
					closeFeature(false, true);
				}
			}
		}
	}

	/**
	 * Feature sets only for this dialer's call are accepted. They go to any CallUiChildIF
	 * children, such as the speed-dial list, or are stored here when there are no children; null
	 * or empty sets are ignored.
	 */
	public void selectFeatureSet(int callNumber, Feature[] featureSet) {
		if(callNumber == this.callNumber) {
			Object[] childrenObjects = getChildrenObjects();
			if(childrenObjects.length > 0) {
				for(int i = 0; i < childrenObjects.length; i++) {
					SLComponentModel child = (SLComponentModel) childrenObjects[i];
					if(child instanceof CallUiChildIF) {
						((CallUiChildIF)child).selectFeatureSet(callNumber, featureSet);
					}
				}
			} else {
				if (featureSet == null || featureSet.length == 0)
					return;

				this.featureSet = featureSet;
				if (getSelectedIndex()<0)
					setDynamicFeatures(getFeatures());
			}
		}
	}

	/**
	 * On-hook the dialer is removed at once; off-hook, removal waits for sessionListFiltered.
	 */
	public void closeFeature(boolean endCall) {
		if (isOnHookDialMode()) {
			removeMe();		
		} else {
			closeFeature(endCall, false);
		}
	}

	/**
	 * Completes a close started by closeFeature, except during an off-hook switch to URI dial,
	 * where the INACTIVE event reopens dialing instead.
	 */
	public void sessionListFiltered() {
		if(closeOnNextRefilter && !offHookSwitchToUriDial) {
			closeFeature(false, true);
		}
	}

	/**
	 * Returns true only for the new-call session key while off-hook. On-hook, that key closes the
	 * dialer and false is returned.
	 */
	public boolean sessionKeyEvent(int sessionId, int callState) {
		if(sessionId == CallUiConstants.IDLE_SESSION_NEW_CALL_ID) {

			if(isOnHookDialMode()) {
				closeFeature(false, true);
			} else {
				return true;
			}
		}

		return false;
	}

	public boolean callControlKeyEvent(int keyCode) {
		return false;
	}

	/**
	 * Passes the tick on to children that implement CallUiChildIF.
	 */
	public void oneSecondTick() {
		Object[] children = getChildrenObjects();
		for (int i=0; i<children.length; i++){
			SLComponentModel child = (SLComponentModel)children[i];
			if (child instanceof CallUiChildIF) {
				((CallUiChildIF)child).oneSecondTick();
			}
		}
	}

	public void alertShowing(boolean isShowing) {

		TraceDefaults.traceInterface.error(this.getClass().getName(), "alertShowing", 
				"isShowing=" + isShowing);
	
		// highlited is always the opposite of isShowing.
		if (isShowing == true) {
			highlited = false;
		} else {
			highlited = true;
		}
	}

	/**
	 * A call-history item passes only when its call type equals the type of the dialing line, 0
	 * when no line index above 0 is chosen; the base class then applies the text filter.
	 */
	protected boolean matchedCriteria(String filter, Object item) {
		if(item instanceof CallHistoryItemModel) {
			int currentLine = CallUi.getCallUIModel().getLineIndexToDialWith();
			int lineType = 0;

			if (currentLine > 0) {
				String lineName = LineProperty.createPropertyName(currentLine);
				lineType = ((LineProperty) Property.getProperty(lineName))
						.getLineType();
			}

			if (((CallHistoryItemModel)item).getCallType() != lineType)
				return false;
		}
		return super.matchedCriteria(filter, item);
	}


	/**
	 * Runs on the application queue through propertyListenerProxy.
	 */
	private final class MyPropertyListener implements IPropertyListener {
		public void propertyChanged(Property property) {
			String name = property.getName();
			if (name.equals("device.callhist.placedcallscleared") 
					|| name.equals("device.callhist.missedcallscleared")
					|| name.equals("device.callhist.receivedcallscleared")
					|| name.equals("device.callhist.missedcallsprovisioned")
					|| name.equals("device.callhist.placedcallsprovisioned")
					|| name.equals("device.callhist.receivedcallsprovisioned")
					) {			
				// Any history cleared or provisioned change empties the list. It is rebuilt at
				// once only when PBAP entries are being merged or the bIsEmbraceLineSelected
				// window is open; otherwise the next initialize repopulates it.
				clearCallsList();
				if (showMobileCallsForSipLine() || isHfuOnhookWindowOpened()) {

					populateList(true);
					addSubscriptions();
				} 			

			}
			else if(name.equals("device.pbapcalls.received"))
			{
				// New PBAP received calls are added only while the bIsEmbraceLineSelected window
				// is open.
				if(isHfuOnhookWindowOpened()){

					populateList(true);
					addSubscriptions();
				}
			}
			else if(name.equals("device.settings.config.vendorconfig.showcallhistoryforselectedline")){
				// A change to the per-line history setting, or a new active filter while that
				// setting is on, refilters with an empty filter and no selection.
				refilter("", false);
			}
			else if (name.equals("device.sessionui.activefilter")) {
				if(showCallHistoryForSelectedLineProperty.getValue()){
					refilter("", false);
				}		
			}else{
				if(name.equals("device.accessories.bt.hfuconnected")
						&& !btHfuConnected.getValue())
					{
					// When hfu disconnects, an open bIsEmbraceLineSelected window closes and
					// merged PBAP entries are removed.
					if(isHfuOnhookWindowOpened()){
						closeFeature(false,true);
					} 
					clearMobileCallsForSipLine();
				}
			}
		}			

		public void propertyAdded(Property property) {
		}

		public void propertyRemoved(Property property) {
		}
	}
}
