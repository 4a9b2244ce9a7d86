package cip.util;

/**
 * String helpers.
 */
public final class StringUtil
{
    private StringUtil()
    {
    }

    /**
     * Every occurrence of find replaced by repl, left to right.
     */
    public static String replaceText(String s, String find, String repl)
    {
        StringBuffer stringbuffer = new StringBuffer();
        int from = 0;
        for(int at = s.indexOf(find); at >= 0; at = s.indexOf(find, from))
        {
            stringbuffer.append(s.substring(from, at)).append(repl);
            from = at + find.length();
        }
        return stringbuffer.append(s.substring(from)).toString();
    }

    public static boolean isNotEmpty(String s)
    {
        return s != null && s.length() > 0;
    }
}
