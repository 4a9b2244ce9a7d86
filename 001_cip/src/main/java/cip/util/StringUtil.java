/*
 * Static string helpers: text replacement and a null-or-empty test.
 */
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
    public static String replaceText(String text, String find, String repl)
    {
        StringBuffer result = new StringBuffer();
        int from = 0;
        // Each search starts after the last match, so text inside repl is never searched again;
        // e.g. text "aa", find "a", repl "aa" gives "aaaa".
        for(int at = text.indexOf(find); at >= 0; at = text.indexOf(find, from))
        {
            result.append(text.substring(from, at)).append(repl);
            from = at + find.length();
        }
        return result.append(text.substring(from)).toString();
    }

    public static boolean isNotEmpty(String text)
    {
        return text != null && text.length() > 0;
    }
}
