package cip.callui;

import cip.snf.BLFStates;

/**
 * The lamp of a presence (busy lamp field) speed-dial or directed-park key for a presence state.
 */
public class BLFSpeedDialState
{
    public static final BLFSpeedDialState UNKNOWN = new BLFSpeedDialState(BLFStates.UNKNOWN.getId(), 1, 1);
    public static final BLFSpeedDialState IDLE = new BLFSpeedDialState(BLFStates.IDLE.getId(), 3, 2);
    public static final BLFSpeedDialState IN_USE = new BLFSpeedDialState(BLFStates.IN_USE.getId(), 1, 2);
    public static final BLFSpeedDialState DND = new BLFSpeedDialState(BLFStates.DND.getId(), 1, 2);
    public static final BLFSpeedDialState ALERTING = new BLFSpeedDialState(BLFStates.ALERTING.getId(), 3, 4);
    private static final BLFSpeedDialState[] STATES = {
        UNKNOWN, IDLE, IN_USE, DND, ALERTING
    };
    private final int state;
    private final int ledColor;
    private final int ledState;

    private BLFSpeedDialState(int state, int ledColor, int ledState)
    {
        this.state = state;
        this.ledColor = ledColor;
        this.ledState = ledState;
    }

    public int getState()
    {
        return state;
    }

    public int getLEDColor()
    {
        return ledColor;
    }

    public int getLEDState()
    {
        return ledState;
    }

    public static BLFSpeedDialState getByState(int state)
    {
        for(int j = 0; j < STATES.length; j++)
            if(STATES[j].state == state)
                return STATES[j];
        return UNKNOWN;
    }

    /**
     * A directed-park number shows as a presence: a parked call is in use, an empty slot is idle.
     */
    public static BLFSpeedDialState getLEDEquivalentStateForDPark(int state)
    {
        if(state == BLFStates.UNKNOWN.getId())
            return UNKNOWN;
        return state == BLFStates.IDLE.getId() ? IDLE : IN_USE;
    }
}
