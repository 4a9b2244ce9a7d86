/*
 * Holds the six strings of one debug shell entry; TraceManager keys it by verb plus display name
 * and prints its toString as the help line.
 */
package cip.logger;

/**
 * A trace category or debug command as the debug shell offers it: typed as "verb displayName
 * [argument]".
 */
public class Category
{
    private final String name;
    private final String verb;
    private final String displayName;
    private final String help;
    private final String help2;
    private final String possibleValues;

    public Category(String name, String verb, String displayName, String help, String help2, String possibleValues)
    {
        this.name = name;
        this.verb = verb;
        this.displayName = displayName;
        this.help = help;
        this.help2 = help2;
        this.possibleValues = possibleValues;
    }

    public String getName()
    {
        return name;
    }

    public String getVerb()
    {
        return verb;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getHelp()
    {
        return help;
    }

    public String getHelp2()
    {
        return help2;
    }

    public String getPossibleValues()
    {
        return possibleValues;
    }

    public String toString()
    {
        // With verb debug, name sys, values debug|off and help x this gives "debug sys <debug|off>
        // - x"; an empty possibleValues drops the angle brackets, and a null one throws
        // NullPointerException.
        return verb + " " + displayName + (possibleValues.length() > 0 ? " <" + possibleValues + ">" : "") + "  - " + help;
    }
}
