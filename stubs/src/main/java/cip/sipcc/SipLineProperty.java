package cip.sipcc;

import java.util.Hashtable;

/**
 * Stand-in for the native stack's per-line settings, which the call server provisions. The
 * stand-in server provisions its defaults: ring on idle and busy lines, a lamp for waiting
 * messages, no shared line and no speed dial. It also keeps what the server reports of a line
 * besides its calls: the messages waiting and the forward-all number (line 0: the phone as a
 * whole, whose prompt the server may set).
 */
public class SipLineProperty
{
    private static final Hashtable lines = new Hashtable();
    public String speedDialNumber = "";
    /** 1: ringing disabled. */
    public int ringSettingIdle = 4;
    public int ringSettingActive = 4;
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
        return property;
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
