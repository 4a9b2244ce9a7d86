/*
 * Prints trace lines for one named package to an output stream that all tracers share, filtering
 * them by level. An instance follows the static default level until setLevel gives it its own. The
 * debug shell sets that level through TraceCmdListenerIF and reads it back with userRequest.
 */
package cip.logger;

import java.io.PrintStream;

/**
 * One package's tracer. It prints the messages at or above its level on standard error and takes
 * a new level from the debug shell.
 */
public class TraceInterface implements TraceCmdListenerIF
{
    private static Level defaultLevel = Level.WARN;
    private static PrintStream out = System.err;
    private final String name;
    /**
     * Null until setLevel is called, and while null the tracer follows defaultLevel even as that
     * changes.
     */
    private Level level;

    public TraceInterface(String name)
    {
        this.name = name;
    }

    /**
     * The level of every tracer that has not been given its own.
     */
    public static void setDefaultLevel(Level level)
    {
        defaultLevel = level;
    }

    public static void setOutput(PrintStream stream)
    {
        out = stream;
    }

    public boolean checkLevel(Level messageLevel)
    {
        // Compares numeric values: with the default WARN (3) an INFO message (1) is dropped and an
        // ERROR one (4) passes; a tracer set to OFF (5) drops everything these methods print.
        return messageLevel.getValue() >= (level != null ? level : defaultLevel).getValue();
    }

    public void setLevel(Level level)
    {
        this.level = level;
    }

    public String userRequest(String argument)
    {
        return name + " trace level " + (level != null ? level : defaultLevel);
    }

    private void trace(Level messageLevel, String className, String method, String message)
    {
        if(checkLevel(messageLevel))
            out.println("trace " + messageLevel + " " + className + "." + method + ": " + message);
    }

    public void debug(String className, String method, String message)
    {
        trace(Level.DEBUG, className, method, message);
    }

    public void info(String className, String method, String message)
    {
        trace(Level.INFO, className, method, message);
    }

    public void notice(String className, String method, String message)
    {
        trace(Level.NOTICE, className, method, message);
    }

    public void warn(String className, String method, String message)
    {
        trace(Level.WARN, className, method, message);
    }

    public void error(String className, String method, String message)
    {
        trace(Level.ERROR, className, method, message);
    }

    public void printStackTrace(Throwable throwable)
    {
        if(checkLevel(Level.ERROR))
            throwable.printStackTrace(out);
    }
}
