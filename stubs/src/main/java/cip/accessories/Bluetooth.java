package cip.accessories;

import cip.callhist.CallHistoryModel;
import cip.callhist.PBAPCallHistoryProperty;
import cip.embracecc.EmbraceCcAdapter;
import java.util.Vector;

/**
 * Stand-in for the Bluetooth accessory's side of a paired mobile phone: its dial-string handling
 * (the stand-in phone has no dialing rules, numbers are dialed as they are) and its call log
 * (PBAP), kept on the phone and handed to the call history (CallHistoryModel.addPBAPItem) when it
 * connects and as each entry comes while connected; dropped from the call history when the link
 * goes.
 */
public class Bluetooth
{
    private static final Vector log = new Vector();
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

    /**
     * A call of the mobile phone (type a BTPBAPItem.PBAP_* kind), logged on the phone now.
     */
    public static void callLog(int type, String number, String name)
    {
        BTPBAPItem item = new BTPBAPItem(type, number, name, System.currentTimeMillis());
        log.addElement(item);
        if(EmbraceCcAdapter.getInstance().isConnected())
            history().addPBAPItem(item);
    }

    public static void importCallLog()
    {
        for(int i = 0; i < log.size(); i++)
            history().addPBAPItem((BTPBAPItem)log.elementAt(i));
    }

    /**
     * The imported entries go: the logs are emptied, then "all" tells the call history.
     */
    public static void clearCallLog()
    {
        String[] logs = {"missed", "received", "placed"};
        for(int i = 0; i < logs.length; i++)
            PBAPCallHistoryProperty.getPBAPCallHistoryProperty("device.pbapcalls." + logs[i]).clear();
        PBAPCallHistoryProperty.getPBAPCallHistoryProperty("device.pbapcalls.all").setPropertyChanged();
    }

    /**
     * The call history's list, made if it was never shown.
     */
    private static CallHistoryModel history()
    {
        return CallHistoryModel.getInstance() != null ? CallHistoryModel.getInstance() : new CallHistoryModel();
    }
}
