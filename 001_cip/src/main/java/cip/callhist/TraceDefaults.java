/*
 * Holds the package's single shared tracer; checkLevel forwards to it, so code can test a level
 * before tracing.
 */
package cip.callhist;

import cip.logger.Level;
import cip.logger.TraceInterface;

/**
 * The tracer of package cip.callhist.
 */
public final class TraceDefaults
{
    public static final TraceInterface traceInterface = new TraceInterface("cip.callhist");

    private TraceDefaults()
    {
    }

    public static boolean checkLevel(Level level)
    {
        return traceInterface.checkLevel(level);
    }
}
