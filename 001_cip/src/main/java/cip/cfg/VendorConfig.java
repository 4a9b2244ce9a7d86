package cip.cfg;

import cip.props.IntegerProperty;
import cip.props.Property;
import cip.props.PropertyHelper;

/**
 * Settings of the config file's vendor section that need more than a property.
 */
public final class VendorConfig
{
    /**
     * The config file's choice: 0 normal, 1 delayed detection of a lost call-manager connection.
     */
    static final String DETECTION_SETTING = "device.settings.config.vendorconfig.detectcmconnectionfailure";
    /**
     * The mode in force, read by the call control (2: the cloud's own detection).
     */
    static final String DETECTION_MODE = "device.settings.config.cmconnectionfailuredetection";

    private VendorConfig()
    {
    }

    public static void setCMConnectionFailureDetection(int mode)
    {
        PropertyHelper.createIntegerProperty(DETECTION_MODE, mode, false);
    }

    public static int getCMConnectionFailureDetectionMode()
    {
        return Property.propertyExists(DETECTION_SETTING) ? ((IntegerProperty)Property.getProperty(DETECTION_SETTING)).getValue() : 0;
    }
}
