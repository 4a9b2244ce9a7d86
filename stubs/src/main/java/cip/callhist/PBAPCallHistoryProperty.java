package cip.callhist;

import cip.callagent.CallControlState;
import cip.callagent.CallHistoryProperty;
import cip.callagent.CallPartyId;
import cip.callagent.CallType;
import cip.props.Property;

/**
 * Stand-in for a paired mobile phone's call log read over Bluetooth (PBAP):
 * "device.pbapcalls.missed", ".received", ".placed" and ".all". No phone is paired, so the logs
 * stay empty.
 */
public class PBAPCallHistoryProperty extends CallHistoryProperty
{

    /**
     * The log, or null when there is none of the name.
     */
    public static PBAPCallHistoryProperty getPBAPCallHistoryProperty(String s)
    {
        return Property.propertyExists(s) ? (PBAPCallHistoryProperty)Property.getProperty(s) : null;
    }

    public static class PBAPCallHistoryItem extends CallHistoryProperty.CallHistoryItem
    {
        public PBAPCallHistoryProperty callHistory;

        public PBAPCallHistoryItem(int line, String calledName, String calledNumber, String calledUri, String callingName, String callingNumber, String callingUri, String alternateNumber, Integer reference, CallControlState state, String dn, String label, CallType calltype, String huntName, String huntNumber, String huntUri)
        {
            super(line, dn, label, new CallPartyId(calledName, calledNumber, "", calledUri), new CallPartyId(callingName, callingNumber, alternateNumber, callingUri), reference, System.currentTimeMillis(), null);
        }
    }
}
