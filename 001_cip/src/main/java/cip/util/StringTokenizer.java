package cip.util;

/**
 * Splits a string into tokens at any of the delimiter characters.
 */
public class StringTokenizer
{
    private final java.util.StringTokenizer tokens;

    public StringTokenizer(String text, String delimiters)
    {
        tokens = new java.util.StringTokenizer(text, delimiters);
    }

    public int countTokens()
    {
        return tokens.countTokens();
    }

    public boolean hasMoreTokens()
    {
        return tokens.hasMoreTokens();
    }

    public String nextToken()
    {
        return tokens.nextToken();
    }
}
