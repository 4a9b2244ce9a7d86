package cip.props;

/**
 * Why the phone last lost its registration ("device.deregistration.alarm.info.0"), reported in
 * the next registration's alarm. It survives a restart.
 */
public class EnhancedAlarmInfo extends IntegerProperty
{

    public void setLastDeregistrationReason(int reason)
    {
        setValue(reason);
        commit();
    }
}
