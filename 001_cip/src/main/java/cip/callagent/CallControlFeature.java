package cip.callagent;

import cip.app.Feature;

/**
 * A call-control softkey. Its data is its Integer feature id, and two of them are equal when
 * their ids are. The feature sets the call agent sends hold copies, so a receiver may enable or
 * disable its own.
 */
public class CallControlFeature extends Feature
{
    public static final CallControlFeature NULL_FEATURE = new CallControlFeature("", 0);
    public static final CallControlFeature REDIAL = new CallControlFeature("Redial", 1);
    public static final CallControlFeature NEW_CALL = new CallControlFeature("New call", 2);
    public static final CallControlFeature HOLD = new CallControlFeature("Hold", 3);
    public static final CallControlFeature TRANSFER = new CallControlFeature("Transfer", 4);
    public static final CallControlFeature CALL_FWD_ALL = new CallControlFeature("Forward all", 5);
    public static final CallControlFeature END = new CallControlFeature("End call", 6);
    public static final CallControlFeature BACKSPACE = new CallControlFeature("Backspace", 8);
    public static final CallControlFeature CANCEL_XFRCONF = new CallControlFeature("Cancel", 9);
    public static final CallControlFeature RESUME = new CallControlFeature("Resume", 10);
    public static final CallControlFeature ANSWER = new CallControlFeature("Answer", 11);
    public static final CallControlFeature CALL_DETAIL = new CallControlFeature("Details", 12);
    public static final CallControlFeature CONFERENCE = new CallControlFeature("Conference", 13);
    public static final CallControlFeature PARK = new CallControlFeature("Park", 14);
    public static final CallControlFeature BARGE = new CallControlFeature("Barge", 20);
    public static final CallControlFeature CBARGE = new CallControlFeature("cBarge", 21);
    public static final CallControlFeature DND = new CallControlFeature("Do not disturb", 23);
    public static final CallControlFeature ABBRDIAL = new CallControlFeature("Abbr dial", 24);
    public static final CallControlFeature ONHOOK = new CallControlFeature("", 25);
    public static final CallControlFeature HFU_DECLINE = new CallControlFeature("Decline", 26);
    public static final CallControlFeature HFU_IGNORE = new CallControlFeature("Ignore", 27);
    /**
     * The video softkeys' ids; the call screen takes them as application features (Call.getFeature).
     */
    public static final CallControlFeature SELF_VIEW = new CallControlFeature("Self view", 28);
    public static final CallControlFeature SHOW_VIDEO = new CallControlFeature("Show video", 29);
    /**
     * The call server's swap of a conference's consultation and held calls; offered as the page
     * softkey Features.SWAP, so getFeature does not make it (Call.getFeature does).
     */
    public static final CallControlFeature SWAP = new CallControlFeature("Swap", 19);
    private static final CallControlFeature[] ALL = {
        REDIAL, NEW_CALL, HOLD, TRANSFER, CALL_FWD_ALL, END, BACKSPACE, CANCEL_XFRCONF, RESUME, ANSWER, CALL_DETAIL,
        CONFERENCE, PARK, BARGE, CBARGE, DND, ABBRDIAL, ONHOOK, HFU_DECLINE, HFU_IGNORE
    };
    private Object id;

    public CallControlFeature(String label, int featureId)
    {
        super(label, true, 0, null);
        id = Integer.valueOf(featureId);
    }

    /**
     * A feature whose id the caller sets with setData, such as 31 to divert a ringing call.
     */
    public static CallControlFeature createDynamicFeature()
    {
        return new CallControlFeature("", 0);
    }

    /**
     * A new copy of the feature with the id, or null for an unknown id.
     */
    public static CallControlFeature getFeature(int featureId)
    {
        for(int j = 0; j < ALL.length; j++)
            if(ALL[j].getFeatureId() == featureId)
                return new CallControlFeature(ALL[j].getLabel(), featureId);
        return null;
    }

    public Object getData()
    {
        return id;
    }

    public void setData(Object data)
    {
        id = data;
    }

    public int getFeatureId()
    {
        return id instanceof Integer ? ((Integer)id).intValue() : 0;
    }

    public boolean equals(Object other)
    {
        return other instanceof CallControlFeature && ((CallControlFeature)other).getFeatureId() == getFeatureId();
    }

    public int hashCode()
    {
        return getFeatureId();
    }
}
