/*
 * One tracer for the package; checkLevel lets callers skip building trace text below the enabled
 * level.
 */
package cip.callui;

import cip.logger.Level;
import cip.logger.TraceInterface;

/**
 * The tracer of package cip.callui.
 */
public final class TraceDefaults
{
    public static final TraceInterface traceInterface = new TraceInterface("cip.callui");

    private TraceDefaults()
    {
    }

    public static boolean checkLevel(Level level)
    {
        return traceInterface.checkLevel(level);
    }
}
