/*
 * These tests drive the single phone that InProcessPhone starts in this JVM, working only through
 * its properties. Each test writes a property with set(), then polls with await() until the phone
 * has reacted. await() tries up to 150 times, 100 ms apart. start() runs before every test but
 * returns at once when the phone is already up, so all tests share one phone and its property
 * state. A test that adds a property or redirects the trace removes it or restores it in a finally
 * block, so the next test sees the phone unchanged.
 */
package cip.cfg;

import static cip.cfg.InProcessPhone.await;
import static cip.cfg.InProcessPhone.set;
import static cip.cfg.InProcessPhone.value;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cip.logger.TraceInterface;
import cip.props.IntegerProperty;
import cip.sys.SystemManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * On the phone started in this JVM: the log-server error alarm, the PRT timer of the edge
 * action property, and the FIPS self-test status polling.
 */
class EdgeActionsTest
{
    @BeforeEach
    void start() throws Exception
    {
        InProcessPhone.start();
    }

    @Test
    void logServerErrorRaisesAnAlarm() throws Exception
    {
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        // The trace goes into a buffer here so that the alarm text written while the error is
        // handled can be checked after the wait.
        TraceInterface.setOutput(new PrintStream(trace, true));
        try
        {
            set("device.settings.config.endpoints.logservererror", "1");
            // The test counts the error as handled once the phone itself sets the property back to
            // -1.
            await(() -> "-1".equals(value("device.settings.config.endpoints.logservererror")));
        }
        finally
        {
            // Restored in finally, so a failed await does not leave later tests writing their
            // trace into this buffer.
            TraceInterface.setOutput(System.err);
        }
        assertTrue(trace.toString().contains("send logs to the log server failed: 1 (the log server refused the connection)"), trace.toString());
    }

    @Test
    void prtTimerUpdatesTheWebServerMode() throws Exception
    {
        set("device.settings.http.servermode", "0");
        set("device.settings.config.edge.action", "PRT_TIMER:START:100");
        // Both must hold: the PRT_TIMER action sets the server mode to 1 and the action property
        // is emptied once it has been consumed.
        await(() -> "1".equals(value("device.settings.http.servermode")) && "".equals(value("device.settings.config.edge.action")));
    }

    @Test
    void fipsStatusIsPolledWhileTheTestRuns() throws Exception
    {
        File status = new File(ConfigManager.FIPS_STATUS_FILE);
        // With fipsmode present and set to 1, the phone polls the status file; the property is
        // removed again in finally because the phone outlives this test.
        SystemManager.getPropertyManager().addProperty(new IntegerProperty(1), "device.settings.security.fipsmode");
        try
        {
            set("device.settings.fullyregistered", "false");
            // There are two rounds, so the test also checks that polling starts again after a
            // SUCCESS result has been seen once.
            for (int round = 0; round < 2; round++)
            {
                // The state is written to two different values so the property really changes.
                // Setting a property to the value it already holds raises no change event, as
                // PropertyStoreTest shows.
                Files.writeString(status.toPath(), "FIPS_TEST_INPROGRESS");
                set("device.settings.network.ipstacksstate", "20,109");
                set("device.settings.network.ipstacksstate", "1,109");
                // While the file reads FIPS_TEST_INPROGRESS, the status is expected to be 2; after
                // FIPS_TEST_SUCCESS it is expected to be 1.
                await(() -> "2".equals(value("device.settings.config.fipsstatus")));
                Files.writeString(status.toPath(), "FIPS_TEST_SUCCESS");
                await(() -> "1".equals(value("device.settings.config.fipsstatus")));
            }
        }
        finally
        {
            SystemManager.getPropertyManager().removeProperty("device.settings.security.fipsmode");
            status.delete();
        }
    }
}
