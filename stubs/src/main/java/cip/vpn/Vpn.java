package cip.vpn;

import cip.props.BooleanProperty;
import cip.props.IntegerProperty;
import cip.props.Property;

/**
 * Stand-in for the phone's VPN client. There is no VPN here: the client is enabled by the setting
 * "device.vpn.mode" and is connected only when "device.vpn.state" says so (stubs/device.properties
 * has it off and not connected). While it is enabled and not connected, config downloads are held
 * off.
 */
public final class Vpn
{
    /**
     * Whether the config was fetched over the current VPN connection.
     */
    public static boolean configDownloaded = false;
    /**
     * Whether a config download was held off for the VPN.
     */
    public static boolean heldOffConfigDownload = false;

    private Vpn()
    {
    }

    public static boolean isEnabled()
    {
        return Property.propertyExists("device.vpn.mode") && ((BooleanProperty)Property.getProperty("device.vpn.mode")).getValue();
    }

    public static boolean isConnected()
    {
        return Property.propertyExists("device.vpn.state") && ((IntegerProperty)Property.getProperty("device.vpn.state")).getValue() == VpnStateProperty.CONNECTED;
    }

    public static boolean holdOffConfigDownload()
    {
        if(!isEnabled() || isConnected())
            return false;
        heldOffConfigDownload = true;
        return true;
    }
}
