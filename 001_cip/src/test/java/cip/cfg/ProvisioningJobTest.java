/*
 * These tests start the whole phone as a separate process with PhoneProcess.run, serve its files
 * from a real TftpServer, and inspect what it leaves in its data directory. The phone gets a
 * device file that points it at the server and a list of console commands, and run returns the
 * console output. Status messages are read back by opening the same properties.dat with a fresh
 * property manager.
 */
package cip.cfg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cip.props.PropertyManagerServices;
import cip.setg.StatusProperty;
import cip.sys.PhoneProcess;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * From the start: the phone updates its trust lists and fetches its config file from
 * the TFTP server, then answers "show capabilities" for its model.
 */
class ProvisioningJobTest
{
    @TempDir
    Path dir;

    /**
     * A new PropertyManagerServices on the stored file, with a StatusProperty registered as
     * persistent, loads the value the phone process last committed.
     */
    private static String statusMessages(File data)
    {
        PropertyManagerServices store = new PropertyManagerServices();
        store.openStore(new File(data, "properties.dat"));
        StatusProperty status = new StatusProperty();
        store.addProperty(status, "device.settings.status.messages", true);
        return status.toString();
    }

    @Test
    void provisionsFromTheTftpServerAndShowsCapabilities() throws Exception
    {
        TftpServer server = new TftpServer(dir.toFile());
        File data = dir.resolve("data").toFile();
        // The first command, "sleep 3000", gives the phone time to fetch the trust lists and its
        // config file before the capabilities are asked for.
        String out = PhoneProcess.run(data, server.deviceFile, "sleep 3000", "cli show capabilities", "quit");
        server.stop();
        assertTrue(out.contains("Device Model         :CP-8865") && out.contains("Wi-Fi                : Yes"), out);
        // The stored config.xml must match the served file byte for byte.
        assertArrayEquals(TftpServer.read("phone-001B54AABBCC.cnf.xml"), Files.readAllBytes(new File(data, "config.xml").toPath()));
        String status = statusMessages(data);
        assertTrue(status.contains("CTL and ITL installed\nConfig file applied: phone-001B54AABBCC.cnf.xml"), status);
    }

    @Test
    void missingFilesGiveTheirStatusMessages() throws Exception
    {
        // The server copies only the stub files whose names appear in its list, and no stub is
        // named "none", so the TFTP directory stays empty.
        TftpServer server = new TftpServer(dir.toFile(), "none");
        File data = dir.resolve("data").toFile();
        PhoneProcess.run(data, server.deviceFile, "sleep 3000", "quit");
        server.stop();
        // The second statusMessages call only builds the failure message.
        assertTrue(statusMessages(data).contains("No trust list installed\nFile not found: phone-001B54AABBCC.cnf.xml"), statusMessages(data));
        assertFalse(new File(data, "config.xml").exists());
    }
}
