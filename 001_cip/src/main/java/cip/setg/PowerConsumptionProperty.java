package cip.setg;

import cip.props.IntegerProperty;

/**
 * How the phone is powered ("device.settings.powerconsumption"), set by the power hardware: 0
 * from a wall adapter, 1 inline (PoE).
 */
public class PowerConsumptionProperty extends IntegerProperty
{

    public boolean isInlinePowered()
    {
        return getValue() == 1;
    }
}
