package cip.callagent;

import cip.app.Feature;
import cip.util.IntEnum;

/**
 * What the call-control stack tells of a call at one moment: its state, parties and times. A new
 * one is sent with every change.
 */
public class CallFeature extends Feature
{
    private final int callNumber;
    private int state;
    private final CallInfo callInfo;
    private final int callAttr;
    private final int callCause;
    private final boolean reorder;
    private final boolean interdigitTimeout;
    private final String displayText;
    private final CallDuration duration;
    private int videoAvail;
    private CallPartyId redirectParty = CallPartyId.NULL_CALL_PARTY;
    private String parkPilotNumber = "";
    private CallPartyId huntPilotParty = CallPartyId.NULL_CALL_PARTY;
    private CallSecurity security = CallSecurity.UNKNOWN_CALL_SECURITY;

    /**
     * attr: 1 consultation of a transfer, 2 of a conference, else 0. cause: why the call is in
     * its state (23 held by a conference, 17 far end busy, 16 ended normally).
     */
    public CallFeature(int number, int state, CallInfo info, int attr, int cause, boolean reorder, boolean interdigitTimeout, String text, CallDuration duration)
    {
        super(text, true, 0, null);
        callNumber = number;
        this.state = state;
        callInfo = info;
        callAttr = attr;
        callCause = cause;
        this.reorder = reorder;
        this.interdigitTimeout = interdigitTimeout;
        displayText = text;
        this.duration = duration;
    }

    /**
     * The CallControlState id.
     */
    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public CallInfo getCallInfo()
    {
        return callInfo;
    }

    public CallType getCallType()
    {
        return callInfo.callType;
    }

    public CallPartyId getCalledParty()
    {
        return callInfo.calledParty;
    }

    public CallPartyId getCallingParty()
    {
        return callInfo.callingParty;
    }

    /**
     * What the server tells of an incoming call: the hunt group pilot it came through (or none)
     * and whether its media are encrypted.
     */
    void setServerInfo(CallPartyId pilot, boolean secure)
    {
        huntPilotParty = pilot;
        security = secure ? CallSecurity.ENCRYPTED_CALL_SECURITY : CallSecurity.UNKNOWN_CALL_SECURITY;
    }

    /**
     * The parties a call came through: the hunt pilot.
     */
    public CallPartyId getHuntPilotParty()
    {
        return huntPilotParty;
    }

    /**
     * The party the caller called first, of a call forwarded to this phone (CallType.FORWARD);
     * the stand-in server forwards once, so it is also the redirecting party.
     */
    public CallPartyId getOriginalParty()
    {
        return redirectParty;
    }

    public CallPartyId getRedirectParty()
    {
        return redirectParty;
    }

    void setRedirectParty(CallPartyId party)
    {
        redirectParty = party;
    }

    public int getCallAttr()
    {
        return callAttr;
    }

    public int getCallCause()
    {
        return callCause;
    }

    /**
     * The stack's code for the call's present state: its cause.
     */
    public int getCode()
    {
        return callCause;
    }

    public boolean isReorder()
    {
        return reorder;
    }

    public boolean isInterdigitTimeout()
    {
        return interdigitTimeout;
    }

    public String getCalDisplayText()
    {
        return displayText;
    }

    public CallDuration getCallDuration()
    {
        return duration;
    }

    /**
     * The call's id as shown to the user.
     */
    public IntEnum getCallId()
    {
        return new IntEnum(callNumber) {
        };
    }

    /**
     * The global call id that joins the legs of one call on several lines: the stand-in server
     * shares no lines, so there is none.
     */
    public String getGCID()
    {
        return "";
    }

    public boolean callHasPrivacy()
    {
        return false;
    }

    public PrivacySetting getCallPrivacy()
    {
        return PrivacySetting.PRIVACY_NONE;
    }

    public CallSecurity getCallEndToEndSecurity()
    {
        return security;
    }

    public CallPrecedence getCallPrecedence()
    {
        return CallPrecedence.ROUTINE;
    }

    /**
     * Video streams the call offers: 0 audio only.
     */
    public int getVideoAvail()
    {
        return videoAvail;
    }

    void setVideoAvail(int videoAvail)
    {
        this.videoAvail = videoAvail;
    }

    /**
     * Where a parked call is parked.
     */
    public String getParkPilotNumber()
    {
        return parkPilotNumber;
    }

    void setParkPilotNumber(String parkPilotNumber)
    {
        this.parkPilotNumber = parkPilotNumber;
    }

    public boolean isParkRetrieved()
    {
        return false;
    }

    public boolean isMlppModeOn()
    {
        return false;
    }

    public boolean isMlppDial()
    {
        return false;
    }

    public String toString()
    {
        return "call " + callNumber + " " + CallControlState.getState(state) + " " + callInfo.callType + " to " + callInfo.calledParty + " from " + callInfo.callingParty + (redirectParty.getCallPartyDisplay().length() > 0 ? " via " + redirectParty : "");
    }

    /**
     * When a call began, was connected (0: never) and ended (0: still going), in ms.
     */
    public static class CallDuration
    {
        private final long start;
        private final long connected;
        private final long end;

        public CallDuration(long start, long connected, long end)
        {
            this.start = start;
            this.connected = connected;
            this.end = end;
        }

        public long getStartTime()
        {
            return start;
        }

        public long getConnectedTime()
        {
            return connected;
        }

        /**
         * How long the call has been connected, up to now or its end.
         */
        public long getActiveDuration()
        {
            return connected == 0 ? 0 : (end != 0 ? end : System.currentTimeMillis()) - connected;
        }
    }
}
