package cip.platform;

import cip.props.IntegerProperty;
import cip.props.Property;
import cip.sys.Module;

/**
 * Stand-in for the phone platform's boot sequence: once every module before it in the module list
 * has loaded, the system has started ("device.system.systemstate" 3).
 */
public class BootComplete extends Module
{

    protected boolean onLoad()
    {
        ((IntegerProperty)Property.getProperty("device.system.systemstate")).setValue(3);
        return super.onLoad();
    }
}
