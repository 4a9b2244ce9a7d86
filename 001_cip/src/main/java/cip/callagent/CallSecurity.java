package cip.callagent;

/**
 * The end-to-end security of a call's media.
 */
public final class CallSecurity
{
    public static final CallSecurity UNKNOWN_CALL_SECURITY = new CallSecurity();
    public static final CallSecurity ENCRYPTED_CALL_SECURITY = new CallSecurity();

    private CallSecurity()
    {
    }
}
