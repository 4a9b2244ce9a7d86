package cip.callagent;

/**
 * Whether a shared call's details may be shown on the other phones of the line.
 */
public final class PrivacySetting
{
    public static final PrivacySetting PRIVACY_NONE = new PrivacySetting();
    public static final PrivacySetting PRIVACY_FULL = new PrivacySetting();

    private PrivacySetting()
    {
    }
}
