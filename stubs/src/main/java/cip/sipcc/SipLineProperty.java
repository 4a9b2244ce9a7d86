package cip.sipcc;

import cip.props.Property;
import cip.props.StringProperty;
import java.util.Hashtable;

/**
 * Stand-in for the native stack's per-line settings, which the call server provisions: its
 * defaults (ring on idle and busy lines, a lamp for waiting messages, no shared line, no speed
 * dial, no call limit, no hotline) unless the config file's line sets ringsettingidle,
 * ringsettingactive, maxnumcalls or plar (device.settings.config.lines.<n>.*), as it does when
 * they are asked for. It also keeps what the server reports of a line besides its calls: the
 * messages waiting and the forward-all number (line 0: the phone as a whole, whose prompt the
 * server may set).
 */
public class SipLineProperty
{
    private static final Hashtable lines = new Hashtable();
    public String speedDialNumber = "";
    /** 1: ringing disabled. */
    public int ringSettingIdle = 4;
    public int ringSettingActive = 4;
    /** The most calls the line has at once, 0 for no limit. */
    public int maxNumCalls;
    /** A hotline's number (private line automatic ringdown), called as soon as it goes off hook. */
    public String plar = "";
    public boolean sharedLine;
    /** 1 or 3: the message lamp lights for this line. */
    public byte msgWaitingLampPolicy = 3;
    public FwdCallInfoDisplay fwdCallInfoDisplay = new FwdCallInfoDisplay();
    public int messages;
    public String forwardAll = "";
    public String prompt = "";

    public static synchronized SipLineProperty getInstance(int line)
    {
        SipLineProperty property = (SipLineProperty)lines.get(Integer.valueOf(line));
        if(property == null)
        {
            property = new SipLineProperty();
            lines.put(Integer.valueOf(line), property);
        }
        property.ringSettingIdle = Integer.parseInt(config(line, "ringsettingidle", "4"));
        property.ringSettingActive = Integer.parseInt(config(line, "ringsettingactive", "4"));
        property.maxNumCalls = Integer.parseInt(config(line, "maxnumcalls", "0"));
        property.plar = config(line, "plar", "");
        return property;
    }

    private static String config(int line, String s, String dflt)
    {
        String name = "device.settings.config.lines." + line + "." + s;
        return Property.propertyExists(name) ? ((StringProperty)Property.getProperty(name)).getValue().trim() : dflt;
    }

    /**
     * Which numbers of a forwarded call are shown.
     */
    public static class FwdCallInfoDisplay
    {
        public boolean dialedNumber = true;
        public boolean redirectedNumber = true;
    }
}
