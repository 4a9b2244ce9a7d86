package cip.msui;

import cip.props.BooleanProperty;
import cip.props.PropertyHelper;
import cip.sys.SystemManager;

/**
 * The media (audio path) buttons of the phone: whether pressing one may place the call being
 * dialled, as device.msui.mediabuttonenabled.
 */
public final class MediaStimulusManager
{

    private MediaStimulusManager()
    {
    }

    public static synchronized void enableMediaButton(boolean enabled)
    {
        String name = "device.msui.mediabuttonenabled";
        if(!SystemManager.getPropertyManager().propertyExists(name))
            PropertyHelper.createBooleanProperty(name, enabled, false, false);
        ((BooleanProperty)SystemManager.getPropertyManager().getProperty(name)).setValue(enabled);
    }
}
