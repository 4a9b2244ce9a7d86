/*
 * Holds the cip.logger tracer, which Alarmer checks at WARN before it writes an alarm to the
 * trace.
 */
package cip.logger;

/**
 * The tracer of package cip.logger.
 */
public final class TraceDefaults
{
    public static final TraceInterface traceInterface = new TraceInterface("cip.logger");

    private TraceDefaults()
    {
    }

    public static boolean checkLevel(Level level)
    {
        return traceInterface.checkLevel(level);
    }
}
