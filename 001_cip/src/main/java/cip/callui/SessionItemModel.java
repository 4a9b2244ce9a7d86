package cip.callui;

import cip.app.Feature;
import cip.callagent.AuthorizationFeature;
import cip.callagent.CallAgent;
import cip.callagent.CallControlState;
import cip.callagent.CallFeature;
import cip.callagent.CallHandle;
import cip.callagent.CallInfo;
import cip.callagent.CallNumberHandle;
import cip.callagent.CallPartyId;
import cip.callagent.CallPrecedence;
import cip.callagent.CallSecurity;
import cip.callagent.CallType;
import cip.callagent.ICall;
import cip.callagent.ICallListener;
import cip.callagent.LineProperty;
import cip.comp.ListItemModel;
import cip.comp.ListItemType;
import cip.comp.QtProvider;
import cip.l10n.PhraseTags;
import cip.sipcc.NativeCCAPICallInfoJni;
import cip.sipcc.NativeCCAPICallJni;
import cip.sipcc.ObservedCall;
import cip.sipcc.ObservedCallList;
import cip.sipcc.SipLineProperty;
import cip.sys.SystemManager;
import cip.util.TimeFormat;

import java.util.ArrayList;
import java.util.List;

public class SessionItemModel extends ListItemModel implements Comparable {

	/**
	 * Kind of session item; idle items use 0 to 3, call progress sessions use 4.
	 */
	private int dataType;

	/**
	 * Indicates if this item is selected in the session list.
	 */
	private boolean selected;

	/**
	 * Call id of the call in this session. Reported as 0 while the caller id
	 * is not displayed.
	 */
	private int callId;

	/**
	 * Directory number associated with the Session.
	 */
	private String directoryNumber;

	/**
	 * For call session items will return the call state id (refer
	 * CallControlState class for available states.
	 * 0=idle. For all other call type items, this will return 0
	 */
	private int callState;

	/**
	 * For call session items will return the call status string, For all other
	 * call type items, this will return null
	 */
	private String callStatus;

	/**
	 * For call session items will return the time out of the call status.
	 * 0 or less indicates no time out.
	 */
	private int callStatusTimeout;

	/**
	 * Handle of the call number of this session.
	 */
	private CallNumberHandle callHandle;

	/**
	 * Handle of the connected call, refreshed by the conference queries.
	 */
	private CallHandle Handle;

	/**
	 * Number of the call, for idle buttons the index of the button.
	 */
	private int callNumber;

	/**
	 * For call session items will return the line number of the participating
	 * line in this call. If call has multiple lines associated with it, will
	 * return one of the lines.
	 */
	private int lineInstance;

	/**
	 * Array of CallSession Features.
	 */
	private Feature[] features;

	/**
	 * Start time of the call origin.
	 */
	private long origin;

	/**
	 * For call session items will return call related feature flags and
	 * information, such as audible alert state, dissconnect cause etc. For all
	 * other call type items, this will be null
	 */
	private CallFeature callFeature;

	/**
	 * CallControl object through which call control commands can be issued for
	 * this item.
	 */
	private ICall callCommandProxy;

	/**
	 * CallControl object for which event listeners can be registered for this
	 * item.
	 */
	private ICallListener.Proxy callListenerProxy;

	/**
	 * Indicates if the common call info buttons are expanded.
	 * 
	 */
	private boolean isExpanded;

	/**
	 * Indicates if confirmation pending for call-waiting-disable-all is shown for
	 * this item.
	 */
	private boolean pendCwdAllToast;

	/**
	 * Private call
	 */
	private boolean isPrivate;

	/**
	 * Indicates if highlight for this item is required when sessions are re-filtered
	 */
	private boolean refilterNeeded;

	/**
	 * Parket calls pilot number
	 */
	private String parkPilotNumber;

	/**
	 * Preserved calls
	 */
	private boolean preservedCall;
	
	private boolean callEnded;

	/**
	 * Provide Dial tone from release key
	 */
	private boolean providDialTonefromReleaseKey;

	/**
	 * Wait for additional digits is active.
	 */
	private boolean waitingForDigits;

	/**
	 * Authorization required if not zero.
	 */
	private int authType;

	/**
	 * Dialed Digits length for streching authcode.
	 */
	private int dialedDigitLength;

	/**
	 * Partial URI is displayed in the UI.
	 */
	private boolean isSimplifiedDialing;
	private boolean isFakeSimplifiedDialing;

	/**
	 * Original call leg origin.
	 */
	private long globalOrigin = 0;

	// for cip.video
	/**
	 * Indicates video stream is video hidden or not.
	 */
	private boolean videoHidden;

	/**
	 * Indicates video stream is toggled or not.
	 */
	private boolean videoToggled;

	/**
	 * Indicates whether video is available or not.
	 */
	private int videoAvail;

	private CallSecurity callSecurity;

	/**
	 * Idle buttons set bit 0x20000000 in the call number, so they stay apart from the call numbers
	 * of real sessions. NEWCALL gets 536870912 and ALL_CALLS gets 536870915. Count is 0 and
	 * dataType matches the button index.
	 */
	public static final SessionItemModel IDLE_SESSSION_NEWCALL = new SessionItemModel(
			CallUiConstants.TYPE_NEWCALL, 0, CallUiConstants.IDLE_SESSION_NEW_CALL_ID);
	public static final SessionItemModel IDLE_SESSION_VOICEMAIL = new SessionItemModel(
			CallUiConstants.TYPE_VOICEMAIL, 0, CallUiConstants.IDLE_SESSION_VOICEMAIL_ID);
	public static final SessionItemModel IDLE_SESSION_MISSED_CALLS = new SessionItemModel(
			CallUiConstants.TYPE_MISSEDCALLS, 0, CallUiConstants.IDLE_SESSION_MISSED_CALLS_ID);
	public static final SessionItemModel IDLE_SESSION_ALL_CALLS = new SessionItemModel(
			CallUiConstants.TYPE_ALLCALLS, 0, CallUiConstants.IDLE_SESSION_ALL_CALLS_ID);

	public static final char SIMPLIFIED_CURSOR_CHAR = '|';

	public static final int CALLSTATE_UNKNOWN = 0;

	/**
	 * Public constructor for a call progress session.
	 */
	public SessionItemModel(CallNumberHandle callHandle, int lineInstance,
			ICall callCommandProxy, ICallListener.Proxy callListenerProxy) {
		// initialize() runs after the handle, line and proxies are set, and it leaves them alone.
		// It resets the per-call state for a fresh session.
		this();
		dataType = CallUiConstants.TYPE_CALLSESSION;
		this.callHandle = callHandle;
		this.callNumber = callHandle.callNumber;
		this.lineInstance = lineInstance;
		this.callCommandProxy = callCommandProxy;
		this.callListenerProxy = callListenerProxy;
		initialize();
		// The list id is the decimal call number, so call number 7 gets id "7".
		super.id = "" + callNumber;
	}

	/**
	 * Private constructor
	 * 
	 */
	private SessionItemModel() {
		super("", 0, "", "", null, true, false);
	}

	/**
	 * Private constructor for the idle session items.
	 * 
	 * @param dataType
	 *            a data type constant
	 * @param count
	 *            non zero for call history session items
	 * @param callNumber
	 *            index to the call button
	 */
	private SessionItemModel(int dataType, int count, int callNumber) {
		// Idle items do not call initialize(). Fields it would set, such as authType and
		// callSecurity, keep the base constructor and Java defaults.
		this();
		this.dataType = dataType;
		this.count = count;
		this.callNumber = callNumber;
		this.lineInstance = 0;
		this.directoryNumber = "";
		this.callState = CALLSTATE_UNKNOWN;
		this.selected = false;
		parkPilotNumber = "";
		providDialTonefromReleaseKey = false;
	}

	/**
	 * Initializes the instance.
	 */
	public void initialize() {
		// idle connection specific
		selected = false;
		callId = 0;
		directoryNumber = "";
		callState = CALLSTATE_UNKNOWN;
		// call history specific
		count = 0;
		origin = 0;
		callFeature = null;
		isExpanded = false;
		// New sessions are not private until the call's feature says so.
		isPrivate = false;
		pendCwdAllToast = false;
		callStatus = null;
		callStatusTimeout = 0;
		refilterNeeded = false;
		parkPilotNumber = "";
		preservedCall = false;
		callEnded = false;
		
		type = ListItemType.TYPE_SESSIONITEM;

		features = null;

		providDialTonefromReleaseKey = false;
		waitingForDigits = false;
		authType = AuthorizationFeature.FAC_AUTH_NONE;
		dialedDigitLength = 0;
		isSimplifiedDialing = false;
		isFakeSimplifiedDialing = false;
		globalOrigin = 0;
		videoHidden = false;
		videoToggled = false;
		videoAvail = 0;
		callSecurity = CallSecurity.UNKNOWN_CALL_SECURITY;
	}

	/**
	 * @return the dataType
	 */
	public int getDataType() {
		return dataType;
	}

	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param selected
	 *            the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Is caller id displayed
	 */
	public boolean isCallerIdDisplayed() {
		// Caller id is shown only once a call is past dialing or proceeding, is not parked or
		// park-reverted, and is not in reorder.
		if ((callState != CallControlState.INACTIVE.getId())
				&& (callState != CallControlState.DIALING.getId())
				&& (callState != CallControlState.OFFHOOK.getId())
				&& (callState != CallControlState.RINGOUT.getId())
				&& (callState != CallControlState.PROCEEDING.getId())
				&& (callState != CallControlState.PARKED.getId())
				&& (callState != CallControlState.PARKREVERTED.getId())
				&& ((null == callFeature) || (!callFeature.isReorder()))) {
			return true;
		}
		return false;
	}

	/**
	 * @return the callId
	 */
	public int getCallId() {
		// Hides the id as 0 whenever isCallerIdDisplayed() is false, so states before connect or
		// after park never expose it.
		return isCallerIdDisplayed() ? callId : 0;
	}

	/**
	 * @param callId
	 *            the callId to set
	 */
	public void setCallId(int callId) {
		this.callId = callId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		if (dataType == CallUiConstants.TYPE_CALLSESSION && callFeature != null) {
			if (callFeature.getCallType().getId().equals(CallType.OUTBOUND.getId())) {
				return callFeature.getCallInfo().calledParty.partyName;
			} else if (callFeature.getCallType().getId().equals(CallType.INBOUND.getId())
					|| callFeature.getCallType().getId().equals(CallType.FORWARD.getId())) {
				return callFeature.getCallInfo().callingParty.partyName;
			}
		}
		return "";
	}

	/**
	 * @return the directoryNumber
	 */
	public String getDirectoryNumber() {
		if (dataType == CallUiConstants.TYPE_CALLSESSION && callFeature != null) {
			// For outbound calls the called number is used only when it is non-empty. Otherwise
			// the stored directoryNumber, which holds the digits dialed so far, is returned. For
			// inbound and forwarded calls the calling number is returned even when it is empty.
			if (callFeature.getCallType().getId().equals(CallType.OUTBOUND.getId())
					&& callFeature.getCallInfo().calledParty.partyNumber.length() > 0) {
				return callFeature.getCallInfo().calledParty.partyNumber;
			} else if (callFeature.getCallType().getId().equals(CallType.INBOUND.getId())
					|| callFeature.getCallType().getId().equals(CallType.FORWARD.getId())) {
				return callFeature.getCallInfo().callingParty.partyNumber;
			}
		}
		return directoryNumber;
	}

	/**
	 * @param directoryNumber
	 *            the directoryNumber to set
	 */
	public void setDirectoryNumber(String directoryNumber) {
		this.directoryNumber = directoryNumber;
	}

	/**
	 * @return the callState
	 */
	public int getCallState() {
		return callState;
	}

	/**
	 * @param callState
	 *            the callState to set
	 */
	public void setCallState(int callState) {
		this.callState = callState;
	}

	/**
	 * @return the callStatus
	 */
	public String getCallStatus() {
		return callStatus;
	}

	/**
	 * @param callStatus
	 *            the callStatus to set
	 */
	public void setCallStatus(String callStatus) {
		this.callStatus = callStatus;
	}

	/**
	 * @return the callStatusTimeout
	 */
	public int getCallStatusTimeout() {
		return callStatusTimeout;
	}

	/**
	 * @param callStatusTimeout
	 *            the callStatusTimeout to set
	 */
	public void setCallStatusTimeout(int callStatusTimeout) {
		this.callStatusTimeout = callStatusTimeout;
	}

	/**
	 * @return the callHandle
	 */
	public CallNumberHandle getCallHandle() {
		return callHandle;
	}

	/**
	 * @param callHandle
	 *            the callHandle to set.
	 */
	public void setCallHandle(CallNumberHandle callHandle) {
		this.callHandle = callHandle;
	}

	/**
	 * @return the callNumber
	 */
	public int getCallNumber() {
		return callNumber;
	}

	/**
	 * @param callNumber
	 *            the callNumber to set
	 */
	public void setCallNumber(int callNumber) {
		this.callNumber = callNumber;
	}

	/**
	 * @return the lineInstance
	 */
	public int getLineInstance() {
		return lineInstance;
	}

	/**
	 * For call history session items, returns the number of
	 * consecutive/aggregated calls.
	 * 
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * For call history session items, returns the number of
	 * consecutive/aggregated calls.
	 * 
	 * @param count
	 *            the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Returns the active duration for this Session, rounded down to whole
	 * seconds and formatted. Returns empty string if the timer is not
	 * displayed for the call state or duration is 0.
	 */
	public String getDuration(boolean shortenAMPM) {
		if (callFeature != null) {
			long duration = callFeature.getCallDuration().getActiveDuration();

			// A zero duration or a state without a timer gives "", not "0:00".
			if (duration != 0 && CallUiModel.isTimerDisplayed(callState)) {
				// Truncates to whole seconds. Example: 65432 ms becomes 65000 ms before
				// formatting.
				duration = (duration / 1000) * 1000;
				return TimeFormat.formatDurationString3(duration, shortenAMPM);
			}
		}
		return "";
	}

	/**
	 * 
	 * Returns the array of Call Session features
	 * 
	 * @return the features
	 */
	public Feature[] getFeatures() {
		return features;
	}

	/**
	 * 
	 * Sets the array of Call Session features
	 * 
	 * @param the
	 *            features to set
	 */
	public void setFeatures(Feature[] features) {
		this.features = features;
	}

	/**
	 * Returns the call feature
	 * 
	 * @return the callFeature
	 */
	public CallFeature getCallFeature() {
		return callFeature;
	}

	/**
	 * Sets the call feature
	 * 
	 * @param callFeature
	 *            the callFeature to set
	 */
	public void setCallFeature(CallFeature callFeature) {
		this.callFeature = callFeature;
		// Only the first non-null feature sets origin. Later features keep the first start time
		// until initialize() resets origin to 0.
		if (this.callFeature != null && this.origin == 0) {
			// This callfeature is the call origin
			this.origin = callFeature.getCallDuration().getStartTime();
		}
	}

	/**
	 * Returns the callCommandProxy
	 * 
	 * @return the callCommandProxy
	 */
	public ICall getCallCommandProxy() {
		return callCommandProxy;
	}

	/**
	 * Returns the callListenerProxy
	 * 
	 * @return the callListenerProxy
	 */
	public ICallListener.Proxy getCallListenerProxy() {
		return callListenerProxy;
	}

	/**
	 * @return the isExpanded
	 */
	public boolean isExpanded() {
		return isExpanded;
	}

	/**
	 * @param isExpanded
	 *            the isExpanded to set
	 */
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	/**
	 * If confirmation pending for call-waiting-disable-all is shown for this
	 * item
	 * @return any pending call waiting disable
	 */
	public boolean isPendCwdAllToast() {
		return pendCwdAllToast;
	}

	/**
	 * If confirmation pending for call-waiting-disable-all is shown for this
	 * item
	 * @param pendCwdAllToast any pending call waiting disable
	 */
	public void setPendCwdAllToast(boolean pendCwdAllToast) {
		this.pendCwdAllToast = pendCwdAllToast;
	}

	/**
	 * @return the isPrivate if private call
	 */
	public boolean isPrivate() {
		return isPrivate;
	}

	/**
	 * @param isPrivate
	 *            if private call
	 */
	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	/**
	 * @return the refilterNeeded for highlight after session re-filter
	 */
	public boolean isRefilterNeeded() {
		return refilterNeeded;
	}

	/**
	 * @param refilterNeeded
	 *            set refilterNeeded for highlight after session re-filter
	 */
	public void setRefilterNeeded(boolean refilterNeeded) {
		this.refilterNeeded = refilterNeeded;
	}

	/**
	 * @return the preservedCall
	 */
	public boolean isPreservedCall() {
		return preservedCall;
	}

	/**
	 * @param preservedCall the preservedCall to set
	 */
	public void setPreservedCall(boolean preservedCall) {
		this.preservedCall = preservedCall;
	}

	/**
	 * @return the callEnded
	 */
	public boolean isCallEnded() {
		return callEnded;
	}

	/**
	 * @param callEnded the callEnded to set
	 */
	public void setCallEnded(boolean callEnded) {
		this.callEnded = callEnded;
	}

	/**
	 * Is dialtone provided
	 * 
	 * @return if the dialtone provided
	 */
	public boolean isProvidDialTonefromReleaseKey() {
		return providDialTonefromReleaseKey;
	}

	/**
	 * Set if dial tone provided or not
	 * 
	 * @param providDialTonefromReleaseKey
	 *            dial tone from release key
	 */
	public void setProvidDialTonefromReleaseKey(boolean providDialTonefromReleaseKey) {
		this.providDialTonefromReleaseKey = providDialTonefromReleaseKey;
	}

	/**
	 * Is Waiting for digits
	 * 
	 * @return
	 */
	public boolean isWaitingForDigits() {
		return waitingForDigits;
	}

	/**
	 * Set if waiting for digits
	 * 
	 * @param waitingForDigits
	 *            dtmf digits
	 */
	public void setWaitingForDigits(boolean waitingForDigits) {
		this.waitingForDigits = waitingForDigits;
	}

	/**
	 * Gets the authorization type for the call (FAC, CMC, none)
	 * 
	 * @return
	 */
	public int getAuthType() {
		return authType;
	}

	/**
	 * Set authorization type
	 * 
	 * @param authType
	 *            authentication type
	 */
	public void setAuthType(int authType) {
		this.authType = authType;
	}

	/**
	 * Get if FAC or CMC is enabled
	 * 
	 * @return
	 */
	public boolean isFacCmcEnabled() {
		return ((authType == AuthorizationFeature.FAC_AUTH_TYPE) || (authType == AuthorizationFeature.CMC_AUTH_TYPE));
	}

	/**
	 * Gets the dialed digit length (from the beginning of the call
	 * 
	 * @return
	 */
	public int getDialedDigitLength() {
		return dialedDigitLength;
	}

	/**
	 * Set the dialed digit length
	 * 
	 * @param dialedDigitLength
	 *            dialed digits length
	 */
	public void setDialedDigitLength(int dialedDigitLength) {
		this.dialedDigitLength = dialedDigitLength;
	}

	/**
	 * Check if simplified dialing
	 * 
	 * @return
	 */
	public boolean isSimplifiedDialing() {
		return isSimplifiedDialing;
	}

	/**
	 * If true then the user is dialing using the simplified dialing mode,
	 * i.e. dialing an incomplete uri. It is displayed on the call session
	 * button with a cursor '|' at the end of the uri.
	 * 
	 * @param isSimplifiedDialing
	 *            simplified dialing
	 */
	public void setSimplifiedDialing(boolean isSimplifiedDialing) {
		this.isSimplifiedDialing = isSimplifiedDialing;
	}

	/**
	 * Is fake simplified dialing
	 * 
	 * @return
	 */
	public boolean isFakeSimplifiedDialing() {
		return isFakeSimplifiedDialing;
	}

	/**
	 * If true then the user is dialing in fake simplified dialing
	 * 
	 * @param isFakeSimplifiedDialing
	 *            fake simplified dialing
	 */
	public void setFakeSimplifiedDialing(boolean isFakeSimplifiedDialing) {
		this.isFakeSimplifiedDialing = isFakeSimplifiedDialing;
	}

	/**
	 * Get origin
	 * 
	 * @return origin
	 */
	public long getOrigin() {
		return origin;
	}

	/**
	 * Set global origin
	 * 
	 * @param globalOrigin
	 */
	public void setGlobalOrigin(long globalOrigin) {
		this.globalOrigin = globalOrigin;
	}

	/**
	 * Get global origin
	 * 
	 * @return globalOrigin
	 */
	public long getGlobalOrigin() {
		return globalOrigin;
	}

	/**
	 * is video hidden
	 * 
	 * @return whether video hidden
	 */
	public boolean isVideoHidden() {
		return videoHidden;
	}

	/**
	 * Set video hidden
	 * 
	 * @param videoHidden
	 *            set video hidden
	 */
	public void setVideoHidden(boolean videoHidden) {
		this.videoHidden = videoHidden;
	}

	/**
	 * 
	 * @return check is video is in toggled state
	 */
	public boolean isVideoToggled() {
		return videoToggled;
	}

	/**
	 * Set video toggled
	 * 
	 * @param videoToggled
	 */
	public void setVideoToggled(boolean videoToggled) {
		this.videoToggled = videoToggled;
	}

	/**
	 * Is video available
	 * 
	 * @return whether video is available
	 */
	public int getVideoAvail() {
		return videoAvail;
	}

	/**
	 * Sets the video availability
	 * 
	 * @param videoAvail
	 *            Whether video is available
	 */
	public void setVideoAvail(int videoAvail) {
		this.videoAvail = videoAvail;
	}

	/**
	 * To know whether call is conference type or not
	 * 
	 * @return whether the call is conference type
	 * 
	 */

	public boolean isConferenceCall() {
		String ConfExpandStr = PhraseTags.getPhraseText(152);

		String callName = null;
		String callAddress = null;

		boolean IsConferenceCall = false;
		// callFeature must be non-null, because it is read before the try block.
		CallType calltyp = callFeature.getCallInfo().callType;

		try {
			if (calltyp.equals(CallType.OUTBOUND)) {
				callName = callFeature.getCalledParty().partyName;
				callAddress = callFeature.getCalledParty().partyNumber;
			} else if (calltyp.equals(CallType.INBOUND)) {
				callName = callFeature.getCallingParty().partyName;
				callAddress = callFeature.getCallingParty().partyNumber;
			}

			// An empty address with a name treats the call as a conference only if the name
			// matches the phrase text or the call is being barged. A null address from other call
			// types goes to the roster check.
			if (callName != null && "".equals(callAddress)) {
				IsConferenceCall = callName.equals(ConfExpandStr) || this.IsCBargingCall();
			} else {
				if (this.IsConfOnConfRoster()) // Conference ongoing
				{
					// Roster conferences that are MeetMe conferences are not reported as
					// conference calls.
					if (this.IsMeetMeConf()) {
						IsConferenceCall = false;
					} else {
						IsConferenceCall = true;

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return IsConferenceCall;
	}

	/**
	 * @return true if call is a Conference Roster Call
	 */

	public boolean IsConfOnConfRoster() {

		// This reads the agent's connected call, not necessarily this session's call, and
		// overwrites Handle with it. The same holds for IsMeetMeConf and IsCBargingCall.
		this.Handle = CallAgent.getInstance().getConnectedCall().getCallHandle();
		int NativeCallInfo = NativeCCAPICallJni.CCAPICallgetCallInfo(Handle.getValue());
		boolean isConfActive = NativeCCAPICallInfoJni.CCAPICallInfogetIsConference(NativeCallInfo);
		// The native call info is released right after the one flag is read. Any further field
		// must be read before this call.
		NativeCCAPICallJni.CCAPICallreleaseCallInfo(NativeCallInfo);

		return isConfActive;
	}

	public boolean isIntercomCall() {
		if (CallUi.getCallUIModel().getLineListModel().getLine(lineInstance).getLineType() == 2) {
			return true;
		} else {
			return false;

		}
	}
	/**
	 * 
	 * @return check if the current call is a MEETME Conference call
	 */

	public boolean IsMeetMeConf() {

		this.Handle = CallAgent.getInstance().getConnectedCall().getCallHandle();
		ObservedCall OC = ObservedCallList.getCall(this.Handle.getValue());
		if (null != OC) {
			return OC.isMeetMeConf();
		}
		return false;

	}

	/**
	 * 
	 * @return true if this call is conference by barging
	 */

	public boolean IsCBargingCall() {
		this.Handle = CallAgent.getInstance().getConnectedCall().getCallHandle();

		if (ObservedCallList.getCBargingCall() != null) {
			// Handles match by value, so two different handle objects for the same call still
			// count as barging.
			return this.Handle.getValue() == ObservedCallList.getCBargingCall().getValue();
		} else {
			return false;
		}
	}

	/**
	 * Is Selectable
	 */
	public boolean isSelectable() {
		// Only call sessions can be selected, and the top row of an expanded item never can.
		return (dataType == CallUiConstants.TYPE_CALLSESSION && !isExpandedTop());
	}

	/**
	 * Is expanded top
	 * 
	 * @return
	 */
	protected boolean isExpandedTop() {
		// Idle items use call numbers 536870912 to 536870915 (0x20000000 | 0..3), so this top test
		// never matches them. Numbers up to and including 536870916 are never "top".
		return (isExpanded && (callNumber > CallUiConstants.EXPANDED_SESSION_SESSIONID_MODIFIER));
	}

	/**
	 * Is expanded bottom
	 * 
	 */
	protected boolean isExpandedBottom() {
		// Any call number below 0x20000000 (536870912) counts as the bottom half of an expanded
		// item. The idle range 536870912 to 536870915 is neither top nor bottom.
		return (isExpanded && (callNumber < CallUiConstants.IDLE_SESSION_NEW_CALL_ID));
	}

	/**
	 * Is secured
	 * 
	 * @return track if the secured is on or off
	 */
	public boolean isSecured() {
		if (null != callFeature) {
			CallSecurity callSecurity = callFeature.getCallEndToEndSecurity();
			return CallSecurity.ENCRYPTED_CALL_SECURITY.equals(callSecurity);
		}
		return false;
	}

	/**
	 * Get the call security status
	 * 
	 * @return callSecurity
	 */
	public CallSecurity getCallSecurity() {
		return callSecurity;
	}

	/**
	 * Set call security status
	 * 
	 * @param callSecurity
	 */
	public void setCallSecurity(CallSecurity callSecurity) {
		this.callSecurity = callSecurity;
	}

	/**
	 * Is Mlpp call
	 * 
	 * @return check if the current call is on MLPP mode
	 */
	public boolean isMlppOn() {
		if (null != callFeature) {
			return callFeature.isMlppModeOn();
		}
		return false;
	}

	/**
	 * Check if MLPP dial
	 * 
	 * @return check if it is an Mlpp Dial
	 */
	public boolean isMlppDial() {
		if (null != callFeature) {
			return callFeature.isMlppDial();
		}
		return false;
	}

	/**
	 * Get the Primary label
	 * 
	 * @return The primary label of the Session
	 */
	public String getPrimaryLabel() {
		String ret = "";
		String[] labels;

		if (dataType != CallUiConstants.TYPE_CALLSESSION) {
			return ret;
		}

		// An expanded top row has no primary label. The bottom row shows the third session label,
		// if there is one.
		if (isExpanded && !isExpandedTop()) {
			if (isExpandedBottom()) {
				labels = getSessionLabels();
				if (labels.length > 2) {
					ret = labels[2];
				}
			}
		} else {
			// Without any party info the label is the stored directoryNumber. With simplified
			// dialing the cursor is added, so "12" shows as "12|".
			if (callFeature == null || callFeature.getCallInfo() == CallInfo.NULL_CALL_INFO
					|| ((callFeature.getCallInfo().calledParty == CallPartyId.NULL_CALL_PARTY) && (callFeature
							.getCallInfo().callingParty == CallPartyId.NULL_CALL_PARTY))) {

				ret = directoryNumber;

				if (isSimplifiedDialing) {
					ret += SIMPLIFIED_CURSOR_CHAR;
				}

				return ret;
			}

			labels = getSessionLabels();
			ret = labels[0];
			String secondaryLabel = labels[1];

			// A reorder with only a primary label shows the dialed number. If nothing was stored
			// for an outbound call, it shows the called party's display.
			if ((ret.length() > 0) && (secondaryLabel.length() == 0) && callFeature != null && callFeature.isReorder()) {
				if (directoryNumber.equals("") && callFeature.getCallType().equals(CallType.OUTBOUND))
					ret = callFeature.getCalledParty().getCallPartyDisplay();
				else
					ret = directoryNumber;
			}

			if (isSimplifiedDialing && ret.length() == 0) {
				ret = directoryNumber;
				ret += SIMPLIFIED_CURSOR_CHAR;
			}
		}

		return ret;
	}

	/**
	 * Get the Secondary label
	 * 
	 * @return The secondary label of the session
	 */
	public String getSecondaryLabel() {
		String[] labels;
		String ret = "";

		// Simplified dialing shows only the primary label with its cursor, so the secondary label
		// stays empty.
		if (dataType != CallUiConstants.TYPE_CALLSESSION || callFeature == null || isSimplifiedDialing) {
			return ret;
		}

		if (isExpanded && !isExpandedTop()) {
			if (isExpandedBottom()) {
				labels = getSessionLabels();
				if (labels.length > 3) {
					ret = labels[3];
				}
			}
		} else {
			// A non-blank override always wins over the caller-id label.
			ret = getSecondaryLabelOverride();
			if (ret.trim().length() > 0) {
				return ret;
			}
			labels = getSessionLabels();
			ret = labels[1];
		}

		return ret;
	}

	/**
	 * Get secondary label override
	 * 
	 * @return The overriding secondary label
	 */
	public String getSecondaryLabelOverride() {

		if (dataType != CallUiConstants.TYPE_CALLSESSION || callFeature == null) {
			return "";
		}

		// Order of precedence: explicit call status, then end-of-call texts for inactive calls,
		// hold-revert, park, preserved call, and finally the line label.
		if (callStatus != null)
			return callStatus;

		if (callState == CallControlState.INACTIVE.getId()) {
			switch (callFeature.getCallCause()) {
			case 50:
				return PhraseTags.getPhraseText(3918);
			default:
				// Only calls marked ended get an end text. A plain inactive item falls through to
				// the checks below.
				if (callEnded) 
				{
					if (callFeature.isParkRetrieved()) {
						return PhraseTags.getPhraseText(3879);
					}
					return PhraseTags.getPhraseText(1424);
				}
				break;
			}
		} else if (callState == CallControlState.HOLDREVERTED.getId()) {
			return PhraseTags.getPhraseText(4151);
		} else if (callState == CallControlState.PARKED.getId() || callState == CallControlState.PARKREVERTED.getId()) {
			return PhraseTags.PARKED_ON_S.toString(getParkPilotNumber());
		}
		if (isPreservedCall()) {
			return PhraseTags.getPhraseText(1426);
		}
		if (CallUi.getCallUIModel().areAllCallsShownOnCurrentFilter()) {
			// Line 1 gets no "on line" label when all calls sit on the primary line, unless the
			// all-calls or alerting filter is active.
			if (CallSessionFilter.isAllCallsOnPrimary() && lineInstance == 1
					&& (!CallUi.getCallUIModel().isActiveFilterAllCalls() && !CallUi.getCallUIModel()
							.isActiveFilterAlertingCalls())) {
				return "";
			} else {
				if (callState == CallControlState.INACTIVE.getId()) {
					return "";
				}
				return (PhraseTags.ON_S.toString(CallUi.getCallUIModel().getLine(lineInstance).getLabel()));
			}
		}
		return "";
	}

	/**
	 * Returns a array of the labels.
	 * 
	 * @return Array of labels
	 */
	public String[] getSessionLabels() {
		// Non-call items and call items without a feature get an empty array. Otherwise the array
		// holds 2 to 4 entries.
		if (dataType != CallUiConstants.TYPE_CALLSESSION || callFeature == null) {
			return new String[] {};
		}

		ArrayList al = new ArrayList();

		CallPartyId callId;
		// Outbound calls show the called party, and every other type shows the calling party.
		if (callFeature.getCallType().equals(CallType.OUTBOUND)) {
			callId = callFeature.getCalledParty();
		} else {
			callId = callFeature.getCallingParty();
		}

		String callerIdForward = callId.getCallPartyDisplay();
		String callerIdReverse = callId.partyName;

		boolean caseForward = false;
		CallPartyId huntPilotParty = callFeature.getHuntPilotParty();
		// A hunt pilot with a name or a number marks the call as routed through a pilot. While the
		// call rings in, the "for" label replaces the second line.
		if (!(huntPilotParty.partyName.equals("") && huntPilotParty.partyNumber.equals("")))
			caseForward = true;

		String callInfoDisplayText = callFeature.getCalDisplayText();

		if (callerIdReverse.equals("")) {
			al.add(callerIdForward);

			if (callInfoDisplayText != null && callInfoDisplayText.length() > 0) {
				al.add(callInfoDisplayText);
			} else if (caseForward && (callState == CallControlState.RINGIN.getId())) {
				al.add(PhraseTags.Fors.toString(getCallerIdSingleLineLabel(huntPilotParty)));
			} else if (callFeature.isInterdigitTimeout()
				&& ((callState == CallControlState.OFFHOOK.getId() && isWaitingForDigits())
					|| (callState == CallControlState.DIALING.getId())
					|| (callState == CallControlState.PROCEEDING.getId())
				)
			) {
				al.add(PhraseTags.getPhraseText(720));
			}
		} else if (callInfoDisplayText != null && callInfoDisplayText.length() > 0) { 
			if (caseForward && (callState == CallControlState.RINGIN.getId())) {
				al.add(PhraseTags.Fors.toString(getCallerIdSingleLineLabel(huntPilotParty)));
			} else if (!callerIdForward.equals("")) {
				al.add(callerIdForward);
			} else if (callInfoDisplayText != null) {
				al.add(callerIdReverse);
			}

			al.add(callInfoDisplayText);
		} else {
			al.add(callerIdReverse);

			if (caseForward && (callState == CallControlState.RINGIN.getId())) {
				al.add(PhraseTags.Fors.toString(getCallerIdSingleLineLabel(huntPilotParty)));
			} else {
				al.add(callerIdForward);
			}
		}
		// Padding keeps indexes 0 and 1 always present, so callers can read the primary and
		// secondary labels without checking the length. Forwarding lines then start at index 2.
		if (al.size() == 1) {
			al.add("");
		}

		// forwarded calls
		if ((callState == CallControlState.RINGIN.getId()) && (callFeature.getCallType().equals(CallType.FORWARD))) {

			SipLineProperty lp = SipLineProperty.getInstance(lineInstance);
			if (lp.fwdCallInfoDisplay.dialedNumber) {
				al.add(PhraseTags.Fors.toString(getCallerIdSingleLineLabel(callFeature.getOriginalParty())));
			}
			if (lp.fwdCallInfoDisplay.redirectedNumber) {
				al.add(PhraseTags.Froms.toString(getCallerIdSingleLineLabel(callFeature.getRedirectParty())));
			}
		}

		// With exactly three entries and an empty second one, the blank is dropped, so the
		// forwarding line moves up to index 1 and becomes the secondary label.
		if (al.size() == 3) {
			if (((String) al.get(1)).equals("")) {
				al.remove(1);
			}
		}

		return (String[]) al.toArray(new String[0]);

	}

	/**
	 * Helper for single line caller display.
	 * 
	 * @return CallerPartyId in single line format
	 */
	public static String getCallerIdSingleLineLabel(CallPartyId callId) {
		// Falls back from name to display, and then to a fixed phrase, so the label is never
		// empty.
		if (callId.partyName.length() != 0) {
			return callId.partyName;
		} else {
			String callPartyDisplay = callId.getCallPartyDisplay();
			if (callPartyDisplay.length() > 0) {
				return callPartyDisplay;
			} else {
				return PhraseTags.getPhraseText(319);
			}
		}
	}

	/**
	 * Compare this session item with another session item based on the origin
	 * of the calls in the session
	 */
	public int compareTo(Object compare) {
		SessionItemModel sim = (SessionItemModel) compare;
		if (callFeature == null || sim.callFeature == null) {
			// If either side has no call feature, the order falls back to call number. Idle items,
			// with their high call numbers, then sort after call sessions numbered below
			// 0x20000000.
			return new Integer(callNumber).compareTo(new Integer(((SessionItemModel) compare).callNumber));
		} else if (globalOrigin != 0 && sim.globalOrigin != 0 && globalOrigin == sim.globalOrigin) {
			// same global origin, compare local origin
			return new Long(origin).compareTo(new Long(sim.origin));
		} else {
			// Items with a global origin sort by it, and all others by their own origin. Example:
			// A (global 0, origin 900) sorts before B (global 1000, origin 500), because 900 <
			// 1000.
			long tmpOrigin = (globalOrigin == 0) ? origin : globalOrigin;
			long tmpSimOrigin = (sim.globalOrigin == 0) ? sim.origin : sim.globalOrigin;
			return new Long(tmpOrigin).compareTo(new Long(tmpSimOrigin));
		}
	}

	/**
	 * Returns the JSON attributes of this item.
	 */
	protected List getAllAttrsInJson() {
		List ret = new ArrayList();
		ret.add(QtProvider.makeJsonAttribute("type", type));
		// getCallId() sends 0 while caller id is hidden.
		ret.add(QtProvider.makeJsonAttribute("callId", getCallId()));
		// The JSON keys callName and callNumber carry the primary and secondary labels, not the
		// raw name and number.
		ret.add(QtProvider.makeJsonAttribute("callName", getPrimaryLabel()));
		ret.add(QtProvider.makeJsonAttribute("callNumber", getSecondaryLabel()));
		ret.add(QtProvider.makeJsonAttribute("callDuration", getDuration(true)));
		ret.add(QtProvider.makeJsonAttribute("callState", CallSessionState.getCallIconState(callState)));
		ret.add(QtProvider.makeJsonAttribute("callSecured", isSecured()));
		ret.add(QtProvider.makeJsonAttribute("callPrecedence", getCallPrecedenceForUI()));
		return ret;
	}


	/**
	 * Return a copy of this SessionItem
	 */
	public SessionItemModel copy() {
		// The copy starts unselected, unexpanded and at index 0. The private constructor skips
		// initialize(), so preservedCall, callEnded, pendCwdAllToast and features keep Java
		// defaults instead of this item's values. The feature, handles and proxies are shared, not
		// duplicated.
		SessionItemModel si = new SessionItemModel();
		si.index = 0;
		si.dataType = dataType;
		si.selected = false;
		si.callId = callId;
		si.directoryNumber = directoryNumber;
		si.callState = callState;
		si.callStatus = callStatus;
		si.callStatusTimeout = callStatusTimeout;
		si.callHandle = callHandle;
		si.callNumber = callNumber;
		si.lineInstance = lineInstance;
		si.callFeature = callFeature;

		si.callCommandProxy = callCommandProxy;
		si.callListenerProxy = callListenerProxy;
		si.count = count;
		si.origin = origin;
		si.isExpanded = false;
		si.isPrivate = isPrivate;
		si.refilterNeeded = refilterNeeded;
		si.parkPilotNumber = parkPilotNumber;
		si.providDialTonefromReleaseKey = providDialTonefromReleaseKey;
		si.waitingForDigits = waitingForDigits;

		si.authType = authType;
		si.dialedDigitLength = dialedDigitLength;
		si.isSimplifiedDialing = isSimplifiedDialing;
		si.isFakeSimplifiedDialing = isFakeSimplifiedDialing;
		si.globalOrigin = globalOrigin;

		// for cip.video
		si.videoHidden = videoHidden;
		si.videoToggled = videoToggled;
		si.videoAvail = videoAvail;
		si.callSecurity = callSecurity;

		return si;
	}

	/**
	 * @return parkPilotNumber
	 */
	public String getParkPilotNumber() {
		return parkPilotNumber;
	}

	/**
	 * @param parkPilotNumber
	 */
	public void setParkPilotNumber(String parkPilotNumber) {
		this.parkPilotNumber = parkPilotNumber;
	}

	/**
	 * Get Display name
	 * 
	 */
	public String getDisplayName() {
		return getPrimaryLabel();
	}

	/**
	 * Get The display value
	 * 
	 */
	public String getDisplayValue() {
		return getSecondaryLabel();
	}
	/**
	 * Get Call Precedence for UI
	 */
	public int getCallPrecedenceForUI() {
		
		// A null feature or an unlisted precedence maps to PRECEDENCE_ROUTINE (0).
		if (callFeature != null)
		{
			CallPrecedence precedence = callFeature.getCallPrecedence();
			if (CallPrecedence.ROUTINE.equals(precedence))
			{
				return PRECEDENCE_ROUTINE;
			}
			else if (CallPrecedence.PRIORITY.equals(precedence))
			{
				return PRECEDENCE_PRIORITY;
			}
			else if (CallPrecedence.OVERRIDE.equals(precedence))
			{
				return PRECEDENCE_OVERRIDE;
			}
			else if (CallPrecedence.FLASH.equals(precedence))
			{
				return PRECEDENCE_FLASH;
			}
			else if (CallPrecedence.FLASH_OVERRIDE.equals(precedence))
			{
				return PRECEDENCE_FLASH_OVERRIDE;
			}
			else if (CallPrecedence.EXEC_OVERRIDE.equals(precedence))
			{
				return PRECEDENCE_EXEC_OVERRIDE;
			}
		}
		
		return PRECEDENCE_ROUTINE;
	}
	
	public boolean getIsEmbraceLine() {
		try {
			// A missing property, a wrong type or any other exception yields false.
			LineProperty lineProp = (LineProperty) SystemManager.getPropertyManager().getProperty(
					LineProperty.createPropertyName(getLineInstance()));
			return lineProp.getLineFeature().getLineType() == 3;
		} catch (Exception e) {
			return false;
		}
		
	}
	
	public static final int PRECEDENCE_ROUTINE = 0;
	public static final int PRECEDENCE_PRIORITY = 1;
	public static final int PRECEDENCE_OVERRIDE = 2;
	public static final int PRECEDENCE_FLASH = 3;
	public static final int PRECEDENCE_FLASH_OVERRIDE = 4;
	public static final int PRECEDENCE_EXEC_OVERRIDE = 5;

}
