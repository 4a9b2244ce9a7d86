package cip.callagent;

import cip.push.PendingElement;
import cip.sys.Interface;

/**
 * The dial service for applications. A registered listener hears the outcome of each request.
 * A call that stands in the way of a dial is one that is neither ringing in, held, nor an off-hook
 * call on the dial's line still waiting for digits (that call is dialed on).
 */
public interface ICti extends Interface
{
    void register(ICtiListener.Proxy proxy);

    void unregister(ICtiListener.Proxy proxy);

    /**
     * Dials on the line of the call named by source (a call number, as callStatus tags it),
     * first moving that call aside as the dispatch feature says.
     */
    void callEnbloc(String source, String target, CtiDispatchFeature dispatchFeature);

    /**
     * Dials on the default line, moving a call in the way aside as the dispatch feature says.
     */
    void callEnbloc(String target, CtiDispatchFeature dispatchFeature);

    void callEnbloc(int lineInstance, String target);

    /**
     * Dials on the line; line 0 is the default line.
     */
    void callEnblocOnLine(int lineInstance, String target);

    /**
     * A dial for an external application; useExtUi 1 when the application shows the call itself.
     */
    void externalAppCall(String target, int lineInstance, String appId, int useExtUi, int audibleFeedback);

    /**
     * As externalAppCall, but a connected call in the way is put on hold.
     */
    void externalAppQuickCall(String target, int lineInstance, String appId, int useExtUi, int audibleFeedback);

    /**
     * Sends the digits as DTMF on the connected call.
     */
    void externalAppSendDigits(String digits, String appId, int audibleFeedback, String context, PendingElement pendingElement);

    /**
     * What becomes of a call that stands in the way of a dial.
     */
    public static final class CtiDispatchFeature
    {
        public static final CtiDispatchFeature CALL_DISPATCH_END = new CtiDispatchFeature();
        public static final CtiDispatchFeature CALL_DISPATCH_HOLD = new CtiDispatchFeature();

        private CtiDispatchFeature()
        {
        }
    }
}
