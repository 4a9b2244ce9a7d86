package cip.go4;

import cip.app.Feature;
import cip.props.Property;

/**
 * Asks for a number to be dialled, or digits to be sent into a call; the sequence is the data. A
 * dial on a given line carries the line's number and the line; a dial or digits from an external
 * application carry its id and how it wants the call shown and heard.
 */
public class DialerFeature extends Feature
{
    private String dn = "";
    private int line = -1;
    private String externalAppId = "";
    private int useExternalAppUI;
    private int audibleFeedback;
    private boolean sendDigits;

    public DialerFeature(String s)
    {
        super(s, true, 0, s);
    }

    public DialerFeature(String s, String target, int i)
    {
        this(target);
        dn = s;
        line = i;
    }

    public String getDn()
    {
        return dn;
    }

    public int getLine()
    {
        return line;
    }

    public void setExternalAppInfo(String s, int i, int j)
    {
        externalAppId = s;
        useExternalAppUI = i;
        audibleFeedback = j;
    }

    public void setExternalSendDigitsInfo(String s, int i)
    {
        externalAppId = s;
        audibleFeedback = i;
        sendDigits = true;
    }

    public String getExternalAppId()
    {
        return externalAppId;
    }

    public int getUseExternalAppUI()
    {
        return useExternalAppUI;
    }

    public int getAudibleFeedback()
    {
        return audibleFeedback;
    }

    /**
     * The sequence is digits for a call in progress, not a number to dial.
     */
    public boolean isSendDigits()
    {
        return sendDigits;
    }

    /**
     * The number (DN) of the line of that instance, from the config file; "" when it has none.
     */
    public static String instanceToDn(int i)
    {
        String s = "device.settings.config.lines." + i + ".dn";
        return Property.propertyExists(s) ? String.valueOf(Property.getProperty(s).getPersistentValue()) : "";
    }
}
