package cip.callui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cip.cfg.ConfigManager;
import cip.cfg.TftpServer;
import cip.sys.PhoneProcess;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The call screen's jobs from the start: the phone runs with the stand-in
 * config (lines Alice 1001 and Sales 1002, speed dials Bob 1003 and Carol 1004) and is driven by
 * console commands, HTTP pushes and the far end; the tests read what it shows.
 */
class CallScreenJobTest
{
    @TempDir
    Path dir;

    /**
     * Runs the phone with the device file changed by the extra settings lines (name=type:value)
     * and the config file by the elements put before its vendorconfig.
     */
    private String run(String settings, String config, String... commands) throws Exception
    {
        TftpServer server = new TftpServer(dir.toFile());
        Path cnf = server.dir.toPath().resolve("phone-001B54AABBCC.cnf.xml");
        Files.writeString(cnf, Files.readString(cnf).replace("<vendorconfig>", config + "<vendorconfig>"));
        Files.writeString(server.deviceFile.toPath(), Files.readString(server.deviceFile.toPath()).replaceAll("(?m)^device\\.settings\\.http\\.port=.*$", "") + "\n" + settings + "\n");
        try
        {
            return PhoneProcess.run(new File(dir.toFile(), "data"), server.deviceFile, commands);
        }
        finally
        {
            server.stop();
        }
    }

    /**
     * Asserts that the parts are printed in this order; returns the output after the last.
     */
    private static String seq(String out, String... parts)
    {
        int at = 0;
        for (String part : parts)
        {
            int i = out.indexOf(part, at);
            assertTrue(i >= 0, "no '" + part + "' after:\n" + out.substring(at));
            at = i + part.length();
        }
        return out.substring(at);
    }

    @Test
    void placeHoldEndOnHookDialRedialAndSpeedDial() throws Exception
    {
        String out = run("", "", "cli debug callagent info", "sleep 3500", "offhook", "key 5", "key 5", "key 5", "key 1", "key #", "sleep 500",
            "remote answer", "sleep 500", "session 1", "sleep 2300", "softkey 0", "hold", "sleep 300", "softkey 0", "sleep 300", "onhook", "sleep 500",
            "line 3", "sleep 300", "remote busy", "sleep 3500", "release", "sleep 500",
            "key 1", "key 0", "key 2", "sleep 300", "softkey 2", "sleep 500", "nav down", "softkey 1", "sleep 500", "release", "sleep 500", "softkey 0", "sleep 500", "release", "sleep 300", "key * hold", "key 1", "sleep 300", "quit");
        // the idle call screen with its line keys, speed-dial keys (type 1), feature key (type 2) and idle softkeys
        assertTrue(Pattern.compile("qt setLineKeys \\[0,1,2,3,4\\] \\[0,0,1,1,2\\] .*\\[Alice,Sales,Bob,Carol,Dave\\]").matcher(out).find(), out);
        // off hook opens the dial page, which keeps every digit until the call goes; ringing
        // out it can be ended; connected: session row with its timer, line lamp, call softkeys
        String ui = seq(out, "qt showPage CallUi", "[Redial,New call,Forward all", "qt showPage NewCall", "lamp 3 1 2 2", "qt setInput NewCall 5551#", "qt disposePage NewCall", "[End call]", "[Hold,End call,Transfer,Conference]");
        String calls = seq(out, "OFFHOOK outbound", "PROCEEDING outbound to 5551", "RINGOUT outbound to 5551", "CONNECTED outbound to 5551");
        assertTrue(Pattern.compile("qt setSessions \\[1,2,3\\] \\[4,0,3\\] \\[1,0,0\\] \\[5551,,\\] \\[,,\\] \\[1,2,2\\] \\S+ \\S+ \\[0:0\\d,,\\]").matcher(out).find(), out);
        // the details page of the connected call, its duration ticking; its softkey closes it
        ui = seq(ui, "qt setPrompt CallDetail Unknown, 5551", "qt showPage CallDetail", "\"callDuration\":\"0:01\"", "\"callDuration\":\"0:02\"", "qt disposePage CallDetail", "[Resume,End call,New call]");
        // hold by key, resume by softkey, on hook ends the call
        calls = seq(calls, "LOCALHOLD outbound to 5551", "CONNECTED outbound to 5551", "INACTIVE outbound to 5551", "call log placed: 5551 line 1 0:0");
        // the speed-dial key dials Bob; busy far end: busy tone and a toast that
        // expires; release ends the call
        calls = seq(calls, "RINGOUT outbound to 1003", "INACTIVE outbound to 1003");
        ui = seq(ui, "qt startNotification 5 1  Busy 3000", "qt stopNotification 5 1");
        assertTrue(out.contains("audio tone busy") && out.contains("audio path handset"), out);
        // on-hook digits open the dial page searching the call history; backspace;
        // down selects a row, Call dials it and it rings out with End call; then Redial
        // dials the newest placed call again; a long * gives +
        seq(ui, "qt showPage NewCall", "qt setInput NewCall 102", "qt setInput NewCall 10", "\"callNumber\":\"1003\"", "qt setSelectedIndex NewCall 0", "qt disposePage NewCall", "[End call]",
            "qt setInput NewCall *", "qt setInput NewCall +", "qt setInput NewCall +1");
        seq(calls, "RINGOUT outbound to 1003", "INACTIVE outbound to 1003", "RINGOUT outbound to 1003");
    }

    @Test
    void incomingCallsTransferAndConference() throws Exception
    {
        String out = run("", "", "cli debug callagent info", "sleep 3500", "remote incoming 5557777 Zoe", "sleep 500", "softkey 1", "sleep 500",
            "remote incoming 5558888 Yan", "sleep 500", "softkey 2", "sleep 300", "offhook", "sleep 500",
            "softkey 2", "sleep 300", "key 2", "key 0", "key #", "sleep 500", "softkey 0", "sleep 500",
            "remote incoming 5559999 Xi", "sleep 500", "softkey 0", "sleep 500", "softkey 3", "sleep 300", "key 3", "key 0", "key #", "sleep 500", "remote answer", "sleep 500", "softkey 1", "sleep 500", "softkey 0", "sleep 500", "softkey 1", "sleep 500",
            "remote incoming 5554444 Wu", "sleep 500", "softkey 0", "sleep 500", "softkey 3", "sleep 300", "key 4", "key 0", "key #", "sleep 500", "softkey 1", "sleep 500", "softkey 0", "sleep 300", "quit");
        // the alert and the ringer; Divert sends the call away, Ignore closes the alert,
        // off hook answers
        String calls = seq(out, "RINGIN inbound to Alice <1001> from Zoe <5557777>", "INACTIVE inbound to Alice <1001> from Zoe", "call log missed: Zoe <5557777>",
            "RINGIN inbound to Alice <1001> from Yan", "CONNECTED inbound to Alice <1001> from Yan");
        String ui = seq(out, "qt setSoftkeySet [Answer,Divert,Ignore]", "qt showPage ActionableNewCallAlert", "qt disposePage ActionableNewCallAlert",
            "qt showPage ActionableNewCallAlert", "qt disposePage ActionableNewCallAlert");
        seq(out, "audio ringer on", "audio path handset", "audio ringer off");
        // Transfer, dial the target, Transfer joins them: both calls end here
        calls = seq(calls, "LOCALHOLD inbound to Alice <1001> from Yan", "RINGOUT outbound to 20", "INACTIVE outbound to 20", "INACTIVE inbound to Alice <1001> from Yan");
        ui = seq(ui, "qt showPage NewCall", "qt setTitle SessionList Transfer to", "[Transfer,Cancel,End call]");
        // Conference, dial, the far end answers, Swap goes back to the held call, Conference
        // joins them into one call; Cancel ends the call dialled for the next conference, the held
        // call stays held and resumes
        seq(calls, "CONNECTED inbound to Alice <1001> from Xi", "LOCALHOLD inbound to Alice <1001> from Xi", "RINGOUT outbound to 30", "CONNECTED outbound to 30", "LOCALHOLD outbound to 30",
            "CONNECTED inbound to Alice <1001> from Xi", "INACTIVE outbound to 30",
            "LOCALHOLD inbound to Alice <1001> from Wu", "RINGOUT outbound to 40", "INACTIVE outbound to 40", "CONNECTED inbound to Alice <1001> from Wu");
        seq(ui, "qt setTitle SessionList Conference", "[Conference,Cancel,End call]", "[Conference,Swap,Cancel,End call]", "qt setSelectedIndex SessionList 0", "[Hold,End call]",
            "qt setTitle SessionList Conference", "qt disposePage SessionList", "[Resume,End call,New call]");
    }

    @Test
    void bargeIntercomAuthorizationAndPacifier() throws Exception
    {
        String out = run("", "", "cli debug callagent info", "sleep 3500", "remote inuse 5551234 Dan", "sleep 500", "session 1", "sleep 500", "softkey 0", "sleep 500", "remote hangup", "sleep 300",
            "line 8", "sleep 500", "key 1", "key 0", "key 1", "key 0", "key #", "sleep 500", "remote answer", "sleep 500", "remote hangup", "sleep 300", "remote intercom 1010 Ann", "sleep 500", "line 8", "sleep 500", "remote hangup", "sleep 300",
            "offhook", "sleep 500", "key 5", "key 5", "key #", "sleep 500", "remote mlpp", "sleep 1500", "key 1", "key 2", "softkey 0", "sleep 500", "remote answer", "sleep 500",
            "remote intercept on", "sleep 300", "key 7", "sleep 300", "remote intercept off", "sleep 300", "onhook", "sleep 300",
            "offhook", "sleep 500", "key 6", "key #", "sleep 500", "remote mlpp", "sleep 500", "softkey 1", "sleep 500", "quit");
        // a shared line's call in use elsewhere: its session key asks (promptForBarge in the
        // config), OK barges in
        seq(out, "REMOTEINUSE inbound to Alice <1001> from Dan <5551234>", "qt setPrompt AlertModel Barge into this call?", "CONNECTED inbound to Alice <1001> from Dan");
        // the intercom key (button 8): its dial page, whisper, the far end answers; a whisper
        // intercom from the far end, the key answers it
        seq(out, "qt setTitle NewCall New intercom call", "Outgoing whisper intercom<br/>1010", "Intercom connected<br/>1010", "Incoming whisper intercom<br/>Ann", "CONNECTED inbound to Intercom <1008> from Ann");
        // MLPP: the code typed shows hidden, OK sends it and the call rings out; Cancel ends it
        seq(out, "RINGOUT outbound to 55", "qt setTitle CallAuth Precedence call", "qt setPrompt CallAuth **", "RINGOUT outbound to 55", "CONNECTED outbound to 55",
            "qt setTitle CallAuth", "INACTIVE outbound to 6 ", "qt shutdown");
        // digit intercept: the pacifier shows and the digit is not heard
        String intercept = seq(out, "CONNECTED outbound to 55", "qt startNotificationHUD 3");
        assertTrue(intercept.indexOf("audio dtmf 7") < 0 && intercept.contains("qt stopNotification 3 0 0"), out);
    }

    @Test
    void whatTheCallServerTells() throws Exception
    {
        String out = run("", "<lines><line button=\"1\"><ringsettingidle>1</ringsettingidle></line></lines>", "cli debug callagent info", "sleep 3500",
            "remote incoming 5552222 Hu pilot 2000 secure", "sleep 500", "session 1", "sleep 500", "remote incoming 5553333 Li", "sleep 500", "softkey 0", "sleep 300", "softkey 2", "sleep 300",
            "remote pickup 5554444", "sleep 300", "remote hangup", "remote hangup", "sleep 500",
            "offhook", "sleep 500", "key 9", "key 5", "key 5", "key 5", "key 1", "key #", "sleep 500", "key 4", "key 2", "key #", "sleep 500", "onhook", "sleep 300",
            "offhook", "sleep 500", "key 1", "key 2", "sleep 3500", "key #", "sleep 500", "onhook", "sleep 300",
            "offhook", "sleep 500", "key 0", "key 5", "key #", "sleep 500", "onhook", "sleep 300", "line 9", "sleep 500", "quit");
        // a line set to ring off shows the call without alert or ringer; a hunt-group
        // call shows its pilot, a secure one its lock
        assertTrue(Pattern.compile("qt setSessions \\[1,2,3\\] \\S+ \\S+ \\[Hu,,\\] \\[For 2000,,\\] \\S+ \\S+ \\S+ \\S+ \\[true,false,false\\]").matcher(out).find(), out);
        assertTrue(!out.contains("audio ringer on") && !out.contains("showPage ActionableNewCallAlert"), out);
        // two calls are all the line allows; a call in the pickup group; an access code,
        // its digits hidden, then the call rings out; an unfinished number waits for #; an invalid one
        seq(out, "qt startNotification 5 1  Call limit reached 10000", "Call available for pickup 10000", "[95551,,] [Enter access code,,]", "RINGOUT outbound to 95551",
            "[Press Call to dial,", "RINGOUT outbound to 12 ", "Invalid number 3000");
        assertTrue(out.contains("audio tone reorder"), out);
        // the hotline key places its call at once
        seq(out, "OFFHOOK outbound to  from Hotline <1009>", "RINGOUT outbound to 1004 from Hotline <1009>");
    }

    /**
     * HTTP pushes to the phone's web server on a free port, beside the phone: the first URI after
     * the ms given, the others 700 ms apart; each must be answered Success.
     */
    private static final class Pusher
    {
        final int port;
        final FutureTask<Object> task;

        Pusher(long ms, String... uris) throws Exception
        {
            try (ServerSocket socket = new ServerSocket(0))
            {
                port = socket.getLocalPort();
            }
            task = new FutureTask<>(() -> {
                Thread.sleep(ms);
                for (String uri : uris)
                {
                    push(port, uri);
                    Thread.sleep(700);
                }
                return null;
            });
            new Thread(task).start();
        }
    }

    private static void push(int port, String uri) throws Exception
    {
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + port + "/CGI/Execute").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(("XML=" + URLEncoder.encode("<IPPhoneExecute><ExecuteItem Priority=\"0\" URL=\"" + uri + "\"/></IPPhoneExecute>", StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        assertTrue(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Data=\"Success\""), uri);
    }

    @Test
    void lineAndSessionKeysAlsoByPushAndHeadsetInTheHeader() throws Exception
    {
        Pusher pusher = new Pusher(6500, "Key:Line2", "Key:Session1", "Key:Release");
        String out = run("device.settings.http.port=int:" + pusher.port + "\ndevice.settings.isheadsetdefaultaudio=bool:true", "<vendorconfig><actionableincomingcallalert>0</actionableincomingcallalert></vendorconfig>",
            "cli debug callagent info", "sleep 3500", "session 2", "sleep 700", "remote incoming 5556666 Ann", "sleep 500", "remote hangup", "sleep 300", "softkey 0", "sleep 4500", "key 2", "sleep 300", "softkey 4", "sleep 500", "quit");
        pusher.task.get();
        // the headset as the default audio path shows in the header; with actionable
        // alerts off in the config, a call ringing while another page is shown gives a toast,
        // gone when the call is missed
        assertTrue(out.contains("qt setHeaderAudioPath 1"), out);
        seq(out, "qt setTitle CallHistoryList All calls", "qt startNotification 6 1 Line: Alice Incoming call<br/>Ann<br/>5556666 10000", "qt stopNotification 6 1");
        assertTrue(out.contains("audio ringer on"), out);
        // the All calls session key opens the call history; pushed keys: a line key selects
        // its line's filter, the New call session key opens a call on it, Release ends it
        seq(out, "updateHeader. activeFilter:1", "qt setTitle CallHistoryList All calls", "updateHeader. activeFilter:2", "qt setLineKey 1 0 1 2 0 Sales true", "qt showPage NewCall", "qt disposePage NewCall");
        // the digit of a speed dial, then AbbrDial, dials it
        seq(out, "OFFHOOK outbound to  from Sales <1002>", "INACTIVE outbound to  from Sales <1002>", "RINGOUT outbound to 1004");
    }

    @Test
    void videoCallFullScreenAndBackgroundAndSelfViewWithTheShutterClosed() throws Exception
    {
        String out = run("device.prefs.camerashutterstate=bool:false", "", "cli debug callagent info", "sleep 3500", "softkey 3", "sleep 300", "remote incoming 5552222 Eve", "sleep 500", "softkey 0", "sleep 500",
            "remote video", "sleep 500", "line 1", "sleep 500", "softkey 4", "sleep 500", "remote video off", "sleep 500", "quit");
        // Self view on the idle phone with the camera shutter closed gives its toast
        seq(out, "[Redial,New call,Forward all,Self view]", "qt startNotification 5 1  The camera shutter is closed");
        // the far end adds video: full screen; the line key hides it into the background, Show
        // video brings it back full screen; the far end drops video: it closes, Show video goes
        String ui = seq(out, "CONNECTED inbound to Alice <1001> from Eve", "qt showPage VideoFullScreen", "qt disposePage VideoFullScreen", "\"videoVisible\":true", "[Hold,End call,Transfer,Conference,Show video]",
            "\"videoVisible\":false", "qt showPage VideoFullScreen", "qt disposePage VideoFullScreen");
        seq(ui, "[Hold,End call,Transfer,Conference]");
    }

    @Test
    void mobileLineItsCallsAndItsCallLog() throws Exception
    {
        String out = run("", "", "cli debug callagent info", "sleep 3500", "bt connect 4 3", "sleep 500", "line 2", "sleep 500", "bt incoming 5553333 Eve", "sleep 700", "softkey 0", "sleep 500", "softkey 1", "sleep 500",
            "bt incoming 5550001 Gus", "bt incoming 5550002 Hal", "bt incoming 5550003 Ivy", "sleep 700", "softkey 2", "sleep 400", "softkey 2", "sleep 400", "softkey 2", "sleep 400", "softkey 0", "sleep 500", "softkey 0", "sleep 300",
            "bt calllog missed 5554444 Fay", "app " + TftpServer.VENDOR + "/CallHistory", "sleep 700", "nav down", "sleep 300", "bt disconnect", "sleep 700", "softkey 0", "sleep 500", "line 2", "sleep 500", "quit");
        // the paired phone's line takes key 2 with its battery and signal, shown in the
        // header once selected; its call rings there, is answered and ended; with three ringing,
        // Answer is refused
        String ui = seq(out, "qt setLineKey 1 0 3 2 0 Mobile", "qt setEmbraceStatus 1 4 3 true 1 true", "updateHeader. activeFilter:2", "qt setEmbraceStatus 2 4 3 true 1 false",
            "qt setPreserveString ActionableNewCallAlert Eve 0", "qt setPrompt EmbraceMaxCalls Call limit reached");
        seq(out, "RINGIN inbound to Mobile <> from Eve <5553333>", "CONNECTED inbound to Mobile", "INACTIVE inbound to Mobile <> from Eve");
        // the phone's call log in the history with the mobile line selected, no Delete or
        // Clear list; gone when the link goes, then the mobile key asks for the Bluetooth app
        seq(ui, "qt setSubTitle CallHistoryList Line: Mobile", "\"callName\":\"Fay\",\"callNumber\":\"5554444\",\"callDisposition\":0", "qt setSoftkeySet [Exit,Call,Missed calls,Details,Edit dial] ",
            "[Redial,New call] [0,1] [0,0] [false,false]", "application unavailable: " + TftpServer.VENDOR + "/Bluetooth");
        assertTrue(out.lastIndexOf("qt replaceData2Qt CallHistoryList []") > out.lastIndexOf("\"callName\":\"Fay\""), out);
    }

    @Test
    void headerAndIndicatorsFollowTheCallServerAndTheNetwork() throws Exception
    {
        String out = run("", "", "cli debug callagent info", "sleep 3500", "remote mwi 1 2", "sleep 500", "softkey 2", "sleep 500", "key 5", "key 5", "key #", "sleep 700", "softkey 2", "sleep 500",
            "remote incoming 5557777 Zoe", "sleep 500", "softkey 0", "sleep 500", "remote preserve", "sleep 700", "softkey 0", "sleep 500",
            "remote unregister", "sleep 700", "remote register", "sleep 700", "set device.settings.network.swportstatus 0", "set no.such.setting 1", "sleep 500",
            "set device.settings.network.swportstatus 1", "sleep 2000", "set device.settings.network.swportstatus 1", "set device.settings.network.swportstatus 0", "set device.settings.wlan.state 9", "sleep 2000",
            "set device.settings.network.swportstatus 1", "sleep 2000", "set device.settings.wlan.state 0", "sleep 500", "offhook", "key 5", "key 5", "key 5", "key 1", "key #", "sleep 500", "remote answer", "sleep 500", "quit");
        // message waiting lights the message lamp and counts on the line key; forward all
        // dials the number in the header, pressed again it is cleared
        seq(out, "lamp 8 0 2 0", "qt setLineKey 0 0 1 2 0 Alice true false 0 1 2", "qt setTitle NewCall Forward all calls to", "qt setHeaderDnInfo 55\n", "[Redial,New call,Forward off,Self view]", "qt setHeaderDnInfo \n");
        // call preservation: the server is lost during a call, which only End call can end
        seq(out, "qt setPreservationMode true", "qt setHeaderPrompt Lost server connection false", "[End call]", "Call preserved", "qt setPreservationMode false");
        // registration lost and back; no network link; an unknown setting is answered
        String net = seq(out, "qt setHeaderPrompt Registering true", "qt setRegistered false", "qt setSessionVisible false", "qt setRegistered true", "[Redial,New call,Forward all,Self view]");
        seq(net, "qt setHeaderPrompt No network false", "console: no property no.such.setting");
        // without a network the lines go out of service and "No network" stays; with the link back
        // (once: set again it changes nothing), or a WLAN connected, "Registering" until they
        // register again; the WLAN dropping after the wire is back leaves the prompt; a call connects
        String down = net.substring(0, net.indexOf("*** line is up ***"));
        assertTrue(down.contains("qt setRegistered false") && !seq(down, "qt setHeaderPrompt No network false").contains("setHeaderPrompt Registering"), down);
        assertTrue(net.split("line is up", -1).length == 3, net);
        String wired = seq(net, "*** line is up ***", "qt setHeaderPrompt Registering true", "qt setRegistered true", "[Redial,New call,Forward all,Self view]", "qt setHeaderPrompt  false",
            "qt setHeaderPrompt No network false", "qt setHeaderPrompt Registering true", "qt setRegistered true", "[Redial,New call,Forward all,Self view]", "qt setHeaderPrompt  false",
            "*** line is up ***", "qt setHeaderPrompt Registering true", "qt setRegistered true", "qt setHeaderPrompt  false");
        int call = wired.indexOf("CONNECTED outbound to 5551");
        assertTrue(call > 0 && !wired.substring(0, call).contains("setHeaderPrompt Registering"), wired);
    }

    @Test
    void lineKeyDialsFromTheHistoryAndAudioShowsInTheHeader() throws Exception
    {
        String out = run("", "", "cli debug callagent info", "sleep 3500", "remote incoming 5557777 Zoe", "sleep 500", "remote hangup", "sleep 300", "session 2", "sleep 1000", "nav down", "sleep 300",
            "line 2", "sleep 1000", "remote answer", "sleep 500", "remote hangup", "sleep 500", "quit");
        // a line key while the call history holds the dial dials its entry on that line;
        // the connected call's audio shows in the header until it ends
        seq(out, "qt showPage CallHistoryList", "RINGOUT outbound to 5557777 from Sales <1002>", "CONNECTED outbound to 5557777");
        seq(out, "qt showPage CallHistoryList", "qt setHeaderRTPState 1", "qt setHeaderRTPState 0");
    }

    @Test
    void featureKeysOfTheConfigFileAndSpeakerPush() throws Exception
    {
        Pusher pusher = new Pusher(8800, "Key:Speaker");
        String out = run("device.settings.http.port=int:" + pusher.port, "<lines><line button=\"10\"><featureid>126</featureid><label>Park</label></line></lines>"
            + "<sipprofile><sipcallfeatures><dndcontrol>true</dndcontrol></sipcallfeatures></sipprofile>",
            "cli debug callagent info", "sleep 3500", "remote presence 1005 busy", "line 5", "sleep 300", "remote answer", "sleep 1000", "line 10", "sleep 1000", "remote revert",
            "sleep 300", "line 7", "sleep 300", "line 7", "sleep 300", "remote incoming 5557777 Zoe", "line 6", "sleep 2000", "sleep 1000", "quit");
        pusher.task.get();
        // the config's feature keys (the URL service key too) and DND on in the header; the BLF speed dial's lamp
        // follows the presence of its number, a press dials it; the park key parks the connected call (the row tells where)
        // until it reverts and alerts again; the DND key turns it off and on (lamp, toast, header), on it keeps calls away;
        // the URL service key opens its URL; Key:Speaker answers on the speaker
        seq(out, "presence: 1005 busy", "qt setLineKey 4 2 0 2 21 Dave false false 2");
        seq(out, "featureChanged: button 6 Services 200", "lamp 3 5 2 1", "RINGOUT outbound to 1005",
            "[1005,,] [Parked on 8001,,]", "PARKREVERTED outbound to 1005", "Do not disturb is on", "qt initializePage Xsi0", "/services.xml", "CONNECTED outbound to 1005");
        seq(out, "qt setHeaderDNDState true", "qt setHeaderDNDState false", "lamp 3 7 1 0", "Do not disturb is off", "qt setHeaderDNDState true", "lamp 3 7 2 2", "Do not disturb is on");
        assertTrue(!out.contains("from Zoe"), out);
    }

    @Test
    void fipsFailureAlertResetsThePhone() throws Exception
    {
        File status = new File(ConfigManager.FIPS_STATUS_FILE);
        Files.writeString(status.toPath(), ConfigManager.FIPS_TEST_FAILED);
        try
        {
            String out = run("device.settings.security.fipsmode=int:1", "", "cli debug sys info", "sleep 3500", "softkey 2", "sleep 500", "quit");
            // the security alert with Ignore and Reset; Reset asks the reset service to reboot
            seq(out, "qt setSoftkeySet [,Ignore,Reset]", "qt setPrompt AlertModel A security self-test failed. Reset the phone.", "qt showPage AlertModel", "ResetService.rebootRequest");
            // a restart on the same data fetches the changed config file before the lines
            // register, and checks the self-test again
            out = run("device.settings.security.fipsmode=int:1", "<lines><line button=\"1\"><label>AliceY</label></line></lines>", "sleep 3500", "quit");
            seq(out, "qt showPage AlertModel", "qt setLineKey 0 0 1 2 0 AliceY");
        }
        finally
        {
            status.delete();
        }
    }
}
