package cip.edge;

/**
 * Decisions about the off-premises (Edge/Huron) access mode.
 */
public final class EdgeUtilities
{

    private EdgeUtilities()
    {
    }

    public static int getDeviceAccessMode()
    {
        return DeviceAccessModeProperty.getMode();
    }

    public static boolean isInEdgeMode()
    {
        return getDeviceAccessMode() == DeviceAccessModeProperty.MODE_EDGE;
    }

    /**
     * Whether the cloud credentials were already made persistent.
     */
    public static boolean isEdgePWDPersistent()
    {
        return HEdgeProvider.getCECredentialsPersistent() == 1;
    }

    public static void debug(String s)
    {
        if(TraceDefaults.checkLevel(cip.logger.Level.DEBUG))
            TraceDefaults.traceInterface.debug("EdgeUtilities", "?", s);
    }
}
