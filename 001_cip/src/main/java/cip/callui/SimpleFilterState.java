package cip.callui;

import cip.callagent.CallControlState;

/**
 * The state a line key shows for the calls of its line: the line's highest priority
 * (CallSessionState.COMBINED_SESSION_*; 7 no call, 8 forward-all) with its lamp and icon.
 */
public class SimpleFilterState
{
    public static final SimpleFilterState CONNECTED = new SimpleFilterState(1, 2, 2, 1);
    public static final SimpleFilterState ALERTING = new SimpleFilterState(2, 3, 4, 3);
    public static final SimpleFilterState HOLDREVERT = new SimpleFilterState(3, 3, 4, 3);
    public static final SimpleFilterState LOCALHOLD = new SimpleFilterState(4, 2, 6, 4);
    public static final SimpleFilterState REMOTEHOLD = new SimpleFilterState(5, 1, 6, 4);
    public static final SimpleFilterState REMOTEINUSE = new SimpleFilterState(6, 1, 2, 1);
    public static final SimpleFilterState IDLE = new SimpleFilterState(7, 1, 1, 2);
    public static final SimpleFilterState FORWARD_ALL = new SimpleFilterState(8, 1, 1, 2);
    private static final SimpleFilterState[] STATES = {
        CONNECTED, ALERTING, HOLDREVERT, LOCALHOLD, REMOTEHOLD, REMOTEINUSE, IDLE, FORWARD_ALL
    };
    private final int priority;
    private final int ledColor;
    private final int ledState;
    private final int iconState;

    private SimpleFilterState(int priority, int ledColor, int ledState, int iconState)
    {
        this.priority = priority;
        this.ledColor = ledColor;
        this.ledState = ledState;
        this.iconState = iconState;
    }

    public int getLEDState()
    {
        return ledState;
    }

    public int getLEDColor()
    {
        return ledColor;
    }

    /**
     * The priority of a call in this state for its line key; an idle call has none (7), an
     * intercom whisper counts as connected.
     */
    public static int mapCallStateToPriority(int callState, boolean intercom, int videoAvail)
    {
        if(callState == SessionItemModel.CALLSTATE_UNKNOWN || callState == CallControlState.INACTIVE.getId())
            return CallSessionState.COMBINED_SESSION_MIN;
        if(intercom && callState == CallControlState.WHISPER.getId())
            return CallSessionState.COMBINED_SESSION_CONNECTED;
        return CallSessionState.getCombinedPriority(callState);
    }

    public static SimpleFilterState mapPriorityToState(int priority)
    {
        if(priority < 1 || priority > STATES.length)
            return IDLE;
        return STATES[priority - 1];
    }

    /**
     * The icon of a line key whose state is this priority.
     */
    public static int getLineIconState(int priority)
    {
        return mapPriorityToState(priority).iconState;
    }
}
