package cip.sipcc;

import java.util.Hashtable;

/**
 * Stand-in for the native stack's call API (JNI): a call's info is taken as a copy under a handle
 * of its own, and must be released.
 */
public class NativeCCAPICallJni
{
    private static final Hashtable infos = new Hashtable();
    private static int next = 1;

    /**
     * The info handle of the call's current record; 0 when there is no such call.
     */
    public static synchronized int CCAPICallgetCallInfo(int handle)
    {
        ObservedCall call = ObservedCallList.getCall(handle);
        if(call == null)
            return 0;
        infos.put(Integer.valueOf(next), call);
        return next++;
    }

    public static synchronized void CCAPICallreleaseCallInfo(int info)
    {
        infos.remove(Integer.valueOf(info));
    }

    static synchronized ObservedCall getInfo(int info)
    {
        return (ObservedCall)infos.get(Integer.valueOf(info));
    }
}
