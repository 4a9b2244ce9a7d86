/*
 * Drives a CallAgent in-process, through the SipCcAdapter far end and the agent's own feature and
 * CTI calls, and checks both the listener events it emits and the call-log properties it writes. A
 * single reflection proxy implements five listener interfaces and turns every callback into one
 * text line on a shared blocking queue. next() consumes that queue in order, so each test asserts
 * a sequence of events. All tests share one agent, one queue and the static lastCall, which
 * start() prepares once. The last test instead runs a whole phone process and searches its console
 * output.
 */
package cip.callagent;

import cip.cfg.TftpServer;
import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cip.callhist.ICallHistory;
import cip.callhist.ICallHistoryListener;
import cip.props.Property;
import cip.props.PropertyHelper;
import cip.sipcc.NativeCCAPICallJni;
import cip.sipcc.NativeCCAPICallInfoJni;
import cip.sipcc.SipCcAdapter;
import cip.sys.MessageQueueManager;
import cip.sys.PhoneProcess;
import cip.sys.SystemManager;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The call agent over the call-control stand-in: events reach a subscriber that subscribes as the
 * call screen does, in the order it expects; hold, transfer, conference, CTI dialing, the call
 * log and missed-call counts.
 */
class CallAgentTest
{
    /**
     * Each entry is the method name followed by its arguments. The dispatcher threads add entries
     * and the test thread polls them, which the blocking queue allows.
     */
    private static final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Every listener proxy is created from this queue, so all callbacks reach the recorder through
     * their Dispatchers.
     */
    private static final MessageQueueManager queue = new MessageQueueManager("subscriber");
    /**
     * Acts as the far end of the call: remoteIncoming, remoteAnswer and remoteHangup, with getCall
     * used to read back what was dialled.
     */
    private static final SipCcAdapter far = SipCcAdapter.getInstance();
    private static CallAgent agent;
    /**
     * This is volatile because the proxy handler writes it on a dispatch thread and the test
     * thread reads it.
     */
    private static volatile ICall lastCall;

    /**
     * Records every listener call as "method arg arg...", subscribing to lines and calls as they
     * come, like the call screen's LineListModel.
     */
    private static Object recorder()
    {
        // One proxy serves all five interfaces, so agent, line, call, CTI and history events land
        // in one ordered stream.
        Class<?>[] types = {ICallAgentListener.class, ILineListener.class, ICallListener.class, ICtiListener.class, ICallHistoryListener.class};
        return java.lang.reflect.Proxy.newProxyInstance(CallAgentTest.class.getClassLoader(), types, (proxy, method, args) -> {
            StringBuilder text = new StringBuilder(method.getName());
            // args is null for methods without parameters. A call handle prints as its number, a
            // CallFeature as the name of its state, and an array through Arrays.toString. For
            // example, a handle 12 in the connected state gives "featureChanged 12 CONNECTED".
            for (Object arg : args == null ? new Object[0] : args)
                text.append(' ').append(arg instanceof CallNumberHandle ? ((CallNumberHandle) arg).callNumber
                    : arg instanceof CallFeature ? CallControlState.getState(((CallFeature) arg).getState()) : arg instanceof Object[] ? Arrays.toString((Object[]) arg) : arg);
            // The fourth argument of createLine is the new ILine. Subscribing the same proxy to it
            // adds line events to the stream, as the call screen does.
            if (method.getName().equals("createLine"))
                ((ILine) args[3]).subscribe((ILineListener.Proxy) queue.createProxy(new ILineListener.Dispatcher((ILineListener) proxy), ILineListener.FAMILY));
            if (method.getName().equals("callCreated"))
            {
                // lastCall is set before subscribing and before the event is queued. By the time
                // next("callCreated") returns, the test can therefore already invoke features on
                // this call.
                lastCall = (ICall) args[1];
                lastCall.subscribe((ICallListener.Proxy) queue.createProxy(new ICallListener.Dispatcher((ICallListener) proxy), ICallListener.FAMILY));
            }
            // The event is queued only after any subscription above, so events of the new line or
            // call can never be polled before the event that announced it.
            events.add(text.toString());
            return null;
        });
    }

    @BeforeAll
    static void start() throws Exception
    {
        // The line-1 properties must exist before the agent loads, so that it creates that line
        // with feature id 9, DN 1001 and label "Line A".
        PropertyHelper.createStringProperty("device.settings.config.lines.1.featureid", "9", false, false);
        PropertyHelper.createStringProperty("device.settings.config.lines.1.dn", "1001", false, false);
        PropertyHelper.createStringProperty("device.settings.config.lines.1.label", "Line A", false, false);
        agent = new CallAgent();
        // Both preload and load must succeed before the services can be looked up and subscribed
        // to.
        assertTrue(agent.onPreload() && agent.onLoad());
        Object recorder = recorder();
        ((ICallAgent) SystemManager.getService(ICallAgent.class).getInterface(ICallAgent.class)).subscribe((ICallAgentListener.Proxy) queue.createProxy(new ICallAgentListener.Dispatcher((ICallAgentListener) recorder), ICallAgentListener.FAMILY));
        ((ICti) SystemManager.getService(ICti.class).getInterface(ICti.class)).register((ICtiListener.Proxy) queue.createProxy(new ICtiListener.Dispatcher((ICtiListener) recorder), ICtiListener.FAMILY));
        ((ICallHistory) SystemManager.getService(ICallHistory.class).getInterface(ICallHistory.class)).addCallHistoryListener((ICallHistoryListener.Proxy) queue.createProxy(new ICallHistoryListener.Dispatcher((ICallHistoryListener) recorder), ICallHistoryListener.FAMILY));
        // The first createLine event starts with the zero-based index and the label: "0 Line A".
        assertEquals("0 Line A", next("createLine").substring(0, 8));
    }

    /**
     * The next event starting with the text, skipping others; returns the rest of it.
     */
    private static String next(String prefix) throws InterruptedException
    {
        // Each poll waits up to 5 s, and events that do not match are dropped for good. A prefix
        // that includes arguments, such as "featureChanged 12 CONNECTED", therefore waits for that
        // exact state. For example, the prefix "callStatus" on "callStatus OK ..." returns "OK
        // ...". Five seconds with no event at all fails the test.
        for (String event = events.poll(5, TimeUnit.SECONDS); event != null; event = events.poll(5, TimeUnit.SECONDS))
            if (event.startsWith(prefix))
                return event.substring(prefix.length()).trim();
        throw new AssertionError("no " + prefix);
    }

    private static CallHistoryProperty.CallHistoryItem newest(String log)
    {
        // The tests read entry 0 of the log property "device.calls.<log>" as the latest call.
        return CallHistoryProperty.getCallHistoryProperty("device.calls." + log).getCall(0);
    }

    @Test
    void placedCallRunsThroughItsStatesInOrderAndIsLogged() throws Exception
    {
        // Off hook with no number: the call must report OFFHOOK and offer Redial and End call
        // before it is dialled.
        agent.featureInvoked(CallControlFeature.NEW_CALL, 0);
        String call = next("callCreated").split(" ")[0];
        assertEquals(call, next("callBegin"));
        assertEquals(call + " OFFHOOK", next("featureChanged"));
        assertEquals(call + " [Redial, End call]", next("selectFeatureSet"));
        // CTI dialling on the first line drives the call through DIALING, PROCEEDING and RINGOUT,
        // and answers OK.
        agent.callEnblocOnLine(1, "5551234");
        assertEquals(call + " DIALING", next("featureChanged"));
        assertEquals(call + " 5551234", next("addDialString"));
        assertEquals(call + " PROCEEDING", next("featureChanged"));
        assertEquals(call + " RINGOUT", next("featureChanged"));
        assertEquals("OK", next("callStatus").split(" ")[0]);
        far.remoteAnswer();
        assertEquals(call + " CONNECTED", next("featureChanged"));
        lastCall.featureInvoked(CallControlFeature.HOLD, 0);
        assertEquals(call + " LOCALHOLD", next("featureChanged"));
        assertEquals(call + " On hold", next("callStatus"));
        lastCall.featureInvoked(CallControlFeature.RESUME, 0);
        assertEquals(call + " CONNECTED", next("featureChanged"));
        // Waiting just over a second makes the logged duration "0:01" rather than "0:00".
        Thread.sleep(1100);
        far.remoteHangup();
        assertEquals(call + " INACTIVE", next("featureChanged"));
        assertEquals(call + " 16 false", next("callEnd"));
        assertEquals(call, next("callDisposed"));
        assertEquals("5551234", newest("placed").getCalledPartyNumber());
        assertEquals("0:01", newest("placed").getCallDuration());
        assertEquals(1, newest("placed").getLineIndex());
    }

    @Test
    void conferenceAndTransferJoinTwoCalls() throws Exception
    {
        // callA is kept because lastCall moves on to each newly created call.
        far.remoteIncoming("5550001", "Ann");
        String a = next("callCreated").split(" ")[0];
        ICall callA = lastCall;
        callA.featureInvoked(CallControlFeature.ANSWER, 0);
        next("featureChanged " + a + " CONNECTED");
        // CONFERENCE on a connected call holds it and creates a second call, b, which is dialled
        // digit by digit; '#' ends the number.
        callA.featureInvoked(CallControlFeature.CONFERENCE, 0);
        next("featureChanged " + a + " LOCALHOLD");
        String b = next("callCreated").split(" ")[0];
        for (char c : "5550002#".toCharArray())
            lastCall.dialCharacter(c);
        next("featureChanged " + b + " RINGOUT");
        far.remoteAnswer();
        // A second CONFERENCE, on b, joins the two calls: b is disposed, a reconnects, and the
        // native call info reports it as a conference.
        lastCall.featureInvoked(CallControlFeature.CONFERENCE, 0);
        assertEquals(b, next("callDisposed"));
        next("featureChanged " + a + " CONNECTED");
        int info = NativeCCAPICallJni.CCAPICallgetCallInfo(Integer.parseInt(a));
        assertTrue(NativeCCAPICallInfoJni.CCAPICallInfogetIsConference(info));
        // The call info handle is released once it has been read.
        NativeCCAPICallJni.CCAPICallreleaseCallInfo(info);

        // Transfer follows the same pattern. TRANSFER on a creates c, CTI dials c, and TRANSFER on
        // c joins them. c is disposed first, then a, which leaves no active calls.
        callA.featureInvoked(CallControlFeature.TRANSFER, 0);
        String c = next("callCreated").split(" ")[0];
        agent.callEnblocOnLine(1, "5550003");
        next("featureChanged " + c + " RINGOUT");
        lastCall.featureInvoked(CallControlFeature.TRANSFER, 0);
        assertEquals(c, next("callDisposed"));
        assertEquals(a, next("callDisposed"));
        assertEquals("Ann", newest("received").getCallingPartyName());
        assertEquals("5550003", newest("placed").getCalledPartyNumber());
        assertEquals(0, agent.getNumActiveCallsOnAllLines());
    }

    @Test
    void ctiAnswersBusyForACallInTheWayAndErrorForABadLine() throws Exception
    {
        agent.callEnblocOnLine(7, "5551234");
        assertEquals("ERROR", next("callStatus").split(" ")[0]);
        agent.callEnblocOnLine(1, "5550004");
        String call = next("callCreated").split(" ")[0];
        far.remoteAnswer();
        next("featureChanged " + call + " CONNECTED");
        agent.callEnblocOnLine(1, "5550005");
        assertTrue(next("callStatus BUSY").endsWith("CONNECTED " + call), "the connected call is in the way");
        // With CALL_DISPATCH_END, the named call ends first and the new number is dialled
        // afterwards, so the status becomes OK RINGOUT.
        agent.callEnbloc(call, "5550005", ICti.CtiDispatchFeature.CALL_DISPATCH_END);
        assertEquals(call, next("callDisposed"));
        String placed = next("callCreated").split(" ")[0];
        assertTrue(next("callStatus OK").endsWith("RINGOUT " + placed));
        agent.featureInvoked(CallControlFeature.ONHOOK, 0);
        next("callDisposed");
    }

    @Test
    void featureId2ButtonsAreSpeedDialsDialledByKeyOrIndexUntilTheyBecomeLines() throws Exception
    {
        // Feature id 2 makes button 3 a speed dial rather than a line: createSpeed reports index 2
        // and the number, and a speeddials property appears.
        PropertyHelper.createStringProperty("device.settings.config.lines.3.featureid", "2", false, false);
        PropertyHelper.createStringProperty("device.settings.config.lines.3.dn", "5550010", false, false);
        assertEquals("2 5550010", next("createSpeed"));
        assertTrue(Property.propertyExists("device.callagent.speeddials.3"));
        agent.featureInvoked(new AbbreviatedDialFeature(1), 0);
        String call = next("callCreated").split(" ")[0];
        next("featureChanged " + call + " RINGOUT");
        assertEquals("5550010", far.getCall(Integer.parseInt(call)).number);
        far.remoteHangup();
        next("callDisposed");
        // Switching the feature id to 9 turns the speed dial into a line at index 2 and removes
        // its property. An empty DN then disposes of that line.
        PropertyHelper.createStringProperty("device.settings.config.lines.3.featureid", "9", false, false);
        assertEquals("5550010", next("disposeSpeed"));
        assertEquals("2 5550010", next("createLine").substring(0, 9));
        assertFalse(Property.propertyExists("device.callagent.speeddials.3"));
        PropertyHelper.createStringProperty("device.settings.config.lines.3.dn", "", false, false);
        next("disposeLine");
    }

    @Test
    void missedCallsAreLoggedAndCountedPerLine() throws Exception
    {
        far.remoteIncoming("5550006", "");
        far.remoteHangup();
        assertEquals("1 1", next("missedCallUpdate"));
        assertEquals("5550006", newest("missed").getCallingPartyNumber());
        ((ICallHistory) agent).clearMissedCallCount(1);
        assertEquals("1 0", next("missedCallUpdate"));
        // The missed log is written out and read back into a new property; the entry survives the
        // round trip.
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        CallHistoryProperty.getCallHistoryProperty("device.calls.missed").writeAttributes(new DataOutputStream(stored));
        CallHistoryProperty restored = new CallHistoryProperty();
        restored.readAttributes(new DataInputStream(new ByteArrayInputStream(stored.toByteArray())));
        assertEquals("5550006", restored.getCall(0).getCallingPartyNumber());
    }

    @Test
    void fromTheStartAReceivedCallRingsIsAnsweredAndEndsInTheCallLog(@TempDir Path data) throws Exception
    {
        TftpServer server = new TftpServer(data.toFile());
        // This runs a full phone process that uses the temporary directory for its data and the
        // TFTP server's device file; its whole console output is returned.
        String out = PhoneProcess.run(new File(data.toFile(), "data"), server.deviceFile, "cli debug callagent info", "sleep 3000", "remote incoming 5557777 Zoe", "offhook", "remote hangup", "sleep 1000", "quit");
        server.stop();
        assertTrue(out.contains("audio path handset"), out);
        assertTrue(out.contains("CallAgent.callUpdated: call 1 RINGIN inbound to Alice <1001> from Zoe <5557777>"), out);
        assertTrue(out.contains("audio ringer on"), out);
        assertTrue(out.contains("CONNECTED inbound to Alice <1001> from Zoe <5557777>"), out);
        assertTrue(out.contains("call log received: Zoe <5557777> line 1"), out);
    }
}
