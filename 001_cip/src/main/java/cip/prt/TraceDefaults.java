/*
 * Gives package cip.prt one shared tracer, and checkLevel lets callers test a level before they
 * build a trace message.
 */
package cip.prt;

import cip.logger.Level;
import cip.logger.TraceInterface;

/**
 * The tracer of package cip.prt.
 */
public final class TraceDefaults
{
    public static final TraceInterface traceInterface = new TraceInterface("cip.prt");

    private TraceDefaults()
    {
    }

    public static boolean checkLevel(Level level)
    {
        return traceInterface.checkLevel(level);
    }
}
