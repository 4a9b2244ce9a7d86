/*
 * Wraps the cip.tftp tracer so callers can test checkLevel first and skip building messages for
 * levels that are off.
 */
package cip.tftp;

import cip.logger.Level;
import cip.logger.TraceInterface;

/**
 * The tracer of package cip.tftp.
 */
public final class TraceDefaults
{
    public static final TraceInterface traceInterface = new TraceInterface("cip.tftp");

    private TraceDefaults()
    {
    }

    public static boolean checkLevel(Level level)
    {
        return traceInterface.checkLevel(level);
    }
}
