package cip.snf;

import cip.util.IntEnum;

/**
 * The presence (busy lamp field) states a watched number reports.
 */
public final class BLFStates extends IntEnum
{
    public static final BLFStates UNKNOWN = new BLFStates(0);
    public static final BLFStates IDLE = new BLFStates(1);
    public static final BLFStates IN_USE = new BLFStates(2);
    public static final BLFStates DND = new BLFStates(3);
    public static final BLFStates ALERTING = new BLFStates(4);

    private BLFStates(int id)
    {
        super(id);
    }
}
