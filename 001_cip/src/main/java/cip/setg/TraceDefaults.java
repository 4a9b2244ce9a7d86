/*
 * Holds one tracer for the settings package; callers check its level first so skipped messages are
 * never built.
 */
package cip.setg;

import cip.logger.Level;
import cip.logger.TraceInterface;

/**
 * The tracer of package cip.setg.
 */
public final class TraceDefaults
{
    public static final TraceInterface traceInterface = new TraceInterface("cip.setg");

    private TraceDefaults()
    {
    }

    public static boolean checkLevel(Level level)
    {
        return traceInterface.checkLevel(level);
    }
}
