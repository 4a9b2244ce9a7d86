package cip.edge;

import cip.io.IpAddress;
import cip.props.IntegerProperty;
import cip.props.Property;
import cip.props.StringProperty;
import cip.setg.IPAddressingModeProperty;
import cip.setg.IpStacksStateProperty;

/**
 * Decisions about the off-premises (Edge/Huron) access mode.
 */
public final class EdgeUtilities
{
    /**
     * Whether the off-premises probe has run since the start.
     */
    public static boolean offPremDetectionPerformed = false;
    /**
     * Set when the phone is to go on registering on premises once the deploy mode turns CUCM.
     */
    public static boolean toContinueRegister = false;

    private EdgeUtilities()
    {
    }

    public static int getDeviceAccessMode()
    {
        return DeviceAccessModeProperty.getMode();
    }

    private static void setDeviceAccessMode(int mode)
    {
        ((IntegerProperty)Property.getProperty(DeviceAccessModeProperty.PROPERTY_NAME)).setValue(mode);
    }

    public static boolean isModeUnknown()
    {
        return getDeviceAccessMode() == DeviceAccessModeProperty.MODE_UNKNOWN;
    }

    /**
     * Whether the off-premises sign-in window is on screen; this program has no such window.
     */
    public static boolean isLoginWindowRunning()
    {
        return false;
    }

    public static boolean isInCUCMMode()
    {
        return getDeviceAccessMode() == DeviceAccessModeProperty.MODE_CUCM;
    }

    public static boolean isInEdgeMode()
    {
        return getDeviceAccessMode() == DeviceAccessModeProperty.MODE_EDGE;
    }

    public static boolean isInHuronMode()
    {
        return getDeviceAccessMode() == DeviceAccessModeProperty.MODE_HURON;
    }

    public static boolean isEdgeOrHuronConnected()
    {
        return EdgeStateProperty.getState() == EdgeStateProperty.CONNECTED;
    }

    /**
     * The IPv4 stack is on, valid and has a valid address.
     */
    public static boolean isIPv4Valid()
    {
        return IPAddressingModeProperty.isIPv4ModeValid() && ((IpStacksStateProperty)Property.getProperty("device.settings.network.ipstacksstate")).isIPv4Valid() && IpAddress.isIpv4AddressValid();
    }

    public static boolean isIPv6Valid()
    {
        return ((IPAddressingModeProperty)Property.getProperty(IPAddressingModeProperty.PROPERTY_NAME)).ipV6ModeValid() && ((IpStacksStateProperty)Property.getProperty("device.settings.network.ipstacksstate")).isIPv6Valid() && IpAddress.isIpv6AddressValid();
    }

    /**
     * Decides where the phone gets its service: with a TFTP server in the network settings, or
     * when the cloud's service domain is not found, on premises (CUCM); otherwise off premises
     * through the cloud (Edge). Returns true when the off-premises path took over, so the caller
     * must not download the config file.
     */
    public static boolean probeEdge()
    {
        String domain = HEdgeProvider.getServiceDomain();
        if(IpStacksStateProperty.hasValidTftpAddress() || domain.length() == 0)
        {
            debug("probeEdge: on premises");
            setDeviceAccessMode(DeviceAccessModeProperty.MODE_CUCM);
            return false;
        }
        debug("probeEdge: off premises, service domain " + domain);
        Edge.getInstance().setDomain(domain);
        setDeviceAccessMode(DeviceAccessModeProperty.MODE_EDGE);
        return true;
    }

    /**
     * Nobody bypassed the TFTP server in time: the phone goes on registering on premises.
     */
    public static void bypassTftpTimerFired()
    {
        toContinueRegister = true;
        setDeviceAccessMode(DeviceAccessModeProperty.MODE_CUCM);
    }

    /**
     * Where problem reports are uploaded: the config file's vendor setting prtuploadurl.
     */
    public static String getPRTUrl()
    {
        String name = "device.settings.config.vendorconfig.prtuploadurl";
        return Property.propertyExists(name) ? ((StringProperty)Property.getProperty(name)).getValue() : "";
    }

    /**
     * Whether the cloud credentials were already made persistent.
     */
    public static boolean isEdgePWDPersistent()
    {
        return HEdgeProvider.getCECredentialsPersistent() == 1;
    }

    public static void debug(String message)
    {
        if(TraceDefaults.checkLevel(cip.logger.Level.DEBUG))
            TraceDefaults.traceInterface.debug("EdgeUtilities", "?", message);
    }
}
