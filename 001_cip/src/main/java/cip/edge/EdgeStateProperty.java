package cip.edge;

import cip.props.IntegerProperty;
import cip.props.Property;

/**
 * The off-premises cloud connection ("device.settings.config.edge.state"), set by the cloud
 * client: idle, connecting, connected or failed.
 */
public class EdgeStateProperty extends IntegerProperty
{
    public static final String PROPERTY_NAME = "device.settings.config.edge.state";
    public static final int IDLE = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static final int FAILED = 3;

    public static int getState()
    {
        return Property.propertyExists(PROPERTY_NAME) ? ((IntegerProperty)Property.getProperty(PROPERTY_NAME)).getValue() : IDLE;
    }

    /**
     * readable: the words a person reads rather than the trace name.
     */
    public static String toString(int state, boolean readable)
    {
        switch(state)
        {
        case IDLE:
            return readable ? "idle" : "IDLE";
        case CONNECTING:
            return readable ? "connecting" : "CONNECTING";
        case CONNECTED:
            return readable ? "connected" : "CONNECTED";
        case FAILED:
            return readable ? "failed" : "FAILED";
        }
        return readable ? "unknown" : "UNKNOWN(" + state + ")";
    }
}
