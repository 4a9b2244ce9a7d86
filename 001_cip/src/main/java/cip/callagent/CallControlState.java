/*
 * Enumerates the fourteen call states as constants with int ids 1 to 14 and printable names.
 * getState maps a stack id back to its constant through the ALL array, and toString gives that
 * name, which CallFeature.toString prints.
 */
package cip.callagent;

import cip.util.IntEnum;

/**
 * The state of a call, as the call-control stack reports it. Ids start at 1: 0 means "no state
 * yet" to the call screen.
 */
public final class CallControlState extends IntEnum
{
    public static final CallControlState INACTIVE = new CallControlState(1, "INACTIVE");
    public static final CallControlState OFFHOOK = new CallControlState(2, "OFFHOOK");
    public static final CallControlState DIALING = new CallControlState(3, "DIALING");
    public static final CallControlState PROCEEDING = new CallControlState(4, "PROCEEDING");
    public static final CallControlState RINGOUT = new CallControlState(5, "RINGOUT");
    public static final CallControlState RINGIN = new CallControlState(6, "RINGIN");
    public static final CallControlState CONNECTED = new CallControlState(7, "CONNECTED");
    public static final CallControlState LOCALHOLD = new CallControlState(8, "LOCALHOLD");
    public static final CallControlState REMOTEHOLD = new CallControlState(9, "REMOTEHOLD");
    public static final CallControlState HOLDREVERTED = new CallControlState(10, "HOLDREVERTED");
    public static final CallControlState PARKED = new CallControlState(11, "PARKED");
    public static final CallControlState PARKREVERTED = new CallControlState(12, "PARKREVERTED");
    public static final CallControlState REMOTEINUSE = new CallControlState(13, "REMOTEINUSE");
    public static final CallControlState WHISPER = new CallControlState(14, "WHISPER");
    /**
     * Listed in id order with no gaps, so the constant with id n sits at index n - 1; a new state
     * must go at the end with the next id.
     */
    private static final CallControlState[] ALL = {
        INACTIVE, OFFHOOK, DIALING, PROCEEDING, RINGOUT, RINGIN, CONNECTED, LOCALHOLD, REMOTEHOLD, HOLDREVERTED,
        PARKED, PARKREVERTED, REMOTEINUSE, WHISPER
    };
    private final String name;

    /**
     * Private, so the constants above are the only instances.
     */
    private CallControlState(int id, String name)
    {
        super(id);
        this.name = name;
    }

    /**
     * The state of the id, or null.
     */
    public static CallControlState getState(int id)
    {
        // The bounds check turns 0, negatives and ids past the table into null: getState(7) reads
        // ALL[6], CONNECTED, while getState(0) or getState(15) returns null.
        return id >= 1 && id <= ALL.length ? ALL[id - 1] : null;
    }

    public String toString()
    {
        return name;
    }
}
