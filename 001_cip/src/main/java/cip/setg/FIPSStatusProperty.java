package cip.setg;

import cip.props.IntegerProperty;

/**
 * The FIPS self-test status ("device.settings.config.fipsstatus"): 0 not known, 1 passed, 2
 * running, 3 failed.
 */
public class FIPSStatusProperty extends IntegerProperty
{

    public FIPSStatusProperty(int status)
    {
        super(status);
    }
}
