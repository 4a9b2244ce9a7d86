/*
 * Drives the configuration manager of the phone running in this JVM, through IConfig calls and
 * property writes, and checks its reactions by polling the property store, the status log, the
 * flash copy of the config and the queue of requested resets. await polls until a condition holds.
 * nextReset takes the next requested reset and finishReset completes it, so a test must finish
 * each reset it triggers before going on. Tests that edit the served config file or network
 * settings put them back before ending, so the next test downloads the default config.
 */
package cip.cfg;

import static cip.cfg.InProcessPhone.await;
import static cip.cfg.InProcessPhone.config;
import static cip.cfg.InProcessPhone.finishReset;
import static cip.cfg.InProcessPhone.nextReset;
import static cip.cfg.InProcessPhone.set;
import static cip.cfg.InProcessPhone.status;
import static cip.cfg.InProcessPhone.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cip.callagent.CallControlState;
import cip.callagent.LineProperty;
import cip.callagent.SpeedDialProperty;
import cip.props.IntegerProperty;
import cip.props.Property;
import cip.props.XmlProperty;
import cip.setg.IpStacksStateProperty;
import cip.sipcc.ObservedCall;
import cip.sipcc.SipCcAdapter;
import cip.sys.ResetService;
import cip.sys.SystemManager;
import cip.tftp.ITftp;
import cip.xml.XmlDocument;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The IConfig calls and ConfigManager's reactions, on the phone started in this JVM; and the
 * rules they rest on: config parsing into properties, trust-list results and retry.
 */
class ConfigManagerTest
{
    /**
     * Starts the phone, resets it, then drops the resets that setup recorded so they cannot
     * satisfy a test's nextReset.
     */
    @BeforeEach
    void start() throws Exception
    {
        InProcessPhone.start();
        InProcessPhone.reset();
        InProcessPhone.resets.clear();
    }

    /**
     * Tests that mark the phone registered would otherwise leave the next test starting
     * registered.
     */
    @AfterEach
    void registeredNoMore()
    {
        set("device.settings.fullyregistered", "false");
    }

    /**
     * Tests check whether this file exists to tell whether a download stored the config or a
     * delete or reset removed it.
     */
    private static File flashCopy()
    {
        return SipConfig.getConfigFile();
    }

    /**
     * Lets a test hand updateConfigProperties a document directly, without a download.
     */
    private static XmlDocument xml(String s) throws Exception
    {
        return XmlDocument.parse(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static String otherLoopbackAddress() throws Exception
    {
        byte[] a = InetAddress.getLoopbackAddress().getAddress();
        a[3]++;
        return InetAddress.getByAddress(a).getHostAddress();
    }

    @Test
    void configCallsDownloadApplyAndDelete() throws Exception
    {
        assertTrue(config().isIPStackAndAddressValid("test"));
        assertEquals(0, config().setEMCCMode(1));
        assertTrue(Config.getEMCCString().contains("emccupdatecfg=true"));
        config().setEMCCMode(0);
        // Deletion removes the flash copy, the line properties and the security properties; it
        // completes asynchronously, hence await.
        config().deleteConfig(false);
        await(() -> !flashCopy().exists() && value("device.settings.config.lines.1.dn") == null
            && !Property.propertyExists("device.settings.security.securityMode2"));
        config().updateConfigFile();
        await(() -> flashCopy().exists() && "1001".equals(value("device.settings.config.lines.1.dn")));
        config().updateCtlFile();
        // The trust list is handled before the config is applied, so the CTL line must come just
        // before the applied line.
        await(() -> status().endsWith("CTL/ITL updated\nConfig file applied: phone-001B54AABBCC.cnf.xml\n"));
        assertEquals("true,1", value("device.settings.security.ctlinfo"));
        config().emccResetSIPConfig();
        await(() -> value("device.settings.config.lines.1.dn") == null);
        assertTrue(config().downloadCtlFiles("test"));
        await(() -> "1001".equals(value("device.settings.config.lines.1.dn")));
        config().emccLogoutAndReset();
        // The flash copy is already gone once the soft reset is requested; finishReset must come
        // before the next download.
        assertEquals(ResetService.ResetStates.SOFT_RESET_REQUESTED, nextReset().resetState);
        assertFalse(flashCopy().exists());
        finishReset();
        assertTrue(config().downloadCtlFile("test"));
        await(() -> flashCopy().exists());
    }

    @Test
    void configFileBecomesProperties() throws Exception
    {
        // Elements of the served config become properties under device.settings.config;
        // phoneservices is held parsed as an XmlServicesObject.
        assertEquals("Alice", value("device.settings.config.lines.1.label"));
        assertEquals("2", value("device.settings.config.lines.3.featureid"));
        assertEquals("true", value("device.settings.config.vendorconfig.webaccess"));
        XmlServicesObject services = (XmlServicesObject) ((XmlProperty) Property.getProperty("device.settings.config.phoneservices")).getParsedItem();
        assertEquals("0", services.getProvisioningType());
        assertEquals("http://localhost:8000/services.xml", ((XmlServiceObject) services.getServiceIter().next()).getUrl());
        set("device.callagent.callcount", "1");
        config().updateConfigProperties(xml("<device><lines><line button=\"7\"><dn>7007</dn></line></lines><vendorconfig><webprotocol>1</webprotocol><swremoteconfig>2</swremoteconfig></vendorconfig></device>"));
        await(() -> "7007".equals(value("device.settings.config.lines.7.dn")) && value("device.settings.config.lines.1.dn") == null);
        assertEquals("1", value("device.settings.config.vendorconfig.webprotocol"));
        // webprotocol applies at once, but swremoteconfig stays 0 while a call is counted; the 2
        // arrives only after the count drops to 0.
        assertEquals("0", value("device.settings.config.vendorconfig.swremoteconfig"));
        set("device.callagent.callcount", "0");
        await(() -> "2".equals(value("device.settings.config.vendorconfig.swremoteconfig")));
        config().updateConfigFile();
        await(() -> "1001".equals(value("device.settings.config.lines.1.dn")) && "0".equals(value("device.settings.config.vendorconfig.swremoteconfig")) && value("device.settings.config.lines.7.dn") == null);
    }

    @Test
    void applyConfigRestartsOnlyForChangedLines() throws Exception
    {
        set("device.settings.fullyregistered", "true");
        File served = new File(InProcessPhone.tftp.dir, "phone-001B54AABBCC.cnf.xml");
        String original = Files.readString(served.toPath());
        // Bumps the version stamp from 1 to 2 so that the version "2" passed to applyConfig
        // matches the new file.
        Files.writeString(served.toPath(), original.replace("<configversionstamp>1<", "<configversionstamp>2<").replace(">Bob<", ">Bobby<"));
        config().applyConfig("", "", "SN", "2", "", "", "default", "Europe/Berlin", "de_DE", "logs@host", true);
        assertEquals(ResetService.ResetStates.SOFT_RESET_REQUESTED, nextReset().resetState);
        // Only the part of "logs@host" before the @ ends up in the logserver property.
        assertEquals("Bobby", value("device.settings.config.lines.3.label"));
        assertEquals("logs", value("device.settings.config.logserver"));
        finishReset();
        Files.writeString(served.toPath(), original);
        config().updateConfigFile();
        await(() -> "Bob".equals(value("device.settings.config.lines.3.label")));
    }

    @Test
    void changedLabelAndSpeedDialKeepTheCall() throws Exception
    {
        await(() -> Property.propertyExists(LineProperty.createPropertyName(1)));
        File served = new File(InProcessPhone.tftp.dir, "phone-001B54AABBCC.cnf.xml");
        String original = Files.readString(served.toPath());
        SipCcAdapter stack = SipCcAdapter.getInstance();
        stack.remoteIncoming("5557777", "Zoe");
        ObservedCall call = stack.getCalls()[0];
        stack.answer(call.handle);
        Files.writeString(served.toPath(), original.replace(">Alice<", ">Boss<").replace(">1004<", ">1005<"));
        config().updateConfigFile();
        await(() -> "Boss".equals(((LineProperty) Property.getProperty(LineProperty.createPropertyName(1))).getLabel())
            && "1005".equals(((SpeedDialProperty) Property.getProperty("device.callagent.speeddials.4")).getSpeedDialFeature().getDestinationAddress()));
        assertEquals(CallControlState.CONNECTED.getId(), stack.getCall(call.handle).state);
        stack.end(call.handle);
        Files.writeString(served.toPath(), original);
        config().updateConfigFile();
        await(() -> "Alice".equals(((LineProperty) Property.getProperty(LineProperty.createPropertyName(1))).getLabel()));
    }

    @Test
    void trustListFailureIsRetried() throws Exception
    {
        String port = value("device.settings.network.tftpport");
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the trust list download fails.
        try (DatagramSocket unused = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
        {
            set("device.settings.network.tftpport", "" + unused.getLocalPort());
        }
        config().updateCtlFile();
        await(() -> InProcessPhone.shown("Trust list update failed"));
        set("device.settings.network.tftpport", port);
        await(() -> status().endsWith("Trust list update failed\nCTL/ITL updated\nConfig file applied: phone-001B54AABBCC.cnf.xml\n"));
        assertEquals("true,1", value("device.settings.security.ctlinfo"));
    }

    @Test
    void stackAddressAndTftpChangesAskForResets() throws Exception
    {
        set("device.settings.fullyregistered", "true");
        set("device.settings.network.ipstacksstate", "20,109");
        // IPv4 state 20 shows a DHCP timeout both in the status log and on screen.
        await(() -> status().endsWith("IPv4 DHCP timeout\n") && InProcessPhone.shown("IPv4 DHCP timeout"));
        set("device.settings.network.ipstacksstate", "1,109");
        ResetService.ResetStatusData reset = nextReset();
        // Going back to state 1 asks for a dual-stack reset naming stack 0 as the dead one.
        assertEquals("DUAL_STACK_RESET_REQUEST", reset.resetState.toString());
        assertEquals(0, reset.deadIpStack);
        finishReset();
        String address = value("device.settings.network.hostipaddress");
        set("device.settings.network.hostipaddress", otherLoopbackAddress());
        assertEquals(ResetService.ResetStates.SOFT_RESET_REQUESTED, nextReset().resetState);
        finishReset();
        set("device.settings.network.hostipaddress", address);
        // Restoring the address asks for another reset, which is taken and finished without
        // checking its kind.
        nextReset();
        finishReset();
        set("device.settings.network.tftpaddress2", otherLoopbackAddress());
        assertEquals(ResetService.ResetStates.SOFT_RESET_REQUESTED, nextReset().resetState);
        finishReset();
        set("device.settings.network.tftpaddress2", "");
    }

    @Test
    void kernelMessagesLinkDscpAndRegistration() throws Exception
    {
        set("device.kernel.messages", "2");
        // Kernel message 2 is reported as a DHCP timeout and recorded as reset cause 402 and
        // deregistration alarm info 41.
        await(() -> status().endsWith("IPv4 DHCP timeout\n"));
        assertEquals("402", value("device.status.lastresetcause2"));
        assertEquals("41", value("device.deregistration.alarm.info.0"));
        set("device.kernel.messages", "1,4");
        // With two message codes, both messages appear in the order given.
        await(() -> status().endsWith("Duplicate IPv4 address\nNo default router\n"));
        set("device.kernel.messages", "");
        set("device.settings.network.swportstatus", "0");
        await(() -> InProcessPhone.shown("Network link is down") && status().endsWith("Network link is down\n"));
        set("device.settings.network.swportstatus", "1");
        await(() -> !InProcessPhone.shown("Network link is down"));
        SystemManager.getPropertyManager().addProperty(new IntegerProperty(46), "device.config.io.dscp.config");
        // The TFTP service's private tos field is read by reflection to see the DSCP take effect.
        java.lang.reflect.Field tos = Class.forName("cip.tftp.TftpService").getDeclaredField("tos");
        tos.setAccessible(true);
        await(() -> {
            try
            {
                // DSCP fills the upper six bits of the TOS byte, so 46 becomes 46 << 2 = 184.
                return tos.getInt(SystemManager.getService(ITftp.class)) == 46 << 2;
            }
            catch (IllegalAccessException e)
            {
                throw new AssertionError(e);
            }
        });
        set("device.settings.fullyregistered", "true");
        // Clearing the flag by hand shows that the drop out of registration is what sets it again.
        Config.getInstance().registrationNeeded = false;
        set("device.settings.fullyregistered", "false");
        await(() -> Config.getInstance().registrationNeeded);
    }

    @Test
    void vpnHoldsTheDownloadUntilItIsTurnedOff() throws Exception
    {
        set("device.vpn.mode", "true");
        flashCopy().delete();
        config().updateConfigFile();
        // Gives a held download time to happen, so the missing file shows that VPN mode is holding
        // it.
        Thread.sleep(500);
        assertFalse(flashCopy().exists());
        set("device.vpn.mode", "false");
        await(() -> flashCopy().exists());
    }

    @Test
    void deployModeAndResetEvents() throws Exception
    {
        int applied = applied();
        set("device.settings.config.deploymode", "2");
        await(() -> "2".equals(value(VendorConfig.DETECTION_MODE)));
        set("device.settings.config.edge.action", "BYPASS_TFTP_TIMER:START:100");
        // The bypass action drops deploy mode to 1 and detection mode to 0, applies a config again
        // and clears itself to "".
        await(() -> "1".equals(value("device.settings.config.deploymode")) && "0".equals(value(VendorConfig.DETECTION_MODE)) && applied() > applied);
        assertEquals("", value("device.settings.config.edge.action"));
        // A factory reset request deletes the flash copy before finishReset.
        InProcessPhone.reset().factoryResetRequest();
        await(() -> !flashCopy().exists());
        finishReset();
        InProcessPhone.reset().dhcpRequest(ResetService.DhcpOptions.DHCP_FAST);
        InProcessPhone.reset().resetReady();
        // A fast DHCP request followed by resetReady leaves IPv4 down (state 0); bringing it up
        // with "1,109" lets the config download again.
        await(() -> ((IpStacksStateProperty) Property.getProperty("device.settings.network.ipstacksstate")).getIPv4State() == 0);
        set("device.settings.network.ipstacksstate", "1,109");
        await(() -> flashCopy().exists());
    }

    private static int applied()
    {
        // The limit -1 keeps trailing empty pieces, so the count is the number of occurrences plus
        // one (two occurrences give 3); only the change in the count matters.
        return status().split("Config file applied", -1).length;
    }
}
