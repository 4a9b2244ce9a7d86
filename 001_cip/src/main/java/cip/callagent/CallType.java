package cip.callagent;

/**
 * The direction of a call: placed here, received, or received forwarded from another party.
 */
public final class CallType
{
    public static final CallType UNKNOWN = new CallType("unknown");
    public static final CallType OUTBOUND = new CallType("outbound");
    public static final CallType INBOUND = new CallType("inbound");
    public static final CallType FORWARD = new CallType("forward");
    private final String id;

    private CallType(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public String toString()
    {
        return id;
    }
}
