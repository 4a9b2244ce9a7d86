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

    public DialerFeature(String sequence)
    {
        super(sequence, true, 0, sequence);
    }

    public DialerFeature(String dn, String target, int line)
    {
        this(target);
        this.dn = dn;
        this.line = line;
    }

    public String getDn()
    {
        return dn;
    }

    public int getLine()
    {
        return line;
    }

    public void setExternalAppInfo(String appId, int useExternalAppUI, int audibleFeedback)
    {
        externalAppId = appId;
        this.useExternalAppUI = useExternalAppUI;
        this.audibleFeedback = audibleFeedback;
    }

    public void setExternalSendDigitsInfo(String appId, int audibleFeedback)
    {
        externalAppId = appId;
        this.audibleFeedback = audibleFeedback;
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
    public static String instanceToDn(int instance)
    {
        String name = "device.settings.config.lines." + instance + ".dn";
        return Property.propertyExists(name) ? String.valueOf(Property.getProperty(name).getPersistentValue()) : "";
    }
}
