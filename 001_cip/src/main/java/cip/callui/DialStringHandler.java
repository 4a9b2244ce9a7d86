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

    public static boolean validDN(String dialString)
    {
        if(dialString == null || dialString.length() == 0)
            return false;
        for(int i = 0; i < dialString.length(); i++)
        {
            char c = dialString.charAt(i);
            if(!Character.isDigit(c) && c != '*' && c != '#' && (c != '+' || i != 0))
                return false;
        }
        return true;
    }

    /**
     * partial: the text is still being typed, so it only has to look like a URI (a letter or an
     * '@'); otherwise it must be user@host without blanks.
     */
    public static boolean validURI(String dialString, boolean partial)
    {
        if(dialString == null || dialString.length() == 0 || dialString.indexOf(' ') >= 0)
            return false;
        int at = dialString.indexOf('@');
        if(partial)
        {
            if(at >= 0)
                return true;
            for(int j = 0; j < dialString.length(); j++)
                if(Character.isLetter(dialString.charAt(j)))
                    return true;
            return false;
        }
        return at > 0 && at < dialString.length() - 1 && dialString.indexOf('@', at + 1) < 0;
    }

    /**
     * A name without a host gets "@domain"; numbers and full URIs stay as they are.
     */
    public static String updateDialStringWithDomain(String dialString, String domain)
    {
        if(dialString == null || dialString.length() == 0 || domain == null || domain.length() == 0 || dialString.indexOf('@') >= 0 || validDN(dialString))
            return dialString;
        return dialString + "@" + domain;
    }

    /**
     * An abbreviated dial index: digits only.
     */
    public static boolean isAbbrDialStringValid(String dialString)
    {
        if(dialString == null || dialString.length() == 0)
            return false;
        for(int i = 0; i < dialString.length(); i++)
            if(!Character.isDigit(dialString.charAt(i)))
                return false;
        return true;
    }
}
