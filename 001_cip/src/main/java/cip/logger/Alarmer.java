package cip.logger;

/**
 * Raises an alarm for the call manager's alarm log; here it goes to the trace as a warning.
 */
public final class Alarmer
{

    private Alarmer()
    {
    }

    public static void alarm(Object alarm)
    {
        if(TraceDefaults.checkLevel(Level.WARN))
            TraceDefaults.traceInterface.warn("Alarmer", "alarm", String.valueOf(alarm));
    }
}
