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

    public Category(String s, String s1, String s2, String s3, String s4, String s5)
    {
        name = s;
        verb = s1;
        displayName = s2;
        help = s3;
        help2 = s4;
        possibleValues = s5;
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
        return verb + " " + displayName + (possibleValues.length() > 0 ? " <" + possibleValues + ">" : "") + "  - " + help;
    }
}
