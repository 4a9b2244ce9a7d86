/*
 * Keeps the call screen's native display in step with the call UI model and with device properties
 * about the network, the WLAN and the header prompts, pushing every change through JniNativeQtApi
 * calls. The model is attached in setView, and update(int) routes each model field id to a helper
 * that packs the needed model data into scalars, parallel arrays or JSON strings. propertyChanged
 * turns link, WLAN, call-preservation and prompt events into a registration-state prompt and a
 * throbber flag, and setHeaderPrompt picks which header text wins. next and previous move the list
 * selection, and dispose drops the property listeners the constructor added.
 */
package cip.callui;

import cip.app.KeypadKey;
import cip.cfg.DeviceLines;
import cip.cfg.DeviceNetworkCapabilities;
import cip.comp.QtProvider;
import cip.comp.SLComponentView;
import cip.comp.SLFullDisplay;
import cip.edge.EdgeUtilities;
import cip.embracecc.EmbraceCcAdapter;
import cip.l10n.PhraseTags;
import cip.logger.Level;
import cip.props.BooleanProperty;
import cip.props.IPropertyListener;
import cip.props.IntegerProperty;
import cip.props.Property;
import cip.props.StringProperty;
import cip.qt.JniNativeQtApi;
import cip.setg.PortConfigProperty;
import cip.srvc.XsiGraphicItem;
import cip.sys.SystemManager;
import cip.util.List;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

/**************************************************************************************************/
/**
 * SLFullDisplay
 *
 */
public class CallUiFullDisplay extends SLFullDisplay implements IPropertyListener {

	/** Contains the state of the ethernet link */
	private PortConfigProperty linkState = null;

	/** Contains the state of the WLAN interface */
	private IntegerProperty wlanState = null;

	/** Contains the WLAN connection failure state */
	private IntegerProperty wlanConn = null;

	/** Contains the wlan signal strength */
	private IntegerProperty wlanSigStrength = null;

	/** Contains the WLAN user name */
	private StringProperty wlanUserName = null;

	/** Contains the WLAN password */
	private StringProperty wlanPasswd = null;

	/** If we're showing the wlan detection throbber */
	private boolean wlanThrobber = false;

	/** Contains the state of the Call Preservation mode is active or not, for determine if show "Lost server connection" or not */
	private BooleanProperty callPreservationProperty = null;

	/** Contains the idle prompt */
	private StringProperty idlePromptProperty = null;

	/** Contains the registration state prompt */
	private StringProperty regPromptProperty = null;

	/** Contains the header sub prompt */
	private StringProperty subPromptProperty = null;

	/** Contains the registration state prompt */
	private String regStatePrompt = "";

	/** Contains the header sub prompt */
	private String subPrompt = "";

	/** Contains the user defined title or call status prompt */
	private String headerPrompt = null;

	/** Model component of MVC **/
	private CallUiModel model = null;

	/**************************************************************************************************/
	/**
	 * Constructor
	 * @param pageName page name.
	 */
	public CallUiFullDisplay(String pageName) {
		// Listeners are registered before the properties are fetched, and each property read below
		// is cast to its concrete type, so a property of another type fails here with a
		// ClassCastException.
		super(pageName);

		// add a property listeners.
		SystemManager.getPropertyManager().addListener(this, "device.settings.network.swportstatus");
		SystemManager.getPropertyManager().addListener(this, "device.callagent.callpreservationisactive");
		SystemManager.getPropertyManager().addListener(this, "device.callagent.idleprompt");
		SystemManager.getPropertyManager().addListener(this, "device.callagent.headerprompt.pri");

		// The sub prompt property is optional; when it is absent no listener is added and
		// subPromptProperty stays null, so the matching branch of propertyChanged is never
		// reached.
		if (Property.propertyExists("device.callagent.headerprompt.sub")) {
			SystemManager.getPropertyManager().addListener(this, "device.callagent.headerprompt.sub");
		}

		SystemManager.getPropertyManager().addListener(this, "device.settings.wlan.state");
		SystemManager.getPropertyManager().addListener(this, "device.settings.wlan.connectionfail");
		SystemManager.getPropertyManager().addListener(this, "device.settings.wlan.username");
		SystemManager.getPropertyManager().addListener(this, "device.settings.wlan.passwd");
		SystemManager.getPropertyManager().addListener(this, "device.settings.wlan.signal");
		SystemManager.getPropertyManager().addListener(this, "device.sessionui.personaicon");

		// initialize the port config property
		linkState = (PortConfigProperty) SystemManager.getPropertyManager().getProperty(
						"device.settings.network.swportstatus");

		wlanState = (IntegerProperty) SystemManager.getPropertyManager().getProperty(
						"device.settings.wlan.state");

		wlanConn = (IntegerProperty) SystemManager.getPropertyManager().getProperty(
						"device.settings.wlan.connectionfail");

		wlanUserName = (StringProperty) SystemManager.getPropertyManager().getProperty(
						"device.settings.wlan.username");

		wlanPasswd = (StringProperty) SystemManager.getPropertyManager().getProperty(
						"device.settings.wlan.passwd");

		wlanSigStrength = (IntegerProperty) SystemManager.getPropertyManager().getProperty(
						"device.settings.wlan.signal");

		// initialize the call preservation property
		callPreservationProperty = (BooleanProperty)SystemManager.getPropertyManager().getProperty("device.callagent.callpreservationisactive");
		idlePromptProperty =  (StringProperty)SystemManager.getPropertyManager().getProperty("device.callagent.idleprompt");
		regPromptProperty =  (StringProperty)SystemManager.getPropertyManager().getProperty("device.callagent.headerprompt.pri");

		if (Property.propertyExists("device.callagent.headerprompt.sub")) {
            subPromptProperty = (StringProperty) SystemManager.getPropertyManager().getProperty("device.callagent.headerprompt.sub");
        }

		// The prompt and throbber start from the values held in Header, so the first
		// setHeaderPrompt shows the same state that Header held.
		regStatePrompt = Header.initialHeaderPrompt;
		wlanThrobber = Header.wlanThrobber;
	}

	/**************************************************************************************************/
	/**
	 * Sets the view of the component.
	 *
	 * @param theComponentView SLComponentView the view.
	 */
	public void setView(SLComponentView theComponentView) {
		super.setView(theComponentView);
		// Most helpers read this field without a null check, so setView must run before update,
		// setData or any key and navigation call.
		this.model = (CallUiModel) theComponentView.getModel();
	}

	/**************************************************************************************************/
	/**
	 * Initializes the component
	 */
	public void initialize() {
		// Only marks the component initialized; no display data is pushed until update or setData
		// is called.
		if (!isInitialized()) {
			isInitialized = true;
		}
	}

	/**************************************************************************************************/
	/**
	 * Process an update request.
	 *
	 * @param requestId int the request id.
	 */
	public void update(int requestId) {
		// The branches are tested in order and the two range tests act as catch-alls: every id
		// above FIELD_SESSION_OFFSET is taken as a session number, so the app-status and video ids
		// reach their branches only when they fall outside both ranges.
		if (requestId == UPDATE_SELECTION) {
			this.selectedEntry = model.getSelectedIndex();

			selectSession();
		} else if (requestId == CallUiConstants.FIELD_PHONE_IDLE) {
			JniNativeQtApi.setPhoneIdle(model.isPhoneIdle());
		} else if (requestId == CallUiConstants.FIELD_REGISTERED) {
			JniNativeQtApi.setRegistered(model.isRegistered());

			// The signal strength is shown only when registered, with no wired link and the WLAN
			// state at 9; in every other case the fixed value 5 is sent.
			if(model.isRegistered() && linkState.isNoLink() && wlanState.getValue() == 9){
				JniNativeQtApi.setHeaderWifiState(wlanSigStrength.getValue());
			}
			else{
				JniNativeQtApi.setHeaderWifiState(5);
			}
		} else if (requestId == CallUiConstants.FIELD_SESSION_VISIBLE) {
			JniNativeQtApi.setSessionVisible(model.isSessionVisible());
		} else if (requestId == CallUiConstants.FIELD_HEADER_PROMPT) {
			setHeaderPrompt();
		} else if (requestId == CallUiConstants.FIELD_HEADER_DN) {
			setHeaderData();
		} else if (requestId == CallUiConstants.FIELD_HEADER_AUDIO_PATH) {
			setHeaderHeadsetMode();
		} else if (requestId == CallUiConstants.FIELD_HEADER_BT_STATE) {
			setBtHeader();
		} else if (requestId == CallUiConstants.FIELD_HEADER_MOBILE_STATE) {
			JniNativeQtApi.setHeaderMobileState(model.getHeader().getBtMobile());
		} else if (requestId == CallUiConstants.FIELD_HEADER_DND_STATE) {
			JniNativeQtApi.setHeaderDNDState(model.getHeader().getDND());
		} else if (requestId == CallUiConstants.FIELD_SESSIONS_DURATION) {
			updateSessionsDuration();
		} else if (requestId == CallUiConstants.FIELD_LINE_OFFSET) {
			setLineData();
		} else if (requestId > CallUiConstants.FIELD_LINE_OFFSET && requestId < CallUiConstants.FIELD_SESSION_OFFSET) {
			// request ids above the line data id carry the line number
			setLine(model.getLine(requestId - CallUiConstants.FIELD_LINE_OFFSET));
		} else if (requestId == CallUiConstants.FIELD_SESSION_OFFSET) {
			setSessionData();
		} else if (requestId > CallUiConstants.FIELD_SESSION_OFFSET) {
			// request ids above the session data id carry the session number
			updateSession(requestId - CallUiConstants.FIELD_SESSION_OFFSET);
		} else if (requestId == CallUiConstants.FIELD_APPSTS_TITLE) {
			setAppStsTitle();
		} else if (requestId == CallUiConstants.FIELD_APPSTS_TIMER) {
			setAppStsTimer();
		} else if (requestId == CallUiConstants.FIELD_APPSTS_VISIBLE) {
			setAppStsVisible();
		} else if (requestId == CallUiConstants.FIELD_APPSTS_IMAGEDATA) {
			setAppStsImageData();
		} else if (requestId == CallUiConstants.FIELD_VIDEO) {
			setVideoData();
		} else if (requestId == CallUiConstants.FIELD_DECODE_RESOLUTION) {
			setDecodeResolution();
		} else if (requestId == CallUiConstants.FIELD_SELFVIEW_RESOLUTION) {
			setSelfviewResolution();
		} else if (requestId == CallUiConstants.FIELD_VIDEO_MUTE) {
			setVideoMute();
		} else if (requestId == CallUiConstants.FIELD_DECODE_MUTE) {
			setDecodeMute();
		}
	}

	/**************************************************************************************************/
	public void setData() {
        // Pushes the header, then every line key, then the whole session list; this is the full
        // refresh, while update sends single fields.
        setHeaderData();
		setLineData();
		setSessionData();
	}

	private void setHeaderData() {
		// The prompt is chosen first, then the number and labels, then the cellular status item.
		setHeaderPrompt();
		setHeaderDn();
		setHeaderEmbraceStatus();
	}

	private void setBtHeader(){
		// Only modes 0, 1 and 2 are forwarded; any other value sends nothing and leaves the native
		// Bluetooth icon as it was.
		if(model.getHeader().getBluetoothMode() == 1){
			JniNativeQtApi.setHeaderBtState(1);
		}
		else if(model.getHeader().getBluetoothMode() == 2){
			JniNativeQtApi.setHeaderBtState(2);
		}
		else if(model.getHeader().getBluetoothMode() == 0){
			JniNativeQtApi.setHeaderBtState(0);
		}
	}

	private void setHeaderPrompt() {
		// The text is chosen by priority: call preservation first, then the model's call-session
		// prompt, then a non-blank idle prompt, and last the registration-state prompt with its
		// throbber.
		if (callPreservationProperty.getValue()) {
			debug("setHeaderPrompt", "header-1st-line-prompt is changed to \"Lost server connection\"");
			JniNativeQtApi.setHeaderPrompt(PhraseTags.getPhraseText(1505), false);
		} else if (model != null && model.getCallSessionPrompt() != null) {
			JniNativeQtApi.setHeaderTextInData(model.getCallSessionPrompt(), -1);
		} else if (headerPrompt != null && !headerPrompt.trim().equals("")) {
			JniNativeQtApi.setHeaderTextInData(headerPrompt, -1);
		} else {
			debug("setHeaderPrompt", "header-2nd-line-prompt is changed to empty");
			// A single space blanks the second header line before the first line is set to the
			// registration-state prompt.
			JniNativeQtApi.setHeaderTextInData(" ", -1);
			boolean isThrobberVisible = false;
			// The throbber is forced on when the prompt equals phrase 1401, and otherwise follows
			// wlanThrobber; an empty or blank prompt never shows it.
			if (regStatePrompt != null && regStatePrompt.equals(PhraseTags.getPhraseText(1401))) {
				isThrobberVisible = true;
			}
			debug("setHeaderPrompt", "header-1st-line-prompt is changed to \"" + regStatePrompt + "\"");
			boolean hasPrompt = regStatePrompt != null && regStatePrompt.trim().length() > 0;
			// While the login window is running, a non-blank prompt is written only when the
			// connection is up; a blank prompt skips this test and is always written.
			if (hasPrompt && EdgeUtilities.isLoginWindowRunning()) {
				// do not update header if EDGE/Huron connection error happens and disconnected
				if (EdgeUtilities.isEdgeOrHuronConnected()) {
					JniNativeQtApi.setHeaderPrompt(regStatePrompt, hasPrompt && (isThrobberVisible || wlanThrobber));
				} else {
					notice("setHeaderPrompt", "do not update header if CE/Huron login window is showing");
				}
			} else {
				JniNativeQtApi.setHeaderPrompt(regStatePrompt, hasPrompt && (isThrobberVisible || wlanThrobber));
			}
		}
	}

	private void setHeaderDn() {
    	// The primary number, secondary info and label are read from the model header on each
    	// call, with no caching.
    	JniNativeQtApi.setHeaderDn(model.getHeader().getPrimaryInfo());
		JniNativeQtApi.setHeaderDnInfo(model.getHeader().getsecondaryInfo());
		JniNativeQtApi.setHeaderLabel(model.getHeader().getheaderLabel());
	}

	private void setHeaderEmbraceStatus(){
        // The cellular label flag is 1 when the mobile label equals phrase 4530, ignoring case,
        // and 0 otherwise.
        int cellularLabel = EmbraceCcAdapter.getInstance().getMobileLabel().equalsIgnoreCase(PhraseTags.getPhraseText(
                4530)) ? 1 : 0;
		// The header variant passes the fixed index 2 and false as its last argument, while the
		// line variants pass the line index and true; a signal level of 5 is sent as 4, so 3 stays
		// 3 and 5 becomes 4.
		JniNativeQtApi.setEmbraceStatus(2,
										model.getHeader().getBatteryLevel(),
										model.getHeader().getSingalLevel() == 5 ? 4 : model.getHeader().getSingalLevel(),
										model.getHeader().getPhoneConnectedMode(),
										cellularLabel,
										false);
	}

	private void setHeaderHeadsetMode() {
		// Maps the headset flag to audio path 1 and its absence to 0.
		if (model.getHeader().getHeadsetMode()) {
			JniNativeQtApi.setHeaderAudioPath(1);
		} else {
			JniNativeQtApi.setHeaderAudioPath(0);
		}
	}

	private void selectSession() {
		int[] interval = getSelectedInterval();

		// Sends the first and last list positions of the highlighted block, both inclusive.
		JniNativeQtApi.selectSession(interval[0], interval[1]);
	}

	/**
	 * Widens the selected entry into a block: a selectable entry pulls in the non-selectable rows
	 * just before it, while a non-selectable entry reaches forward to the next selectable row or
	 * to the last row. With rows [no, no, yes], selecting 2 gives [0, 2], and selecting 0 also
	 * gives [0, 2]. An index outside the filtered list is returned as [index, index], so -1 yields
	 * [-1, -1] and highlights nothing.
	 */
	private int[] getSelectedInterval() {
		int start = this.selectedEntry;
		int end = this.selectedEntry;

		if (this.selectedEntry >= 0 && this.selectedEntry < this.model.filteredCallSessionSize()) {
			if (((SessionItemModel) model.getListItem(this.selectedEntry)).isSelectable()) {
				while (start > 0 && !((SessionItemModel) model.getListItem(start - 1)).isSelectable()) {
					start--;
				}
			} else {
				while (end < this.model.filteredCallSessionSize() - 1 && !((SessionItemModel) model.getListItem(end)).isSelectable()) {
					end++;
				}
			}
		}

		return new int[] { start, end };
	}

	private void setLineData() {
		Map<Integer, LineItemModel> lineMap = model.getLinesMap();

		int count = 0;

		// The first pass only counts the lines the model holds so the arrays can be sized exactly;
		// line numbers without a model entry are skipped.
		for (int i = 1; i <= DeviceLines.getLineCount(); ++i) {
			if (lineMap.get(new Integer(i)) != null) {
				++count;
			}
		}

		if (count > 0) {
			int[] index = new int[count];
			int[] type = new int[count];
			int[] lineType = new int[count];
			int[] iconType = new int[count];
			int[] deviceID = new int[count];
			String[] label = new String[count];
			boolean[] selected = new boolean[count];
			boolean[] chosen = new boolean[count];
			int[] dynamicFeatureState = new int[count];
			int[] lineMode = new int[count];
			int[] missedCallCount = new int[count];

			int j = 0;

			// The second pass fills the parallel arrays densely in line-number order, so position
			// j is the j-th line that exists, not line j.
			for (int i = 1; i <= DeviceLines.getLineCount(); ++i) {
				LineItemModel lm = lineMap.get(new Integer(i));

				if (lm != null) {
					index[j] = lm.getIndex();
					type[j] = lm.getLineKeyType();
					lineType[j] = lm.getLineType();
					iconType[j] = SimpleFilterState.getLineIconState(lm.getCallState());
					deviceID[j] = lm.getFeatureID();
					label[j] = lm.getLabel() == null ? "" : lm.getLabel();
					selected[j] = lm.isSelected();
					chosen[j] = lm.isChosen();
					dynamicFeatureState[j] = lm.getDynamicFeatureState();

					// secured intercom lines show no counter
					if (lm.getLineType() == 2 && lm.isSecureIntercom()) {
						lineMode[j] = 2;
						missedCallCount[j] = 0;
					}
					else {
						lineMode[j] = 1;
						// The counter shown on the key is the waiting-messages count plus the
						// missed-call count; for example 2 messages and 3 missed calls show 5.
						missedCallCount[j] = lm.getMessagesWaitingCount() + lm.getMissedCallCount();
					}

					j++;
				}
			}

			// All line keys go in one native call; when the model holds no line at all, this call
			// and the cellular pass below are skipped entirely.
			JniNativeQtApi.setLineKeys(index, type, lineType, iconType, deviceID, label, selected,  chosen, dynamicFeatureState, lineMode, missedCallCount);

			// update cellular line
			for (int i = 1; i <= DeviceLines.getLineCount(); ++i) {
				LineItemModel lm = lineMap.get(new Integer(i));

				// Each line of type 3 also gets a status item keyed by its own index, sent after
				// the key itself.
				if (lm != null && lm.getLineType() == 3) {
	                int cellularLabel = EmbraceCcAdapter.getInstance().getMobileLabel().equalsIgnoreCase(PhraseTags.getPhraseText(
	                                        4530)) ? 1 : 0;
	                JniNativeQtApi.setEmbraceStatus(lm.getIndex(),
													lm.getBatteryLevel(),
													lm.getSingalLevel() == 5 ? 4 : lm.getSingalLevel(),
													lm.isConnected(),
													cellularLabel,
													true);
				}
			}
		}
	}

	private void setLine(LineItemModel lm) {
		if (lm != null) {
			// Lines whose index reaches the device line count are dropped; with 4 lines, index 3
			// is sent and index 4 is not.
			if (lm.getIndex() + 1 > DeviceLines.getLineCount()) {
				return;
			}

			// Same rule as setLineData: a secured intercom line of type 2 gets mode 2 and no
			// counter, and every other line gets mode 1 with missed calls plus waiting messages.
			int lineMode = -1;
			int missedCallCount = 0;

			if (lm.getLineType() == 2 && lm.isSecureIntercom()) {
				lineMode = 2;
			} else {
				lineMode = 1;
				missedCallCount = lm.getMissedCallCount() + lm.getMessagesWaitingCount();
			}

			JniNativeQtApi.setLineKey(lm.getIndex(),
					  				  lm.getLineKeyType(),
									  lm.getLineType(),
									  SimpleFilterState.getLineIconState(lm.getCallState()),
									  lm.getFeatureID(),
									  lm.getLabel() == null ? "" : lm.getLabel(),
									  lm.isSelected(),
									  lm.isChosen(),
									  lm.getDynamicFeatureState(),
									  lineMode,
									  missedCallCount);
			// update cellular line
			if (lm.getLineType() == 3) {
                int cellularLabel = EmbraceCcAdapter.getInstance().getMobileLabel().equalsIgnoreCase(PhraseTags.getPhraseText(
                                        4530)) ? 1 : 0;
                JniNativeQtApi.setEmbraceStatus(lm.getIndex(),
												lm.getBatteryLevel(),
												lm.getSingalLevel() == 5 ? 4 : lm.getSingalLevel(),
												lm.isConnected(),
												cellularLabel,
												true);
			}
		}
	}

	private void setSessionData() {
		// Reads the list through getList() here, while getSelectedInterval bounds itself by
		// filteredCallSessionSize().
		List sl = model.getList().get();
		int count = sl.size();

		if (count > 0) {
			int[] index = new int[count];
			int[] userData = new int[count];
			int[] dataType = new int[count];
			String[] primaryText = new String[count];
			String[] secondaryText = new String[count];
			int[] iconType = new int[count];
			boolean[] selected = new boolean[count];
			int[] occurences = new int[count];
			String[] timer = new String[count];
			boolean[] encrypted = new boolean[count];
			int[] priority = new int[count];

			// The highlighted block is computed once, and each row is then marked selected when
			// its zero-based position lies inside it.
			int[] interval = getSelectedInterval();

			int j = 0;

			for (int i = 0; i < count; ++i) {
				SessionItemModel sm = (SessionItemModel) sl.get(i);

				// Positions sent to the native side start at 1, while j itself starts at 0; j
				// always equals i because no row is skipped.
				index[j] = j + 1;
				// The array named userData carries the item's data type, and dataType carries the
				// call id, which is 0 for expanded-bottom rows.
				userData[j] = sm.getDataType();
				dataType[j] = sm.isExpandedBottom() ? 0 : sm.getCallId();
				primaryText[j] = sm.getPrimaryLabel();
				secondaryText[j] = sm.getSecondaryLabel();
				iconType[j] = sm.isExpandedBottom() ? 0 : CallSessionState.getCallIconState(sm.getCallState());
				selected[j] = (j >= interval[0] && j <= interval[1]) ? true : false;
				occurences[j] = sm.getCount();
				// Expanded-bottom rows get no icon state and an empty timer.
				timer[j] = sm.isExpandedBottom() ? "" : sm.getDuration(true);
				encrypted[j] = sm.isSecured();
				priority[j] = sm.getCallPrecedenceForUI();

				// check the TTC Cellular Call only
				for(int k = 1; k <= DeviceLines.getLineCount(); k++){
					LineItemModel tempLine = model.getLine(k);
					if(tempLine != null && tempLine.getLineType() == 3){
						if(tempLine.isSelected()){
							// The bit sits above the icon states, so an icon of 3 becomes 0x103.
							iconType[j] |= 0x100;
						}
					}
				}

				++j;
			}

			JniNativeQtApi.setSessions(index, userData, dataType, primaryText, secondaryText, iconType, selected, occurences, timer, encrypted, priority);
		}
	}

	/**
	 * index is the one-based session number from update(); entry index - 1 is read, and an index
	 * of 0 or below, or an empty list, sends nothing.
	 */
	private void updateSession(int index) {
		List sl = model.getList().get();
		int count = sl.size();

		int[] interval = getSelectedInterval();

		if (count > 0 && index > 0) {
			SessionItemModel sm = (SessionItemModel) sl.get(index - 1);

			int userData = sm.getDataType();
			int dataType = sm.isExpandedBottom() ? 0 : sm.getCallId();
			String primaryText = sm.getPrimaryLabel();
			String secondaryText = sm.getSecondaryLabel();
			int iconType = sm.isExpandedBottom() ? 0 : CallSessionState.getCallIconState(sm.getCallState());
			// Uses the same zero-based selection test as setSessionData, so a single-row refresh
			// matches a full refresh.
			boolean selected = (index - 1 >= interval[0] && index - 1 <= interval[1]) ? true : false;
			int occurences = sm.getCount();
			String timer = sm.isExpandedBottom() ? "" : sm.getDuration(true);
			boolean encrypted = sm.isSecured();
			int priority = sm.getCallPrecedenceForUI();

			// check the TTC Cellular Call only
			for(int i = 1; i <= DeviceLines.getLineCount(); i++){
				LineItemModel tempLine = model.getLine(i);
				if(tempLine != null && tempLine.getLineType() == 3){
					if(tempLine.isSelected()){
						iconType |= 0x100;
					}
				}
			}

			JniNativeQtApi.updateSession(index, userData, dataType, primaryText, secondaryText,  iconType, selected, occurences, timer, encrypted, priority);
		}
	}

	private void setAppStsTitle() {
		// Reads the model from the view, not from the model field set in setView.
		CallUiModel model = (CallUiModel) view.getModel();
		JniNativeQtApi.setAppStsTitle(model.getAppStatusModel().getXmlTitle());
	}

	private void setAppStsTimer() {
		CallUiModel model = (CallUiModel) view.getModel();
		JniNativeQtApi.setAppStsTimer(model.getAppStatusModel().getTimer());
	}

	private void setAppStsVisible() {
		CallUiModel model = (CallUiModel) view.getModel();
		JniNativeQtApi.setAppStsVisible(model.getAppStatusModel().getVisible());
	}

	private void setAppStsImageData() {
		CallUiModel model = (CallUiModel) view.getModel();
		String imageData = null;
		Vector items = model.getAppStatusModel().getImages();
		// One image is sent as a single JSON object and several as a JSON array of objects; a null
		// or empty image list sends nothing.
		if(items != null && items.size() ==1){
			XsiGraphicItem item = (XsiGraphicItem) items.get(0);
			imageData = QtProvider.makeJsonObject((String[]) buildAttributes(item).toArray(new String[0]));
		}
		else if(items != null && items.size() > 1){
			String[] jsonImages = new String[items.size()];
			for(int i=0; i< items.size(); i++){
				XsiGraphicItem item = (XsiGraphicItem) items.get(i);
				jsonImages[i] = QtProvider.makeJsonObject((String[]) buildAttributes(item).toArray(new String[0]));
			}
			imageData = QtProvider.makeJsonArray(jsonImages);
		}
		if(imageData != null){
			JniNativeQtApi.setAppStsImageData(imageData);
		}
	}

	/**
	 * The five geometry attributes are always present; iconIndex is added only when it is zero or
	 * above, iconId only when non-empty, and url takes precedence over rawData, so at most one of
	 * the two is included.
	 */
	private java.util.List buildAttributes(XsiGraphicItem item){
		java.util.List attribs = new ArrayList();
		attribs.add(QtProvider.makeJsonAttribute("locationX", item.getLocationX()));
		attribs.add(QtProvider.makeJsonAttribute("locationY", item.getLocationY()));
		attribs.add(QtProvider.makeJsonAttribute("width", item.getWidth()));
		attribs.add(QtProvider.makeJsonAttribute("height", item.getHeight()));
		attribs.add(QtProvider.makeJsonAttribute("depth", item.getDepth()));
		if(item.getIconIndex() >= 0){
			attribs.add(QtProvider.makeJsonAttribute("iconIndex", item.getIconIndex()));
		}
		if(item.getIconId() != null && item.getIconId().length() > 0){
			attribs.add(QtProvider.makeJsonAttribute("iconId",item.getIconId()));
		}
		if(item.getUrl() != null && item.getUrl().length() > 0){
			attribs.add(QtProvider.makeJsonAttribute("url",item.getUrl()));
		}
		else if(item.getRawData() != null && item.getRawData().length() > 0){
			attribs.add(QtProvider.makeJsonAttribute("rawData",item.getRawData()));
		}
		return attribs;
	}

	/**
	 * Refreshes only the timers, with positions starting at 1 as in setSessionData;
	 * expanded-bottom rows are not blanked here, unlike in the full list.
	 */
	private void updateSessionsDuration() {
		List sl = model.getList().get();
		int count = sl.size();

		if (count > 0) {
			int[] index = new int[count];
			String[] timer = new String[count];

			int j = 0;

			for (int i = 0; i < count; ++i) {
				SessionItemModel sm = (SessionItemModel) sl.get(i);

				index[j] = j + 1;
				timer[j] = sm.getDuration(true);

				++j;
			}

			JniNativeQtApi.updateSessionsDuration(index, timer);
		}
	}

	/**************************************************************************************************/
	/**
	 * setVideoData set data for video on call
	 */
	private void setVideoData() {
		// Builds the full video state as one JSON object; the helpers below send only the keys
		// that changed, under the same page id.
		java.util.List attribs = new ArrayList();
		attribs.add(QtProvider.makeJsonAttribute("videoVisible", model.getVideoModel().isVideoVisible()));
		attribs.add(QtProvider.makeJsonAttribute("pipX", model.getVideoModel().getPipX()));
		attribs.add(QtProvider.makeJsonAttribute("pipY", model.getVideoModel().getPipY()));
		attribs.add(QtProvider.makeJsonAttribute("videoMute", model.getVideoModel().isVideoMute()));
		attribs.add(QtProvider.makeJsonAttribute("videoToggled", model.getVideoModel().isVideoToggled()));
		attribs.add(QtProvider.makeJsonAttribute("pipVisible", model.getVideoModel().isPipVisible()));
		attribs.add(QtProvider.makeJsonAttribute("decodeResolutionWidth", model.getVideoModel().getDecodeResolutionWidth()));
		attribs.add(QtProvider.makeJsonAttribute("decodeResolutionHeight", model.getVideoModel().getDecodeResolutionHeight()));
		attribs.add(QtProvider.makeJsonAttribute("selfviewResolutionWidth", model.getVideoModel().getSelfviewResolutionWidth()));
		attribs.add(QtProvider.makeJsonAttribute("selfviewResolutionHeight", model.getVideoModel().getSelfviewResolutionHeight()));
		attribs.add(QtProvider.makeJsonAttribute("decodeMute", model.getVideoModel().isDecodeMute()));

		String videoData = QtProvider.makeJsonObject((String[]) attribs.toArray(new String[0]));
		JniNativeQtApi.setVideoData(getPageId(), videoData);
	}

	/**************************************************************************************************/
	/**
	 * setDecodeResolution set decode data
	 */
	private void setDecodeResolution() {
		// Sends only the decode width and height.
		java.util.List attribs = new ArrayList();

		attribs.add(QtProvider.makeJsonAttribute("decodeResolutionWidth", model.getVideoModel().getDecodeResolutionWidth()));
		attribs.add(QtProvider.makeJsonAttribute("decodeResolutionHeight", model.getVideoModel().getDecodeResolutionHeight()));

		String videoData = QtProvider.makeJsonObject((String[]) attribs.toArray(new String[0]));
		JniNativeQtApi.setVideoData(getPageId(), videoData);
	}

	/**************************************************************************************************/
	/**
	 * setSelfviewResolution set selfview data
	 */
	private void setSelfviewResolution() {
		// Sends only the self-view width and height.
		java.util.List attribs = new ArrayList();

		attribs.add(QtProvider.makeJsonAttribute("selfviewResolutionWidth", model.getVideoModel().getSelfviewResolutionWidth()));
		attribs.add(QtProvider.makeJsonAttribute("selfviewResolutionHeight", model.getVideoModel().getSelfviewResolutionHeight()));

		String videoData = QtProvider.makeJsonObject((String[]) attribs.toArray(new String[0]));
		JniNativeQtApi.setVideoData(getPageId(), videoData);
	}

	/**************************************************************************************************/
	/**
	 * setVideoMute set video mute data
	 */
	private void setVideoMute() {
		// Sends only the video mute flag.
		java.util.List attribs = new ArrayList();

		attribs.add(QtProvider.makeJsonAttribute("videoMute", model.getVideoModel().isVideoMute()));

		String videoData = QtProvider.makeJsonObject((String[]) attribs.toArray(new String[0]));
		JniNativeQtApi.setVideoData(getPageId(), videoData);
	}

	/**************************************************************************************************/
	/**
	 * setDecodeMute set decode mute data
	 */
	private void setDecodeMute() {
		// Sends only the decode mute flag.
		java.util.List attribs = new ArrayList();

		attribs.add(QtProvider.makeJsonAttribute("decodeMute", model.getVideoModel().isDecodeMute()));

		String videoData = QtProvider.makeJsonObject((String[]) attribs.toArray(new String[0]));
		JniNativeQtApi.setVideoData(getPageId(), videoData);
	}

	/**************************************************************************************************/
	/**
	 * Property has changed.
	 *
	 * @param property Property the property that has changed.
	 */
	public void propertyChanged(Property property) {
		debug("propertyChanged", " property changed for " + property.getName());

		// Events are matched by property name; link and WLAN-state events share one branch because
		// both decide the registration-state prompt.
		if (property.getName().equals("device.settings.network.swportstatus") ||
			property.getName().equals("device.settings.wlan.state"))
		{
			System.out.println(getClass().getName() + "*** swport_state ***");

			// With no wired link and WLAN support, the WLAN state picks the prompt and throbber;
			// without WLAN support the prompt becomes phrase 1403 and the throbber is left as it
			// was.
			if (linkState.isNoLink()){
				if(DeviceNetworkCapabilities.supportsWlan()){
					switch (wlanState.getValue()) {
						case 0:
							// The prompt is kept while it still shows phrase 4226 or 4227, the
							// texts set by the credential and connection-failure events below.
							if(     regStatePrompt.equalsIgnoreCase(PhraseTags.getPhraseText(4226)) ||
									regStatePrompt.equalsIgnoreCase(PhraseTags.getPhraseText(4227))){
								// We're connecting now, continue to display the throbber.
								wlanThrobber = true;
							}
							else{
								regStatePrompt = PhraseTags.getPhraseText(1403);
								wlanThrobber   = false;
							}
							JniNativeQtApi.setHeaderWifiState(5);
							break;

						case 5:
							regStatePrompt = PhraseTags.getPhraseText(4225);
							wlanThrobber   = true;
							// Writing -1 clears any earlier connection-failure value, so a later
							// failure event with value 1 is seen again.
							wlanConn.setValue(-1);
							break;

						case 9:
							regStatePrompt = PhraseTags.getPhraseText(1401);
							wlanThrobber   = true;
							break;

						default:
							regStatePrompt = PhraseTags.getPhraseText(1403);
							wlanThrobber   = false;
							break;
					}
				}
				else{
					System.out.println(getClass().getName() + "*** no link ***");
					regStatePrompt = PhraseTags.getPhraseText(1403);
				}
			}else if (linkState.hasChanged()) {
				System.out.println(getClass().getName() + "*** line is up ***");
				regStatePrompt = PhraseTags.getPhraseText(1401);
			}
			// The header is redrawn on every link or WLAN-state event, even when the prompt text
			// did not change.
			setHeaderPrompt();
		} else if (property.getName().equals("device.callagent.callpreservationisactive")) {
			System.out.println(getClass().getName() + "*** call_preservation ***");
			JniNativeQtApi.setPreservationMode(((BooleanProperty)property).getValue());
			// Redrawn because setHeaderPrompt tests call preservation first, so the header changes
			// as soon as the flag flips.
			setHeaderPrompt();
		} else if (property.getName().equals("device.callagent.idleprompt")) {
			System.out.println(getClass().getName() + "*** idle_prompt ***");

			// The idle prompt is copied into headerPrompt and the model header only when it
			// differs; the redraw runs either way.
			if(!idlePromptProperty.isEqual(headerPrompt)){
				headerPrompt = idlePromptProperty.getValue();
				if(model != null && model.getHeader() != null) {
					model.getHeader().setIdlePrompt(headerPrompt);
				}
				System.out.println(getClass().getName() + "*** idle_prompt *** idlePrompt=" + headerPrompt);
			}
			setHeaderPrompt();
		} else if (property.getName().equals("device.callagent.headerprompt.pri") ) {
			// r=1 registration state prompt
			debug("propertyChanged", "header-1st-line-prompt is changed from " + regStatePrompt + " to " + regPromptProperty.getValue());
			// A primary prompt event replaces any WLAN-derived prompt outright; the next link or
			// WLAN event may replace it again.
			regStatePrompt = regPromptProperty.getValue();
			setHeaderPrompt();
		} else if ( property.getName().equals("device.callagent.headerprompt.sub")) {
			// r=2 title prompt
			debug("propertyChanged", "header-2nd-line-prompt is changed from " + subPrompt + " to " + subPromptProperty.getValue());
			subPrompt = subPromptProperty.getValue();
			// The sub prompt goes straight to the native side and does not pass through the
			// priority rules of setHeaderPrompt.
			JniNativeQtApi.setHeaderSubPrompt(subPrompt);
		} else if( property.getName().equals("device.settings.wlan.username") ||
				property.getName().equals("device.settings.wlan.passwd")) {
			// A credential change while on WLAN only shows phrase 4226 with the throbber; with a
			// wired link nothing changes.
			if(linkState.isNoLink() && DeviceNetworkCapabilities.supportsWlan()){
				regStatePrompt = PhraseTags.getPhraseText(4226);
				wlanThrobber   = true;
				setHeaderPrompt();
			}
		} else if (property.getName().equals("device.settings.wlan.connectionfail")) {
			// Only a failure value of 1 shows phrase 4227 and stops the throbber; other values are
			// ignored.
			if(linkState.isNoLink() && wlanConn.getValue() == 1 && DeviceNetworkCapabilities.supportsWlan()){
				regStatePrompt = PhraseTags.getPhraseText(4227);
				wlanThrobber   = false;
				setHeaderPrompt();
			}
		} else if ("device.sessionui.personaicon".equals(property.getName())) {
			JniNativeQtApi.setHeaderRTPState(((IntegerProperty) property).getValue());
        } else if ("device.settings.wlan.signal".equals(property.getName())) {
            // Same rule as the FIELD_REGISTERED update, but uses the value carried by the event.
            if(model.isRegistered() && linkState.isNoLink() && wlanState.getValue() == 9){
				JniNativeQtApi.setHeaderWifiState(((IntegerProperty) property).getValue());
			}
			else{
				JniNativeQtApi.setHeaderWifiState(5);
			}
		}
	}

	/**************************************************************************************************/
	/**
	 * Property has added.
	 *
	 * @param property Property the property that has added.
	 */
	public void propertyAdded(Property property) {
		//No Implementation
	}

	/**************************************************************************************************/
	/**
	 * Property has removed.
	 *
	 * @param property Property the property that has removed.
	 */
	public void propertyRemoved(Property property) {
		//No Implementation
	}

	public void processKeyDown(KeypadKey key) {
		// Key events go to the model, whose later updates come back through update().
		model.processKeyDownEvent(key);
	}

	public void processKeyUp(KeypadKey key) {
		model.processKeyUpEvent(key);
	}

	protected void next() {
		// Does nothing unless the list is shown; when idle, moving down opens on-hook dialing
		// instead of moving the selection.
		if (showList()) {
			if (model.isPhoneIdle()) {
				model.openOnHookDialing();
			} else if (model.getFocusElement().equals("LIST")) {
				this.selectedEntry = model.getSelectedIndex();
				int nextIndex = this.selectedEntry + 1;

				// At the last row the selection stays put, and the next row is taken only when it
				// is a call session.
				if (nextIndex >= model.getSize()) {
					return;
				}

				if (((SessionItemModel) model.getListItem(nextIndex)).getDataType() == CallUiConstants.TYPE_CALLSESSION) {
					model.setSelectedIndex(++this.selectedEntry);
				}
			} else {
				// When focus is elsewhere, focus moves into the list at row 0, but only when that
				// first row is a call session.
				if (model.getSize() > 0) {
					if (((SessionItemModel) model.getListItem(0)).getDataType() == CallUiConstants.TYPE_CALLSESSION) {
						this.selectedEntry = 0;
						model.setFocusElement("LIST");
						model.setSelectedIndex(this.selectedEntry);
					}
				}
			}
		}
	}

	protected void previous() {
		if (showList()) {
			// When idle, moving up always hands focus to the header.
			if (model.isPhoneIdle()) {
				model.setFocusElement("HEADER");
			} else {
				this.selectedEntry = model.getSelectedIndex();
				this.selectedEntry--;

				int index = -1;

				// Walks back from the row above the current one to the nearest selectable row, or
				// ends at -1 when none exists.
				while (this.selectedEntry >= 0) {
					if (((SessionItemModel) model.getListItem(this.selectedEntry)).isSelectable()) {
						index = this.selectedEntry;
						break;
					}

					--this.selectedEntry;
				}

				// Then moves back over non-selectable rows just above it, matching
				// getSelectedInterval, so rows [no, yes, yes] with row 2 selected end at row 0.
				while (index > 0 && !((SessionItemModel) model.getListItem(index - 1)).isSelectable()) {
					--index;
				}

				this.selectedEntry = index;

				// Running off the top returns focus to the header with index -1, unless call
				// preservation is active, in which case focus and selection stay unchanged.
				if (this.selectedEntry < 0) {
					// cell call preservation mode is active (no server connection on cellular network)
					// don't change the focus to HEADER since it is the selected tab, prevent focus change
					if (!callPreservationProperty.getValue()) {
						model.setFocusElement("HEADER");
						model.setSelectedIndex(this.selectedEntry);
					}
				} else {
					model.setSelectedIndex(this.selectedEntry);
				}
			}
		}
	}

	public boolean dispose(boolean findNextPage) {
		// Removes the persona-icon listener by name first, then every listener this object holds,
		// before the base class disposes the page.
		SystemManager.getPropertyManager().removeListener(this, "device.sessionui.personaicon");
		// and every other listener the constructor added
		SystemManager.getPropertyManager().removeListener(this);
		return super.dispose(findNextPage);
	}

    private void debug(String method, String message) {
        // The message string is built before the level test, and only the trace call is skipped
        // when DEBUG is off.
        if (TraceDefaults.checkLevel(Level.DEBUG)) {
            TraceDefaults.traceInterface.debug(this.getClass().getName(), method, message);
        }
    }

    private void notice(String method, String message) {
        // Used by setHeaderPrompt when it holds back a header update while the login window is
        // showing.
        if (TraceDefaults.checkLevel(Level.NOTICE)) {
            TraceDefaults.traceInterface.notice(this.getClass().getName(), method, message);
        }
    }

    @SuppressWarnings("unused")
	private void warn(String method, String message) {
        // Same level-gated pattern as debug and notice, at WARN level.
        if (TraceDefaults.checkLevel(Level.WARN)) {
            TraceDefaults.traceInterface.warn(this.getClass().getName(), method, message);
        }
    }
}
