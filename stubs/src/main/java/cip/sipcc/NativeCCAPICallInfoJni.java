package cip.sipcc;

/**
 * Stand-in for the native stack's call-info API (JNI).
 */
public class NativeCCAPICallInfoJni
{

    public static boolean CCAPICallInfogetIsConference(int info)
    {
        ObservedCall call = NativeCCAPICallJni.getInfo(info);
        return call != null && call.conference;
    }
}
