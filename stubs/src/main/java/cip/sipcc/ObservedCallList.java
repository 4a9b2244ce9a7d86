package cip.sipcc;

import cip.callagent.CallHandle;

/**
 * Stand-in for the native stack's list of calls.
 */
public class ObservedCallList
{

    /**
     * The call's current record, or null.
     */
    public static ObservedCall getCall(int handle)
    {
        return SipCcAdapter.getInstance().getCall(handle);
    }

    /**
     * The call this phone has cBarged into: the stand-in server makes such a call a conference
     * (ObservedCall.conference), so it keeps none apart.
     */
    public static CallHandle getCBargingCall()
    {
        return null;
    }
}
