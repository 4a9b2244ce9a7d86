/*
 * Integer WLAN security mode that starts at SEC_NONE. The constants 0 to 4 match, in order, the
 * rows of WlanSecSetModel, where row i stores value i.
 */
package cip.setg;

import cip.props.IntegerProperty;

/**
 * The WLAN security mode ("device.settings.wlan.securitymode").
 */
public class WlanSecConfigProperty extends IntegerProperty
{
    public static final int SEC_NONE = 0;
    public static final int SEC_WEP = 1;
    public static final int SEC_PSK = 2;
    public static final int SEC_EAP_FAST = 3;
    public static final int SEC_PEAP = 4;

    public WlanSecConfigProperty()
    {
        super(SEC_NONE);
    }

    public boolean isSecEAPFast()
    {
        return getValue() == SEC_EAP_FAST;
    }

    public boolean isSecPEAP()
    {
        return getValue() == SEC_PEAP;
    }
}
