package cip.accessories;

import cip.callagent.CallType;

/**
 * Stand-in for one entry of a paired mobile phone's call log (Bluetooth PBAP). No phone is paired,
 * so none is ever read.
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
        return dn;
    }

    public CallType getCallType()
    {
        return itemType == PBAP_OUTGOING_CALL ? CallType.OUTBOUND : CallType.INBOUND;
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
