package cip.callui;

/**
 * Checks and completes what the user dials: a number (digits, '*', '#', a leading '+') or a URI
 * (user@host; a name with no host gets the default domain).
 */
public final class DialStringHandler
{

    private DialStringHandler()
    {
    }

    public static boolean validDN(String s)
    {
        if(s == null || s.length() == 0)
            return false;
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if(!Character.isDigit(c) && c != '*' && c != '#' && (c != '+' || i != 0))
                return false;
        }
        return true;
    }

    /**
     * partial: the text is still being typed, so it only has to look like a URI (a letter or an
     * '@'); otherwise it must be user@host without blanks.
     */
    public static boolean validURI(String s, boolean partial)
    {
        if(s == null || s.length() == 0 || s.indexOf(' ') >= 0)
            return false;
        int i = s.indexOf('@');
        if(partial)
        {
            if(i >= 0)
                return true;
            for(int j = 0; j < s.length(); j++)
                if(Character.isLetter(s.charAt(j)))
                    return true;
            return false;
        }
        return i > 0 && i < s.length() - 1 && s.indexOf('@', i + 1) < 0;
    }

    /**
     * A name without a host gets "@domain"; numbers and full URIs stay as they are.
     */
    public static String updateDialStringWithDomain(String s, String domain)
    {
        if(s == null || s.length() == 0 || domain == null || domain.length() == 0 || s.indexOf('@') >= 0 || validDN(s))
            return s;
        return s + "@" + domain;
    }

    /**
     * An abbreviated dial index: digits only.
     */
    public static boolean isAbbrDialStringValid(String s)
    {
        if(s == null || s.length() == 0)
            return false;
        for(int i = 0; i < s.length(); i++)
            if(!Character.isDigit(s.charAt(i)))
                return false;
        return true;
    }
}
