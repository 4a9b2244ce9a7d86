/*
 * Holds one shared tracer for the package and a level check, so callers can skip building messages
 * the tracer would drop.
 */
package cip.srvc;

import cip.logger.Level;
import cip.logger.TraceInterface;

/**
 * The tracer of package cip.srvc.
 */
public final class TraceDefaults
{
    public static final TraceInterface traceInterface = new TraceInterface("cip.srvc");

    private TraceDefaults()
    {
    }

    public static boolean checkLevel(Level level)
    {
        return traceInterface.checkLevel(level);
    }
}
