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

    public CallHandle(int value, String externalAppId, int useExternalAppUI)
    {
        this.value = value;
        this.externalAppId = externalAppId;
        this.useExternalAppUI = useExternalAppUI;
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
