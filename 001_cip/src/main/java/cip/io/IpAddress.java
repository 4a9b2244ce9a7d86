package cip.io;

import cip.props.IntegerProperty;
import cip.props.Property;
import cip.props.StringProperty;

/**
 * Whether the phone has usable addresses, read from the network properties the OS sets: those of
 * the WLAN while it is connected (wlan.state 9), else the wired ones.
 */
public final class IpAddress
{

    private IpAddress()
    {
    }

    private static String value(String setting)
    {
        String name = "device.settings." + (wlanConnected() ? "wlan.network." : "network.") + setting;
        return Property.propertyExists(name) ? ((StringProperty)Property.getProperty(name)).getValue() : "";
    }

    private static boolean wlanConnected()
    {
        return Property.propertyExists("device.settings.wlan.state") && ((IntegerProperty)Property.getProperty("device.settings.wlan.state")).getValue() == 9;
    }

    public static boolean isIpv4AddressValid(String address)
    {
        return address != null && address.length() > 0 && !address.equals("0.0.0.0") && address.indexOf(':') < 0;
    }

    public static boolean isIpv6AddressValid(String address)
    {
        return address != null && address.indexOf(':') >= 0 && !address.equals("::");
    }

    public static boolean isIpv4AddressValid()
    {
        return isIpv4AddressValid(value("hostipaddress"));
    }

    public static boolean isIpv6AddressValid()
    {
        return isIpv6AddressValid(value("ipv6hostipaddress"));
    }

    /**
     * family 0: an IPv4 TFTP server address, 1: an IPv6 one.
     */
    public static boolean isTFTPAddressValid(int family)
    {
        if(family == 0)
            return isIpv4AddressValid(value("tftpaddress1")) || isIpv4AddressValid(value("tftpaddress2"));
        return isIpv6AddressValid(value("ipv6tftpaddress1")) || isIpv6AddressValid(value("ipv6tftpaddress2"));
    }
}
