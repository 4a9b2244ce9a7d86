package cip.embracecc;

/**
 * Stand-in for the Bluetooth hands-free link to a mobile phone, whose calls appear on the mobile
 * line: no mobile phone is paired, so there is no mobile network label and nothing to switch on.
 */
public class EmbraceCcAdapter
{
    private static final EmbraceCcAdapter instance = new EmbraceCcAdapter();

    public static EmbraceCcAdapter getInstance()
    {
        return instance;
    }

    /**
     * Switches Bluetooth on for the mobile line.
     */
    public void btOn()
    {
    }

    /**
     * The mobile network's name.
     */
    public String getMobileLabel()
    {
        return "";
    }

    /**
     * Tells the mobile phone whether the mobile line has calls.
     */
    public void setHeaderMobileState(int i, boolean flag)
    {
    }
}
