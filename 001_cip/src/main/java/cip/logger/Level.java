package cip.logger;

/**
 * Trace levels, from the most verbose to the most severe. A tracer set to a level prints that
 * level and the ones above it.
 */
public final class Level
{
    public static final Level DEBUG = new Level(0, "debug");
    public static final Level INFO = new Level(1, "info");
    public static final Level NOTICE = new Level(2, "notice");
    public static final Level WARN = new Level(3, "warn");
    public static final Level ERROR = new Level(4, "error");
    public static final Level OFF = new Level(5, "off");
    private static final Level[] ALL = {DEBUG, INFO, NOTICE, WARN, ERROR, OFF};
    public static final String POSSIBLE_VALUES = "debug|info|notice|warn|error|off";
    private final int value;
    private final String name;

    private Level(int value, String name)
    {
        this.value = value;
        this.name = name;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * The level with this name, ignoring case, or null.
     */
    public static Level parse(String name)
    {
        for(int i = 0; i < ALL.length; i++)
            if(ALL[i].name.equalsIgnoreCase(name))
                return ALL[i];
        return null;
    }

    public String toString()
    {
        return name;
    }
}
