package cip.sipcc;

import cip.callagent.CallControlFeature;
import cip.callagent.CallControlState;
import cip.l10n.PhraseTags;
import cip.props.IPropertyListener;
import cip.props.IntegerProperty;
import cip.props.Property;
import cip.setg.PortConfigProperty;
import cip.snf.BLFStates;
import cip.sys.ITimerListener;
import cip.sys.Module;
import cip.sys.SystemManager;
import cip.sys.Timer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the native SIP call-control stack and the call server behind it. It registers the
 * lines it is given and runs their calls: off hook, dialing (a number is sent on '#', en bloc, or
 * 3 s after the last digit; see send for the dial plan), proceeding, ring out, connected, hold,
 * ring in (also through a hunt group pilot, or secure), transfer and conference of a consultation
 * call (with swap), park, end; do not disturb; it forwards a line's calls to a number dialed after
 * Forward all; barge into a shared line's call in use on another phone; intercom lines, whose
 * calls whisper (one way) until answered; hotlines; codes the server asks for before a call goes
 * on; digit intercept; per-line call limits (the line settings of SipLineProperty). The far end
 * is driven by remoteIncoming (also of a call forwarded by another party), remoteAnswer,
 * remoteBusy, remoteHangup, remoteRevert, remoteInUse, remoteIntercom, remoteMlpp,
 * remoteIntercept and remotePickup, the server by remoteUnregister, remoteRegister,
 * remoteMessages, remotePreserve and remotePrompt (the console's "remote" commands), and the
 * lines' registration follows the phone's network (propertyChanged). Every change
 * is handed to the listener as a copy of the call's record; what the server reports of a line
 * besides its calls is kept in SipLineProperty.
 */
public class SipCcAdapter
    implements ITimerListener, IPropertyListener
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
    private final Vector intercoms = new Vector();
    private final Vector calls = new Vector();
    private final Timer interdigitTimer = new Timer(this, "InterdigitTimer");
    private final Timer networkTimer = new Timer(this, "NetworkTimer");
    private int network = 1;
    private int dialingCall;
    private int nextHandle = 1;
    private static final int PARK_NUMBER = 8001;
    private boolean doNotDisturb;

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

        /**
         * A notice of the server for the user, shown for the seconds given (0: as long as the
         * phone shows such a notice).
         */
        void notified(String text, int timeout);
    }

    public static SipCcAdapter getInstance()
    {
        return instance;
    }

    public synchronized void setListener(Listener listener1)
    {
        listener = listener1;
        SystemManager.getPropertyManager().addListener(this, "device.settings.network.swportstatus");
        SystemManager.getPropertyManager().addListener(this, "device.settings.wlan.state");
    }

    /**
     * The phone's network (1 the wired link, 2 a connected WLAN, 0 none) changed: the lines lose
     * their registration, as by remoteUnregister, and the call agent (a module) has taken them back
     * on its queue before the phone shows the change; on a network they register again a moment later.
     */
    public void propertyChanged(Property property)
    {
        int now = !((PortConfigProperty)Property.getProperty("device.settings.network.swportstatus")).isNoLink() ? 1 : ((IntegerProperty)Property.getProperty("device.settings.wlan.state")).getValue() == 9 ? 2 : 0;
        if(now == network)
            return;
        network = now;
        networkTimer.cancel();
        remoteUnregister();
        ((Module)listener).getQueueManager().waitForQueued(2000L);
        if(network != 0)
            networkTimer.setInterval(1000, 1);
    }

    public void propertyAdded(Property property)
    {
    }

    public void propertyRemoved(Property property)
    {
    }

    public synchronized void registerLine(int line, String dn)
    {
        lines.put(Integer.valueOf(line), dn);
        listener.lineRegistered(line, true);
    }

    /**
     * An intercom line: its calls go to the far end at once as whisper.
     */
    public synchronized void registerIntercom(int line, String dn)
    {
        intercoms.addElement(Integer.valueOf(line));
        registerLine(line, dn);
    }

    public synchronized void unregisterLine(int line)
    {
        lost.remove(Integer.valueOf(line));
        for(int i = calls.size() - 1; i >= 0; i--)
            if(((ObservedCall)calls.elementAt(i)).line == line)
                end(((ObservedCall)calls.elementAt(i)).handle, 16);
        intercoms.removeElement(Integer.valueOf(line));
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
     * The new call's handle, or 0 when the line is not registered or has all the calls it allows
     * (the call limit is told). A connected call is put on hold and a call not yet connected is
     * ended first. A hotline calls its number at once.
     */
    public synchronized int newCall(int line)
    {
        if(!lines.containsKey(Integer.valueOf(line)) || full(line))
            return 0;
        ObservedCall call = create(line, CallControlState.OFFHOOK, "", "", 0, 0);
        set(call, CallControlState.OFFHOOK, "");
        if(SipLineProperty.getInstance(line).plar.length() > 0)
        {
            call.digits = SipLineProperty.getInstance(line).plar;
            send(call);
        }
        return call.handle;
    }

    /**
     * Whether the line has as many calls as it allows.
     */
    private boolean atLimit(int line)
    {
        int n = 0;
        for(int i = 0; i < calls.size(); i++)
            if(((ObservedCall)calls.elementAt(i)).line == line)
                n++;
        int max = SipLineProperty.getInstance(line).maxNumCalls;
        return max > 0 && n >= max;
    }

    /**
     * Whether the line has as many calls as it allows; a call placed then is told the limit.
     */
    private boolean full(int line)
    {
        boolean full = atLimit(line);
        if(full && listener != null)
            listener.notified(PhraseTags.getPhraseText(1056), 0);
        return full;
    }

    /**
     * A call placed here (OFFHOOK) or from the far end (RINGIN, WHISPER, REMOTEINUSE), not yet
     * told to the listener.
     */
    private ObservedCall create(int line, CallControlState state, String number, String name, int attr, int consultOf)
    {
        boolean inbound = state != CallControlState.OFFHOOK;
        if(!inbound)
            holdActive();
        ObservedCall call = new ObservedCall();
        call.handle = nextHandle++;
        call.line = line;
        call.inbound = inbound;
        call.shared = state == CallControlState.REMOTEINUSE;
        call.number = number;
        call.name = name;
        call.attr = attr;
        call.consultOf = consultOf;
        call.start = System.currentTimeMillis();
        calls.addElement(call);
        return call;
    }

    /**
     * Puts the connected call on hold and ends a call being set up; calls ringing in, held, in
     * use elsewhere or whispering stay.
     */
    private void holdActive()
    {
        for(int i = calls.size() - 1; i >= 0; i--)
        {
            ObservedCall call = (ObservedCall)calls.elementAt(i);
            if(call.state == CallControlState.CONNECTED.getId())
                set(call, CallControlState.LOCALHOLD, PhraseTags.getPhraseText(343));
            else if(call.state != CallControlState.RINGIN.getId() && call.state != CallControlState.LOCALHOLD.getId() && call.state != CallControlState.PARKED.getId() && call.state != CallControlState.PARKREVERTED.getId() && call.state != CallControlState.REMOTEINUSE.getId() && call.state != CallControlState.WHISPER.getId())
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
        if(call != null && call.authType != 0)
            code(call, s);
        if(call == null || call.sent)
            return;
        call.interdigit = false;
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

    /**
     * The dial plan: a number beginning 0 is invalid (reorder), one beginning 9 needs an access
     * code (forced authorization), one beginning 8 a client code (client matter); others ring out
     * (whisper on an intercom line).
     */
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
        if(call.number.startsWith("0"))
        {
            call.reorder = true;
            set(call, CallControlState.OFFHOOK, PhraseTags.getPhraseText(59));
        }
        else if(call.number.startsWith("9") || call.number.startsWith("8"))
            authorize(call, call.number.startsWith("9") ? 1 : 2, call.number.startsWith("9") ? "Enter access code" : "Enter client code");
        else
        {
            set(call, CallControlState.PROCEEDING, "");
            set(call, intercoms.contains(Integer.valueOf(call.line)) ? CallControlState.WHISPER : CallControlState.RINGOUT, "");
        }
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
        {
            ObservedCall call = create(line, CallControlState.OFFHOOK, "", "", 3, 0);
            set(call, CallControlState.OFFHOOK, "");
            return call.handle;
        }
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

    /**
     * The server waits for a code of the type on the call before it goes on.
     */
    private void authorize(ObservedCall call, int type, String text)
    {
        call.authType = type;
        call.code = "";
        call.text = text;
        set(call, CallControlState.PROCEEDING, "");
    }

    /**
     * Adds dialed characters to the code the call waits for; '#' ends a code, which lets the
     * call ring out.
     */
    private void code(ObservedCall call, String s)
    {
        call.code += s.endsWith("#") ? s.substring(0, s.length() - 1) : s;
        if(s.endsWith("#") && call.code.length() > 0)
        {
            call.authType = 0;
            call.text = "";
            set(call, CallControlState.RINGOUT, "");
        }
    }

    /**
     * After the inter-digit timeout a number of 4 digits or more is sent; a shorter one is left
     * unfinished (DIALING) until '#' sends it.
     */
    public void timerFired(Timer timer)
    {
        if(timer == networkTimer)
        {
            remoteRegister();
            return;
        }
        synchronized(this)
        {
            ObservedCall call = find(dialingCall);
            if(call != null && !call.sent && call.digits.length() >= 4)
                send(call);
            else if(call != null && !call.sent && call.digits.length() > 0)
            {
                call.interdigit = true;
                set(call, CallControlState.DIALING, "");
            }
        }
    }

    public void timerCanceled(Timer timer)
    {
    }

    public synchronized void answer(int handle)
    {
        ObservedCall call = find(handle);
        if(call != null && (call.state == CallControlState.RINGIN.getId() || call.state == CallControlState.PARKREVERTED.getId() || call.state == CallControlState.WHISPER.getId() && call.inbound))
        {
            holdActive();
            set(call, CallControlState.CONNECTED, "");
        }
    }

    /**
     * Barges into the shared line's call in use on another phone: it is connected here as well;
     * a cBarge makes it a conference.
     */
    public synchronized void barge(int handle, boolean cbarge)
    {
        ObservedCall call = find(handle);
        if(call != null && call.state == CallControlState.REMOTEINUSE.getId())
        {
            holdActive();
            call.conference = cbarge;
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
        call.intercept = false;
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
        if(call == null || call.state != CallControlState.CONNECTED.getId() || full(call.line))
            return 0;
        call.cause = attr == 2 ? 23 : 0;
        set(call, CallControlState.LOCALHOLD, PhraseTags.getPhraseText(343));
        call = create(call.line, CallControlState.OFFHOOK, "", "", attr, handle);
        set(call, CallControlState.OFFHOOK, "");
        return call.handle;
    }

    /**
     * Completes the consultation: a transfer joins the two far ends and ends both calls here; a
     * conference joins the held call and the consulted party into one connected call, also after
     * a swap put the consulted party on hold.
     */
    public synchronized void complete(int handle)
    {
        ObservedCall consult = find(handle);
        ObservedCall held = consult == null ? null : find(consult.consultOf);
        if(held == null || consult.state != CallControlState.CONNECTED.getId() && consult.state != CallControlState.RINGOUT.getId() && (consult.state != CallControlState.LOCALHOLD.getId() || consult.attr != 2))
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
        remoteIncoming(number, name, "", "", "", false);
    }

    /**
     * A call that another party (via, "" none) forwarded to this phone, through the hunt group of
     * the pilot number ("" none), secure or not.
     */
    public synchronized void remoteIncoming(String number, String name, String via, String viaName, String pilot, boolean secure)
    {
        if(doNotDisturb)
        {
            System.out.println("sipcc: do not disturb, call from " + number + " not offered");
            return;
        }
        ObservedCall call = remoteCall(false, CallControlState.RINGIN, number, name);
        if(call != null)
        {
            call.redirectNumber = via;
            call.redirectName = viaName;
            call.pilot = pilot;
            call.secure = secure;
            set(call, CallControlState.RINGIN, "");
        }
    }

    /**
     * A call from the far end on the first registered line that is (or is not) an intercom line,
     * not yet told to the listener; null when there is none.
     */
    private ObservedCall remoteCall(boolean intercom, CallControlState state, String number, String name)
    {
        int line = 0;
        for(Enumeration e = lines.keys(); e.hasMoreElements();)
        {
            int i = ((Integer)e.nextElement()).intValue();
            if(intercoms.contains(Integer.valueOf(i)) == intercom && (line == 0 || i < line))
                line = i;
        }
        if(line == 0)
            System.out.println("sipcc: no line registered");
        else if(atLimit(line))
            System.out.println("sipcc: line " + line + " has all the calls it allows, the caller hears busy");
        else
            return create(line, state, number, name, 0, 0);
        return null;
    }

    /**
     * Another phone that shares the first line has a call with the party: it shows here as in use
     * there (the line is shared), and can be barged into.
     */
    public synchronized void remoteInUse(String number, String name)
    {
        ObservedCall call = remoteCall(false, CallControlState.REMOTEINUSE, number, name);
        if(call != null)
        {
            set(call, CallControlState.REMOTEINUSE, "");
            SipLineProperty.getInstance(call.line).sharedLine = true;
        }
    }

    /**
     * The party calls the first intercom line: it is heard here at once (whisper) until the
     * intercom key answers.
     */
    public synchronized void remoteIntercom(String number, String name)
    {
        ObservedCall call = remoteCall(true, CallControlState.WHISPER, number, name);
        if(call != null)
            set(call, CallControlState.WHISPER, "");
    }

    /**
     * A call from the number rings another phone of the pickup group: the server tells the user
     * it can be picked up.
     */
    public synchronized void remotePickup(String number)
    {
        System.out.println("sipcc: call from " + number + " rings in the pickup group");
        listener.notified(PhraseTags.getPhraseText(9), 10);
    }

    /**
     * The call server asks for a precedence (MLPP) authorization code on the call ringing out.
     */
    public synchronized void remoteMlpp()
    {
        ObservedCall call = latest(new CallControlState[] {CallControlState.RINGOUT});
        if(call == null)
            System.out.println("sipcc: no call ringing out");
        else
            authorize(call, 3, "Precedence call");
    }

    /**
     * The call server starts or stops intercepting the digits of the connected call.
     */
    public synchronized void remoteIntercept(boolean on)
    {
        ObservedCall call = latest(new CallControlState[] {CallControlState.CONNECTED});
        if(call == null)
            System.out.println("sipcc: no call connected");
        else
        {
            call.intercept = on;
            set(call, CallControlState.CONNECTED, call.status);
        }
    }

    /**
     * A call rings on the line: the mobile line's calls come from the mobile phone's link.
     */
    public synchronized void incoming(int line, String number, String name)
    {
        set(create(line, CallControlState.RINGIN, number, name, 0, 0), CallControlState.RINGIN, "");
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
        ObservedCall call = latest(new CallControlState[] {CallControlState.RINGOUT, CallControlState.WHISPER});
        if(call == null || call.inbound)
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
     * (a missed call), held, whispering or in use on another phone.
     */
    public synchronized void remoteHangup()
    {
        ObservedCall call = latest(new CallControlState[] {CallControlState.CONNECTED});
        if(call == null)
            call = latest(new CallControlState[] {CallControlState.RINGOUT, CallControlState.PROCEEDING, CallControlState.RINGIN, CallControlState.LOCALHOLD, CallControlState.WHISPER, CallControlState.REMOTEINUSE});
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
