package cip.callagent;

/**
 * One party of a call as the call server identifies it. No field is null.
 */
public class CallPartyId
{
    public static final CallPartyId NULL_CALL_PARTY = new CallPartyId("", "", "", "");
    public String partyName;
    public String partyNumber;
    public String alternatePartyNumber;
    public String partyUri;

    public CallPartyId(String name, String number, String alternateNumber, String uri)
    {
        partyName = name;
        partyNumber = number;
        alternatePartyNumber = alternateNumber;
        partyUri = uri;
    }

    /**
     * What identifies the party on screen and to dial it again: its number, or else its URI.
     */
    public String getCallPartyDisplay()
    {
        return partyNumber.length() > 0 ? partyNumber : partyUri;
    }

    public String toString()
    {
        return partyName.length() > 0 ? partyName + " <" + getCallPartyDisplay() + ">" : getCallPartyDisplay();
    }
}
