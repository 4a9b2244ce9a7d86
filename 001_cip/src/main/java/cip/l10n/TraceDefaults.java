/*
 * Holds the one tracer named cip.l10n for this package, so callers can test a level with
 * checkLevel before building a message.
 */
package cip.l10n;

import cip.logger.Level;
import cip.logger.TraceInterface;

/**
 * The tracer of package cip.l10n.
 */
public final class TraceDefaults
{
    public static final TraceInterface traceInterface = new TraceInterface("cip.l10n");

    private TraceDefaults()
    {
    }

    public static boolean checkLevel(Level level)
    {
        return traceInterface.checkLevel(level);
    }
}
