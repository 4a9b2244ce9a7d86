package cip.cfg;

/**
 * The log-server part of the config (where the phone sends its logs).
 */
public final class ServiceAbilityConfig
{
    private static final String[] REASONS = {"the log server did not answer", "the log server refused the connection", "the log server's name is unknown", "the transfer broke off"};

    private ServiceAbilityConfig()
    {
    }

    /**
     * The text of an error number of "device.settings.config.endpoints.logservererror".
     */
    public static String decodeErrorReason(int errorNumber)
    {
        return errorNumber >= 0 && errorNumber < REASONS.length ? REASONS[errorNumber] : "unknown error " + errorNumber;
    }
}
