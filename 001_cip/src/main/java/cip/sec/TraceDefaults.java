/*
 * Holds one tracer for the security package, so its classes check the level before building a
 * trace message.
 */
package cip.sec;

import cip.logger.Level;
import cip.logger.TraceInterface;

/**
 * The tracer of package cip.sec.
 */
public final class TraceDefaults
{
    public static final TraceInterface traceInterface = new TraceInterface("cip.sec");

    private TraceDefaults()
    {
    }

    public static boolean checkLevel(Level level)
    {
        return traceInterface.checkLevel(level);
    }
}
