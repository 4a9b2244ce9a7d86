/*
 * Wraps the integer IP addressing mode with yes/no checks and text forms. The static helpers look
 * up the property registered under PROPERTY_NAME and ask it, so callers need no instance of their
 * own.
 */
package cip.setg;

import cip.props.IntegerProperty;
import cip.props.Property;

/**
 * Which IP stacks the phone runs ("device.settings.config.ipaddressingmode"): 0 IPv4 only, 1 IPv6
 * only, 2 both.
 */
public class IPAddressingModeProperty extends IntegerProperty
{
    public static final String PROPERTY_NAME = "device.settings.config.ipaddressingmode";
    public static final int IPV4_ONLY = 0;
    public static final int IPV6_ONLY = 1;
    public static final int DUAL = 2;

    public IPAddressingModeProperty()
    {
        super(IPV4_ONLY);
    }

    public boolean ipV4ModeValid()
    {
        // True for every value except IPV6_ONLY, so an unknown value also counts as IPv4 allowed;
        // ipV6ModeValid likewise excludes only IPV4_ONLY.
        return getValue() != IPV6_ONLY;
    }

    public boolean ipV6ModeValid()
    {
        return getValue() != IPV4_ONLY;
    }

    public boolean operateInDualIpMode()
    {
        return getValue() == DUAL;
    }

    public boolean onlyOperateIpV4Mode()
    {
        return getValue() == IPV4_ONLY;
    }

    public boolean onlyOperateIpV6Mode()
    {
        return getValue() == IPV6_ONLY;
    }

    public String toString(boolean forUser)
    {
        return ipmodeToString(getValue(), forUser);
    }

    /**
     * forUser: the words a person reads rather than the trace name.
     */
    public static String ipmodeToString(int mode, boolean forUser)
    {
        switch(mode)
        {
        case IPV4_ONLY:
            return forUser ? "IPv4 only" : "IPV4_ONLY";
        case IPV6_ONLY:
            return forUser ? "IPv6 only" : "IPV6_ONLY";
        case DUAL:
            return forUser ? "IPv4 and IPv6" : "DUAL";
        }
        // Any other value falls through to here: mode 5 gives "unknown" for a user and
        // "UNKNOWN(5)" in traces.
        return forUser ? "unknown" : "UNKNOWN(" + mode + ")";
    }

    private static IPAddressingModeProperty get()
    {
        // The cast assumes the property registered under PROPERTY_NAME is of this class.
        return (IPAddressingModeProperty)Property.getProperty(PROPERTY_NAME);
    }

    public static boolean isDualStack()
    {
        return get().operateInDualIpMode();
    }

    public static boolean isIPv4ModeValid()
    {
        return get().ipV4ModeValid();
    }
}
