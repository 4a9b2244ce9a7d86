package cip.props;

import cip.sys.SystemManager;

/**
 * Creates a property, or sets the value of the one that exists: the given value wins over a
 * stored one. Setting an equal value tells no listener. A persistent property is committed.
 */
public final class PropertyHelper
{
    private PropertyHelper()
    {
    }

    /**
     * The named property, added first as the given new one if it does not exist yet.
     */
    private static Property getOrAdd(String name, Property property, boolean persist)
    {
        PropertyManagerServices manager = SystemManager.getPropertyManager();
        if(manager.propertyExists(name))
            return manager.getProperty(name);
        manager.addProperty(property, name, persist);
        return property;
    }

    public static StringProperty createStringProperty(String name, String value, boolean persist, boolean moduleOwned)
    {
        StringProperty property = (StringProperty)getOrAdd(name, new StringProperty(value), persist);
        property.setValue(value);
        if(persist)
            property.commit();
        return property;
    }

    public static IntegerProperty createIntegerProperty(String name, int value, boolean persist)
    {
        IntegerProperty property = (IntegerProperty)getOrAdd(name, new IntegerProperty(value), persist);
        property.setValue(value);
        if(persist)
            property.commit();
        return property;
    }

    public static BooleanProperty createBooleanProperty(String name, boolean value, boolean persist, boolean moduleOwned)
    {
        BooleanProperty property = (BooleanProperty)getOrAdd(name, new BooleanProperty(value), persist);
        property.setValue(value);
        if(persist)
            property.commit();
        return property;
    }
}
