package cip.sipcc;

import cip.callagent.CallControlFeature;
import cip.callagent.CallControlState;

/**
 * Stand-in for the native call-control stack's record of one call. The stack hands out copies,
 * one per change.
 */
public class ObservedCall
    implements Cloneable
{
    public int handle;
    public int line;
    /** A CallControlState id. */
    public int state;
    public boolean inbound;
    /** The far end: the number dialed or the caller's number and name. */
    public String number = "";
    public String name = "";
    /** Of a call forwarded to this phone: the party that forwarded it. */
    public String redirectNumber = "";
    public String redirectName = "";
    /** Of a parked call: where it is parked. */
    public String parkNumber = "";
    /** Digits dialed and not yet sent; sent is true once the call went to the network. */
    public String digits = "";
    public boolean sent;
    /**
     * 1 consultation of a transfer, 2 of a conference, with consultOf the held call; 3 the
     * number a line's calls are forwarded to is being dialed.
     */
    public int attr;
    public int consultOf;
    /** Q.850 cause: 16 normal clearing, 17 user busy, 23 held by a conference. */
    public int cause;
    public boolean conference;
    /** Video streams of the call: 0 audio only, 1 the far end added video. */
    public int video;
    /** Kept up by the phone while the call server is lost (call preservation). */
    public boolean preserved;
    /** A call of a shared line in use on another phone (REMOTEINUSE) until barged into here. */
    public boolean shared;
    /** The code the call server waits for (an AuthorizationFeature type, 0 none) and its digits so far. */
    public int authType;
    public String code = "";
    /** The call server's text for the call. */
    public String text = "";
    /** The server intercepts the digits (they are not heard as tones). */
    public boolean intercept;
    /** The number was rejected (reorder); the inter-digit timeout left it unfinished. */
    public boolean reorder;
    public boolean interdigit;
    /** The hunt group pilot number an incoming call came through, and whether its media are encrypted. */
    public String pilot = "";
    public boolean secure;
    public String status = "";
    public long start;
    public long connected;
    public long end;

    /**
     * Meet-me conferences are held on a bridge; the stand-in server has none.
     */
    public boolean isMeetMeConf()
    {
        return false;
    }

    /**
     * The softkeys the call server offers in the call's state; a connected call with video also
     * offers Show video.
     */
    public int[] getFeatureIds()
    {
        CallControlFeature[] f;
        if(state == CallControlState.CONNECTED.getId() && preserved || reorder)
            f = new CallControlFeature[] {CallControlFeature.END};
        else if(state == CallControlState.OFFHOOK.getId() && digits.length() > 0 || state == CallControlState.DIALING.getId())
            f = new CallControlFeature[] {CallControlFeature.BACKSPACE, CallControlFeature.END};
        else if(state == CallControlState.OFFHOOK.getId())
            f = attr == 0 ? new CallControlFeature[] {CallControlFeature.REDIAL, CallControlFeature.END} : new CallControlFeature[] {CallControlFeature.END};
        else if(state == CallControlState.RINGOUT.getId() && attr != 0)
            f = new CallControlFeature[] {attr == 1 ? CallControlFeature.TRANSFER : CallControlFeature.CONFERENCE, CallControlFeature.CANCEL_XFRCONF, CallControlFeature.END};
        else if(state == CallControlState.RINGIN.getId() || state == CallControlState.PARKREVERTED.getId())
            f = new CallControlFeature[] {CallControlFeature.ANSWER, CallControlFeature.END};
        else if(state == CallControlState.CONNECTED.getId() && attr == 2)
            f = new CallControlFeature[] {CallControlFeature.CONFERENCE, CallControlFeature.SWAP, CallControlFeature.CANCEL_XFRCONF, CallControlFeature.END};
        else if(state == CallControlState.CONNECTED.getId() && attr != 0)
            f = new CallControlFeature[] {attr == 1 ? CallControlFeature.TRANSFER : CallControlFeature.CONFERENCE, CallControlFeature.CANCEL_XFRCONF, CallControlFeature.END};
        else if(state == CallControlState.CONNECTED.getId())
            f = conference ? new CallControlFeature[] {CallControlFeature.HOLD, CallControlFeature.END} : new CallControlFeature[] {CallControlFeature.HOLD, CallControlFeature.END, CallControlFeature.TRANSFER, CallControlFeature.CONFERENCE};
        else if(state == CallControlState.LOCALHOLD.getId())
            f = new CallControlFeature[] {CallControlFeature.RESUME, CallControlFeature.END, CallControlFeature.NEW_CALL};
        else if(state == CallControlState.REMOTEINUSE.getId())
            f = new CallControlFeature[] {CallControlFeature.BARGE, CallControlFeature.CBARGE};
        else if(state == CallControlState.INACTIVE.getId())
            f = new CallControlFeature[0];
        else
            f = new CallControlFeature[] {CallControlFeature.END};
        boolean showVideo = video > 0 && state == CallControlState.CONNECTED.getId();
        int[] ids = new int[f.length + (showVideo ? 1 : 0)];
        for(int i = 0; i < f.length; i++)
            ids[i] = f[i].getFeatureId();
        if(showVideo)
            ids[f.length] = CallControlFeature.SHOW_VIDEO.getFeatureId();
        return ids;
    }

    ObservedCall copy()
    {
        try
        {
            return (ObservedCall)clone();
        }
        catch(CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
