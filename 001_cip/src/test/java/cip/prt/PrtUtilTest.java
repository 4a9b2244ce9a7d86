/*
 * Checks PrtUtil's problem-report helpers against a phone started inside the test JVM by
 * InProcessPhone.start(), reading settings back through InProcessPhone.value. The first test
 * covers the power source, the debug shell (including a command run a second time), device facts,
 * the web server mode and a log file that is written and then read. The second test lists and
 * copies the newest files of a temporary directory, ordered by a name comparator.
 */
package cip.prt;

import static cip.cfg.InProcessPhone.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cip.cfg.InProcessPhone;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The problem-report helpers on the phone started in this JVM: device facts, the power source through the debug shell,
 * the file helpers and the web server mode.
 */
class PrtUtilTest
{
    @TempDir
    Path dir;

    @Test
    void reportsTheDeviceAndRunsTheDebugShell() throws Exception
    {
        InProcessPhone.start();
        assertEquals("INLINE", PrtUtil.getPowerSource());
        assertEquals("hi\n", PrtUtil.runDebugCommand("echo hi", true, 0, null, false));
        // a command still running after 10 s is ended and run again
        File started = dir.resolve("started").toFile();
        // The first run finds no marker file, so it creates the marker and sleeps 15 s, past the
        // limit. The rerun sees the marker and prints "again", so this output shows that a second
        // run happened.
        assertEquals("again\n", PrtUtil.runDebugCommand("test -e " + started + " && echo again || { touch " + started + "; sleep 15; }", true, 0, null, false));
        assertEquals("cip.1-0-0", PrtUtil.getFwVersion());
        assertEquals("alice", PrtUtil.getUserId());
        assertEquals("http://localhost:8000/prt", PrtUtil.getCustSupportDest());
        // The expected URL is built from the active IP address setting, so it follows whatever
        // address the phone reports.
        assertEquals("http://" + value("device.settings.network.activeipaddress") + "/", PrtUtil.getPhoneWebPage());
        PrtUtil.forceToWebAccessAfterPRTUploadFailed();
        assertEquals("3", value("device.settings.http.servermode"));
        File log = dir.resolve("log").toFile();
        // The log holds the command line and then a "Power source: WALL" line. The assertion below
        // expects the value after that label, not the INLINE value that the debug shell gives.
        PrtUtil.writeFile(null, log.getPath(), "show power\nPower source: WALL");
        assertEquals("WALL", PrtUtil.getPowerSourceFromFile(log.getPath()));
    }

    @Test
    void copiesTheLatestFiles() throws Exception
    {
        Path logs = Files.createDirectories(dir.resolve("logs"));
        Path dest = Files.createDirectories(dir.resolve("dest"));
        Files.writeString(logs.resolve("a"), "1");
        Files.writeString(logs.resolve("b"), "2");
        // With names a and b, the count of 2 gives both names, each preceded by a space: " a b".
        // In the copy, a count of 1 keeps only a, and the result is its destination path with a
        // leading space.
        Comparator byName = Comparator.comparing(File::getName);
        assertEquals(" a b", PrtUtil.GetLatestLogsFilesWithSpace(logs + "/", 2, byName, null, false));
        InProcessPhone.start();
        assertEquals(" " + dest + "/a", PrtUtil.CopyFileForPRT(logs.toString(), 1, byName, null, dest + "/"));
        assertTrue(Files.exists(dest.resolve("a")) && !Files.exists(dest.resolve("b")));
    }
}
