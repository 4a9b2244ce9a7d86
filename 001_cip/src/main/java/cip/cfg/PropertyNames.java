package cip.cfg;

/**
 * Names of properties shared between parts.
 */
public final class PropertyNames
{
    public static final String RING_LINES = "device.settings.ringlines";

    private PropertyNames()
    {
    }
}
