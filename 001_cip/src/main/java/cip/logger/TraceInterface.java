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
    private Level level;

    public TraceInterface(String s)
    {
        name = s;
    }

    /**
     * The level of every tracer that has not been given its own.
     */
    public static void setDefaultLevel(Level level1)
    {
        defaultLevel = level1;
    }

    public static void setOutput(PrintStream printstream)
    {
        out = printstream;
    }

    public boolean checkLevel(Level level1)
    {
        return level1.getValue() >= (level != null ? level : defaultLevel).getValue();
    }

    public void setLevel(Level level1)
    {
        level = level1;
    }

    public String userRequest(String s)
    {
        return name + " trace level " + (level != null ? level : defaultLevel);
    }

    private void trace(Level level1, String s, String s1, String s2)
    {
        if(checkLevel(level1))
            out.println("trace " + level1 + " " + s + "." + s1 + ": " + s2);
    }

    public void debug(String s, String s1, String s2)
    {
        trace(Level.DEBUG, s, s1, s2);
    }

    public void info(String s, String s1, String s2)
    {
        trace(Level.INFO, s, s1, s2);
    }

    public void notice(String s, String s1, String s2)
    {
        trace(Level.NOTICE, s, s1, s2);
    }

    public void warn(String s, String s1, String s2)
    {
        trace(Level.WARN, s, s1, s2);
    }

    public void error(String s, String s1, String s2)
    {
        trace(Level.ERROR, s, s1, s2);
    }

    public void printStackTrace(Throwable throwable)
    {
        if(checkLevel(Level.ERROR))
            throwable.printStackTrace(out);
    }
}
