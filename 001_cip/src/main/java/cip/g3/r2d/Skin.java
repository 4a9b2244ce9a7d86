package cip.g3.r2d;

import cip.props.BooleanProperty;
import cip.props.Property;

/**
 * The look of the user interface: whether it is reversed (right to left), as the setting
 * device.localization.reversed says for the phone's language.
 */
public final class Skin
{
    private static final String REVERSED = "device.localization.reversed";

    private Skin()
    {
    }

    public static boolean isUserInterfaceReversed()
    {
        return Property.propertyExists(REVERSED) && ((BooleanProperty)Property.getProperty(REVERSED)).getValue();
    }
}
