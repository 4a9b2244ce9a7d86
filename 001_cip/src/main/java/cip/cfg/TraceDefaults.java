package cip.cfg;

import cip.logger.Level;
import cip.logger.TraceInterface;

/**
 * The tracer of package cip.cfg.
 */
public final class TraceDefaults
{
    public static final TraceInterface traceInterface = new TraceInterface("cip.cfg");

    private TraceDefaults()
    {
    }

    public static boolean checkLevel(Level level)
    {
        return traceInterface.checkLevel(level);
    }
}
