package cip.callagent;

/**
 * Names a call to the listeners: its number (the stack's handle) and line, with what the call is
 * waiting for or is part of at the time of the event. Handles of one call are equal.
 */
public class CallNumberHandle extends CallHandle
{
    public Integer callNumber;
    public int lineInstance;
    private final boolean waitingForDigits;
    private final int callAttr;

    public CallNumberHandle(int number, int line, boolean waiting, int attr, String appId, int extUi)
    {
        super(number, appId, extUi);
        callNumber = Integer.valueOf(number);
        lineInstance = line;
        waitingForDigits = waiting;
        callAttr = attr;
    }

    public int getLineInstance()
    {
        return lineInstance;
    }

    /**
     * An off-hook call that has not had a digit yet.
     */
    public boolean isWaitingForDigits()
    {
        return waitingForDigits;
    }

    /**
     * The consultation call of a transfer.
     */
    public boolean isTrsfConsulted()
    {
        return callAttr == 1;
    }

    /**
     * The consultation call of a conference.
     */
    public boolean isConfConsulted()
    {
        return callAttr == 2;
    }

    /**
     * The call that dials the number a line's calls are forwarded to (Forward all).
     */
    public boolean isCallForwardAll()
    {
        return callAttr == 3;
    }

    public boolean equals(Object other)
    {
        return other instanceof CallNumberHandle && ((CallNumberHandle)other).callNumber.equals(callNumber) && ((CallNumberHandle)other).lineInstance == lineInstance;
    }

    public int hashCode()
    {
        return callNumber.intValue();
    }

    public String toString()
    {
        return "call " + callNumber + " line " + lineInstance;
    }
}
