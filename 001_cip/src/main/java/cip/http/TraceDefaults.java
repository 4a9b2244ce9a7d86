/*
 * Holds the one tracer of package cip.http, shared by HttpTask and WebServer, with checkLevel to
 * skip messages below its level.
 */
package cip.http;

import cip.logger.Level;
import cip.logger.TraceInterface;

/**
 * The tracer of package cip.http.
 */
public final class TraceDefaults
{
    public static final TraceInterface traceInterface = new TraceInterface("cip.http");

    private TraceDefaults()
    {
    }

    public static boolean checkLevel(Level level)
    {
        return traceInterface.checkLevel(level);
    }
}
