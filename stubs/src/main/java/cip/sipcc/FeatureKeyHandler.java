package cip.sipcc;

/**
 * Stand-in for the native stack's feature-key settings from the call server. The stand-in server
 * runs in normal mode (0; 1 would be the survivable remote site mode) and offers no conference
 * list; it offers barge and cBarge into a shared line's call in use elsewhere.
 */
public class FeatureKeyHandler
{
    private static final FeatureKeyHandler instance = new FeatureKeyHandler();

    public static FeatureKeyHandler getInstance()
    {
        return instance;
    }

    public int getCcmMode()
    {
        return 0;
    }

    public static boolean isCnfListEnabled()
    {
        return false;
    }

    public static boolean isBargeEnabled()
    {
        return true;
    }

    public static boolean isCBargeEnabled()
    {
        return true;
    }
}
