/*
 * Bundles a call's called and calling parties with its CallType in public, mutable fields;
 * NULL_CALL_INFO pairs two null parties with UNKNOWN.
 */
package cip.callagent;

/**
 * Who a call is between and its direction.
 */
public class CallInfo
{
    public static final CallInfo NULL_CALL_INFO = new CallInfo(CallPartyId.NULL_CALL_PARTY, CallPartyId.NULL_CALL_PARTY, CallType.UNKNOWN);
    public CallPartyId calledParty;
    public CallPartyId callingParty;
    public CallType callType;

    public CallInfo(CallPartyId called, CallPartyId calling, CallType callType)
    {
        calledParty = called;
        callingParty = calling;
        this.callType = callType;
    }
}
