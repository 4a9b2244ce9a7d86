package cip.logger;

import cip.cfg.ServiceAbilityConfig;

/**
 * The alarm that sending the logs to the log server failed, with the error number.
 */
public class SendLogsAlarm
{
    private final int errorNumber;

    public SendLogsAlarm(int errorNumber)
    {
        this.errorNumber = errorNumber;
    }

    public String toString()
    {
        return "send logs to the log server failed: " + errorNumber + " (" + ServiceAbilityConfig.decodeErrorReason(errorNumber) + ")";
    }
}
