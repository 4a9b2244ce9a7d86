/*
 * Runs CapfProperty.processCapf for pairs of authentication mode and reason, and uses the
 * lscinstalled setting as the result. enrol resets it to "0" first, so "1" afterwards means
 * enrolment ran. A loopback ServerSocket gives the first four cases a reachable port. The last
 * case uses port 0 after the socket is closed, and the phone's status then ends with "CAPF server
 * not found".
 */
package cip.sec;

import static cip.cfg.InProcessPhone.set;
import static cip.cfg.InProcessPhone.status;
import static cip.cfg.InProcessPhone.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cip.cfg.InProcessPhone;
import java.net.InetAddress;
import java.net.ServerSocket;
import org.junit.jupiter.api.Test;

/**
 * CAPF enrolment through the security stand-in, and the policy of when it starts.
 */
class CapfPropertyTest
{
    /**
     * The setting is cleared before each attempt, so a "1" left by an earlier case cannot pass a
     * later one.
     */
    private static String enrol(CapfProperty capf, int authMode, int port, int reason)
    {
        set("device.settings.security.lscinstalled", "0");
        capf.setValue("localhost", "", port, authMode, CapfProperty.SEC_IP_MODE_DUAL, 0);
        capf.processCapf(reason);
        return value("device.settings.security.lscinstalled");
    }

    @Test
    void enrolsOnlyAsThePolicySays() throws Exception
    {
        InProcessPhone.start();
        CapfProperty capf = new CapfProperty();
        // Port 0 picks a free port. Connects wait in the backlog of 5, since the socket never
        // accepts.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
        {
            int port = server.getLocalPort();
            assertEquals("1", enrol(capf, CapfProperty.CAPF_AUTH_MODE_NULL_STR, port, CapfProperty.CAPF_REASON_MANUAL));
            // The same server with no authentication mode enrols only for the key-mismatch reason
            // below, not on a manual request.
            assertEquals("0", enrol(capf, CapfProperty.CAPF_AUTH_MODE_NONE, port, CapfProperty.CAPF_REASON_MANUAL));
            assertEquals("1", enrol(capf, CapfProperty.CAPF_AUTH_MODE_NONE, port, CapfProperty.CAPF_REASON_PKEY_MISMATCH));
            assertEquals("0", enrol(capf, CapfProperty.CAPF_AUTH_MODE_STR, port, CapfProperty.CAPF_REASON_DECR_FAILURE));
        }
        // This runs outside the try block, so the server socket is already closed and no server
        // answers.
        assertEquals("0", enrol(capf, CapfProperty.CAPF_AUTH_MODE_LSC_MIC, 0, CapfProperty.CAPF_REASON_AUTO));
        assertTrue(status().endsWith("CAPF server not found\n"), status());
    }
}
