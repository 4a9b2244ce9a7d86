package cip.sec;

import cip.props.IntegerProperty;

/**
 * The phone's security mode ("device.settings.security.securityMode2"): 1 non-secure, 2
 * authenticated, 3 encrypted.
 */
public class SecurityModeProperty extends IntegerProperty
{

    public SecurityModeProperty()
    {
        super(1);
    }
}
