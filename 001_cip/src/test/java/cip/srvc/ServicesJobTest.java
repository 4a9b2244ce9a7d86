package cip.srvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cip.cfg.TftpServer;
import cip.sys.PhoneProcess;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The XML services, the phone's web server and the WLAN page from the start: the services pages,
 * the Application: URL, the WLAN page (console), pushes and the line-info page (HTTP to the phone).
 */
class ServicesJobTest
{
    @TempDir
    Path dir;
    private Process services;
    private TftpServer tftp;
    private File deviceFile;
    private int webPort;
    private String host;

    private static int freePort() throws Exception
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    /**
     * The TFTP server, and the services server (python3 -m http.server) serving a copy of
     * stubs/services; the config file and the pages point at it, the web server gets a free port.
     */
    private void servers() throws Exception
    {
        host = "localhost:" + freePort();
        File pages = dir.resolve("services").toFile();
        pages.mkdirs();
        for (File f : new File("stubs/services").listFiles())
            Files.writeString(new File(pages, f.getName()).toPath(), Files.readString(f.toPath()).replace("localhost:8000", host));
        services = new ProcessBuilder("python3", "-m", "http.server", host.substring(10), "--bind", "127.0.0.1", "--directory", pages.getPath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        tftp = new TftpServer(dir.toFile());
        Path config = tftp.dir.toPath().resolve("phone-001B54AABBCC.cnf.xml");
        Files.writeString(config, Files.readString(config).replace("localhost:8000", host));
        webPort = tftp.webPort;
        deviceFile = tftp.deviceFile;
    }

    @AfterEach
    void stop()
    {
        services.destroy();
        tftp.stop();
    }

    private String run(String... commands) throws Exception
    {
        return PhoneProcess.run(dir.resolve("data").toFile(), deviceFile, commands);
    }

    /**
     * Each text is found in the output after the one before it.
     */
    private static void inOrder(String out, String... texts)
    {
        int at = 0;
        for (String text : texts)
        {
            at = out.indexOf(text, at);
            assertTrue(at >= 0, "no " + text + " in order in:\n" + out);
        }
    }

    @Test
    void servicesPagesLinksAndTheWlanPage() throws Exception
    {
        servers();
        String out = run("cli debug srvc info", "sleep 3000", "app Services", "sleep 1500", "key 1", "sleep 1000", "softkey 0", "sleep 1000", "softkey 1", "sleep 1000",
            "key 5", "sleep 800", "softkey 0", "sleep 500", "key 6", "sleep 1000", "softkey 0", "sleep 500",
            "key 2", "sleep 1000", "key 5", "key 5", "key 5", "nav down", "key 1", "key 0", "key 0", "key 3", "softkey 0", "sleep 1000", "nav down", "softkey 0", "sleep 1500", "remote hangup", "sleep 500",
            "app " + TftpServer.VENDOR + "/WlanSecurity", "sleep 800", "nav down", "softkey 3", "softkey 2", "softkey 3", "softkey 1", "nav down", "softkey 3", "softkey 1",
            "nav down", "nav down", "nav down", "nav down", "nav down", "nav select", "key 2", "key 3", "sleep 1200", "softkey 1", "sleep 500", "quit");
        // the services menu from the config's URL; a text page, SoftKey:Update and Exit; EditDial:; an input form
        // whose highlighted field takes the digits, submitted to a directory, whose Dial softkey calls the selected entry
        inOrder(out, "qt setTitle Xsi0 Services", "\"label\":\"Office news\"", "qt setTitle Xsi0 Office news", "\"label\":\"The lift on floor 2 is being repaired.\"",
            "qt setSoftkeySet [Update,Exit]", "/news.xml", "/news.xml", "/services.xml", "qt setTitle Xsi0 Services", "qt setInput XsiEditDial0 1004", "qt setTitle Xsi0 Services",
            "qt setTitle Xsi0 Directory search", "\"label\":\"Number\",\"value\":\"1003\"", "/directory.xml?name=l&number=1003", "qt setTitle Xsi0 Colleagues",
            "\"label\":\"Bob\",\"value\":\"1003\"", "audio tone ringback", "[1003,");
        // the menu row's Application: URL opens the WLAN page; its Exit goes back to the menu
        inOrder(out, "qt setInput XsiEditDial0 1004", "qt showPage WlanSetting", "qt setTitle Xsi0 Services", "qt setTitle Xsi0 Directory search");
        // the WLAN page from its app key; a toggle row offers On, Revert drops the change, Apply keeps it; the sign-in row;
        // an edited SSID applied
        inOrder(out, "[1003,", "qt showPage WlanSetting", "qt setSoftkeySet [Exit,Apply,Revert,On] [0,1,2,3] [0,0,0,0] [true,false,false,true]",
            "qt setSoftkeySet [Exit,Apply,Revert,Off] [0,1,2,3] [0,0,0,0] [true,true,true,true]", "\"label\":\"Wireless\",\"value\":\"false\"",
            "\"label\":\"Wireless\",\"value\":\"true\"", "\"label\":\"Wi-Fi sign-in access\",\"value\":\"true\"", "\"label\":\"SSID\",\"value\":\"ad\"");
    }

    /**
     * What the phone's web server answers to a POST of the body (a GET without), retried while it
     * is not up yet.
     */
    private String http(String path, String form) throws Exception
    {
        for (int tries = 0;; tries++)
            try
            {
                HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + webPort + path).openConnection();
                if (form != null)
                {
                    connection.setDoOutput(true);
                    try (OutputStream body = connection.getOutputStream())
                    {
                        body.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                }
                return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            }
            catch (IOException e)
            {
                if (tries > 50)
                    throw e;
                Thread.sleep(200);
            }
    }

    private String push(String xml) throws Exception
    {
        return http("/CGI/Execute", "XML=" + java.net.URLEncoder.encode(xml, "UTF-8"));
    }

    private String execute(int priority, String url) throws Exception
    {
        return push("<IPPhoneExecute><ExecuteItem Priority=\"" + priority + "\" URL=\"" + url + "\"/></IPPhoneExecute>");
    }

    @Test
    void httpPushAndTheLineInfoPage() throws Exception
    {
        servers();
        long start = System.currentTimeMillis();
        CompletableFuture<String> phone = CompletableFuture.supplyAsync(() -> {
            try
            {
                return run("cli debug callagent info", "sleep 7000", "remote answer", "sleep 1000", "remote hangup", "sleep 2500", "key 1", "sleep 4500", "quit");
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
        Thread.sleep(3500);
        String caps = push("<getDeviceCaps/>");
        String dial = execute(0, "Dial:1002");
        Thread.sleep(800);
        String busy = execute(2, "Dial:1003");
        String idle = execute(1, "http://" + host + "/news.xml");
        String lineInfo = http("/CGI/LineInfo", null);
        Thread.sleep(Math.max(0, start + 7700 - System.currentTimeMillis()));
        String digits = execute(0, "SendDigits:55");
        Thread.sleep(Math.max(0, start + 10000 - System.currentTimeMillis()));
        String pushed = push("<IPPhoneMenu><Title>Pushed</Title><MenuItem><Name>Sales line</Name><URL>DialLine:2:1004</URL></MenuItem></IPPhoneMenu>");
        String error = push("<IPPhone") + http("/CGI/Execute", "XML=<IPPhoneExecute><ExecuteItem URL=\"Dial:100%\"/></IPPhoneExecute>");
        Thread.sleep(Math.max(0, start + 13000 - System.currentTimeMillis()));
        execute(0, "EditDial:1234");
        Thread.sleep(800);
        push("<IPPhoneText appId=\"Services\"><Title>Notice</Title><Text>Hello</Text></IPPhoneText>");
        String out = phone.get();
        // pushes: device capabilities; Dial: runs at once, a priority 2 URI is refused while a call is up, a priority 1
        // URL waits for the phone to be idle; SendDigits: into the connected call; a pushed menu is shown and its
        // DialLine: row dials on that line; what is not XML, or not URL-encoded, is answered with an error object
        assertTrue(caps.contains("<ModelNumber>CP-8865</ModelNumber>"), caps);
        assertEquals("<IPPhoneResponse><ResponseItem URL=\"Dial:1002\" Data=\"Success\" Status=\"0\"/></IPPhoneResponse>", dial);
        assertTrue(busy.contains("Data=\"Busy\"") && idle.contains("Data=\"Success\"") && digits.contains("Data=\"Success\""), busy + idle + digits);
        assertTrue(pushed.contains("Data=\"SUCCESS\"") && error.equals("<IPPhoneError Number=\"1\"/><IPPhoneError Number=\"1\"/>"), pushed + error);
        inOrder(out, "call 1 RINGOUT outbound to 1002 from Alice <1001>", "sipcc: call 1 sends dtmf 55", "INACTIVE", "qt setTitle Xsi0 Office news", "qt setTitle Xsi0 Pushed",
            "outbound to 1004 from Sales <1002>");
        // an object for the services application, pushed while its Edit dial page is shown, opens its own page
        inOrder(out, "qt setInput XsiEditDial0 1234", "Notice\n");
        // the line-info page lists the lines, the calling one busy
        assertTrue(lineInfo.contains("<Line position=\"0\"><Label>1001</Label><Type>9</Type><MessageWaiting>NO</MessageWaiting><TextLabel>Alice</TextLabel><IconState state=\"5\"")
            && lineInfo.contains("<Line position=\"1\"><Label>1002</Label>"), lineInfo);
    }
}
