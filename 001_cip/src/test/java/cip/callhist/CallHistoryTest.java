/*
 * Checks the call history in two ways. Most tests run whole phone processes, driven by console
 * commands and by HTTP pushes to /CGI/Execute, and search their output. The last ones call the
 * history grouping and the URI registry directly. run() edits the provisioned config, then
 * schedules each push on its own thread to post while the phone sleeps in its place. It appends
 * every push answer after the phone output, so tests can only check whether an answer occurred,
 * not where.
 */
package cip.callhist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cip.callagent.CallHistoryProperty;
import cip.callagent.CallPartyId;
import cip.cfg.TftpServer;
import cip.push.IUriListener;
import cip.push.PendingElement;
import cip.push.UriRegistry;
import cip.push.UriRegistryEntry;
import cip.snf.BLFSubscriptionData;
import cip.sys.PhoneProcess;
import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * From the start: the call history of real calls, its pages, clearing it, dialing from
 * it; then the rules they rest on.
 */
class CallHistoryTest
{
    /**
     * A fresh directory is created per test method. The forwarded-call test calls run twice, and
     * the second phone reads the history the first one left on disk.
     */
    @TempDir
    Path dir;

    /**
     * Runs the phone with the stand-in config less the services matching drop, its web server on a
     * free port (the TFTP server's device file gives it one). "push <uri> [priority]": the phone waits 3 s while the execute URI is
     * posted to it; the answer is added to the output.
     */
    private String run(String drop, String... commands) throws Exception
    {
        TftpServer server = new TftpServer(dir.toFile());
        Path config = server.dir.toPath().resolve("phone-001B54AABBCC.cnf.xml");
        // Everything in the config that matches the regex drop is removed. The dial test drops the
        // ReceivedCalls and PlacedCalls services this way.
        Files.writeString(config, Files.readString(config).replaceAll(drop, ""));
        int port = server.webPort;
        StringBuffer answers = new StringBuffer();
        List<Thread> pushes = new ArrayList<>();
        List<String> list = new ArrayList<>();
        // at is the scheduled time in ms reached before the current command. A sleep counts its
        // own length and any other command counts 100. For example, "sleep 3000", two remote
        // commands, then a push give at = 3200. The post then fires at start + 4700, inside the
        // phone's 3000 ms sleep.
        long start = System.currentTimeMillis(), at = 0;
        for (String c : commands)
        {
            if (c.startsWith("push "))
            {
                long when = start + at + 1500;
                String[] item = c.split(" ");
                // The body is an ExecuteItem for the pushed URI, with a Priority attribute only
                // when a third token is given.
                HttpRequest post = HttpRequest.newBuilder(URI.create("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/CGI/Execute"))
                    .POST(HttpRequest.BodyPublishers.ofString("<IPPhoneExecute><ExecuteItem URL=\"" + item[1] + "\"" + (item.length > 2 ? " Priority=\"" + item[2] + "\"" : "") + "/></IPPhoneExecute>")).build();
                Thread t = new Thread(() -> {
                    try
                    {
                        // A delay already past gives Thread.sleep a negative value, which throws
                        // IllegalArgumentException. The catch then records the exception as the
                        // push answer.
                        Thread.sleep(when - System.currentTimeMillis());
                        // answers is a StringBuffer because several push threads append to it.
                        answers.append("push: ").append(HttpClient.newHttpClient().send(post, HttpResponse.BodyHandlers.ofString()).body());
                    }
                    catch (Exception e)
                    {
                        answers.append("push: ").append(e);
                    }
                });
                t.start();
                pushes.add(t);
                // The phone itself sees a 3 s sleep in place of the push, and at advances by that
                // amount.
                c = "sleep 3000";
            }
            at += c.startsWith("sleep ") ? Long.parseLong(c.substring(6)) : 100;
            list.add(c);
        }
        String out = PhoneProcess.run(dir.resolve("data").toFile(), server.deviceFile, list.toArray(new String[0]));
        server.stop();
        // The threads are joined before returning, so every push answer is in the result.
        for (Thread t : pushes)
            t.join();
        return out + answers;
    }

    private static void assertFinds(String regex, String out)
    {
        // The match can fall anywhere in the output; the failure message shows the whole output.
        assertTrue(Pattern.compile(regex).matcher(out).find(), regex + " in\n" + out);
    }

    @Test
    void fromTheStartTheHistoryListsRealCallsAndIsCleared() throws Exception
    {
        // The scenario is two missed calls from Zoe, an answered call from Max and a placed
        // "5551". The history app is then opened and driven by softkeys: missed filter, deleting,
        // typing a filter and the details page.
        String out = run("none", "sleep 3000", "remote incoming 5557777 Zoe", "remote hangup", "remote incoming 5557777 Zoe", "remote hangup",
            "remote incoming 5558888 Max", "offhook", "remote hangup", "onhook", "offhook", "key 5", "key 5", "key 5", "key 1", "key #", "sleep 300", "onhook",
            "app " + TftpServer.VENDOR + "/CallHistory", "sleep 500", "softkey 1", "sleep 300", "softkey 2", "sleep 300", "softkey 2", "sleep 300", "softkey 1", "sleep 300",
            "nav down", "softkey 5", "sleep 300", "softkey 2", "sleep 300", "key 5", "key 5", "key 5", "key 8", "sleep 300", "nav down", "softkey 3", "sleep 300",
            "softkey 0", "sleep 300", "cli show history summary", "push Init:CallHistory", "cli show history summary", "quit");
        // placed, received and missed calls, the two missed calls of Zoe as one row; missed only; the typed filter
        assertFinds("CallHistoryList \\[\\{[^{}]*\"callNumber\":\"5551\",\"callDisposition\":2[^{}]*\\},\\{[^{}]*\"callName\":\"Max\",\"callNumber\":\"5558888\",\"callDisposition\":1"
            + "[^{}]*\\},\\{[^{}]*\"callName\":\"Zoe\",\"callNumber\":\"5557777\",\"callDisposition\":0[^{}]*\"callCount\":\"\\(2\\)\"[^{}]*\\}\\]", out);
        // (?s:.*) lets the gap between the title and the list span lines.
        assertFinds("setTitle CallHistoryList Missed calls\n(?s:.*)CallHistoryList \\[\\{[^{}]*\"callName\":\"Zoe\"[^{}]*\\}\\]", out);
        // The lazy gap matches the first list that follows the typed input.
        assertFinds("setInput CallHistoryList 5558\n(?s:.*?)CallHistoryList \\[\\{[^{}]*\"callName\":\"Max\"[^{}]*\\}\\]", out);
        // the details page of the selected call
        assertTrue(out.contains("qt setData2Qt CallHistoryDetail {\"name\":\"Max\",\"number\":\"5558888\""), out);
        // Clear list in missed only deletes the missed calls; Delete the selected (placed) call
        assertTrue(out.contains("qt setPrompt AlertModel Delete all missed calls?"), out);
        // After clearing the missed calls and deleting the placed one, only the received call is
        // left.
        assertTrue(out.contains("missed: 0 calls\nreceived: 1 calls\n  0: ") && out.contains("placed: 0 calls\n\nqt"), out);
        // the Init:CallHistory push clears the rest
        assertTrue(out.contains("push: <IPPhoneResponse><ResponseItem URL=\"Init:CallHistory\" Data=\"Success\""), out);
        assertTrue(out.contains("missed: 0 calls\nreceived: 0 calls\nplaced: 0 calls"), out);
    }

    @Test
    void fromTheStartApplicationsDialFromTheHistoryAndTheDebugShellShowsAndClearsIt() throws Exception
    {
        String out = run("Application:" + TftpServer.VENDOR + "/(Received|Placed)Calls", "cli debug callagent info", "sleep 3000", "remote incoming 5557777 Zoe", "remote hangup",
            "app " + TftpServer.VENDOR + "/CallHistory", "sleep 500", "nav down", "softkey 4", "sleep 300", "key 1", "softkey 2", "softkey 0", "sleep 300", "softkey 1", "sleep 500",
            "remote answer", "sleep 300", "app " + TftpServer.VENDOR + "/CallHistory", "sleep 500", "nav down", "softkey 1", "sleep 500", "onhook", "sleep 300",
            "app " + TftpServer.VENDOR + "/CallHistory", "sleep 500", "nav down", "softkey 4", "sleep 300", "softkey 1", "sleep 500", "onhook", "sleep 300",
            "app " + TftpServer.VENDOR + "/CallHistory", "sleep 500", "nav down", "offhook", "sleep 500", "onhook", "sleep 300",
            "cli show history summary", "cli show history details", "cli show history group details", "cli show history dialwindow", "cli clear history", "cli show history summary", "quit");
        // only missed calls provisioned: missed only, no all-calls toggle, placed calls logged but not listed
        assertTrue(out.contains("qt setTitle CallHistoryList Missed calls\nqt setSubTitle CallHistoryList Line: Alice\nqt setPrompt"), out);
        // "All calls" is the only key with a false flag, since only missed calls are listed.
        assertTrue(out.contains("qt setSoftkeySet [Exit,All calls,Clear list,URI dial] [0,1,2,3] [1016,1016,1016,1016] [true,false,true,true]"), out);
        // The placed calls still reach the log even though no placed row (disposition 2) is
        // listed.
        assertTrue(out.contains("call log placed: 5557777") && !out.contains("\"callDisposition\":2"), out);
        // Edit dial opens with the selected call's number; Call dials it and the history closes
        assertFinds("showPage EditDial\nqt setInput EditDial 5557777\n(?s:.*?)disposePage EditDial\n(?s:.*?)CallAgent.cti: OK RINGOUT 2\n(?s:.*?)RINGOUT outbound to 5557777"
            + "(?s:.*?)disposePage CallHistoryList", out);
        // a connected call in the way: busy closes the history; lifting the handset dials the selected call
        assertFinds("CallAgent.cti: BUSY CONNECTED 2\nqt setInput CallHistoryList \nqt disposePage CallHistoryList", out);
        assertFinds("audio path handset\n(?s:.*?)CallAgent.cti: OK RINGOUT 4\n(?s:.*?)RINGOUT outbound to 5557777", out);
        // the Edit dial page edits the number (a digit, Backspace), Exit goes back, Call dials
        assertTrue(out.contains("qt setInput EditDial 55577771\nqt setInput EditDial 5557777\n"), out);
        assertFinds("disposePage EditDial\n(?s:.*?)showPage CallHistoryList\n", out);
        assertFinds("CallAgent.cti: OK RINGOUT 3\n(?s:.*?)disposePage EditDial\nqt disposePage CallHistoryList", out);
        // the debug shell's logs, their rows grouped, the dial window numbers; clear history
        assertFinds("missed: 1 calls\n  0: [-0-9 :]+ missed 5557777 \"Zoe\" line 1\nreceived: 0 calls\nplaced: 3 calls\n", out);
        assertFinds("placed: 3 calls\n  0: [-0-9 :]+ line 1 dn 1001 label \"Alice\" called \"\" 5557777 ", out);
        // The placed row groups three calls, "(3)", and each member is shown as an indented line
        // beneath it.
        assertFinds("2 rows\n  0: [-0-9 :]+ placed 5557777 \"Unknown\" line 1 \\(3\\)\n(    .*\n){3}  1: [-0-9 :]+ missed 5557777 \"Zoe\" line 1 \n    ", out);
        // The dial window lists each number once.
        assertTrue(out.contains("1 numbers\n  0: 5557777 Unknown\n"), out);
        assertTrue(out.contains("call history cleared\nmissed: 0 calls\nreceived: 0 calls\nplaced: 0 calls"), out);
    }

    @Test
    void fromTheStartRowsShowThePresenceOfTheirNumbers() throws Exception
    {
        // Presence changes for 5557777 must redraw row 0 twice, first with the busy state and then
        // with the idle one.
        String out = run("none", "sleep 3000", "remote incoming 5557777 Zoe", "remote hangup", "app " + TftpServer.VENDOR + "/CallHistory", "sleep 500",
            "remote presence 5557777 busy", "sleep 300", "remote presence 5557777 idle", "sleep 300", "quit");
        // the row of the number is redrawn with its presence: busy (in use), then idle
        assertFinds("updateListItems CallHistoryList 0 \\{[^{}]*\"callName\":\"Zoe\"[^{}]*\"blfEnabled\":true,\"blfState\":2\\}"
            + "(?s:.*?)updateListItems CallHistoryList 0 \\{[^{}]*\"blfEnabled\":true,\"blfState\":1\\}", out);
    }

    @Test
    void fromTheStartAForwardedCallIsKeptWithBothPartiesAndCallsTheCaller() throws Exception
    {
        String out = run("none", "sleep 3000", "remote incoming 5557777 Dan via 1003 Bob", "sleep 300", "remote hangup", "quit");
        // the session row of the ringing call tells whom it was for and from whom it came
        assertFinds("qt setSessions \\[1,[^\n]*\\[Dan,For Bob,[^\n]*\\[5557777,From Bob,", out);
        // The second run shares the same data directory, so the missed call recorded by the first
        // run is still there.
        out = run("none", "cli debug callagent info", "sleep 3000", "app " + TftpServer.VENDOR + "/CallHistory", "sleep 500", "nav down", "softkey 3", "sleep 500",
            "softkey 1", "sleep 500", "quit");
        // after a restart the missed call is multi-leg; Details shows both parties, Call dials the first caller
        assertFinds("CallHistoryList \\[\\{[^{}]*\"callName\":\"Dan\",\"callNumber\":\"5557777\"[^{}]*\"multilegCallHistory\":true", out);
        assertFinds("CallHistoryMultileg \\[\\{[^{}]*\"callName\":\"Dan\"[^{}]*\\},\\{[^{}]*\"callName\":\"Bob\",\"callNumber\":\"1003\"", out);
        assertFinds("RINGOUT outbound to 5557777 from Alice", out);
    }

    @Test
    void fromTheStartInitCallHistoryWithAPriorityClearsIt() throws Exception
    {
        // Pushes with priorities 1 and 2 must each clear the history and each be answered Success.
        String out = run("none", "sleep 3000", "remote incoming 5557777 Zoe", "remote hangup", "push Init:CallHistory 1", "cli show history summary",
            "remote incoming 5558888 Max", "remote hangup", "push Init:CallHistory 2", "cli show history summary", "quit");
        // pushed with priority 1 or 2, Init:CallHistory clears the history and answers Success
        assertFinds("(?s)missed: 0 calls.*missed: 0 calls", out);
        // Different first and last positions prove that two Success answers arrived.
        assertTrue(out.indexOf("push: <IPPhoneResponse><ResponseItem URL=\"Init:CallHistory\" Data=\"Success\"") != out.lastIndexOf("push: <IPPhoneResponse><ResponseItem URL=\"Init:CallHistory\" Data=\"Success\""), out);
    }

    private static CallHistoryItemModel row(String name, String number, int disposition, long time)
    {
        CallHistoryProperty.CallHistoryItem call = new CallHistoryProperty.CallHistoryItem(1, "1001", "Alice", CallPartyId.NULL_CALL_PARTY, new CallPartyId(name, number, "", ""), Integer.valueOf(0), time, null);
        return new CallHistoryItemModel(name, number, "", disposition, new Date(time), 1, call, new BLFSubscriptionData("1001", number));
    }

    @Test
    void onlyConsecutiveCallsOfOnePartyInOneDirectionMakeOneRow()
    {
        // The rows are given newest first, times 6 to 0. Zoe missed (6,5) gives one group, "2(2)".
        // Zoe received (4,3) gives another, "2(2)". Max is alone, and so is Zoe received at 1,
        // because Max separates it from 4 and 3. Zoe missed at 0 is alone. The expected result is
        // "2(2) 2(2) 1 1 1 ".
        Vector rows = new Vector(List.of(row("Zoe", "5557777", 0, 6), row("Zoe", "5557777", 0, 5), row("Zoe", "5557777", 1, 4), row("Zoe", "5557777", 1, 3),
            row("Max", "5558888", 1, 2), row("Zoe", "5557777", 1, 1), row("Zoe", "5557777", 0, 0)));
        StringBuffer counts = new StringBuffer();
        for (Object group : new CallHistoryCombinedCall().createCombinedCallHistoryList(rows))
            counts.append(((CallHistoryCombinedCall) group).combinedCallsList.size()).append(((CallHistoryCombinedCall) group).call.getCombinedCallCount()).append(' ');
        assertEquals("2(2) 2(2) 1 1 1 ", counts.toString());
    }

    private static IUriListener listener(String tag, StringBuffer fired)
    {
        // Records tag, URI and, when given, priority. The priority variant answers Success except
        // for the "init" tag, which leaves the element unanswered.
        return new IUriListener()
        {
            public void uriFired(String uri, PendingElement element)
            {
                fired.append(tag).append(' ').append(uri).append(';');
            }

            public void uriFired(String uri, int priority, PendingElement element)
            {
                fired.append(tag).append(' ').append(uri).append(' ').append(priority).append(';');
                if (!tag.equals("init"))
                    element.addUriResponse(uri, "Success", 0);
            }
        };
    }

    @Test
    void aUriGoesToTheLongestPrefixWithItsPriorityWhereThatIsTaken()
    {
        StringBuffer fired = new StringBuffer();
        new UriRegistryEntry(listener("key", fired), "Key:", false);
        UriRegistryEntry headset = new UriRegistryEntry(listener("headset", fired), "Key:Headset");
        // No entry has the prefix "Init:" yet, so this URI is not handled.
        assertFalse(UriRegistry.executeUri("Init:CallHistory", 0, new PendingElement()));
        UriRegistryEntry init = new UriRegistryEntry(listener("init", fired), "Init:");
        // "Key:Headset" beats "Key:" as the longer prefix and takes priority 1. Key:Speaker at
        // priority 2 reaches the "key" entry without a priority. At priority 0 the headset entry
        // gets the call without one. Once headset is disposed, "Key:" takes Key:Headset.
        assertTrue(UriRegistry.executeUri("Key:Headset", 1, new PendingElement()));
        assertTrue(UriRegistry.executeUri("Key:Speaker", 2, new PendingElement()));
        assertTrue(UriRegistry.executeUri("Key:Headset", 0, new PendingElement()));
        headset.dispose();
        assertTrue(UriRegistry.executeUri("Key:Headset", 1, new PendingElement()));
        // a listener that takes no priority leaves the priority call unanswered: it gets the URI without
        assertTrue(UriRegistry.executeUri("Init:CallHistory", 2, new PendingElement()));
        init.dispose();
        // The expected log shows every route in order, including the unanswered priority call to
        // init followed by the same URI without a priority.
        assertEquals("headset Key:Headset 1;key Key:Speaker;headset Key:Headset;key Key:Headset;init Init:CallHistory 2;init Init:CallHistory;", fired.toString());
    }
}
