package cip.sipcc;

import cip.callagent.CallControlFeature;
import cip.callagent.CallControlState;
import cip.l10n.PhraseTags;
import cip.snf.BLFStates;
import cip.sys.ITimerListener;
import cip.sys.Timer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the native SIP call-control stack and the call server behind it. It registers the
 * lines it is given and runs their calls: off hook, dialing (a number is sent on '#', en bloc, or
 * 3 s after the last digit), proceeding, ring out, connected, hold, ring in, transfer and
 * conference of a consultation call, park, end; do not disturb; it forwards a line's calls to a
 * number dialed after Forward all. The far end is driven by remoteIncoming (also of a call
 * forwarded by another party), remoteAnswer, remoteBusy, remoteHangup and remoteRevert, the server
 * by remoteUnregister, remoteRegister, remoteMessages, remotePreserve and remotePrompt (the
 * console's "remote" commands). Every change is handed to the listener as a copy of the call's
 * record; what the server reports of a line besides its calls is kept in SipLineProperty.
 */
public class SipCcAdapter
    implements ITimerListener
{
    /** The IP stacks' states, kept current by the config manager. */
    public static int ipv4StackState;
    public static int ipv6StackState;
    private static final SipCcAdapter instance = new SipCcAdapter();
    private static final long INTERDIGIT_MS = 3000;
    private Listener listener;
    private final Hashtable lines = new Hashtable();
    /** The lines whose registration the server dropped, with their numbers. */
    private final Hashtable lost = new Hashtable();
    private final Vector calls = new Vector();
    private final Timer interdigitTimer = new Timer(this, "InterdigitTimer");
    private int dialingCall;
    private int nextHandle = 1;
    private static final int PARK_NUMBER = 8001;
    private boolean doNotDisturb;
    /** The forwarding party of the incoming call being created, or null. */
    private String[] redirect;

    /**
     * What the stack tells the call agent.
     */
    public interface Listener
    {
        void lineRegistered(int line, boolean registered);

        void callChanged(ObservedCall observedcall);

        /**
         * The line's SipLineProperty changed: messages, forward-all number or (line 0) prompt.
         */
        void lineStatus(int line);
    }

    public static SipCcAdapter getInstance()
    {
        return instance;
    }

    public synchronized void setListener(Listener listener1)
    {
        listener = listener1;
    }

    public synchronized void registerLine(int line, String dn)
    {
        lines.put(Integer.valueOf(line), dn);
        listener.lineRegistered(line, true);
    }

    public synchronized void unregisterLine(int line)
    {
        lost.remove(Integer.valueOf(line));
        for(int i = calls.size() - 1; i >= 0; i--)
            if(((ObservedCall)calls.elementAt(i)).line == line)
                end(((ObservedCall)calls.elementAt(i)).handle, 16);
        if(lines.remove(Integer.valueOf(line)) != null)
            listener.lineRegistered(line, false);
    }

    public synchronized ObservedCall getCall(int handle)
    {
        for(int i = 0; i < calls.size(); i++)
            if(((ObservedCall)calls.elementAt(i)).handle == handle)
                return ((ObservedCall)calls.elementAt(i)).copy();
        return null;
    }

    public synchronized ObservedCall[] getCalls()
    {
        ObservedCall[] a = new ObservedCall[calls.size()];
        for(int i = 0; i < a.length; i++)
            a[i] = ((ObservedCall)calls.elementAt(i)).copy();
        return a;
    }

    private ObservedCall find(int handle)
    {
        for(int i = 0; i < calls.size(); i++)
            if(((ObservedCall)calls.elementAt(i)).handle == handle)
                return (ObservedCall)calls.elementAt(i);
        return null;
    }

    private void set(ObservedCall call, CallControlState state, String status)
    {
        call.state = state.getId();
        call.status = status;
        if(state == CallControlState.CONNECTED && call.connected == 0)
            call.connected = System.currentTimeMillis();
        if(listener != null)
            listener.callChanged(call.copy());
    }

    /**
     * The new call's handle, or 0 when the line is not registered. A connected call is put on
     * hold and a call not yet connected is ended first.
     */
    public synchronized int newCall(int line)
    {
        return lines.containsKey(Integer.valueOf(line)) ? create(line, false, "", "", 0, 0).handle : 0;
    }

    private ObservedCall create(int line, boolean inbound, String number, String name, int attr, int consultOf)
    {
        if(!inbound)
            holdActive();
        ObservedCall call = new ObservedCall();
        call.handle = nextHandle++;
        call.line = line;
        call.inbound = inbound;
        if(inbound && redirect != null)
        {
            call.redirectNumber = redirect[0];
            call.redirectName = redirect[1];
        }
        call.number = number;
        call.name = name;
        call.attr = attr;
        call.consultOf = consultOf;
        call.start = System.currentTimeMillis();
        calls.addElement(call);
        set(call, inbound ? CallControlState.RINGIN : CallControlState.OFFHOOK, "");
        return call;
    }

    private void holdActive()
    {
        for(int i = calls.size() - 1; i >= 0; i--)
        {
            ObservedCall call = (ObservedCall)calls.elementAt(i);
            if(call.state == CallControlState.CONNECTED.getId())
                set(call, CallControlState.LOCALHOLD, PhraseTags.getPhraseText(343));
            else if(call.state != CallControlState.RINGIN.getId() && call.state != CallControlState.LOCALHOLD.getId() && call.state != CallControlState.PARKED.getId() && call.state != CallControlState.PARKREVERTED.getId())
                end(call.handle, 16);
        }
    }

    /**
     * Adds dialed characters to a call that has not been sent, which stays OFFHOOK while it
     * collects them (no longer waiting for digits); '#' sends it, else it goes 3 s after the last
     * digit.
     */
    public synchronized void dial(int handle, String s)
    {
        ObservedCall call = find(handle);
        if(call == null || call.sent)
            return;
        boolean send = s.endsWith("#") && s.length() + call.digits.length() > 1;
        call.digits += send ? s.substring(0, s.length() - 1) : s;
        set(call, CallControlState.OFFHOOK, "");
        if(send)
            send(call);
        else
        {
            dialingCall = handle;
            interdigitTimer.setInterval(INTERDIGIT_MS, 1);
        }
    }

    /**
     * Sends the whole number at once.
     */
    public synchronized void dialEnbloc(int handle, String s)
    {
        ObservedCall call = find(handle);
        if(call == null || call.sent)
            return;
        call.digits += s;
        set(call, CallControlState.DIALING, "");
        send(call);
    }

    public synchronized void backspace(int handle)
    {
        ObservedCall call = find(handle);
        if(call != null && !call.sent && call.digits.length() > 0)
        {
            call.digits = call.digits.substring(0, call.digits.length() - 1);
            set(call, CallControlState.OFFHOOK, "");
        }
    }

    private void send(ObservedCall call)
    {
        interdigitTimer.cancel();
        call.sent = true;
        if(call.attr == 3)
        {
            forward(call.line, call.digits);
            end(call.handle, 16);
            return;
        }
        call.number = call.digits;
        set(call, CallControlState.PROCEEDING, "");
        set(call, CallControlState.RINGOUT, "");
    }

    /**
     * Forward all on the line: a forwarded line is no longer forwarded, else a call is opened to
     * dial the number to forward to (sent as any number is). Returns its handle, or 0.
     */
    public synchronized int forwardAll(int line)
    {
        if(!lines.containsKey(Integer.valueOf(line)))
            return 0;
        if(SipLineProperty.getInstance(line).forwardAll.length() == 0)
            return create(line, false, "", "", 3, 0).handle;
        forward(line, "");
        return 0;
    }

    private void forward(int line, String number)
    {
        SipLineProperty.getInstance(line).forwardAll = number;
        listener.lineStatus(line);
    }

    /**
     * The softkeys the call server offers with no call selected (CallControlFeature ids).
     */
    public synchronized int[] getIdleFeatureIds()
    {
        return new int[] {CallControlFeature.REDIAL.getFeatureId(), CallControlFeature.NEW_CALL.getFeatureId(), CallControlFeature.CALL_FWD_ALL.getFeatureId(), CallControlFeature.SELF_VIEW.getFeatureId()};
    }

    public void timerFired(Timer timer)
    {
        synchronized(this)
        {
            ObservedCall call = find(dialingCall);
            if(call != null && !call.sent && call.digits.length() > 0)
                send(call);
        }
    }

    public void timerCanceled(Timer timer)
    {
    }

    public synchronized void answer(int handle)
    {
        ObservedCall call = find(handle);
        if(call != null && (call.state == CallControlState.RINGIN.getId() || call.state == CallControlState.PARKREVERTED.getId()))
        {
            holdActive();
            set(call, CallControlState.CONNECTED, "");
        }
    }

    public synchronized void hold(int handle)
    {
        ObservedCall call = find(handle);
        if(call != null && call.state == CallControlState.CONNECTED.getId())
            set(call, CallControlState.LOCALHOLD, PhraseTags.getPhraseText(343));
    }

    public synchronized void resume(int handle)
    {
        ObservedCall call = find(handle);
        if(call != null && call.state == CallControlState.LOCALHOLD.getId())
        {
            holdActive();
            call.cause = 0;
            set(call, CallControlState.CONNECTED, "");
        }
    }

    public synchronized void end(int handle)
    {
        end(handle, 16);
    }

    private void end(int handle, int cause)
    {
        ObservedCall call = find(handle);
        if(call == null)
            return;
        calls.removeElement(call);
        call.cause = cause;
        call.end = System.currentTimeMillis();
        set(call, CallControlState.INACTIVE, "");
    }

    /**
     * Starts the consultation call of a transfer (attr 1) or conference (attr 2): the call goes
     * on hold and a new off-hook call on its line consults. Returns its handle, or 0.
     */
    public synchronized int consult(int handle, int attr)
    {
        ObservedCall call = find(handle);
        if(call == null || call.state != CallControlState.CONNECTED.getId())
            return 0;
        call.cause = attr == 2 ? 23 : 0;
        set(call, CallControlState.LOCALHOLD, PhraseTags.getPhraseText(343));
        return create(call.line, false, "", "", attr, handle).handle;
    }

    /**
     * Completes the consultation: a transfer joins the two far ends and ends both calls here; a
     * conference joins the held call and the consulted party into one connected call.
     */
    public synchronized void complete(int handle)
    {
        ObservedCall consult = find(handle);
        ObservedCall held = consult == null ? null : find(consult.consultOf);
        if(held == null || consult.state != CallControlState.CONNECTED.getId() && consult.state != CallControlState.RINGOUT.getId())
            return;
        end(handle, 16);
        if(consult.attr == 1)
        {
            end(held.handle, 16);
            return;
        }
        held.conference = true;
        held.cause = 0;
        set(held, CallControlState.CONNECTED, "");
    }

    /**
     * Cancels the transfer or conference the call is part of (as the consultation call or the
     * held one): the consultation call ends, the held call stays on hold.
     */
    public synchronized void cancel(int handle)
    {
        for(int i = calls.size() - 1; i >= 0; i--)
        {
            ObservedCall call = (ObservedCall)calls.elementAt(i);
            if(call.consultOf != 0 && (call.handle == handle || call.consultOf == handle))
                end(call.handle, 16);
        }
    }

    /**
     * Parks the connected call at the slot, or (empty) at the server's first free park number:
     * the slot's presence is busy until remoteRevert.
     */
    public synchronized void park(int handle, String slot)
    {
        ObservedCall call = find(handle);
        if(call == null || call.state != CallControlState.CONNECTED.getId())
            return;
        for(int n = PARK_NUMBER; slot.length() == 0; n++)
            if(!parked(String.valueOf(n)))
                slot = String.valueOf(n);
        call.parkNumber = slot;
        set(call, CallControlState.PARKED, "");
        Presence.getInstance().setState(slot, BLFStates.IN_USE.getId());
    }

    private boolean parked(String slot)
    {
        for(int i = 0; i < calls.size(); i++)
            if(((ObservedCall)calls.elementAt(i)).state == CallControlState.PARKED.getId() && ((ObservedCall)calls.elementAt(i)).parkNumber.equals(slot))
                return true;
        return false;
    }

    /**
     * The latest parked call was not retrieved in time: it leaves its slot and rings here again.
     */
    public synchronized void remoteRevert()
    {
        ObservedCall call = latest(new CallControlState[] {CallControlState.PARKED});
        if(call == null)
        {
            System.out.println("sipcc: no call parked");
            return;
        }
        Presence.getInstance().setState(call.parkNumber, BLFStates.IDLE.getId());
        set(call, CallControlState.PARKREVERTED, "");
    }

    /**
     * Do not disturb: calls from the far end are not offered while it is on.
     */
    public synchronized void setDoNotDisturb(boolean flag)
    {
        doNotDisturb = flag;
    }

    /**
     * A feature key the call server carries out for the line (pickup and the like): the stand-in
     * server has no call to act on. Its answer, the text the phone shows.
     */
    public synchronized String feature(int line, int id)
    {
        System.out.println("sipcc: line " + line + " feature " + id + ": no call");
        return PhraseTags.getPhraseText(58);
    }

    public synchronized void sendDigits(int handle, String s)
    {
        System.out.println("sipcc: call " + handle + " sends dtmf " + s);
    }

    /**
     * A call from the far end rings on the first registered line.
     */
    public synchronized void remoteIncoming(String number, String name)
    {
        if(doNotDisturb)
        {
            System.out.println("sipcc: do not disturb, call from " + number + " not offered");
            return;
        }
        int line = 0;
        for(Enumeration e = lines.keys(); e.hasMoreElements();)
        {
            int i = ((Integer)e.nextElement()).intValue();
            if(line == 0 || i < line)
                line = i;
        }
        if(line == 0)
            System.out.println("sipcc: no line registered");
        else
            create(line, true, number, name, 0, 0);
    }

    /**
     * A call rings on the line: the mobile line's calls come from the mobile phone's link.
     */
    public synchronized void incoming(int line, String number, String name)
    {
        create(line, true, number, name, 0, 0);
    }

    /**
     * A call from the far end that another party (via) forwarded to this phone rings on the first
     * registered line.
     */
    public synchronized void remoteIncoming(String number, String name, String via, String viaName)
    {
        redirect = new String[] {via, viaName};
        remoteIncoming(number, name);
        redirect = null;
    }

    /**
     * The latest call of the states, or null.
     */
    private ObservedCall latest(CallControlState[] states)
    {
        for(int i = calls.size() - 1; i >= 0; i--)
            for(int j = 0; j < states.length; j++)
                if(((ObservedCall)calls.elementAt(i)).state == states[j].getId())
                    return (ObservedCall)calls.elementAt(i);
        return null;
    }

    public synchronized void remoteAnswer()
    {
        ObservedCall call = latest(new CallControlState[] {CallControlState.RINGOUT});
        if(call == null)
            System.out.println("sipcc: no call ringing out");
        else
            set(call, CallControlState.CONNECTED, "");
    }

    /**
     * The far end of the ringing-out call is busy: the call stays until it is ended here.
     */
    public synchronized void remoteBusy()
    {
        ObservedCall call = latest(new CallControlState[] {CallControlState.RINGOUT});
        if(call == null)
            System.out.println("sipcc: no call ringing out");
        else
        {
            call.cause = 17;
            set(call, CallControlState.PROCEEDING, PhraseTags.getPhraseText(41));
        }
    }

    /**
     * The far end of the connected call hangs up, or else of the call ringing out, ringing in
     * (a missed call) or held.
     */
    public synchronized void remoteHangup()
    {
        ObservedCall call = latest(new CallControlState[] {CallControlState.CONNECTED});
        if(call == null)
            call = latest(new CallControlState[] {CallControlState.RINGOUT, CallControlState.PROCEEDING, CallControlState.RINGIN, CallControlState.LOCALHOLD});
        if(call == null)
            System.out.println("sipcc: no call");
        else
            end(call.handle, 16);
    }

    /**
     * The far end of the connected call adds (on) or drops its video.
     */
    public synchronized void remoteVideo(boolean on)
    {
        ObservedCall call = latest(new CallControlState[] {CallControlState.CONNECTED});
        if(call == null)
            System.out.println("sipcc: no call connected");
        else
        {
            call.video = on ? 1 : 0;
            set(call, CallControlState.CONNECTED, call.status);
        }
    }

    /**
     * The server drops the registration of every line, whose calls end; remoteRegister restores
     * them.
     */
    public synchronized void remoteUnregister()
    {
        for(Enumeration e = ((Hashtable)lines.clone()).keys(); e.hasMoreElements();)
        {
            Integer line = (Integer)e.nextElement();
            Object dn = lines.get(line);
            unregisterLine(line.intValue());
            lost.put(line, dn);
        }
    }

    public synchronized void remoteRegister()
    {
        for(Enumeration e = ((Hashtable)lost.clone()).keys(); e.hasMoreElements();)
        {
            Integer line = (Integer)e.nextElement();
            registerLine(line.intValue(), (String)lost.remove(line));
        }
    }

    /**
     * The voice mail server reports the messages waiting for the line (0: the phone).
     */
    public synchronized void remoteMessages(int line, int count)
    {
        SipLineProperty.getInstance(line).messages = count;
        listener.lineStatus(line);
    }

    /**
     * The server is lost while calls are connected: the phone keeps each up as a preserved call
     * that can only be ended.
     */
    public synchronized void remotePreserve()
    {
        for(int i = 0; i < calls.size(); i++)
        {
            ObservedCall call = (ObservedCall)calls.elementAt(i);
            if(call.state == CallControlState.CONNECTED.getId())
            {
                call.preserved = true;
                set(call, CallControlState.CONNECTED, PhraseTags.getPhraseText(1426));
            }
        }
    }

    /**
     * The server's prompt for the phone's header (empty: none).
     */
    public synchronized void remotePrompt(String s)
    {
        SipLineProperty.getInstance(0).prompt = s;
        listener.lineStatus(0);
    }
}
