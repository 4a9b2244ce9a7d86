package cip.callagent;

/**
 * The call-control stack's own handle of a call, with the external application that placed the
 * call, if any.
 */
public class CallHandle
{
    private final int value;
    private final String externalAppId;
    private final int useExternalAppUI;

    public CallHandle(int i, String s, int j)
    {
        value = i;
        externalAppId = s;
        useExternalAppUI = j;
    }

    public int getValue()
    {
        return value;
    }

    public String getExternalAppId()
    {
        return externalAppId;
    }

    /**
     * 1 when the application named by getExternalAppId shows this call itself.
     */
    public int getUseExternalAppUI()
    {
        return useExternalAppUI;
    }
}
