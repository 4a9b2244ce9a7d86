package cip.accessories;

import cip.embracecc.EmbraceCcAdapter;
import java.util.Date;

/**
 * Stand-in for one entry of a paired mobile phone's call log (Bluetooth PBAP): a received, missed
 * or placed call of the mobile line, with the far end's number and name and when it was.
 */
public class BTPBAPItem
{
    public static final int PBAP_INCOMING_CALL = 1;
    public static final int PBAP_MISSED_CALL = 2;
    public static final int PBAP_OUTGOING_CALL = 3;
    private int itemType;
    private String calledPartyName = "";
    private String calledPartyNumber = "";
    private String callingPartyName = "";
    private String callingPartyNumber = "";
    private String dn = "";
    private final long time;

    public BTPBAPItem(int type, String number, String name, long time1)
    {
        itemType = type;
        if(type == PBAP_OUTGOING_CALL)
        {
            calledPartyNumber = number;
            calledPartyName = name;
        } else
        {
            callingPartyNumber = number;
            callingPartyName = name;
        }
        time = time1;
    }

    public int getItemType()
    {
        return itemType;
    }

    public String getCalledPartyName()
    {
        return calledPartyName;
    }

    public String getCalledPartyNumber()
    {
        return calledPartyNumber;
    }

    public String getCalledPartyUri()
    {
        return "";
    }

    public String getCallingPartyName()
    {
        return callingPartyName;
    }

    public String getCallingPartyNumber()
    {
        return callingPartyNumber;
    }

    public String getCallingPartyUri()
    {
        return "";
    }

    public String getAlternateCallingPartyNumber()
    {
        return "";
    }

    public String getDN()
    {
        return dn;
    }

    public String getLineLabel()
    {
        return EmbraceCcAdapter.getInstance().getMobileLabel();
    }

    /**
     * The entry's call date-time (PBAP's X-IRMC-CALL-DATETIME, whose kind is getItemType()).
     */
    public Date getCallType()
    {
        return new Date(time);
    }

    public String getHuntPilotName()
    {
        return "";
    }

    public String getHuntPilotNumber()
    {
        return "";
    }

    public String getHuntPilotUri()
    {
        return "";
    }
}
