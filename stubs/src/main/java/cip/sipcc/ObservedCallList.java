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
     * The call this phone has barged into: barge needs a shared line, which the stand-in server
     * does not offer.
     */
    public static CallHandle getCBargingCall()
    {
        return null;
    }
}
