package cip.callhist;

import cip.callagent.CallControlState;
import cip.callagent.CallHistoryProperty;
import cip.callagent.CallPartyId;
import cip.props.Property;
import java.util.Date;

/**
 * Stand-in for a paired mobile phone's call log read over Bluetooth (PBAP):
 * "device.pbapcalls.missed", ".received", ".placed" and ".all" (changed once the others are
 * emptied). cip.accessories.Bluetooth fills them while a mobile phone is connected.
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

        public PBAPCallHistoryItem(int line, String calledName, String calledNumber, String calledUri, String callingName, String callingNumber, String callingUri, String alternateNumber, Integer reference, CallControlState state, String dn, String label, Date time, String huntName, String huntNumber, String huntUri)
        {
            super(line, dn, label, new CallPartyId(calledName, calledNumber, "", calledUri), new CallPartyId(callingName, callingNumber, alternateNumber, callingUri), reference, time.getTime(), null);
        }
    }
}
