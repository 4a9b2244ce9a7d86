package cip.sessionmgr.impl;

import cip.callagent.CallControlState;
import cip.callagent.CallFeature;
import cip.mmgr.MediaManager;
import cip.props.Property;
import cip.setg.LineRingProperty;
import cip.setg.RingListProperty;
import cip.sys.Interface;
import cip.sys.Service;
import java.util.Vector;

/**
 * The media sessions of the calls: from the calls the call agent reports, it sets what the media
 * manager plays. The call in use (off hook to connected) is heard: dial tone, ringback, busy or
 * reorder tone or its stream; with no call in use a ringing call rings the ringer with its line's
 * ring. Found as the service of its own class.
 */
public class SessionManagerImpl
    implements Service
{
    private static final SessionManagerImpl instance = new SessionManagerImpl();
    private Vector calls = new Vector();
    private int ringLine;
    private int dialToneOffCall;
    private String streams = "";

    public static SessionManagerImpl getInstance()
    {
        return instance;
    }

    public Interface getInterface(Class type)
    {
        return null;
    }

    /**
     * The calls as they are now, CallFeatures in order of creation, and the line whose ringing
     * call may ring (0: none).
     */
    public synchronized void callsChanged(Vector calls, int line)
    {
        this.calls = calls;
        ringLine = line;
        update();
    }

    /**
     * Stops the dial tone of the off-hook call before digits are sent on it.
     */
    public synchronized void dialToneOff()
    {
        for(int i = 0; i < calls.size(); i++)
            if(((CallFeature)calls.elementAt(i)).getState() == CallControlState.OFFHOOK.getId())
                dialToneOffCall = ((CallFeature)calls.elementAt(i)).getCallId().getId();
        update();
    }

    /**
     * The open media streams, "call <n> with <party>", separated by "; ".
     */
    public synchronized String getActiveStreamAll()
    {
        return streams;
    }

    private void update()
    {
        CallFeature active = null;
        boolean ringing = false;
        streams = "";
        for(int i = 0; i < calls.size(); i++)
        {
            CallFeature call = (CallFeature)calls.elementAt(i);
            int state = call.getState();
            ringing |= state == CallControlState.RINGIN.getId();
            if(state == CallControlState.OFFHOOK.getId() || state == CallControlState.DIALING.getId() || state == CallControlState.PROCEEDING.getId() || state == CallControlState.RINGOUT.getId() || state == CallControlState.CONNECTED.getId())
                active = call;
            if(state == CallControlState.CONNECTED.getId())
                streams += (streams.length() > 0 ? "; " : "") + "call " + call.getCallId().getId() + " with " + (call.getCallType() == cip.callagent.CallType.OUTBOUND ? call.getCalledParty() : call.getCallingParty());
        }
        MediaManager media = MediaManager.getInstance();
        if(media == null)
            return;
        String tone = "off";
        if(active != null && active.isReorder())
            tone = "reorder";
        else if(active != null && active.getState() == CallControlState.OFFHOOK.getId() && active.getCallId().getId() != dialToneOffCall)
            tone = "dial";
        else if(active != null && active.getState() == CallControlState.RINGOUT.getId())
            tone = "ringback";
        else if(active != null && active.getCallCause() == 17)
            tone = "busy";
        media.setTone(tone);
        media.setStream(streams.length() > 0 ? streams : "off");
        RingListProperty rings = (RingListProperty)Property.getProperty(RingListProperty.PROPERTY_NAME);
        media.setRinger(ringing && ringLine != 0 && active == null, rings.getValue(((LineRingProperty)Property.getProperty(LineRingProperty.PROPERTY_NAME)).get(ringLine)).getDisplayName());
    }
}
