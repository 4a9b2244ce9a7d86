package cip.accessories;

/**
 * Stand-in for the Bluetooth accessory's dial-string handling for a paired mobile phone: no
 * phone is paired, so no dialing rules apply and numbers are dialed as they are.
 */
public class Bluetooth
{
    /** Shows mobile calls as though a phone were paired. */
    public static boolean bDebugMode = false;
    /** The characters a mobile phone's call log puts in numbers, dropped before dialing. */
    public static final String DelChar = " -()";

    public static String delChar(String s, String chars)
    {
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < s.length(); i++)
            if(chars.indexOf(s.charAt(i)) < 0)
                buffer.append(s.charAt(i));
        return buffer.toString();
    }

    /**
     * The number after the paired phone's dialing rules.
     */
    public static String processADR(String s)
    {
        return s;
    }
}
