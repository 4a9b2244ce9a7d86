/*
 * Holds the cip.mmgr tracer; MediaResource checks it at INFO before reporting a hook switch move
 * that has no subscriber.
 */
package cip.mmgr;

import cip.logger.Level;
import cip.logger.TraceInterface;

/**
 * The tracer of package cip.mmgr.
 */
public final class TraceDefaults
{
    public static final TraceInterface traceInterface = new TraceInterface("cip.mmgr");

    private TraceDefaults()
    {
    }

    public static boolean checkLevel(Level level)
    {
        return traceInterface.checkLevel(level);
    }
}
