package cip.edge;

import cip.props.IntegerProperty;
import cip.props.Property;

/**
 * How the phone reaches its call control ("device.settings.config.deploymode"): not known yet,
 * through the on-premises call manager, or off premises through the cloud (Edge or Huron).
 */
public class DeviceAccessModeProperty extends IntegerProperty
{
    public static final String PROPERTY_NAME = "device.settings.config.deploymode";
    public static final int MODE_UNKNOWN = 0;
    public static final int MODE_CUCM = 1;
    public static final int MODE_EDGE = 2;
    public static final int MODE_HURON = 3;

    public DeviceAccessModeProperty()
    {
        super(MODE_UNKNOWN);
    }

    public static int getMode()
    {
        return Property.propertyExists(PROPERTY_NAME) ? ((IntegerProperty)Property.getProperty(PROPERTY_NAME)).getValue() : MODE_UNKNOWN;
    }

    public static String deviceAccessModeToString(int mode, boolean readable)
    {
        switch(mode)
        {
        case MODE_CUCM:
            return readable ? "on-premises" : "CUCM";
        case MODE_EDGE:
            return readable ? "off-premises (Edge)" : "EDGE";
        case MODE_HURON:
            return readable ? "cloud (Huron)" : "HURON";
        }
        return readable ? "unknown" : "UNKNOWN";
    }
}
