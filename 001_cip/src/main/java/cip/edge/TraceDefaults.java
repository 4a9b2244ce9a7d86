/*
 * Holds the one tracer of package cip.edge; callers test a level with checkLevel before building a
 * trace message.
 */
package cip.edge;

import cip.logger.Level;
import cip.logger.TraceInterface;

/**
 * The tracer of package cip.edge.
 */
public final class TraceDefaults
{
    public static final TraceInterface traceInterface = new TraceInterface("cip.edge");

    private TraceDefaults()
    {
    }

    public static boolean checkLevel(Level level)
    {
        return traceInterface.checkLevel(level);
    }
}
