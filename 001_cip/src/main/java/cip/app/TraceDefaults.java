/*
 * Holds one shared tracer for package cip.app; checkLevel lets callers skip building a trace
 * message when its level is not enabled.
 */
package cip.app;

import cip.logger.Level;
import cip.logger.TraceInterface;

/**
 * The tracer of package cip.app.
 */
public final class TraceDefaults
{
    public static final TraceInterface traceInterface = new TraceInterface("cip.app");

    private TraceDefaults()
    {
    }

    public static boolean checkLevel(Level level)
    {
        return traceInterface.checkLevel(level);
    }
}
