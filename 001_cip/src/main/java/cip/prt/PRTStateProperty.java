package cip.prt;

import cip.props.IntegerProperty;
import cip.props.Property;

/**
 * The state of the problem report tool ("device.settings.prt.state"); 5: the report could not be
 * uploaded, so the web server is to be kept on for fetching it.
 */
public class PRTStateProperty extends IntegerProperty
{
    public static final String PROPERTY_NAME = "device.settings.prt.state";

    public static int getState()
    {
        return Property.propertyExists(PROPERTY_NAME) ? ((IntegerProperty)Property.getProperty(PROPERTY_NAME)).getValue() : 0;
    }
}
