/*
 * An integer property holding the VPN client's connection state, with a readable name for each
 * value and a static check of the shared "device.vpn.state" property.
 */
package cip.vpn;

import cip.props.IntegerProperty;
import cip.props.Property;

/**
 * The VPN client's connection ("device.vpn.state"): 0 not connected, 1 connecting, 2 connected.
 */
public class VpnStateProperty extends IntegerProperty
{
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    public String getStateStr()
    {
        switch(getValue())
        {
        case DISCONNECTED:
            return "DISCONNECTED";
        case CONNECTING:
            return "CONNECTING";
        case CONNECTED:
            return "CONNECTED";
        }
        // Any other value, e.g. 5, gives "UNKNOWN(5)".
        return "UNKNOWN(" + getValue() + ")";
    }

    /**
     * The VPN is connected ("device.vpn.state" 2).
     */
    public static boolean isVpnConnected()
    {
        // A missing property counts as not connected.
        return Property.propertyExists("device.vpn.state") && ((IntegerProperty)Property.getProperty("device.vpn.state")).getValue() == CONNECTED;
    }
}
