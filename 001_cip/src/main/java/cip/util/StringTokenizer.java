package cip.util;

/**
 * Splits a string into tokens at any of the delimiter characters.
 */
public class StringTokenizer
{
    private final java.util.StringTokenizer tokens;

    public StringTokenizer(String s, String s1)
    {
        tokens = new java.util.StringTokenizer(s, s1);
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
