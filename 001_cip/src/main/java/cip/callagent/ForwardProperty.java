package cip.callagent;

import cip.props.Property;
import cip.props.StringProperty;

/**
 * The forward-all number of a line, "device.callagent.forward.<n>": empty when calls are not
 * forwarded.
 */
public class ForwardProperty extends StringProperty
{

    public static String createPropertyName(int instance)
    {
        return "device.callagent.forward." + instance;
    }

    public static ForwardProperty getInstance(int instance)
    {
        return (ForwardProperty)Property.getProperty(createPropertyName(instance));
    }

    /**
     * The line, from the property's name.
     */
    public int getInstance()
    {
        return Integer.parseInt(getName().substring(getName().lastIndexOf('.') + 1));
    }

    public String getForwardAllNumber()
    {
        return getValue();
    }
}
