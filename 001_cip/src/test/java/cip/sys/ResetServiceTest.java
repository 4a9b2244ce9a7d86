/*
 * Each test makes a fresh ResetService, preloads it and fetches its IReset interface from the
 * SystemManager registry. It then subscribes a listener whose calls go through a separate
 * MessageQueueManager queue to a Dispatcher that appends each ResetStatusData to a blocking queue.
 * Updates therefore arrive asynchronously, and the tests read them in order with timed polls. The
 * tests check which requests produce which reset and registration states, that repeated requests
 * add no update, and that resetReady, stopRegistration, noReset and resetComplete advance the
 * handshake.
 */
package cip.sys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Requests through the IReset service reach a subscribed listener on its own queue, with the
 * resetReady/resetComplete handshake.
 */
class ResetServiceTest
{
    /**
     * Filled on the listener queue's thread and drained by the test thread, so it must be
     * thread-safe.
     */
    private final BlockingQueue<ResetService.ResetStatusData> updates = new LinkedBlockingQueue<>();
    private IReset reset;

    @BeforeEach
    void start()
    {
        ResetService service = new ResetService();
        assertEquals(true, service.onPreload());
        // The lookup comes after onPreload has returned true.
        reset = (IReset) SystemManager.getService(IReset.class).getInterface(IReset.class);
        MessageQueueManager listenerQueue = new MessageQueueManager("listener");
        IResetListener listener = (IResetListener) listenerQueue.createProxy(new IResetListener.Dispatcher(updates::add), IResetListener.FAMILY);
        reset.subscribe(listener);
    }

    private String next() throws InterruptedException
    {
        // On timeout poll gives null, and the dereference below then fails the test.
        ResetService.ResetStatusData data = updates.poll(5, TimeUnit.SECONDS);
        // For example, "SOFT_RESET_REQUESTED/PAUSE".
        return data.resetState + "/" + data.registrationState;
    }

    @Test
    void softResetHandshake() throws Exception
    {
        reset.softResetRequest();
        // A request first reports registration paused with no reset, and then the requested state.
        assertEquals("NO_RESET/PAUSE", next());
        assertEquals("SOFT_RESET_REQUESTED/PAUSE", next());
        // After resetReady a soft reset goes pending and registration returns to NORMAL.
        reset.resetReady();
        assertEquals("SOFT_RESET_PENDING/NORMAL", next());
        reset.resetComplete();
        assertEquals("RESET_COMPLETED/NORMAL", next());
        reset.dualStackPhoneResetRequest(1);
        assertEquals("NO_RESET/PAUSE", next());
        // Read directly because the dead IP stack number, 1 here, is not part of next()'s text.
        ResetService.ResetStatusData data = updates.poll(5, TimeUnit.SECONDS);
        assertEquals("DUAL_STACK_RESET_REQUEST", data.resetState.toString());
        assertEquals(1, data.deadIpStack);
    }

    @Test
    void repeatedRequestsAreFilteredAndFactoryResetGoesPending() throws Exception
    {
        reset.hardResetRequest();
        assertEquals("NO_RESET/PAUSE", next());
        assertEquals("HARD_RESET_REQUESTED/PAUSE", next());
        // The repeated hard request adds no update: the next one comes from resetReady.
        reset.hardResetRequest();
        reset.resetReady();
        assertEquals("HARD_RESET_PENDING/PAUSE", next());
        // A factory reset goes from request to pending without waiting for resetReady.
        reset.factoryResetRequest();
        assertEquals("FACTORY_RESET_REQUEST/PAUSE", next());
        assertEquals("FACTORY_RESET_PENDING/PAUSE", next());
        reset.factoryResetRequest();
        reset.stopRegistration();
        assertEquals("FACTORY_RESET_PENDING/STOP", next());
        // While the factory reset is pending, a power-down request first moves registration back
        // to PAUSE and then reports its own request.
        reset.powerDownResetRequest();
        assertEquals("FACTORY_RESET_PENDING/PAUSE", next());
        assertEquals("POWERDOWN_RESET_REQUESTED/PAUSE", next());
        reset.powerDownResetRequest();
        // A reboot request goes straight to pending.
        reset.rebootRequest();
        assertEquals("REBOOT_PENDING/PAUSE", next());
        reset.rebootRequest();
        reset.loadUpdateResetRequest();
        assertEquals("LOAD_UPDATE_RESET_REQUEST/PAUSE", next());
        reset.loadUpdateResetRequest();
        // After the repeated load-update request, nothing arrives within 200 ms.
        assertNull(updates.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    void dhcpRequestStopsRegistrationWhenReady() throws Exception
    {
        reset.dhcpRequest(ResetService.DhcpOptions.DHCP_COLDBOOT);
        ResetService.ResetStatusData data = updates.poll(5, TimeUnit.SECONDS);
        assertEquals("RE_DHCP_REQUEST", data.resetState.toString());
        assertEquals("DHCP_COLDBOOT", data.dhcpOption.toString());
        reset.resetReady();
        // A DHCP request stops registration once ready, where a soft reset resumes it.
        assertEquals("RE_DHCP_PENDING/STOP", next());
        reset.noReset();
        data = updates.poll(5, TimeUnit.SECONDS);
        assertEquals("RESET_COMPLETED", data.resetState.toString());
        // noReset completes the reset and reports the fast DHCP option, whichever option was
        // requested.
        assertEquals("DHCP_FAST", data.dhcpOption.toString());
    }
}
