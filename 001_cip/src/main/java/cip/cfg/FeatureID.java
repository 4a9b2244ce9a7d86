package cip.cfg;

/**
 * The feature ids of the config file's buttons (the <featureid> of each <line>): what kind of key
 * a button is.
 */
public final class FeatureID
{
    private static final int SPEED_DIAL = 2;
    private static final int LINE = 9;
    private static final int URL_SERVICE = 20;
    private static final int INTERCOM = 23;
    private static final int ANSWER = 62;

    private FeatureID()
    {
    }

    public static int getSpeedDialID()
    {
        return SPEED_DIAL;
    }

    public static int getLineID()
    {
        return LINE;
    }

    public static int getURLServiceID()
    {
        return URL_SERVICE;
    }

    public static int getIntercomID()
    {
        return INTERCOM;
    }

    public static int getANSWERID()
    {
        return ANSWER;
    }
}
