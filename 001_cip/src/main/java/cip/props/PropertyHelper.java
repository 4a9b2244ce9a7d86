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
    private static Property getOrAdd(String s, Property property, boolean persist)
    {
        PropertyManagerServices manager = SystemManager.getPropertyManager();
        if(manager.propertyExists(s))
            return manager.getProperty(s);
        manager.addProperty(property, s, persist);
        return property;
    }

    public static StringProperty createStringProperty(String s, String s1, boolean persist, boolean moduleOwned)
    {
        StringProperty property = (StringProperty)getOrAdd(s, new StringProperty(s1), persist);
        property.setValue(s1);
        if(persist)
            property.commit();
        return property;
    }

    public static IntegerProperty createIntegerProperty(String s, int i, boolean persist)
    {
        IntegerProperty property = (IntegerProperty)getOrAdd(s, new IntegerProperty(i), persist);
        property.setValue(i);
        if(persist)
            property.commit();
        return property;
    }

    public static BooleanProperty createBooleanProperty(String s, boolean flag, boolean persist, boolean moduleOwned)
    {
        BooleanProperty property = (BooleanProperty)getOrAdd(s, new BooleanProperty(flag), persist);
        property.setValue(flag);
        if(persist)
            property.commit();
        return property;
    }
}
