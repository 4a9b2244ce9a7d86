package cip.setg;

import cip.props.IntegerProperty;

/**
 * Which IP family the phone prefers in dual-stack mode ("device.settings.config.ippreferencemode"
 * for signalling, ".media" for media): 0 IPv4, 1 IPv6.
 */
public class IPPreferenceModeProperty extends IntegerProperty
{

    /**
     * forUser: the words a person reads rather than the trace name.
     */
    public String toString(boolean forUser)
    {
        switch(getValue())
        {
        case 0:
            return forUser ? "IPv4" : "IPV4";
        case 1:
            return forUser ? "IPv6" : "IPV6";
        }
        return forUser ? "unknown" : "UNKNOWN(" + getValue() + ")";
    }
}
