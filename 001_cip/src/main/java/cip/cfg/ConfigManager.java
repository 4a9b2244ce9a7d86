/*
 * Runs the config module of the device: it defines and watches network, security and config
 * properties, and turns their changes into config-file downloads, CTL/ITL updates, reset requests
 * and on-screen status. onPreload defines properties and the IConfig service, and onLoad resolves
 * services, caches the boot state and subscribes to events; onUnload reverses both. Property
 * events enter through propertyChanged, timer expiries through timerFired, and security results
 * through MySecurityListener. A download normally goes tryConfigFileDownload, downloadCtlFiles,
 * downloadCtlFile, security.updateCTL, then updateCtl, which retries or asks Config for the config
 * file. The cached stack states and addresses, updatingCTL, provisionPending and
 * EdgeUtilities.offPremDetectionPerformed are shared between these paths.
 */
package cip.cfg;

import cip.app.INotifier;
import cip.app.Notification;
import cip.edge.DeviceAccessModeProperty;
import cip.edge.EdgeStateProperty;
import cip.edge.EdgeUtilities;
import cip.io.FileUtil;
import cip.io.IpAddress;
import cip.l10n.PhraseTags;
import cip.logger.Alarmer;
import cip.logger.Level;
import cip.logger.SendLogsAlarm;
import cip.props.BooleanProperty;
import cip.props.EnhancedAlarmInfo;
import cip.props.IPropertyListener;
import cip.props.IntegerProperty;
import cip.props.NoSuchPropertyException;
import cip.props.Property;
import cip.props.PropertyException;
import cip.props.PropertyHelper;
import cip.props.PropertyManagerServices;
import cip.props.StringProperty;
import cip.prt.PrtUtil;
import cip.sec.CtlInfoProperty;
import cip.sec.ISecurity;
import cip.sec.ISecurityListener;
import cip.sec.SecurityModeProperty;
import cip.setg.FIPSStatusProperty;
import cip.setg.IPAddressingModeProperty;
import cip.setg.IPPreferenceModeProperty;
import cip.setg.IpStacksStateProperty;
import cip.setg.PortConfigProperty;
import cip.setg.SettingsMediatorFactory;
import cip.setg.StatusProperty;
import cip.setg.WlanScepInfoUtil;
import cip.sipcc.SipCcAdapter;
import cip.sys.IReset;
import cip.sys.IResetListener;
import cip.sys.ITimerListener;
import cip.sys.Interface;
import cip.sys.InterfaceProxy;
import cip.sys.Module;
import cip.sys.ResetService;
import cip.sys.Service;
import cip.sys.SystemManager;
import cip.sys.Timer;
import cip.tftp.ITftp;
import cip.tftp.TftpService;
import cip.util.StringTokenizer;
import cip.vpn.IVpn;
import cip.vpn.Vpn;
import cip.vpn.VpnStateProperty;
import cip.xml.XmlDocument;

import java.io.File;

/**
 * This module manages Config module
 *
 */
public final
class ConfigManager extends Module
    implements IPropertyListener, ITimerListener, IConfig, Service {

    /**
     * Caps the security update attempts made in one round by MySecurityListener.updateCtl.
     * retryCount is raised before the cap is tested, so three retryable results each lead to
     * another security.updateCTL call and the fourth is turned into DONE.
     */
    private static final int MAX_CTL_ATTEMPTS = 4;
    /**
     * Milliseconds, used twice for a retryable result: as the duration of the on-screen notice and
     * as the Thread.sleep before the next attempt. The sleep comes before the cap test, so a round
     * of four retryable results holds the thread running updateCtl for sixteen seconds in all.
     */
    private static final int MAX_CTL_WAIT = 4000; // 4 seconds

    /**
     * Static so that the static processConfigObject can reach it. It stays null until onPreload
     * creates it; that method tests for null, while the instance methods use it directly and so
     * rely on onPreload having run.
     */
    private static Config theConfig;

    /**
     * Queue-manager proxy that wraps this object as an IPropertyListener. It, not this object, is
     * handed to the property manager and to single properties, so changes reach propertyChanged
     * through the dispatcher; onUnload detaches it everywhere before removing the proxy.
     */
    private InterfaceProxy propertyListener;

    /**
     * Published as device.settings.network.secvalid. It starts false in onPreload and is set true
     * by MySecurityListener once a CTL/ITL round ends as DONE without an EMCC logout, just before
     * the config update is started.
     */
    private BooleanProperty securityValid;
    /**
     * Resolved in onLoad; downloadCtlFile, checkFipsStatus and the security listener call it, so
     * none of them may run before onLoad.
     */
    private ISecurity security;

    /**
     * The single notification this module has posted. setNotification cancels it before posting
     * another and cancelNotification clears it, so at most one is shown by this module at a time.
     */
    private Notification globalNotification = null;
    /**
     * Looked up in onLoad and, if still null, again by setNotification, so a notification can be
     * posted even before onLoad has run.
     */
    private INotifier notifier = null;

    /**
     * Wired switch-port status. isNoLink decides between wired and WLAN handling throughout the
     * class; wired address and TFTP changes are not acted on while there is no link.
     */
    private PortConfigProperty linkState;
    /**
     * Its value 3 gates the handling of stack-state, host-address and TFTP changes; at any other
     * value those events are only logged as arriving before start-up.
     */
    private IntegerProperty systemState;
    private BooleanProperty ipv4ReleasedProperty;
    private BooleanProperty ipv6ReleasedProperty;
    private BooleanProperty wlanipv4ReleasedProperty;
    private BooleanProperty wlanipv6ReleasedProperty;
    private BooleanProperty ipv6DhcpEnabled;
    private IntegerProperty wlanState;
    private IPAddressingModeProperty ipAddrModeProp;
    private IPPreferenceModeProperty prefModeForSignalProp;
    private IPPreferenceModeProperty prefModeForMediaProp;
    private BooleanProperty ipAutoCfgProp;

    private IpStacksStateProperty ipStacksStateProperty;
    /**
     * The -99 start value marks a stack state that was never read. onPreload and onLoad normally
     * replace it, and redhcp tests for it so that a DHCP_NOT_CHANGED result seeds the cache from
     * the property instead of keeping -99.
     */
    private int ipv4StackState=-99;
    private int ipv6StackState=-99;
    private IntegerProperty logServerErrorProperty;
    /**
     * Written by checkFipsStatus and timerFired from the FIPS status file: 3 for the failed
     * marker, 2 for in progress, 1 for success; a missing file or no marker leaves it as it was.
     */
    private FIPSStatusProperty fipsStatusProperty;

    /**
     * resetListener receives reset-service events through this proxy; onLoad creates and
     * subscribes it, and onUnload unsubscribes it before removing the proxy.
     */
    private IResetListener.Proxy resetProxy;
    /**
     * Also used by redhcp to call noReset once the new stack states have been handed to the
     * property.
     */
    private IReset resetService;

    /**
     * Last host addresses seen per interface and IP version. handleIpChange compares each new
     * value with these to decide on a reset and then stores the new value; null, before onLoad
     * seeds them, is treated as an empty string.
     */
    private String ipv4Address = null;
    private String ipv6Address = null;

    private String wlanIpv4Address = null;
    private String wlanipv6Address = null;

    /**
     * Cached validity per stack. handleIPStackStateChange requires both a valid stack state and a
     * valid address, while the system-state branch of propertyChanged and redhcp use the state
     * alone, so the flag follows whichever rule ran last.
     */
    private boolean ipv4Valid = false; // startup status of IPv4 stack
    private boolean ipv6Valid = false; // Start up status of IPv6 stack

    private boolean ipv4Dhcp = false;
    private boolean ipv6Dhcp =false;

    /**
     * Last TFTP server addresses seen per interface and IP version, seeded in onLoad and updated
     * by handleIpv4TftpChanged and handleIpv6TftpChanged, which compare old against new to decide
     * on a soft reset.
     */
    private String ipv4Tftp1Address =null;
    private String ipv4Tftp2Address =null;
    private String wlanipv4Tftp1Address =null;
    private String wlanipv4Tftp2Address =null;
    private String ipv6Tftp1Address =null;
    private String ipv6Tftp2Address =null;
    private String wlanipv6Tftp1Address =null;
    private String wlanipv6Tftp2Address =null;

    /**
     * When only one stack of a dual-stack phone is valid, tryConfigFileDownload waits this long
     * for the other before downloading, so stacks that come up a second apart lead to a single
     * download with both.
     */
    private static final int DUAL_STACK_CONFIG_DOWNLOAD_DELAY_TIMER = 2500;//ms

    // for fips
    private static final int FIPS_INTERVIAL = 3000;// ms
    /**
     * One-shot delay before off-prem detection when only one stack of a dual-stack phone is valid;
     * when it expires, timerFired probes with whichever stacks are valid by then.
     */
    private static final int DELAY_OFF_PREM_DETECT_INTERVIAL = 3000;//ms
    private static final int APPLY_CONFIG_DELAY_INTERVAL = 1000;
    private static final int SINGLE_STACK_CONFIG_DOWNLOAD_DELAY_TIMER = 500;//ms
    /**
     * Shared by all five timers. timerFired tells them apart only by timerName, so each timer must
     * keep its own distinct name.
     */
    private ITimerListener.Proxy timerProxy;
    /**
     * Created idle in onLoad with no interval. Only tryConfigFileDownload arms it, for the
     * dual-stack download delay, and cancels it once both stacks are valid.
     */
    private Timer theTimer;
    /**
     * These are created on first need and may still be null; the code that can run before creation
     * tests for null, and onUnload cancels only the ones that exist.
     */
    private Timer fipsTimer=null;
    private Timer delayOffPremDetectTimer = null;
    private Timer prtTimer = null;
    private static final String PRT_TIMER_NAME = "PRTTimer";
    public static final long PRT_TIMER_INTERVAL = 60*60*1000; // 3600000 milli-seconds 

    private Timer bypassTftpTimer = null;
    private static final String BYPASS_TFTP_TIMER_NAME = "BypassTFTPTimer";
    /**
     * Prefix of an edge action value; handleEdgeAction reads the rest as milliseconds, so
     * "BYPASS_TFTP_TIMER:START:30000" arms a one-shot bypass-TFTP timer of 30 seconds.
     */
    public static final String EDGE_ACTION_START_BYPASS_TFTP_TIMER = "BYPASS_TFTP_TIMER:START:";
    /**
     * Looked up only on PRT-capable devices, which are also the only ones listening to the edge
     * action name, so it is set whenever the edge action branch of propertyChanged reads it.
     */
    private StringProperty edgeActionProperty = null;

    /**
     * Same form for the PRT timer: "PRT_TIMER:START:60000" arms it once for 60 seconds.
     */
    public final static String EDGE_ACTION_START_PRT_TIMER = "PRT_TIMER:START:";    

    // name of the property whose change delayed the off-prem detection
    private static String OFF_PREM_DETECT_IS_DELAYED_BY_PROPERTY = "";

    /**
     * Tags for displayAllConnectionProperties, which only logs them, and for
     * setPhoneStatusPrompt(String), which matches them with equals; only the two stack tags select
     * a stack there.
     */
    private static final String IPV4_VALID="IPv4 VALID";
    private static final String IPV6_VALID="IPv6 VALID";
    private static final String SYSTEM_STATE="SYSTEM_STATE";
    /**
     * One-shot guard for the duplicate-address toast on the wired path: cleared once the toast is
     * shown and set again by handleIpChange whenever the wired IPv4 host address changes to
     * anything other than "0".
     */
    private boolean showIPDuplicateToast=true;
    /**
     * Matched in timerFired to route each expiry, so these names must differ from each other and
     * from PRT_TIMER_NAME and BYPASS_TFTP_TIMER_NAME.
     */
    private static final String CONFIG_MANAGER_TIMER = "ConfigManagerTimer";
    private static final String FIPS_STATUS_TIMER = "FipsStatusTimer";
    private static final String DELAY_OFF_PREM_DETECT_TIMER = "DelayOffPremDetectTimer";

    /**
     * Read by checkFipsStatus and on the FIPS timer. Its contents are searched for the markers
     * below in the order failed, in progress, success, and the first one found decides the status.
     */
    public static final String FIPS_STATUS_FILE="/tmp/fips.status";
    public static final String FIPS_TEST_NONE="FIPS_TEST_NONE";
    public static final String FIPS_TEST_SUCCESS="FIPS_TEST_SUCCESS";
    public static final String FIPS_TEST_INPROGRESS="FIPS_TEST_INPROGRESS";
    public static final String FIPS_TEST_FAILED="FIPS_TEST_FAILED";

    /**
     * Static flag: set true when the dual-stack download delay fires, and cleared when there is no
     * IP connectivity for a CTL download, on every change of fullyregistered, and on an EMCC
     * logout after an ITL failure.
     */
    private static boolean provisionPending = false;

    // VPN
    private IVpn vpn; // holder of a Vpn-instance
    /**
     * Looked up only when VPN is supported; displayAllConnectionProperties reads it behind the
     * same capability test.
     */
    private VpnStateProperty vpnState;// alias of VpnStateProperty

    /**
     * Counts security update results in the current round. MySecurityListener raises it on every
     * result and resets it to 0 when a round ends as DONE; the daisy-slave return leaves it as it
     * is.
     */
    int retryCount = 0;

    // debugging...
    private static boolean verbose = false;
    /**
     * Each helper logs when verbose is set or the trace level for its severity is enabled, all
     * under the "ConfigManager" source name; verbose forces output whatever the trace level.
     */
    private static void debug(String str) { if (verbose || TraceDefaults.checkLevel(Level.DEBUG)) TraceDefaults.traceInterface.debug("ConfigManager", "?", str); }
    private static void info(String str)  { if (verbose || TraceDefaults.checkLevel(Level.INFO)) TraceDefaults.traceInterface.info("ConfigManager", "?", str); }
    private static void notice(String str) { if (verbose || TraceDefaults.checkLevel(Level.NOTICE)) TraceDefaults.traceInterface.notice("ConfigManager", "?", str); }
    private static void warn(String str) {  if (verbose || TraceDefaults.checkLevel(Level.WARN)) TraceDefaults.traceInterface.warn("ConfigManager", "?", str); }

  private static void error(String str) {
    if (verbose || TraceDefaults.checkLevel(Level.ERROR)) {
      TraceDefaults.traceInterface.error("ConfigManager", "?", str);
    }
  }

    // handles re-DHCP and factory reset requests of the reset service
    private IResetListener resetListener = new IResetListener() {
        // Flags are tested in priority order: a pending re-DHCP wins over a factory reset request
        // carried in the same status, and a pending dual-stack reset without a soft reset needs no
        // action here.
        public void statusChanged(ResetService.ResetStatusData data) {
            if (data.isReDhcpPending()) {
                ConfigManager.this.redhcp(data);
            } else if (data.isFactoryResetRequested()) {
                if (TraceDefaults.checkLevel(Level.DEBUG)) {
                    TraceDefaults.traceInterface.debug(getClass().getName(), "?",
                            "ConfigManager: fulfilling FACTORY_RESET_REQUEST");
                }
                // true marks a factory reset, so deleteConfig keeps the securityMode2 property,
                // which it removes only on other deletions.
                ConfigManager.this.deleteConfig(true);
            } else if (!data.isSoftResetPending() && data.isDualStackResetPending()) {
                // nothing to do for a pending dual-stack reset
            }
        }
    };

    /**
     * Runs before onLoad. It creates the Config object, defines the properties this module owns
     * when they are absent, caches the properties it reads later, creates the property and IConfig
     * proxies, migrates the last reset cause and registers the service last; if the base class
     * refuses, nothing is set up and false is returned.
     */
    public boolean onPreload() {
        if (super.onPreload()) {

            // The category is unregistered in onUnload; the show-capabilities command is
            // registered alongside it.
            TraceDefaults.traceManager.registerCategory(TraceDefaults.category, TraceDefaults.listener);
            TraceDefaults.traceManager.registerCmd(DeviceOtherCapabilities.showCapabilities, DeviceOtherCapabilities.showCapabilitiesListener);

            PropertyManagerServices pm = SystemManager.getPropertyManager();

            // Must come first: theConfig.preload below and every IConfig call delegate to this
            // object.
            theConfig = ConfigFactory.createConfig(getQueueManager());

            // Add security mode property if needed
            if (!pm.propertyExists("device.settings.security.securityMode2")) {
                // Each property is added only when absent, so a value that already exists is kept
                // instead of being replaced by the default given here.
                pm.addProperty(new SecurityModeProperty(), "device.settings.security.securityMode2", true);
            }

            if (!pm.propertyExists("device.settings.network.devicetype")) {
                pm.addProperty(new IntegerProperty(DeviceType.getDeviceType()), "device.settings.network.devicetype", false);
            }

            if (!pm.propertyExists("device.settings.config.encrConfig")) {
                pm.addProperty(new BooleanProperty(false), "device.settings.config.encrConfig", true);
            }

            if (!pm.propertyExists("device.settings.config.fipsstatus")) {
                pm.addProperty(new FIPSStatusProperty(0),
                               "device.settings.config.fipsstatus", false);
            }

            if (!pm.propertyExists("device.settings.config.endpoints.logservererror")) {
                // -1 is the idle value: the logservererror branch of propertyChanged raises an
                // alarm only for values above -1 and writes -1 back afterwards.
                pm.addProperty(new IntegerProperty(-1), "device.settings.config.endpoints.logservererror", true);
            }

            if (!pm.propertyExists("device.settings.wlan.scepstatus")) {
                pm.addProperty(new IntegerProperty(-1), "device.settings.wlan.scepstatus", true);
            }

            // Called after the base properties exist and before this module looks up the
            // properties it caches.
            theConfig.preload();

            // Created before any listener registration, since every addListener call below hands
            // over this proxy.
            propertyListener = getQueueManager().createProxy(new IPropertyListener.Dispatcher(this),
                                                             IPropertyListener.FAMILY);

            securityValid = new BooleanProperty(false);

            pm.addProperty(securityValid, "device.settings.network.secvalid", false);

            // The stack-state property is defined elsewhere and must exist by now. Its current
            // values seed the cached flags, so the first change event compares against the real
            // boot state rather than the field defaults.
            ipStacksStateProperty =
                (IpStacksStateProperty) SystemManager.getPropertyManager().getProperty
                ("device.settings.network.ipstacksstate");
            ipv4Valid = ipStacksStateProperty.isIPv4Valid();
            ipv6Valid  = ipStacksStateProperty.isIPv6Valid();
            ipv4StackState = ipStacksStateProperty.getIPv4State();
            ipv6StackState = ipStacksStateProperty.getIPv6State();

            // Only its value is read; 3 is the value that lets the change handlers act.
            systemState = (IntegerProperty) SystemManager.getPropertyManager().
            getProperty("device.system.systemstate");

            ipAddrModeProp=(IPAddressingModeProperty) Property.getProperty
                ("device.settings.config.ipaddressingmode");
            prefModeForSignalProp = (IPPreferenceModeProperty) Property.getProperty
                ("device.settings.config.ippreferencemode");
            prefModeForMediaProp = (IPPreferenceModeProperty) Property.getProperty
                ("device.settings.config.ippreferencemode.media");
            ipAutoCfgProp = (BooleanProperty) Property.getProperty
                ("device.settings.config.autoipconfig");

            // Gets the linkState property
            linkState = (PortConfigProperty) SystemManager.getPropertyManager().getProperty
                ("device.settings.network.swportstatus");

            // WLAN-only properties are fetched only when WLAN is supported; the reads of wlanState
            // below sit behind a supportsWlan test or behind a WLAN property name, and those names
            // are listened to only on such devices.
            if (DeviceNetworkCapabilities.supportsWlan())
                wlanState = (IntegerProperty) SystemManager.getPropertyManager().
                getProperty("device.settings.wlan.state");

            // Get fipsStatus property
            fipsStatusProperty = (FIPSStatusProperty) SystemManager.getPropertyManager()
                .getProperty("device.settings.config.fipsstatus");

            // register for incoming calls to IConfig interface
            configInterface = (IConfig) getQueueManager().
            createProxy(new IConfig.Dispatcher(this), IConfig.FAMILY);

            logServerErrorProperty = (IntegerProperty) SystemManager.getPropertyManager().
            getProperty("device.settings.config.endpoints.logservererror");

            // The edge action property is created and listened to only on PRT-capable devices;
            // onUnload removes the listener under the same test.
            if( DeviceNetworkCapabilities.supportPRT() ) {
                PropertyHelper.createStringProperty( "device.settings.config.edge.action", "",
                                                     true, false ); // persist, non-module
                edgeActionProperty = (StringProperty) Property.getProperty( "device.settings.config.edge.action" );
                pm.addListener( (IPropertyListener) propertyListener, "device.settings.config.edge.action" );
            }

            // Registered during preload, ahead of the listeners onLoad adds, so kernel messages,
            // stack-state and system-state changes are routed to propertyChanged from this point.
            pm.addListener((IPropertyListener) propertyListener, "device.kernel.messages");
            pm.addListener((IPropertyListener) propertyListener, "device.settings.network.ipstacksstate");
            pm.addListener((IPropertyListener) propertyListener, "device.system.systemstate");
            pm.addListener((IPropertyListener) propertyListener, "device.config.io.dscp.config");
            pm.addListener((IPropertyListener) propertyListener, "device.settings.config.endpoints.logservererror");
            pm.addListener((IPropertyListener) propertyListener, "device.settings.wlan.scepstatus");

            // Pick up last_reset_cause value from VM
            try {
              // Migrates the last reset cause. A value other than 1223 is replaced: with no
              // device.status.resetcause defined it becomes 463, otherwise it takes the resetcause
              // value and that property is removed, so the hand-off is used once; both paths
              // commit.
              IntegerProperty lastResetCause = (IntegerProperty)
                  IntegerProperty.getProperty("device.status.lastresetcause2");

              if(lastResetCause != null) {
                if (lastResetCause.getValue() != 1223) {
                  TraceDefaults.traceInterface.notice(getClass().getName(), "onPreload", "LAST_RESET_CAUSE is "  + lastResetCause.getValue());
                  if (!SystemManager.getPropertyManager().propertyExists("device.status.resetcause")) {
                    TraceDefaults.traceInterface.notice(getClass().getName(), "onPreload", "LAST_RESET_CAUSE is reset to Initialized from "  + lastResetCause.getValue());
                    lastResetCause.setValue(463);
                    lastResetCause.commit();
                  } else {
                    // Changes by VM for reset cause
                    IntegerProperty newResetCause = (IntegerProperty) 
                        SystemManager.getPropertyManager().getProperty("device.status.resetcause");
                    TraceDefaults.traceInterface.notice(getClass().getName(), "onPreload", "LAST_RESET_CAUSE is changed by VM to" + newResetCause.getValue());
                    lastResetCause.setValue(newResetCause.getValue());
                    lastResetCause.commit();
                    // remove old property
                    SystemManager.getPropertyManager().removeProperty(newResetCause);
                  }
                }
              }    
            } catch (PropertyException e) {
                // A property failure here only logs a warning; preload still completes and
                // registers the service.
                if (TraceDefaults.checkLevel(Level.WARN)) {
                  TraceDefaults.traceInterface.warn(getClass().getName(), "onPreload", e.toString());
                }
            }

            // register service only after all properties have been defined
            SystemManager.registerService(IConfig.class, this);

            return true;
        }

        return false;
    }

    protected boolean getUsesSystemQueue() {
        return false;
    }

    /**
     * Runs after onPreload. It refreshes the stack cache, resolves the security, notifier and
     * reset services, subscribes to reset and security events, creates the config timer, caches
     * addresses and TFTP servers, registers listeners, applies the current link and kernel-message
     * state at once, and calls theConfig.load last.
     */
    public boolean onLoad() {
        if (super.onLoad()) {

            // The stack state may have moved since onPreload read it, so the cache is refreshed
            // before the services and listeners below are set up.
            if(ipStacksStateProperty != null) {
                ipv4Valid = ipStacksStateProperty.isIPv4Valid();
                ipv6Valid  = ipStacksStateProperty.isIPv6Valid();
                ipv4StackState = ipStacksStateProperty.getIPv4State();
                ipv6StackState = ipStacksStateProperty.getIPv6State();
            }

            // The security service is fetched again in onUnload to unsubscribe, rather than
            // through this field.
            security = (ISecurity) SystemManager.getService(ISecurity.class).getInterface(ISecurity.class);

            notifier = (INotifier) SystemManager.getService(INotifier.class).getInterface(INotifier.class);

            resetService = (IReset) SystemManager.getService(IReset.class).getInterface(IReset.class);

            // resetListener gets events only through this proxy; the subscribe call below is what
            // makes statusChanged run.
            resetProxy = (IResetListener.Proxy) getQueueManager().
            createProxy(new IResetListener.Dispatcher(resetListener),IResetListener.FAMILY);

            resetService.subscribe(resetProxy);

            timerProxy=(ITimerListener.Proxy)
                getQueueManager().createProxy(new ITimerListener.Dispatcher(this), ITimerListener.FAMILY);

            // Built with only the proxy and its name; nothing here gives it an interval, and
            // tryConfigFileDownload arms it later with setInterval.
            theTimer = new Timer(timerProxy, CONFIG_MANAGER_TIMER);

            // Seeding the address caches before the listeners are added means the first change is
            // compared with the boot value, not with null.
            ipv4Address = ((StringProperty)
                SystemManager.getPropertyManager().getProperty("device.settings.network.hostipaddress")).getValue();

            ipv6Address = ((StringProperty)
                SystemManager.getPropertyManager().getProperty("device.settings.network.ipv6hostipaddress")).getValue();

            if (DeviceNetworkCapabilities.supportsWlan()) {
                wlanIpv4Address = ((StringProperty)
                    SystemManager.getPropertyManager().getProperty("device.settings.wlan.network.hostipaddress")).getValue();

                wlanipv6Address = ((StringProperty)
                    SystemManager.getPropertyManager().getProperty("device.settings.wlan.network.ipv6hostipaddress")).getValue();
            }

            SystemManager.getPropertyManager().addListener((IPropertyListener) propertyListener,
                                                           "device.settings.network.hostipaddress");

            SystemManager.getPropertyManager().addListener((IPropertyListener) propertyListener,
                                                           "device.settings.network.ipv6hostipaddress");

            if (DeviceNetworkCapabilities.supportsWlan()) {
                SystemManager.getPropertyManager().addListener((IPropertyListener) propertyListener,
                                                               "device.settings.wlan.network.hostipaddress");

                SystemManager.getPropertyManager().addListener((IPropertyListener) propertyListener,
                                                               "device.settings.wlan.network.ipv6hostipaddress");
            }

            ipv4ReleasedProperty =(BooleanProperty) SystemManager.getPropertyManager().
            getProperty("device.settings.network.dhcpaddressreleased");

            ipv6ReleasedProperty =(BooleanProperty) SystemManager.getPropertyManager().
            getProperty("device.settings.network.ipv6dhcpaddressreleased");

            if (DeviceNetworkCapabilities.supportsWlan()) {
                wlanipv4ReleasedProperty =(BooleanProperty) SystemManager.getPropertyManager().
                getProperty("device.settings.wlan.network.dhcpaddressreleased");

                wlanipv6ReleasedProperty =(BooleanProperty) SystemManager.getPropertyManager().
                getProperty("device.settings.wlan.network.ipv6dhcpaddressreleased");

                wlanState = (IntegerProperty)
                    (SystemManager.getPropertyManager().getProperty("device.settings.wlan.state"));
            }

            ipv6DhcpEnabled=(BooleanProperty)SystemManager.getPropertyManager().
            getProperty("device.settings.network.ipv6dhcpenabled");

            // TFTP caches are seeded the same way, before their listeners, for the two TFTP
            // handlers.
            ipv6Tftp1Address = ((StringProperty)
                SystemManager.getPropertyManager().getProperty("device.settings.network.ipv6tftpaddress1")).getValue();

            ipv6Tftp2Address = ((StringProperty)
                SystemManager.getPropertyManager().getProperty("device.settings.network.ipv6tftpaddress2")).getValue();

            ipv4Tftp1Address = ((StringProperty)
                SystemManager.getPropertyManager().getProperty("device.settings.network.tftpaddress1")).getValue();

            ipv4Tftp2Address = ((StringProperty)
                SystemManager.getPropertyManager().getProperty("device.settings.network.tftpaddress2")).getValue();

            if (DeviceNetworkCapabilities.supportsWlan()) {
                wlanipv6Tftp1Address = ((StringProperty)
                    SystemManager.getPropertyManager().getProperty("device.settings.wlan.network.ipv6tftpaddress1")).getValue();

                wlanipv6Tftp2Address = ((StringProperty)
                    SystemManager.getPropertyManager().getProperty("device.settings.wlan.network.ipv6tftpaddress2")).getValue();

                wlanipv4Tftp1Address = ((StringProperty)
                    SystemManager.getPropertyManager().getProperty("device.settings.wlan.network.tftpaddress1")).getValue();

                wlanipv4Tftp2Address = ((StringProperty)
                    SystemManager.getPropertyManager().getProperty("device.settings.wlan.network.tftpaddress2")).getValue();
            }

            // The TFTP-address branches of propertyChanged hear of these eight properties.
            String[] tftpNames = { "tftpaddress1", "tftpaddress2", "ipv6tftpaddress1", "ipv6tftpaddress2" };
            // Registers the four wired names and, when WLAN is supported, the four WLAN names as
            // well: eight listeners on such devices, four otherwise.
            for (int i = 0; i < tftpNames.length; i++) {
                SystemManager.getPropertyManager().addListener((IPropertyListener) propertyListener, "device.settings.network." + tftpNames[i]);
                if (DeviceNetworkCapabilities.supportsWlan())
                    SystemManager.getPropertyManager().addListener((IPropertyListener) propertyListener, "device.settings.wlan.network." + tftpNames[i]);
            }

            // Handle the VPN
            if (DeviceNetworkCapabilities.supportVpn()) {
                // State changes start a held config download once the VPN connects; mode changes
                // restart one that was held off when the VPN is switched off.
                vpnState = (VpnStateProperty)(SystemManager.getPropertyManager().getProperty("device.vpn.state"));
                SystemManager.getPropertyManager().addListener((IPropertyListener) propertyListener, "device.vpn.state");
                SystemManager.getPropertyManager().addListener((IPropertyListener) propertyListener, "device.vpn.mode");
            }

            // The same property onPreload cached. After the listener is added, propertyChanged is
            // called directly so the present link status, including the no-link notice, takes
            // effect now instead of at the next change.
            linkState=(PortConfigProperty) SystemManager.getPropertyManager().
            getProperty("device.settings.network.swportstatus");

            linkState.addListener((IPropertyListener) propertyListener);
            propertyChanged(linkState);

            // When the call count drops to 0, propertyChanged commits port configurations left
            // provisional while calls were up.
            IntegerProperty callCountProp = (IntegerProperty)
                SystemManager.getPropertyManager().getProperty("device.callagent.callcount");
            callCountProp.addListener((IPropertyListener) propertyListener);

            // Determine when phone becomes registered
            BooleanProperty fullyRegistered = (BooleanProperty)
                SystemManager.getPropertyManager().getProperty("device.settings.fullyregistered");
            // A change of this property clears provisionPending and, when it turns false,
            // re-enables registration in Config.
            fullyRegistered.addListener((IPropertyListener) propertyListener);

            // add for vendorconfig videoenable
            BooleanProperty videoenable = (BooleanProperty)
                SystemManager.getPropertyManager().getProperty("device.settings.config.vendorconfig.videoenable");
            videoenable.addListener((IPropertyListener) propertyListener);

            // care about deploy-mode change
            DeviceAccessModeProperty deployModeProperty = (DeviceAccessModeProperty)
                (Property.getProperty("device.settings.config.deploymode"));
            // Deploy-mode changes may resume a deferred registration and set the
            // connection-failure detection mode.
            deployModeProperty.addListener((IPropertyListener) propertyListener);

            // Applies kernel messages posted before the listener existed.
            propertyChanged((StringProperty) SystemManager.getPropertyManager().
                            getProperty("device.kernel.messages"));

            // Register to hear about Security events
            securityProxy = (ISecurityListener.Proxy)
                getQueueManager().createProxy(new ISecurityListener.Dispatcher(new MySecurityListener()),ISecurityListener.FAMILY);

            ((ISecurity)SystemManager.getService(ISecurity.class).getInterface(ISecurity.class)).subscribe(securityProxy);

            // Called last, once every listener, proxy and timer this module needs is in place.
            theConfig.load();

            return true;
        }

        return false;
    }

    /**
     * Skips names the property manager does not hold, such as the VPN or PRT names on devices that
     * never defined them.
     */
    private void removePropertyListener( IPropertyListener listener, String propName ) {
        PropertyManagerServices pm = SystemManager.getPropertyManager();
        if ( pm.propertyExists( propName ) ) {
            pm.removeListener( listener, propName );
        }
    }


    /**
     * Reverses the loading steps: shuts the Config object down first, detaches the listeners from
     * the manager and from single properties, removes the proxies, unregisters the service,
     * unsubscribes from reset events, cancels every timer that exists, removes the timer proxy and
     * calls the base class last.
     */
    public void onUnload() {
        theConfig.shutdown();

        if (DeviceNetworkCapabilities.supportVpn()) {
            removePropertyListener( (IPropertyListener) propertyListener, "device.vpn.state");
            removePropertyListener( (IPropertyListener) propertyListener, "device.vpn.mode");
        }

        if( DeviceNetworkCapabilities.supportPRT() ) {
            removePropertyListener( (IPropertyListener) propertyListener, "device.settings.config.edge.action" );
        }

        // untag security listener
        ((ISecurity)SystemManager.getService(ISecurity.class).getInterface(ISecurity.class)).unsubscribe(securityProxy);

        removePropertyListener( (IPropertyListener) propertyListener, "device.config.io.dscp.config");

        linkState.removeListener((IPropertyListener) propertyListener);

        removePropertyListener( (IPropertyListener) propertyListener, "device.settings.network.ipstacksstate");
        removePropertyListener( (IPropertyListener) propertyListener, "device.settings.config.endpoints.logservererror");
        removePropertyListener( (IPropertyListener) propertyListener, "device.settings.config.deploymode");
        // and the other names onLoad listens to, on the manager and on the properties themselves
        SystemManager.getPropertyManager().removeListener((IPropertyListener) propertyListener);
        String[] names = { "device.callagent.callcount", "device.settings.fullyregistered",
                           "device.settings.config.vendorconfig.videoenable", "device.settings.config.deploymode" };
        for (int i = 0; i < names.length; i++)
            Property.getProperty(names[i]).removeListener((IPropertyListener) propertyListener);

        // Proxies are removed only after every registration that used them has been dropped.
        getQueueManager().removeProxy(propertyListener);
        getQueueManager().removeProxy(securityProxy);

        SystemManager.unregisterService(IConfig.class);

        getQueueManager().removeProxy((InterfaceProxy) configInterface);

        resetService.unsubscribe(resetProxy);
        getQueueManager().removeProxy(resetProxy);
        // A null entry is a timer that was never created. Each existing one is cancelled before
        // timerProxy is removed, so none fires into a removed proxy.
        Timer[] timers = { theTimer, fipsTimer, delayOffPremDetectTimer, prtTimer, bypassTftpTimer };
        for (int i = 0; i < timers.length; i++)
            if (timers[i] != null)
                timers[i].cancel();
        getQueueManager().removeProxy(timerProxy);

        TraceDefaults.traceManager.unregisterCategory(TraceDefaults.category);

        super.onUnload();
    }

  /**
   * Persists statusMessage only when it is not empty; message goes only to the INFO trace, so
   * callers pass localized phrase text and an English log text side by side.
   */
  private void printStatusMessage(String statusMessage, String message) {
    if (!statusMessage.equals("")) {
      StatusProperty statusProperty = (StatusProperty)SystemManager.getPropertyManager().getProperty("device.settings.status.messages");
      // persistent value
      statusProperty.persistValue(statusMessage);
      if (TraceDefaults.checkLevel(Level.INFO)) {
        TraceDefaults.traceInterface.info(getClass().getName(), "?", "UI Status Message: " + message);
      }
    }

  }

  /**
   * Re-reads the kernel messages property and handles only the unknown-TFTP-host codes, each only
   * when that stack's mode and state are valid. Example: "5,9" on a phone with only IPv4 valid
   * persists just the IPv4 message. A non-numeric token makes Integer.parseInt throw
   * NumberFormatException, which is not caught here.
   */
  private void checkForKernelMessages(){
    StringProperty kernelProp;
    PropertyManagerServices manager = SystemManager.getPropertyManager();
    final String NAME = "device.kernel.messages";

    int count = 0;
    int event_id = 0;
    String statusMessage="";
    kernelProp = (StringProperty) manager.getProperty(NAME);
    // A single space is the value that means nothing to report.
    if (kernelProp.getValue().equals(" "))
    {
        return;
    }
    StringTokenizer st = new StringTokenizer(kernelProp.getValue(), ",");
    count = st.countTokens();
    if (TraceDefaults.checkLevel(Level.DEBUG)) TraceDefaults.traceInterface.debug(getClass().getName(), "?","Check for kernel messages:"+kernelProp.getValue());
     // Matching tokens persist their messages in order, so when both codes apply the message of
     // the later token is the one that stays.
     for (int i = 0; i < count; i++) {
       event_id = Integer.parseInt(st.nextToken());
       switch (event_id){
         // unknown IPv4 host for the TFTP server
         case 5:
           if (ipAddrModeProp.ipV4ModeValid() && ipStacksStateProperty.isIPv4Valid()) {
              statusMessage = PhraseTags.getPhraseText(406) + ": " +
                              PhraseTags.getPhraseText(776);
              printStatusMessage(statusMessage, "DNS Unknown IPv4 Host: TFTP Server");
           }
           break;

         // unknown IPv6 host for the TFTP server
         case 9:
           if (ipAddrModeProp.ipV6ModeValid() && ipStacksStateProperty.isIPv6Valid()) {
              statusMessage = PhraseTags.getPhraseText(1111) + ": " +
                              PhraseTags.getPhraseText(776);
              printStatusMessage(statusMessage, "DNS Unknown IPv6 Host: TFTP Server");
           }
           break;

         default: break;
       }
     }
  }


    /**
     * Starts the CTL/ITL update, or the config-file download when the phone is
     * connected in Edge or Huron mode.
     */
    public boolean downloadCtlFile(String where) {
      // Set only for Edge or Huron phones that have lost their connection, to send them through
      // the CTL path.
      boolean needDownloadcfg = false;
      
      // With the deploy mode still undecided nothing is started and false is returned; a later
      // call made after the mode is set starts the download.
      if (EdgeUtilities.isModeUnknown()) {
        notice("[downloadCtlFile] <- "+where+", bypass this operation since phone's deploy mode has not been decided ");
        return false;
      }
      
      // An Edge or Huron phone that is no longer connected fetches the config file again by way of
      // the CTL path, to register back in that mode.
      if ((EdgeUtilities.isInEdgeMode() || EdgeUtilities.isInHuronMode()) && !EdgeUtilities.isEdgeOrHuronConnected()) {
        notice("[downloadCtlFile] <- "+where+", redownloading config-file in order to register back over " + DeviceAccessModeProperty.deviceAccessModeToString(EdgeUtilities.getDeviceAccessMode(),false) + " mode");
        needDownloadcfg = true;        
      }

      // The CTL path serves phones in neither Edge nor Huron mode and disconnected Edge or Huron
      // phones; connected Edge or Huron phones skip CTL and only update the config file.
      if ((!EdgeUtilities.isInEdgeMode() && !EdgeUtilities.isInHuronMode()) || needDownloadcfg)
      {
        // Refuses overlapping requests. The flag is set just below and cleared before every return
        // in this branch, so it only spans this call.
        if (updatingCTL) {
           notice("[downloadCtlFile] <- "+where+", bypass this operation since there is pending one");
           return false;
        }
        // Also refused while Config is already downloading the config file, so the two downloads
        // do not overlap.
        if (theConfig.isUpdatingConfigFile()) {
           notice("[downloadCtlFile] <- "+where+", bypass this operation since phone is downloading config file");
           return false;
        }

        // From here on each return path clears updatingCTL again.
        updatingCTL = true;

        // Status checks run before the download, so missing DNS servers, routers or TFTP servers
        // appear as status messages first.
        checkForKernelMessages();

        checkForIpStackMessages();

        if (TraceDefaults.checkLevel(Level.NOTICE)) TraceDefaults.traceInterface.notice(
          getClass().getName(), "?","[downloadCtlFile] <- "+where+", Starting CTL/config file updating");

        if (haveIPConnectivity()) {
          // While the VPN holds downloads off the request is dropped and the flag cleared; the VPN
          // branches of propertyChanged start it again later.
          if (Vpn.holdOffConfigDownload()) {
            notice("[downloadCtlFile] <- "+where+", delay the CTL/ITL file download util VPN is connected");
            updatingCTL = false;
            // we'll come back here later when VPN connects
            return false;
          }

          CtlInfoProperty ctlInfo = (CtlInfoProperty) SystemManager.getPropertyManager().
              getProperty("device.settings.security.ctlinfo");
          // Alarm info is reset to TL_UPDATE_DEFAULT before the request, so the listener records a
          // fresh outcome.
          CtlInfoProperty.setTLAlarmInfo(false, TL_UPDATE_DEFAULT);

          // The outcome comes back later through MySecurityListener.updateCtl, which retries or
          // asks Config for the config file; true here only means the request was made.
          security.updateCTL();
          updatingCTL = false;
          return true;
        } else {
          updatingCTL = false;
          // Without IP connectivity the pending-provisioning flag is dropped as well.
          provisionPending = false;
          if (TraceDefaults.checkLevel(Level.NOTICE)) TraceDefaults.traceInterface.notice(
            getClass().getName(), "?","No valid IP Address, cannot update config (2)");
          return false;
        }
      } 
      else {  
        // theConfig is null only before onPreload; in that case the error is logged and false
        // returned.
        if (theConfig != null){
           notice("[downloadCtlFile] <- "+where+", to download phone config file instead of CTL/ITL since phone is put in " + DeviceAccessModeProperty.deviceAccessModeToString(EdgeUtilities.getDeviceAccessMode(),false) + " mode and has connected");
           theConfig.updateConfig();
           return true;
        }else{
           //config is null pointer
           error("[downloadCtlFile] <- "+where+", the config is null pointer");
           return false;
        }
      }  
    }

    /**
     * For each stack whose mode and state are valid, picks the WLAN properties when WLAN is
     * supported and in state 9, else the wired ones, and persists a status message for each
     * missing DNS server, default router or TFTP server. Every message overwrites the one before,
     * so the last problem found is what remains.
     */
    private void checkForIpStackMessages() {
        // If either IP stacks are valid, there may be some IP Stack messages
        if (ipAddrModeProp.ipV4ModeValid() && ipStacksStateProperty.isIPv4Valid()) {
            boolean dhcpEnabled;
            StringProperty dnsPropertyTemp;
            StringProperty dnsPropertyTemp1;
            StringProperty dnsPropertyTemp2;
            StringProperty dnsPropertyTemp3;
            String dnsIPAddress1;
            String dnsIPAddress2;
            String dnsIPAddress3;
            StringProperty gatewayPropertyTemp;
            String gatewayIPAddress1;

            ////////////////////// Check for IPv4 DNS Server and Default Router

            if (DeviceNetworkCapabilities.supportsWlan() && wlanState.getValue() == 9) {
                // Under DHCP only the first DNS server is tested; with static addressing all three
                // must be empty. Example: only dnsserver2 set gives a DNS message under DHCP and
                // none under static addressing.
                BooleanProperty dhcpEnabledWifiPropertyTmp = (BooleanProperty) Property.getProperty
                    ("device.settings.wlan.network.dhcpenabled");

                dnsPropertyTemp = (StringProperty) Property.getProperty
                    ("device.settings.wlan.network.dnsserver1");
                gatewayPropertyTemp = (StringProperty) Property.getProperty
                    ("device.settings.wlan.network.defaultgateway1");

                dhcpEnabled = dhcpEnabledWifiPropertyTmp.getValue();

                if (dhcpEnabled) {
                    if (dnsPropertyTemp.getValue().length() == 0) {
                        setStatusMessage(PhraseTags.getPhraseText(408));
                        notice("[checkForIpStackKernelMessages] No IPv4 DNS Server");
                    }
                    if (gatewayPropertyTemp.getValue().length() == 0) {
                        setStatusMessage(PhraseTags.getPhraseText(411));
                        notice("[checkForIpStackKernelMessages] No Default Router");
                    }
                } else { // static ipv4 on wifi
                    dnsPropertyTemp1 = (StringProperty) Property.getProperty
                        ("device.settings.wlan.network.dnsserver1");
                    dnsPropertyTemp2 = (StringProperty) Property.getProperty
                        ("device.settings.wlan.network.dnsserver2");
                    dnsPropertyTemp3 = (StringProperty) Property.getProperty
                        ("device.settings.wlan.network.dnsserver3");

                    dnsIPAddress1 = dnsPropertyTemp1.getValue();
                    dnsIPAddress2 = dnsPropertyTemp2.getValue();
                    dnsIPAddress3 = dnsPropertyTemp3.getValue();

                    // Static IPv4 needs only one of the three DNS servers to avoid the message.
                    if (dnsIPAddress1.length() == 0 && dnsIPAddress2.length() == 0 &&
                        dnsIPAddress3.length() == 0) {
                        setStatusMessage(PhraseTags.getPhraseText(408));
                        notice("[checkForIpStackKernelMessages] No IPv4 DNS Server");
                    }

                    gatewayIPAddress1 = gatewayPropertyTemp.getValue();
                    if (gatewayIPAddress1.length() == 0) {
                        setStatusMessage(PhraseTags.getPhraseText(411));
                        notice("[checkForIpStackKernelMessages] No Default Router");
                    }
                }
            } else { // wired network (802.3)
                BooleanProperty dhcpEnabledPropertyTmp = (BooleanProperty) Property.getProperty
                    ("device.settings.network.dhcpenabled");

                dnsPropertyTemp = (StringProperty) Property.getProperty
                    ("device.settings.network.dnsserver1");
                gatewayPropertyTemp = (StringProperty) Property.getProperty
                    ("device.settings.network.defaultgateway1");

                dhcpEnabled = dhcpEnabledPropertyTmp.getValue();

                if (dhcpEnabled) {
                    if (dnsPropertyTemp.getValue().length() == 0) {
                        setStatusMessage(PhraseTags.getPhraseText(408));
                        notice("[checkForIpStackKernelMessages] No IPv4 DNS Server");
                    }
                    if (gatewayPropertyTemp.getValue().length() == 0) {
                        setStatusMessage(PhraseTags.getPhraseText(411));
                        notice("[checkForIpStackKernelMessages] No Default Router");
                    }
                } else { // static ipv4 on wired network
                    dnsPropertyTemp1 = (StringProperty) Property.getProperty
                        ("device.settings.network.dnsserver1");
                    dnsPropertyTemp2 = (StringProperty) Property.getProperty
                        ("device.settings.network.dnsserver2");
                    dnsPropertyTemp3 = (StringProperty) Property.getProperty
                        ("device.settings.network.dnsserver3");

                    dnsIPAddress1 = dnsPropertyTemp1.getValue();
                    dnsIPAddress2 = dnsPropertyTemp2.getValue();
                    dnsIPAddress3 = dnsPropertyTemp3.getValue();

                    if (dnsIPAddress1.length() == 0 && dnsIPAddress2.length() == 0 &&
                        dnsIPAddress3.length() == 0) {
                        setStatusMessage(PhraseTags.getPhraseText(408));
                        notice("[checkForIpStackKernelMessages] No IPv4 DNS Server");
                    }

                    gatewayIPAddress1 = gatewayPropertyTemp.getValue();
                    if (gatewayIPAddress1.length() == 0) {
                        setStatusMessage(PhraseTags.getPhraseText(411));
                        notice("[checkForIpStackKernelMessages] No Default Router");
                    }
                }
            }

            ////////////////////// Check for IPv4 TFTP Server
            StringProperty tftp1Property;
            StringProperty tftp2Property;

            String tftp1Address;
            String tftp2Address;

            if (DeviceNetworkCapabilities.supportsWlan() && wlanState.getValue() == 9) {
                tftp1Property =(StringProperty)Property.getProperty
                    ("device.settings.wlan.network.tftpaddress1");
                tftp2Property =(StringProperty)Property.getProperty
                    ("device.settings.wlan.network.tftpaddress2");
            } else { // 802.3
                tftp1Property =(StringProperty)Property.getProperty
                    ("device.settings.network.tftpaddress1");
                tftp2Property =(StringProperty)Property.getProperty
                    ("device.settings.network.tftpaddress2");
            }

            tftp1Address = tftp1Property.getValue();
            tftp2Address = tftp2Property.getValue();

            // One configured TFTP server is enough; the message appears only when both are empty.
            if (tftp1Address.length() == 0 && tftp2Address.length() == 0) {
                setStatusMessage(PhraseTags.getPhraseText(1116));
                notice("[checkForIpStackKernelMessages] No IPv4 TFTP Server");
            }
        }

        if (ipAddrModeProp.ipV6ModeValid() && ipStacksStateProperty.isIPv6Valid()) {
            boolean dhcpEnabled;
            StringProperty dnsPropertyTemp;
            StringProperty dnsPropertyTemp1;
            StringProperty dnsPropertyTemp2;

            StringProperty gatewayPropertyTemp;

            //////////////////////IPv6 DNS Server and Default Router

            if (DeviceNetworkCapabilities.supportsWlan() && wlanState.getValue() == 9) {
                // For IPv6 "::" counts as empty as well as "", and static addressing tests only
                // two DNS servers.
                BooleanProperty dhcpEnabledWifiPropertyTmp = (BooleanProperty) Property.getProperty
                    ("device.settings.wlan.network.ipv6dhcpenabled");

                dnsPropertyTemp = (StringProperty) Property.getProperty
                    ("device.settings.wlan.network.ipv6dnsserver1");
                gatewayPropertyTemp = (StringProperty) Property.getProperty
                    ("device.settings.wlan.network.ipv6defaultgateway1");

                dhcpEnabled = dhcpEnabledWifiPropertyTmp.getValue();

                if (dhcpEnabled) {
                    if (dnsPropertyTemp.getValue().length() == 0 || dnsPropertyTemp.getValue().equals("::")) {
                        setStatusMessage(PhraseTags.getPhraseText(1110));
                        notice("[checkForIpStackKernelMessages] No IPv6 DNS Server");
                    }

                    if (gatewayPropertyTemp.getValue().length() == 0 || gatewayPropertyTemp.getValue().equals("::")) {
                        setStatusMessage(PhraseTags.getPhraseText(411));
                        notice("[checkForIpStackKernelMessages] No IPv6 Default Router");
                    }
                } else {
                    dnsPropertyTemp1 = (StringProperty) Property.getProperty
                        ("device.settings.wlan.network.ipv6dnsserver1");
                    dnsPropertyTemp2 = (StringProperty) Property.getProperty
                        ("device.settings.wlan.network.ipv6dnsserver2");

                    if ((dnsPropertyTemp1.getValue().length() == 0 || dnsPropertyTemp1.getValue().equals("::")) &&
                        (dnsPropertyTemp2.getValue().length() == 0 || dnsPropertyTemp2.getValue().equals("::"))) {
                        setStatusMessage(PhraseTags.getPhraseText(1110));
                        notice("[checkForIpStackKernelMessages] No IPv6 DNS Server");
                    }

                    if (gatewayPropertyTemp.getValue().length() == 0 || gatewayPropertyTemp.getValue().equals("::")) {
                        setStatusMessage(PhraseTags.getPhraseText(411));
                        notice("[checkForIpStackKernelMessages] No IPv6 Default Router");
                    }
                }
            } else { // 802.3
                BooleanProperty dhcpEnabledPropertyTmp = (BooleanProperty) Property.getProperty
                    ("device.settings.network.ipv6dhcpenabled");

                dnsPropertyTemp = (StringProperty) Property.getProperty
                    ("device.settings.network.ipv6dnsserver1");
                gatewayPropertyTemp = (StringProperty) Property.getProperty
                    ("device.settings.network.ipv6defaultgateway1");

                dhcpEnabled = dhcpEnabledPropertyTmp.getValue();

                if (dhcpEnabled) {
                    if (dnsPropertyTemp.getValue().length() == 0 || dnsPropertyTemp.getValue().equals("::")) {
                        setStatusMessage(PhraseTags.getPhraseText(1110));
                        notice("[checkForIpStackKernelMessages] No IPv6 DNS Server");
                    }

                    if (gatewayPropertyTemp.getValue().length() == 0 || gatewayPropertyTemp.getValue().equals("::")) {
                        setStatusMessage(PhraseTags.getPhraseText(411));
                        notice("[checkForIpStackKernelMessages] No IPv6 Default Router");
                    }
                } else { // static ipv6 on wired network
                    dnsPropertyTemp1 = (StringProperty) Property.getProperty
                        ("device.settings.network.ipv6dnsserver1");
                    dnsPropertyTemp2 = (StringProperty) Property.getProperty
                        ("device.settings.network.ipv6dnsserver2");

                    if ((dnsPropertyTemp1.getValue().length() == 0 || dnsPropertyTemp1.getValue().equals("::")) &&
                        (dnsPropertyTemp2.getValue().length() == 0 || dnsPropertyTemp2.getValue().equals("::"))) {
                        setStatusMessage(PhraseTags.getPhraseText(1110));
                        notice("[checkForIpStackKernelMessages] No IPv6 DNS Server");
                    }

                    if (gatewayPropertyTemp.getValue().length() == 0 || gatewayPropertyTemp.getValue().equals("::")) {
                        setStatusMessage(PhraseTags.getPhraseText(411));
                        notice("[checkForIpStackKernelMessages] No IPv6 Default Router");
                    }
                }
            }

            ////////////////////// Check for IPv6 TFTP Server
            StringProperty tftp1Property;
            StringProperty tftp2Property;
            String tftp1Address;
            String tftp2Address;

            if (DeviceNetworkCapabilities.supportsWlan() && wlanState.getValue() == 9) {
                tftp1Property =(StringProperty)Property.getProperty
                    ("device.settings.wlan.network.ipv6tftpaddress1");
                tftp2Property =(StringProperty)Property.getProperty
                    ("device.settings.wlan.network.ipv6tftpaddress2");
            } else { // 802.3
                tftp1Property =(StringProperty)Property.getProperty
                    ("device.settings.network.ipv6tftpaddress1");
                tftp2Property =(StringProperty)Property.getProperty
                    ("device.settings.network.ipv6tftpaddress2");
            }

            tftp1Address = tftp1Property.getValue();
            tftp2Address = tftp2Property.getValue();

            // Both TFTPv6 servers must be empty or "::" for the message.
            if ((tftp1Address.length() == 0 || tftp1Address.equals("::")) &&
                (tftp2Address.length() == 0 || tftp2Address.equals("::"))) {
                setStatusMessage(PhraseTags.getPhraseText(1113));
                notice("[checkForIpStackKernelMessages] No IPv6 TFTP Server");
            }
        }
    }

    /**
     * The EMCC calls below hand the request to Config unchanged.
     */
    public void emccLogoutAndReset() {
      theConfig.emccLogoutAndReset();
    }

  public void emccResetProperties() {
    theConfig.emccResetProperties();
  }

  public void emccResetSIPConfig() {
    theConfig.resetConfigSIPProperties();
  }

  /**
   * Returns whatever Config reports after applying the mode.
   */
  public int  setEMCCMode(int mode) {
   return theConfig.setEMCCProperties(mode);
  }

  /**
   * Sets the EMCC properties with 1 before the CTL download, where downloadCtlFiles uses 0; both
   * then go through downloadCtlFile, and this variant ignores its result.
   */
  public void updateCtlFile() {
    theConfig.setEMCCProperties(1);

    // trigger Security module to download new CTL/ITL files as necessary
    downloadCtlFile("updateCtlFile");
  }

  /**
   * The caller name is wrapped into the trace tag: caller "x" becomes the where value ["x" =>
   * downloadCtlFiles].
   */
  public boolean downloadCtlFiles( String caller ) {
    theConfig.setEMCCProperties(0);
    return downloadCtlFile( "[\"" + caller + "\" =>  downloadCtlFiles]" );
  }

  /**
   * Skips the CTL/ITL step and asks Config for the config file directly, but only with IP
   * connectivity and no VPN hold-off; neither refusal is retried from this method.
   */
  public void updateConfigFile() {
     if(haveIPConnectivity()) {
       if (Vpn.holdOffConfigDownload()) {
         notice("[updateConfigFile] delay the config-file download util VPN is connected");
         return;
       }
       theConfig.updateConfig();
     } else {
       if (TraceDefaults.checkLevel(Level.NOTICE)) TraceDefaults.traceInterface.notice(
           getClass().getName(), "?","No valid IP Address, cannot update config (1)");
     }
  }

    /**
     * Reacts to a change of the IP stacks state: off-prem detection,
     * dual-stack resets and the config-file download.
     */
    private void handleIPStackStateChange(Property ipStacksStateProperty) {
        // Entered only once the system state is 3, through the stack-state branch of
        // propertyChanged.
        boolean configRegistrationComplete;
        boolean previous_ipv6Valid;
        boolean previous_ipv4Valid;
        boolean newIPv6StackValid;
        boolean newIpv4StackValid;
        boolean connectionPropertiesShown;
        int previous_ipv6StackState;
        int previous_ipv4StackState;

        int ipmode;
        boolean ipv4BecomeValid=false;
        boolean ipv6BecomeValid=false;

        // Registration is sampled once, so every decision below sees the state at the time the
        // event arrived.
        configRegistrationComplete= theConfig.isRegistered();

         // save off the current state info
        previous_ipv6Valid=ipv6Valid;
        // A stack counts as valid only when its state is valid and it also has a valid address.
        ipv6Valid=((IpStacksStateProperty)ipStacksStateProperty).isIPv6Valid() &&
            IpAddress.isIpv6AddressValid();
        previous_ipv6StackState=ipv6StackState;
        ipv6StackState=((IpStacksStateProperty)ipStacksStateProperty).getIPv6State();

        previous_ipv4Valid=ipv4Valid;
        ipv4Valid=((IpStacksStateProperty)ipStacksStateProperty).isIPv4Valid() &&
            IpAddress.isIpv4AddressValid();
        previous_ipv4StackState=ipv4StackState;
        ipv4StackState=((IpStacksStateProperty)ipStacksStateProperty).getIPv4State();

        // Holds the mode before the latest change when lastipaddressingmode is defined, else the
        // current mode; it feeds the trace and the transition-to-dual-stack checks below.
        ipmode=ipAddrModeProp.getValue();
        if(Property.propertyExists("device.settings.config.lastipaddressingmode")){
           IntegerProperty lastModeProperty=(IntegerProperty)Property.getProperty("device.settings.config.lastipaddressingmode");
           ipmode=lastModeProperty.getValue();
        }

       // These mark a stack that was invalid before this event and valid after it.
       if (previous_ipv4Valid==false && ipv4Valid==true)
           ipv4BecomeValid=true;
       if (previous_ipv6Valid==false && ipv6Valid==true)
           ipv6BecomeValid=true;

      notice("[handleIPStackStateChange] IPv4 State: "+IpStacksStateProperty.IPv4StatetoString(previous_ipv4StackState)+"(previous-valid:"+
              previous_ipv4Valid+") -> "+IpStacksStateProperty.IPv4StatetoString(ipv4StackState)+"(current-valid:"+ipv4Valid+")"+", is-ipv4@-valid?"+
              IpAddress.isIpv4AddressValid() +", is-tftpv4@-valid?"+IpAddress.isTFTPAddressValid(0)+", IPv6 State: "+IpStacksStateProperty.IPv6StatetoString(previous_ipv6StackState)+
              "(previous-valid:"+previous_ipv6Valid+") -> "+IpStacksStateProperty.IPv6StatetoString(ipv6StackState)+"(current-valid:"+ipv6Valid+")"+", is-ipv6@-valid?"+
              IpAddress.isIpv6AddressValid() +", is-tftpv6@-valid?"+IpAddress.isTFTPAddressValid(1)+", registerred?"+configRegistrationComplete+
              ", previous IpMode:"+ipmode+"("+IPAddressingModeProperty.ipmodeToString(ipmode,false)+")"+
              ", current IpMode:"+ipAddrModeProp.getValue()+"("+ipAddrModeProp.toString(false)+")"+", service mode:"+
              DeviceAccessModeProperty.deviceAccessModeToString(DeviceAccessModeProperty.getMode(),false)+
              ", service state:"+EdgeStateProperty.toString(EdgeStateProperty.getState(),false));

        // Only Edge/Huron-capable devices can clear this; on other devices the download logic
        // below always runs.
        boolean needDownloadcfg=true;

        if (DeviceNetworkCapabilities.supportsEdgeHuron()) {
     
          // Before detection in dual stack: both stacks valid probes at once and cancels the delay
          // timer; exactly one valid skips the download and arms the delay timer, or restarts it
          // if it exists but has stopped, leaving a running one alone; neither valid keeps the
          // download path open. After detection the download path runs.
          if (IPAddressingModeProperty.isDualStack()) {
            if (!EdgeUtilities.offPremDetectionPerformed) {
              if (EdgeUtilities.isIPv4Valid() && EdgeUtilities.isIPv6Valid()) {
                if (delayOffPremDetectTimer != null && delayOffPremDetectTimer.getIsRunning()) {
                  delayOffPremDetectTimer.cancel();
                  notice("[handleIPStackStateChange] dual-stack are valid, cancel impending off-prem delay timer");
                }
                notice("[handleIPStackStateChange] [chance "+2+"] start to perform off-prem detecting when dual-stack are valid");
                // probeEdge returning true means off-prem handling has taken over, so no config
                // download follows from this event.
                needDownloadcfg=! EdgeUtilities.probeEdge();
                // set this flag once regardless of probe result
                EdgeUtilities.offPremDetectionPerformed = true;
              } else if (EdgeUtilities.isIPv4Valid() || EdgeUtilities.isIPv6Valid()) {
                needDownloadcfg=false;
                // Records which event caused the delay, so timerFired replays
                // tryConfigFileDownload with that property.
                OFF_PREM_DETECT_IS_DELAYED_BY_PROPERTY="device.settings.network.ipstacksstate";
                if (delayOffPremDetectTimer == null) {
                  notice("[handleIPStackStateChange] dual-stack, bypass the event and start new delay off-prem detect timer (" +
                             DELAY_OFF_PREM_DETECT_INTERVIAL + " ms)");
                  delayOffPremDetectTimer = new  Timer(timerProxy, DELAY_OFF_PREM_DETECT_INTERVIAL,
                                                       1, DELAY_OFF_PREM_DETECT_TIMER);
                } else if (delayOffPremDetectTimer.getIsRunning()) {
                  // a timer is running, don't start a new one
                  notice("[handleIPStackStateChange] dual-stack, bypass the event and wait the timer expired");
                }
                else {
                  notice("[handleIPStackStateChange] dual-stack, bypass the event and restart delay off-prem detect timer (" +
                             DELAY_OFF_PREM_DETECT_INTERVIAL + " ms)");
                  delayOffPremDetectTimer.setInterval(DELAY_OFF_PREM_DETECT_INTERVIAL, 1);
                }
              }
            } else {
              needDownloadcfg=true;
            }
          } else { // single stack mode
            // A single-stack phone never waits for a second stack, so a pending dual-stack delay
            // is dropped.
            if (delayOffPremDetectTimer != null && delayOffPremDetectTimer.getIsRunning()) {
              delayOffPremDetectTimer.cancel();
              notice("[handleIPStackStateChange] single stack mode, cancel impending off-prem delay timer");
            }
            // In single-stack mode detection runs once the enabled stack is valid; until then the
            // download path stays open.
            if (IPAddressingModeProperty.isIPv4ModeValid()) {
              if (!EdgeUtilities.offPremDetectionPerformed) {
                if (EdgeUtilities.isIPv4Valid()) {
                  notice("[handleIPStackStateChange] [chance "+2+"] start to perform off-prem detecting when ipv4-only stack is valid");
                  needDownloadcfg=! EdgeUtilities.probeEdge();
                  // set this flag once regardless of probe result
                  EdgeUtilities.offPremDetectionPerformed = true;
                }
              } else {
                needDownloadcfg=true;
              }
            } else {
              if (!EdgeUtilities.offPremDetectionPerformed) {
                if (EdgeUtilities.isIPv6Valid()) {
                  notice("[handleIPStackStateChange] [chance "+2+"] start to perform off-prem detecting when ipv6-only stack is valid");
                  needDownloadcfg=! EdgeUtilities.probeEdge();
                  // set this flag once regardless of probe result
                  EdgeUtilities.offPremDetectionPerformed = true;
                }
              } else {
                needDownloadcfg=true;
              }
            }
          }
        } // off-prem detect blocks.

        
        // The cached stack flags were already updated above, so an event skipped here still counts
        // as the previous state when the next one arrives.
        if (!needDownloadcfg) {
          // simply return when off-prem is triggered in previous steps
          return;
        }

        // set when a stack became valid before registration, to start the config download
        newIPv6StackValid=false;
        newIpv4StackValid=false;
        connectionPropertiesShown=false;

        // A stack recovering before registration asks for the config download; one recovering
        // after registration asks for a dual-stack reset of that stack instead, with one exception
        // below.
        if (ipv6Valid){
             if (previous_ipv6Valid==false){
                 if (!connectionPropertiesShown) {
                     displayAllConnectionProperties(IPV6_VALID);
                     connectionPropertiesShown=true;
                 }
                 if(!configRegistrationComplete)
                     newIPv6StackValid=true;
                 else{
                     // The exception: IPv6 leaving the DHCP-disabled state for state 109 while
                     // IPv4 already works in dual mode needs no reset.
                     if (previous_ipv6StackState==IpStacksStateProperty.SET_DHCP_DISABLED && ipv6StackState==109 && ipAddrModeProp.operateInDualIpMode() && ipv4Valid==true){
                          notice("[handleIPStackStateChange] bypass the DHCPv6-disable operation when ipv4 stack works");
                     }
                     else{
                         notice("[handleIPStackStateChange] to perform dual-stack-reset after IPv6 stack is recovered ");
                         ((IReset)SystemManager.getService(IReset.class).getInterface(IReset.class)).
                             dualStackPhoneResetRequest(1);
                         // When IPv4 also became valid in this same event, returning here keeps
                         // the IPv4 block below from asking for a second dual-stack reset.
                         if (ipv4BecomeValid==true){
                             return;
                         }
                     }
                 }
             }
        }else{
          // An invalid IPv6 stack updates the on-screen prompt unless the property reports a fake
          // state.
          if(!IpStacksStateProperty.isFakeState(this.ipStacksStateProperty.getIPv6State()))
            setPhoneStatusPrompt(IPV6_VALID);
          // Only traces a duplicate manual IPv6 address seen right after saved settings moved the
          // phone into dual stack.
          if (previous_ipv6StackState==IpStacksStateProperty.SET_DHCP_DISABLED && ipv6StackState==IpStacksStateProperty.IPV6_DUPLICATE_IP_DETECTED_DISABLED && SettingsMediatorFactory.getMediator().isTransition2DualStackAfterSaveSettings()){
              if(ipmode==IPAddressingModeProperty.IPV6_ONLY && ipAddrModeProp.getValue()==IPAddressingModeProperty.DUAL)
                  debug("[handleIPStackStateChange] duplicated manual-IPv6@ when transition from IPv6-only to dual-stack after settingsSaved");
              else if(ipmode==IPAddressingModeProperty.IPV4_ONLY && ipAddrModeProp.getValue()==IPAddressingModeProperty.DUAL)
                  debug("[handleIPStackStateChange] duplicated manual-IPv6@ when transition from IPv4-only to dual-stack after settingsSaved");
          }
        }

        if (ipv4Valid){
              if (previous_ipv4Valid==false){
                  if (!connectionPropertiesShown) {
                      displayAllConnectionProperties(IPV4_VALID);
                      connectionPropertiesShown=true;
                  }
                  if(!configRegistrationComplete)
                     newIpv4StackValid=true;
                  else{
                      // IPv4 counterpart of the exception above, for a new IPv4 state of 2 while
                      // IPv6 works.
                      if (previous_ipv4StackState==IpStacksStateProperty.SET_DHCP_DISABLED && ipv4StackState==2 && ipAddrModeProp.operateInDualIpMode() && ipv6Valid==true){
                          notice("[handleIPStackStateChange]bypass the DHCPv4-disable operation when ipv6 stack works");
                      }
                      else{
                          notice("[handleIPStackStateChange] to perform dual-stack-reset after IPv4 stack is recovered ");
                          ((IReset)SystemManager.getService(IReset.class).getInterface(IReset.class)).
                              dualStackPhoneResetRequest(0);
                      }
                   }
              }

        }else{
          if(!IpStacksStateProperty.isFakeState(this.ipStacksStateProperty.getIPv4State()))
            setPhoneStatusPrompt(IPV4_VALID);
          if (previous_ipv4StackState==IpStacksStateProperty.SET_DHCP_DISABLED && ipv4StackState==IpStacksStateProperty.IPV4_DUPLICATE_IP_DETECTED_DISABLED && SettingsMediatorFactory.getMediator().isTransition2DualStackAfterSaveSettings()){
              if(ipmode==IPAddressingModeProperty.IPV6_ONLY && ipAddrModeProp.getValue()==IPAddressingModeProperty.DUAL)
                  debug("[handleIPStackStateChange] duplicated manual-IPv4@ when transition from IPv6-only to dual-stack after settingsSaved");
              else if(ipmode==IPAddressingModeProperty.IPV4_ONLY && ipAddrModeProp.getValue()==IPAddressingModeProperty.DUAL)
                  debug("[handleIPStackStateChange] duplicated manual-IPv4@ when transition from IPv4-only to dual-stack after settingsSaved");
          }
        }
        // One download attempt covers both stacks, even when both became valid in this event.
        if (newIpv4StackValid || newIPv6StackValid) {
         if (newIpv4StackValid)
           notice("[handleIPStackStateChange] try to download cfg file when ipv4 stack is changed to valid");
         else if (newIPv6StackValid)
           notice("[handleIPStackStateChange] try to download cfg file when ipv6 stack is changed to valid");
         tryConfigFileDownload(ipStacksStateProperty);
        }
    }


    /**
     * Checks if a soft reset should be sought based on a host IP address change
     */
    private void handleIpChange(Property property) {
        // Only true when the branch's own IP mode is enabled; it decides between acting and
        // logging the turned-off reason.
        boolean ipModeValid = false;
        String oldIpAddress = "";
        String newIpAddress = "";
        String propertyName;
        boolean dhcpAddressValid=false;
        boolean soft_reset_needed=false;
        boolean anotherStackValid=false;
        int stackVersion=0;
        String notification_log="";
        String stackName="";

        // A null property ends the call before anything is logged or cached.
        if (property==null) return;

        propertyName = property.getName();
        BooleanProperty dhcpEnabledPropertyTmp = null;

        notice("[handleIpChange] Property \"" + propertyName + "\" changed");
        // The wired branches act only with link and the WLAN branches only at WLAN state 9. A
        // skipped branch leaves its cached address untouched, so the next change is compared with
        // the older value.
        if (property.getName().equals("device.settings.network.hostipaddress"))
        {
            if (!linkState.isNoLink()) {
                 ipModeValid=ipAddrModeProp.ipV4ModeValid();

                 oldIpAddress = ipv4Address;
                 if(oldIpAddress==null) oldIpAddress=""; // initialize as empty string
                 ipv4Address =((StringProperty)property).getValue();
                 newIpAddress = ipv4Address;
                 // Any host value other than "0" re-arms the duplicate-address toast.
                 if(!newIpAddress.equals("0")) showIPDuplicateToast=true; // reset every time we get a non-"0" address
                 if((oldIpAddress.equals("")&&newIpAddress.equals("0.0.0.0"))||(oldIpAddress.equals("0.0.0.0")&&newIpAddress.equals("")))
                   soft_reset_needed=false;
                 else if(!oldIpAddress.equals(newIpAddress))
                      soft_reset_needed=true;
                 // The changed stack must be valid before anything is requested; the other stack's
                 // validity picks the kind of reset.
                 dhcpAddressValid=ipStacksStateProperty.isIPv4Valid()&& IpAddress.isIpv4AddressValid();
                 // check if the other stack works before sending dual-stack-reset
                 anotherStackValid=ipStacksStateProperty.isIPv6Valid()&& IpAddress.isIpv6AddressValid();

                 dhcpEnabledPropertyTmp = (BooleanProperty)
                     Property.getProperty("device.settings.network.dhcpenabled");
                 // 0 names IPv4 and 1 names IPv6 when passed to dualStackPhoneResetRequest.
                 stackVersion=0;
                 if(!ipModeValid)
                    notification_log="..no reset, the IPv4 stack is turned off";
                 else if (!dhcpAddressValid)
                    notification_log="..no reset, the IPv4 stack is not valid";
                 stackName="Wired-IPv4";

             }
        }
        else if (property.getName().equals("device.settings.wlan.network.hostipaddress") &&
                 wlanState.getValue() == 9)
        {
                 // WLAN IPv4 follows the wired rules but does not touch the duplicate-toast flag.
                 ipModeValid=ipAddrModeProp.ipV4ModeValid();
                 oldIpAddress = wlanIpv4Address;
                 if(oldIpAddress==null) oldIpAddress=""; // initialize as empty string
                 wlanIpv4Address = ((StringProperty)property).getValue();
                 newIpAddress = wlanIpv4Address;

                 if((oldIpAddress.equals("")&&newIpAddress.equals("0.0.0.0"))||(oldIpAddress.equals("0.0.0.0")&&newIpAddress.equals("")))
                   soft_reset_needed=false;
                 else if(!oldIpAddress.equals(newIpAddress))
                      soft_reset_needed=true;

                 dhcpAddressValid=ipStacksStateProperty.isIPv4Valid()&& IpAddress.isIpv4AddressValid();
                 anotherStackValid=ipStacksStateProperty.isIPv6Valid()&& IpAddress.isIpv6AddressValid();

                 dhcpEnabledPropertyTmp = (BooleanProperty)
                     Property.getProperty("device.settings.wlan.network.dhcpenabled");

                 stackVersion=0;
                 if(!ipModeValid)
                    notification_log="..no reset, the IPv4 stack is turned off";
                 else if (!dhcpAddressValid)
                    notification_log="..no reset, the IPv4 stack is not valid";
                 stackName="WLAN-IPv4";
        }
        else if (property.getName().equals("device.settings.network.ipv6hostipaddress"))
        {
            if (!linkState.isNoLink()) {
                ipModeValid=ipAddrModeProp.ipV6ModeValid();
                oldIpAddress = ipv6Address;
                if(oldIpAddress==null) oldIpAddress=""; // initialize as empty string
                ipv6Address =((StringProperty)property).getValue();
                newIpAddress = ipv6Address;
                if((oldIpAddress.equals("")&&newIpAddress.equals("::"))||(oldIpAddress.equals("::")&&newIpAddress.equals("")))
                   soft_reset_needed=false;
                else if(!oldIpAddress.equals(newIpAddress))
                      soft_reset_needed=true;

                dhcpAddressValid=ipStacksStateProperty.isIPv6Valid() && IpAddress.isIpv6AddressValid();
                anotherStackValid=ipStacksStateProperty.isIPv4Valid()&& IpAddress.isIpv4AddressValid();

                dhcpEnabledPropertyTmp = (BooleanProperty)
                     Property.getProperty("device.settings.network.ipv6dhcpenabled");
                stackVersion=1;
                if(!ipModeValid)
                    notification_log="..no reset, the IPv6 stack is turned off";
                 else if (!dhcpAddressValid)
                    notification_log="..no reset, the IPv6 stack is not valid";
                stackName="Wired-IPv6";
            }
        }
        else if (property.getName().equals("device.settings.wlan.network.ipv6hostipaddress") &&
                 wlanState.getValue() == 9)
        {
                 ipModeValid=ipAddrModeProp.ipV6ModeValid();
                 oldIpAddress = wlanipv6Address;
                 if(oldIpAddress==null) oldIpAddress=""; // initialize as empty string
                 wlanipv6Address =((StringProperty)property).getValue();
                 newIpAddress = wlanipv6Address;
                 if((oldIpAddress.equals("")&&newIpAddress.equals("::"))||(oldIpAddress.equals("::")&&newIpAddress.equals("")))
                   soft_reset_needed=false;
                 else if(!oldIpAddress.equals(newIpAddress))
                      soft_reset_needed=true;

                 dhcpAddressValid=ipStacksStateProperty.isIPv6Valid() && IpAddress.isIpv6AddressValid();
                 anotherStackValid=ipStacksStateProperty.isIPv4Valid()&& IpAddress.isIpv4AddressValid();

                 dhcpEnabledPropertyTmp = (BooleanProperty)
                     Property.getProperty("device.settings.wlan.network.ipv6dhcpenabled");
                 stackVersion=1;
                 if(!ipModeValid)
                    notification_log="..no reset, the IPv6 stack is turned off";
                 else if (!dhcpAddressValid)
                    notification_log="..no reset, the IPv6 stack is not valid";
                 stackName="WLAN-IPv6";
        }
        // A statically addressed valid stack matches neither inner branch, so it gets no reset and
        // no log. The DHCP property is assigned in every branch that can set soft_reset_needed, so
        // it is non-null here; a soft reset is skipped while Config reports one already in
        // progress.
        if (soft_reset_needed) {
                notice("[handleIpChange] old-IP:" + oldIpAddress + " new-IP: " + newIpAddress+
                       ", ipModeValid: "+ipModeValid+",ip-valid: "+dhcpAddressValid+
                   ", dhcpEnabled: "+dhcpEnabledPropertyTmp.getValue());
                // if the other stack is valid, send the dual-stack-reset, else a soft reset
                if (ipModeValid) {
                  if(dhcpAddressValid && dhcpEnabledPropertyTmp.getValue()) {
                    if(anotherStackValid){
                      notice("[handleIpChange] ip-changed on stack: "+stackVersion+"("+stackName+"), sending dual-stack-reset (i.e. soft-reset until wait calls on another-stack are ended)");
                         ((IReset)SystemManager.getService(IReset.class).getInterface(IReset.class)).
                         dualStackPhoneResetRequest(stackVersion);
                     }
                     else if(!theConfig.isSoftReseting()){
                         notice("[handleIpChange] ip-changed on single-stack: "+stackVersion+"("+stackName+"), sending a soft reset");
                         ((IReset)SystemManager.getService(IReset.class).getInterface(IReset.class)).softResetRequest();
                     }
                    else{
                         notice("[handleIpChange] ip-changed on single-stack: "+stackVersion+"("+stackName+"), do not soft-reset since there is pending soft-reset");
                     }
                   }
                  else if( !dhcpAddressValid){
                      notice("[handleIpChange] "+notification_log);
                  }

                } else{  // stack turned off, no action
                      notice("[handleIpChange] "+notification_log);
                }

            }

    }

    /**
     * Checks if a soft reset should be sought based on a TFTPv6 address change
     */
    private void handleIpv6TftpChanged(Property property) {

        // A null property ends the call before anything is logged or cached.
        if (property==null) return;

        boolean checkForMatch = false;
        boolean tftpChangingFromUI = false;
        boolean tftpValid=false;
        String oldIpAddress = "";
        String newIpAddress = "";
        String tftpServerName="TFTP";
        String notification_log="";
        String propertyName;
        boolean soft_reset_needed=false;
        propertyName = property.getName();
        boolean  dhcpV6Disabled;
        boolean ipv6ModeValid=false;

        // Mode and DHCPv6 state are read once for the decision at the end.
        ipv6ModeValid=ipAddrModeProp.ipV6ModeValid();
        dhcpV6Disabled=ipStacksStateProperty.isDHCPv6Disabled();
        // Wired names count only with link and WLAN names only at WLAN state 9; an unmatched event
        // leaves checkForMatch false and ends with the trace line only.
        if ( (propertyName.equals("device.settings.network.ipv6tftpaddress1"))  && !linkState.isNoLink()){
                  checkForMatch=true;
                  tftpValid=ipStacksStateProperty.isIPv6Valid()&& IpAddress.isIpv6AddressValid();
                  tftpServerName="TFTPv6 server";
                  oldIpAddress = ipv6Tftp1Address;

                  if(oldIpAddress==null) oldIpAddress=""; // initialize as empty string
                  ipv6Tftp1Address = ((StringProperty)property).getValue();
                  newIpAddress = ipv6Tftp1Address;

                  // A reset is considered only when the server changes to a real address; clearing
                  // it to "" or "::" updates the cache without one. Example: "" to "2001:db8::5"
                  // asks for a reset, "2001:db8::5" to "::" does not.
                  if((oldIpAddress.equals("")&&newIpAddress.equals("::"))||(oldIpAddress.equals("::")&&newIpAddress.equals("")))
                   soft_reset_needed=false;
                  else if(!oldIpAddress.equals(newIpAddress)){
                   if(!newIpAddress.equals("") && !newIpAddress.equals("::")) {
                          soft_reset_needed=true;
                          notification_log="[handleIpv6TftpChanged] "+tftpServerName+" changed "+oldIpAddress+" -> "+newIpAddress+" ..upcoming soft reset";
                      }
                  }
        }else if ( (propertyName.equals("device.settings.wlan.network.ipv6tftpaddress1")) &&
                       wlanState.getValue() == 9){
                  checkForMatch=true;
                  tftpValid=ipStacksStateProperty.isIPv6Valid()&& IpAddress.isIpv6AddressValid();
                  tftpServerName="WLAN TFTPv6 server";
                  oldIpAddress = wlanipv6Tftp1Address;

                  if(oldIpAddress==null) oldIpAddress=""; // initialize as empty string
                  wlanipv6Tftp1Address = ((StringProperty)property).getValue();
                  newIpAddress = wlanipv6Tftp1Address;
                  if((oldIpAddress.equals("")&&newIpAddress.equals("::"))||(oldIpAddress.equals("::")&&newIpAddress.equals("")))
                      soft_reset_needed=false;
                  else if(!oldIpAddress.equals(newIpAddress))
                      if(!newIpAddress.equals("") && !newIpAddress.equals("::")) {
                          soft_reset_needed=true;
                          notification_log="[handleIpv6TftpChanged] "+tftpServerName+" changed "+oldIpAddress+" -> "+newIpAddress+" ..upcoming soft reset";
                      }

        }
        else if ( (propertyName.equals("device.settings.network.ipv6tftpaddress2")) && !linkState.isNoLink()) {
                  checkForMatch=true;
                  tftpValid=ipStacksStateProperty.isIPv6Valid()&& IpAddress.isIpv6AddressValid();
                  tftpServerName="TFTPv6 server";
                  oldIpAddress = ipv6Tftp2Address;

                  if(oldIpAddress==null) oldIpAddress=""; // initialize as empty string
                  ipv6Tftp2Address = ((StringProperty)property).getValue();
                  newIpAddress = ipv6Tftp2Address;

                  if((oldIpAddress.equals("")&&newIpAddress.equals("::"))||(oldIpAddress.equals("::")&&newIpAddress.equals("")))
                      soft_reset_needed=false;
                  else if(!oldIpAddress.equals(newIpAddress))
                      if(!newIpAddress.equals("") && !newIpAddress.equals("::")) {
                          soft_reset_needed=true;
                          notification_log="[handleIpv6TftpChanged] "+tftpServerName+" changed "+oldIpAddress+" -> "+newIpAddress+" ..upcoming soft reset";
                      }

       }
        else if ( (propertyName.equals("device.settings.wlan.network.ipv6tftpaddress2")) &&
                       wlanState.getValue() == 9){
                  checkForMatch=true;
                  tftpValid=ipStacksStateProperty.isIPv6Valid()&& IpAddress.isIpv6AddressValid();
                  tftpServerName="WLAN TFTPv6 server";
                  oldIpAddress = wlanipv6Tftp2Address;

                  if(oldIpAddress==null) oldIpAddress=""; // initialize as empty string
                  wlanipv6Tftp2Address = ((StringProperty)property).getValue();
                  newIpAddress = wlanipv6Tftp2Address;
                  if((oldIpAddress.equals("")&&newIpAddress.equals("::"))||(oldIpAddress.equals("::")&&newIpAddress.equals("")))
                        soft_reset_needed=false;
                    else if(!oldIpAddress.equals(newIpAddress))
                        if(!newIpAddress.equals("") && !newIpAddress.equals("::")) {
                            soft_reset_needed=true;
                            notification_log="[handleIpv6TftpChanged] "+tftpServerName+" changed "+oldIpAddress+" -> "+newIpAddress+" ..upcoming soft reset";
                        }
        }

        // Queried for every event, matched or not, since it also feeds the trace line below.
        tftpChangingFromUI =
            SettingsMediatorFactory.getMediator().isTftpChangingFromUI(propertyName);
        notice("[handleIpv6TftpChanged] old tftpv6-server: "+oldIpAddress+", new tftpv6-server: "+
            newIpAddress+", tftp-changed: "+soft_reset_needed+", ipv6-valid: "+
                tftpValid+" ("+ipStacksStateProperty.IPv6StatetoString()+")"+", dhcpv6-disabled?"+dhcpV6Disabled+
                   ", ipv6-mode enabled?"+ipv6ModeValid+", is-regisgterred?"+
                theConfig.isRegistered()+", pending-on-settingsSaved?"+
             SettingsMediatorFactory.getMediator().isPendingOnSettingsSaved()+", changingFromUI:"+tftpChangingFromUI);

        // All must hold before one soft reset is requested: a matched name, IPv6 mode on, DHCPv6
        // not disabled, a real new address, a change not made from the UI, a valid stack and
        // address, and a registered phone.
        if  (checkForMatch && ipv6ModeValid && !dhcpV6Disabled) {
            // changes made from the UI are handled by saveSettings
            if(soft_reset_needed &&!tftpChangingFromUI && tftpValid && theConfig.isRegistered()){
                        info(notification_log);
                        ((IReset)SystemManager.getService(IReset.class).getInterface(IReset.class)).softResetRequest();
             }
        }
    }

    /**
     * Checks if a soft reset should be sought based on a TFTPv4 address change
     */
    private void handleIpv4TftpChanged(Property property) {

        // A null property ends the call before anything is logged or cached.
        if (property==null) return;

        boolean checkForMatch = false;
        boolean tftpChangingFromUI = false;
        boolean tftpValid=false;
        String oldIpAddress = "";
        String newIpAddress = "";
        String tftpServerName="TFTP";
        String notification_log="";
        boolean soft_reset_needed=false;
        boolean ipv4ModeValid=false;
        boolean  dhcpV4Disabled;
        String propertyName = property.getName();

        ipv4ModeValid=ipAddrModeProp.ipV4ModeValid();
        dhcpV4Disabled=ipStacksStateProperty.isDHCPv4Disabled();
        if (propertyName.equals("device.settings.network.tftpaddress1") &&
        !linkState.isNoLink()){
              checkForMatch=true;
              tftpValid=ipStacksStateProperty.isIPv4Valid()&& IpAddress.isIpv4AddressValid();
              tftpServerName="TFTPv4 server";
              oldIpAddress = ipv4Tftp1Address;

              if(oldIpAddress==null) oldIpAddress=""; // initialize as empty string
              ipv4Tftp1Address = ((StringProperty)property).getValue();
              newIpAddress = ipv4Tftp1Address;
              if((oldIpAddress.equals("")&&newIpAddress.equals("0.0.0.0"))||(oldIpAddress.equals("0.0.0.0")&&newIpAddress.equals("")))
                  soft_reset_needed=false;
              else if(!oldIpAddress.equals(newIpAddress))
                  if(!newIpAddress.equals("") && !newIpAddress.equals("0.0.0.0")) {
                      soft_reset_needed=true;
                      notification_log="[handleIpv4TftpChanged] "+tftpServerName+" changed "+oldIpAddress+" -> "+newIpAddress+" ..upcoming soft reset";
                  }
        }else if ( (propertyName.equals("device.settings.wlan.network.tftpaddress1")) &&
                   wlanState.getValue() == 9){
              checkForMatch=true;
              tftpValid=ipStacksStateProperty.isIPv4Valid()&& IpAddress.isIpv4AddressValid();
              tftpServerName="WLAN TFTPv4 server";
              oldIpAddress = wlanipv4Tftp1Address;

              if(oldIpAddress==null) oldIpAddress=""; // initialize as empty string
              wlanipv4Tftp1Address = ((StringProperty)property).getValue();
              newIpAddress = wlanipv4Tftp1Address;
              if((oldIpAddress.equals("")&&newIpAddress.equals("0.0.0.0"))||(oldIpAddress.equals("0.0.0.0")&&newIpAddress.equals("")))
                  soft_reset_needed=false;
              else if(!oldIpAddress.equals(newIpAddress))
                  if(!newIpAddress.equals("") && !newIpAddress.equals("0.0.0.0")) {
                      soft_reset_needed=true;
                      notification_log="[handleIpv4TftpChanged] "+tftpServerName+" changed "+oldIpAddress+" -> "+newIpAddress+" ..upcoming soft reset";
                  }
        } else if ( (propertyName.equals("device.settings.network.tftpaddress2")) &&
        !linkState.isNoLink()) {
              checkForMatch=true;
              tftpValid=ipStacksStateProperty.isIPv4Valid() && IpAddress.isIpv4AddressValid();
              tftpServerName="TFTPv4 server";
              oldIpAddress = ipv4Tftp2Address;

              if(oldIpAddress==null) oldIpAddress=""; // initialize as empty string
              ipv4Tftp2Address = ((StringProperty)property).getValue();
              newIpAddress = ipv4Tftp2Address;

              if((oldIpAddress.equals("")&&newIpAddress.equals("0.0.0.0"))||(oldIpAddress.equals("0.0.0.0")&&newIpAddress.equals("")))
                  soft_reset_needed=false;
              else if(!oldIpAddress.equals(newIpAddress))
                  if(!newIpAddress.equals("") && !newIpAddress.equals("0.0.0.0")) {
                      soft_reset_needed=true;
                      notification_log="[handleIpv4TftpChanged] "+tftpServerName+" changed "+oldIpAddress+" -> "+newIpAddress+" ..upcoming soft reset";
                  }
        }
        else if ( (propertyName.equals("device.settings.wlan.network.tftpaddress2")) &&
                   wlanState.getValue() == 9){
                  checkForMatch=true;
                  tftpValid=ipStacksStateProperty.isIPv4Valid() && IpAddress.isIpv4AddressValid();
                  tftpServerName="WLAN TFTPv4 server";
                  oldIpAddress = wlanipv4Tftp2Address;

                  if(oldIpAddress==null) oldIpAddress=""; // initialize as empty string
                  wlanipv4Tftp2Address = ((StringProperty)property).getValue();
                  newIpAddress = wlanipv4Tftp2Address;
                  if((oldIpAddress.equals("")&&newIpAddress.equals("0.0.0.0"))||(oldIpAddress.equals("0.0.0.0")&&newIpAddress.equals("")))
                      soft_reset_needed=false;
                  else if(!oldIpAddress.equals(newIpAddress))
                      if(!newIpAddress.equals("") && !newIpAddress.equals("0.0.0.0")) {
                          soft_reset_needed=true;
                          notification_log="[handleIpv4TftpChanged] "+tftpServerName+" changed "+oldIpAddress+" -> "+newIpAddress+" ..upcoming soft reset";
                      }
        }

        tftpChangingFromUI =
            SettingsMediatorFactory.getMediator().isTftpChangingFromUI(propertyName);
        notice("[handleIpv4TftpChanged] old tftpv4-server: "+oldIpAddress+", new tftpv4-server: "+
            newIpAddress+", tftp-changed: "+soft_reset_needed+", ipv4-valid: "+
                tftpValid+" ("+ipStacksStateProperty.IPv4StatetoString()+")"+", dhcpv4-disabled?"+dhcpV4Disabled+
                   ", ipv4-mode enabled?"+ipv4ModeValid+", is-regisgterred?"+
                theConfig.isRegistered()+", pending-on-settingsSaved?"+
             SettingsMediatorFactory.getMediator().isPendingOnSettingsSaved()+", changingFromUI:"+tftpChangingFromUI);

        if  (checkForMatch && ipv4ModeValid && !dhcpV4Disabled)
        {
            if(soft_reset_needed && !tftpChangingFromUI && tftpValid && theConfig.isRegistered()){
                        info(notification_log);
                        ((IReset)SystemManager.getService(IReset.class).getInterface(IReset.class)).softResetRequest();
             }
        }
    }

  /**
   * Routes each change by property name. The reset-cause and alarm-info lookups come first and
   * throw NoSuchPropertyException if either is missing; the catch then skips every branch, not
   * only the kernel-message one. The closing trace is written after that exception but not after
   * the early returns inside the branches.
   */
  public void propertyChanged(Property property) {
    int i;

    String name=property.getName();
    try {
    IntegerProperty lastResetCause = (IntegerProperty) SystemManager.getPropertyManager().getProperty("device.status.lastresetcause2");
    EnhancedAlarmInfo alarmInfo = (EnhancedAlarmInfo) SystemManager.getPropertyManager().getProperty("device.deregistration.alarm.info.0");

    if (TraceDefaults.checkLevel(Level.NOTICE))
      TraceDefaults.traceInterface.notice(getClass().getName(), "?", "--->ConfigManager PropertyChanged: " + name);

    // Each numeric token picks a status message. The DHCP timeout and release codes also record
    // the last reset cause and the last deregistration reason; matching tokens persist in order,
    // so the last one wins.
    if (name.equals("device.kernel.messages")){

              StringProperty kernelProp;
              int count = 0;
              int event_id = 0;
              String statusMessage="";
              String log="";

              kernelProp = (StringProperty) property;
              if (kernelProp.getValue().equals(" "))
              {
                  return;
              }
             StringTokenizer st = new StringTokenizer(kernelProp.getValue(), ",");
             count = st.countTokens();

             for (i = 0; i < count; i++) {
               event_id = Integer.parseInt(st.nextToken());

               switch (event_id){
            // Detects duplicate IPv4 address
                   case 1:

                       statusMessage = PhraseTags.getPhraseText(456);
                       log = "Duplicate IPv4 Address";
                       break;

            // Detects duplicate ipv6 address
                   case 6:

                       statusMessage = PhraseTags.getPhraseText(1109)+", DHCP6";
                       log = "Duplicate IPv6 Address, DHCP6)";
                       break;
                   case 10:

                       statusMessage = PhraseTags.getPhraseText(1109)+", RA";
                       log = "Duplicate IPv6 Address, RA)";
                       break;

              // Detects if a DHCP address was not obtained
                 case 2:

                      statusMessage = PhraseTags.getPhraseText(402);
                      log="IPv4 DHCP Timeout";
                      lastResetCause.setValue(402);
                      alarmInfo.setLastDeregistrationReason(41);
                       break;

                 case 7:

                       statusMessage = PhraseTags.getPhraseText(1112);
                       log="IPv6 DHCP Timeout";
                       lastResetCause.setValue(1112);
                       alarmInfo.setLastDeregistrationReason(40);
                       break;

               // Detects if a DHCP address was released
                 case 3:

                       statusMessage = PhraseTags.getPhraseText(455);
                       log="IPv4 Address Released";
                       lastResetCause.setValue(455);
                       alarmInfo.setLastDeregistrationReason(39);
                       break;

                 case 8:

                       statusMessage = PhraseTags.getPhraseText(980);
                       log="IPv6 Address Released";
                       lastResetCause.setValue(980);
                       alarmInfo.setLastDeregistrationReason(38);
                       break;


          // Detects if a default router exists
                 case 4:

                       statusMessage = PhraseTags.getPhraseText(411);
                       log = "No Default Router";
                       break;

                 // Unknown codes continue past printStatusMessage, which would otherwise persist
                 // the previous token's message again.
                 default: continue;
             }// end switch
             printStatusMessage(statusMessage,log);

         }// end for
       }

    else if (property.getName().equals("device.settings.network.ipstacksstate")) {
        notice("[propertyChanged] IpStacksStateProperty changed to " +
               ipStacksStateProperty.toString());
      // Stack changes before system state 3 are ignored; the system-state branch resynchronises
      // the cache once it gets there.
      if (systemState.getValue() == 3) {
        handleIPStackStateChange(property);
      }else{
        notice("ignore IP stack change since system has not started up");
      }
    }
    else if (property.getName().equals("device.system.systemstate")) {
      // The cached stack state is resynchronised from the property, from state alone without the
      // address check. The state is also pushed into the SipCcAdapter copies.
      displayAllConnectionProperties(SYSTEM_STATE);
      int tempstate= ipStacksStateProperty.getIPv4State();
      boolean tempIpValid=IpStacksStateProperty.isIPStackValid(tempstate);
      if(ipv4StackState!=tempstate){
        ipv4StackState=tempstate;
        SipCcAdapter.ipv4StackState=tempstate;
      }
      if(ipv4Valid!=tempIpValid){
        ipv4Valid=tempIpValid;
      }
      tempstate= ipStacksStateProperty.getIPv6State();
      tempIpValid=IpStacksStateProperty.isIPStackValid(tempstate);
      if(ipv6StackState!=tempstate){
        ipv6StackState=tempstate;
        SipCcAdapter.ipv6StackState=tempstate;
      }
      if(ipv6Valid!=tempIpValid){
        ipv6Valid=tempIpValid;
      }
      // Work beyond resynchronising the cache happens only when the new state is 3.
      if(((IntegerProperty)property).getValue() == 3) {
        boolean doConfigDownload = true;
        // Edge and Huron first perform the off-prem detection
        if (DeviceNetworkCapabilities.supportsEdgeHuron()) {
          // Off-prem detection at start-up: both stacks valid probes at once, none valid waits for
          // a stack event, and one valid defers through the delay timer. Unlike the stack-state
          // handler, a running delay is cancelled and restarted, so it counts from this event.
          if (IPAddressingModeProperty.isDualStack()) {
            if (EdgeUtilities.isIPv4Valid() && EdgeUtilities.isIPv6Valid()) {
              notice("[chance "+1+"]ipv4/ipv6 stack are valid, start to perform off-prem detecting");
              doConfigDownload=! EdgeUtilities.probeEdge();
              // set this flag once regardless of probe result
              EdgeUtilities.offPremDetectionPerformed = true;
            } else if (!EdgeUtilities.isIPv4Valid() && !EdgeUtilities.isIPv6Valid()) {
              doConfigDownload=false;
              notice("no valid ip stacks, to wait stack comes up");
            } else {
              doConfigDownload=false;
              OFF_PREM_DETECT_IS_DELAYED_BY_PROPERTY="device.system.systemstate";
              if (delayOffPremDetectTimer == null) {
                notice("dual-stack, start new delay off-prem detect timer, ms:" + DELAY_OFF_PREM_DETECT_INTERVIAL);
                delayOffPremDetectTimer = new  Timer(timerProxy, DELAY_OFF_PREM_DETECT_INTERVIAL,
                                                   1,DELAY_OFF_PREM_DETECT_TIMER);
              }
              else {
                if (delayOffPremDetectTimer.getIsRunning()) {
                  delayOffPremDetectTimer.cancel();
                  warn("dual-stack, cancel the delay off-prem timer");
                }
                notice("restart delay off-prem detect timer, ms:" + DELAY_OFF_PREM_DETECT_INTERVIAL);
                delayOffPremDetectTimer.setInterval( DELAY_OFF_PREM_DETECT_INTERVIAL, 1);
              }
            }
          } else {
            // Single stack probes as soon as the enabled stack is valid, and otherwise waits for
            // the stack-state handler to do it.
            if (IPAddressingModeProperty.isIPv4ModeValid()) {
              if (EdgeUtilities.isIPv4Valid()) {
                notice("[chance "+1+"]ipv4-only stack is valid, start to perform off-prem detecting");
                doConfigDownload=! EdgeUtilities.probeEdge();
                // set this flag once regardless of probe result
                EdgeUtilities.offPremDetectionPerformed = true;
              } else {
                notice("no valid ipv4 stack, to wait it comes up");
                doConfigDownload=false;
              }
            } else {
              if (EdgeUtilities.isIPv6Valid()) {
                notice("[chance "+1+"]ipv6-only stack is valid, start to perform off-prem detecting");
                doConfigDownload=! EdgeUtilities.probeEdge();
                // set this flag once regardless of probe result
                EdgeUtilities.offPremDetectionPerformed = true;
              } else {
                notice("no valid ipv6 stack, to wait it comes up");
                doConfigDownload=false;
              }
            }
          }
        }
  
        // Skipped when off-prem handling took over or no stack is ready; the stack-state handler
        // or the delay timer starts the download later.
        if (!doConfigDownload) {
          return;
        }

        // a daisy slave must not provision
        if (DeviceNetworkCapabilities.supportsDaisy()) {
          // Role value 2 returns before Vpn.configDownloaded is cleared or any download is tried.
          IntegerProperty daisyRoleProperty = (IntegerProperty)
              SystemManager.getPropertyManager().getProperty("device.daisy.role0");
          if (daisyRoleProperty.getValue() == 2) {
            TraceDefaults.traceInterface.info(getClass().getName(), "?", "Phone is set to slave, hinder it from provisioning");
            return;
          }
        }

        BooleanProperty fullyRegPropertyTempTemp = (BooleanProperty)
            (SystemManager.getPropertyManager().getProperty("device.settings.fullyregistered"));
        if (!fullyRegPropertyTempTemp.getValue()) {
        }

         // Cleared so that tryConfigFileDownload downloads once a connected VPN is seen.
         Vpn.configDownloaded = false;

        // When no download starts, a phone with link updates the status prompt, and one without
        // link runs the link branch below to post the no-link notice.
        if(!tryConfigFileDownload(property)) {
          if (!linkState.isNoLink()) {
            setPhoneStatusPrompt();
          } else {
                propertyChanged(linkState);
          }
        }
      }
    }
    else if (property.getName().equals("device.settings.network.swportstatus"))
    {
           notice("ConfigManager PropertyChanged: "+property.getName());
           // No link posts and persists the no-link phrase; a link cancels this module's
           // notification.
           if(linkState.isNoLink())
           {
               notice("ConfigManager PropertyChanged: "+property.getName()+" linkState=isNoLink");
               setNotification(
                    PhraseTags.getPhraseText(789),0,0,0);

               StatusProperty statusProperty = (StatusProperty)SystemManager.getPropertyManager().getProperty("device.settings.status.messages");

               statusProperty.persistValue(PhraseTags.getPhraseText(789));
           }
         else {
                notice ("ConfigManager PropertyChanged: "+property.getName()+" linkState=Link");
                cancelNotification();
         }

           notice ("ConfigManager PropertyChanged: "+property.getName()+" calling linkState.isRPCInvalidConfiguration()");
         // An invalid RPC configuration posts its own notice, replacing any earlier one because
         // setNotification cancels first.
         if(linkState.isRPCInvalidConfiguration())
           {
               notice ("ConfigManager PropertyChanged: "+property.getName()+" isRPCInvalidConfiguration=true");
               setNotification(
                    PhraseTags.getPhraseText(1183),0,0,0);
                    StatusProperty statusProperty = (StatusProperty)SystemManager.getPropertyManager().getProperty("device.settings.status.messages");
                    statusProperty.persistValue(PhraseTags.getPhraseText(1183));
           }
    }
    else if (property.getName().equals("device.config.io.dscp.config")) {
      // The DSCP value becomes the TFTP service's type of service.
      TftpService tfsService = (TftpService) SystemManager.getService(ITftp.class);
      tfsService.changeTos(((IntegerProperty) property).getValue());
    }
    else if (name.equals("device.settings.network.hostipaddress")||
             name.equals("device.settings.wlan.network.hostipaddress") ||
             name.equals("device.settings.network.ipv6hostipaddress")||
           name.equals("device.settings.wlan.network.ipv6hostipaddress")) {
         // Host address changes before system state 3 are only logged.
         if (systemState.getValue() == 3) {
           handleIpChange(property);
      }else{
        notice ("ignore property-change of \""+name+"\" since system has not started up");
      }
     }//when tftp address change
      else if(name.equals("device.settings.network.ipv6tftpaddress1") ||
               name.equals("device.settings.wlan.network.ipv6tftpaddress1") ||
               name.equals("device.settings.network.ipv6tftpaddress2") ||
               name.equals("device.settings.wlan.network.ipv6tftpaddress2") ) {
            if (systemState.getValue() == 3) {
              handleIpv6TftpChanged(property);
            }else{
              notice ("ignore property-change of \""+name+"\" since system has not started up");
            }
    }
      else if(name.equals("device.settings.network.tftpaddress1") ||
               name.equals("device.settings.wlan.network.tftpaddress1") ||
               name.equals("device.settings.network.tftpaddress2") ||
               name.equals("device.settings.wlan.network.tftpaddress2") ) {
            if (systemState.getValue() == 3) {
               handleIpv4TftpChanged(property);
            }else{
              notice ("ignore property-change of \""+name+"\" since system has not started up");
            }
    }
    else if (property.getName().equals("device.callagent.callcount")) {

          // Compared with 0 only; each vendor-config port property is committed only if it holds a
          // provisional value.
          if ( ((IntegerProperty) property).getValue() == 0 ) {
              // commit the port configurations deferred while calls were active
              IntegerProperty swProp = (IntegerProperty) Property.getProperty("device.settings.config.vendorconfig.swremoteconfig");
              IntegerProperty pcProp = (IntegerProperty) Property.getProperty("device.settings.config.vendorconfig.pcremoteconfig");
              if (swProp.getProvisionalIF().hasProvisionalValue()){
              notice("ConfigManager PropertyChanged: Commiting device.settings.network.swportconfig");
              swProp.getProvisionalIF().commitProvisionalValue();
              }

              if (pcProp.getProvisionalIF().hasProvisionalValue()){
              notice("ConfigManager PropertyChanged: Commiting device.settings.network.pcportconfig");
              pcProp.getProvisionalIF().commitProvisionalValue();
              }

          }
    }
    else if( name.equals( "device.settings.config.deploymode" ) ) {
      // Resumes a registration that was deferred while the end user could still bypass the TFTP
      // address; the flag is cleared first so it resumes once.
      if( EdgeUtilities.isInCUCMMode() ) {
        // See if we need to continue registering with CUCM
        if (EdgeUtilities.toContinueRegister) {
          EdgeUtilities.toContinueRegister = false;
          notice("continue to register to CUCM directly since end-user has not bypassed tftp address");
          tryConfigFileDownload(property);
        }
      }
      // Edge and Huron modes use detection mode 2; other modes restore the mode VendorConfig
      // reports.
      if( DeviceNetworkCapabilities.supportsEdgeHuron() &&
          ( EdgeUtilities.isInEdgeMode() || EdgeUtilities.isInHuronMode() ) ) {
        VendorConfig.setCMConnectionFailureDetection( 2 );
      }
      else {
        int newMode = VendorConfig.getCMConnectionFailureDetectionMode();
        VendorConfig.setCMConnectionFailureDetection( newMode );
      }
    }
    else if( name.equals ( "device.vpn.state" ) ) {
      // Initiate a config download when the VPN is connected
      if (Vpn.isConnected()) {
        // tryConfigFileDownload marks configDownloaded itself, so repeated connected events
        // download once; a disconnect clears the mark so the next connection downloads again.
        tryConfigFileDownload(property);
      } else {
        Vpn.configDownloaded = false;
      }
    }
    else if( name.equals( "device.vpn.mode" ) ) {
      // The VPN was switched off while a download was held off: the download starts now and the
      // hold flag is cleared afterwards.
      if (!Vpn.isEnabled() && Vpn.heldOffConfigDownload) {
        Vpn.configDownloaded = false;
        tryConfigFileDownload(property);
        Vpn.heldOffConfigDownload = false;
      }
    }
    else if (property.getName().equals("device.settings.fullyregistered")) {
        // Every change clears provisionPending; turning false while registrationNeeded is false
        // sets it, so the phone may register again.
        provisionPending = false;
        // detect device is newly unregistered, to re-enable registration
        if(!((BooleanProperty)property).getValue() && !theConfig.registrationNeeded)
        {
            notice("phone is unregistered, to enable phone to register in the future");
            theConfig.registrationNeeded=true;
        }
    }
    else if ((name.equals("device.settings.config.endpoints.logservererror"))) {
      // The alarm class string is not used in this branch.
      int errorNumber = ((IntegerProperty)property).getValue();
      String alarmclass="cfg.applyConfig.sendEndpointsRequest";
      if(TraceDefaults.checkLevel(Level.DEBUG))
        debug("Received logServerError property change event,errorNumber="+errorNumber);
      // A value above -1 raises a SendLogsAlarm and writes -1 back, so an event carrying -1 does
      // nothing. Example: 3 raises one alarm and logs its decoded reason; a later -1 is ignored.
      if(errorNumber>-1){
         Alarmer.alarm(new SendLogsAlarm(errorNumber));
         property.setPersistentValue(new Integer(-1));
         if(TraceDefaults.checkLevel(Level.ERROR))
            error("Send logs to logServer failed,error reason:"+ServiceAbilityConfig.decodeErrorReason(errorNumber));
      }
    } else if( name.equals( "device.settings.config.edge.action" ) ) {
    	  // Reads the cached property, which exists on the same PRT-capable devices that listen to
    	  // this name.
    	  handleEdgeAction( edgeActionProperty.getValue() );
    }
    // Watch for update to the SCEP status property.
    // Post a general status message to be shown at the bottom of the screen.
    else if (name.equals("device.settings.wlan.scepstatus")) {
      // Any nonzero status persists the phrase WlanScepInfoUtil maps it to.
      int status = ((IntegerProperty) property).getValue();
      if (status != 0) {
        setStatusMessage(PhraseTags.getPhraseText(WlanScepInfoUtil.getScepStatusPhraseTag(status)));
      }
    }
    } catch (NoSuchPropertyException e) {
         // Reached when the reset-cause or alarm-info property does not exist yet; the change is
         // dropped after this notice.
         TraceDefaults.traceInterface.notice(getClass().getName(), "?",  "--->ConfigManager PropertyChanged: last_reset_cause | alarminfo doesn't exist yet");
    }
    notice("<---ConfigManager PropertyChanged: " + name);
  }

  /**
   * Only the DSCP and videoenable names are forwarded, so a DSCP property defined after this
   * module loaded still sets the TFTP type of service.
   */
  public void propertyAdded(Property property) {
    if (property.getName().equals("device.config.io.dscp.config") ||
        property.getName().equals("device.settings.config.vendorconfig.videoenable")) {
      propertyChanged(property);
    }
  }

  public void propertyRemoved(Property property) {}

  public void updateConfigProperties(XmlDocument xmlDoc ) {
    theConfig.processConfigObject(xmlDoc, false /* custom */ );
  }

  /**
   * Static so code without the module instance can apply an XML config; it does nothing before
   * onPreload has created theConfig.
   */
  protected static void processConfigObject(XmlDocument xmlDoc) {
    if (theConfig != null) {
      theConfig.processConfigObject(xmlDoc, false /*custom */ );
    }
  }

  /**
   * Config clears its data first; securityMode2 is removed only when this is not a factory reset,
   * and a failure to remove it is only logged.
   */
  public void deleteConfig(boolean factoryReset) {

    theConfig.deleteConfig(factoryReset);

    if (!factoryReset) {
      try {
        SystemManager.getPropertyManager().removeProperty("device.settings.security.securityMode2");
      }
      catch (PropertyException e) {
        if (TraceDefaults.checkLevel(Level.WARN)) {
          TraceDefaults.traceInterface.warn(getClass().getName(), "?", e.toString());
        }
      }
    }
  }

    /**
     * IConfig callers receive the proxy created in onPreload, not this object; other classes fall
     * through to the base module.
     */
    public Interface getInterface(Class c)
    {
       return c.equals( IConfig.class ) ?
           configInterface : super.getInterface(c);
    }

  /**
   * Starts the CTL/ITL and config-file download when the system is started and an IP stack is valid.
   * In dual-stack mode with only one valid stack, the download is delayed by a timer.
   *
   * @param currentProperty the property whose change triggered the download
   * @return true if download initiated or delayed, else false.
   */
  private boolean tryConfigFileDownload( Property currentProperty ) {
    BooleanProperty em_config_mode = (BooleanProperty)
        SystemManager.getPropertyManager().getProperty("device.settings.config.emccmode");
    BooleanProperty em_config_cfg = (BooleanProperty)
        SystemManager.getPropertyManager().getProperty("device.settings.config.emccupdatecfg");

    notice("[tryConfigFileDownload] Try Config Download, currentProperty:" +
               ((currentProperty != null) ? currentProperty.getName() : "null") +
               ", emcc-log:" + Config.getEMCCString());

  // Requires system state 3 and a valid stack with an address; otherwise false is returned at
  // once.
  if (systemState.getValue() == 3 &&
      isIPStackAndAddressValid("tryConfigFileDownload")) {

      // Returns true although nothing is downloaded: the request counts as delayed, and the VPN
      // branches of propertyChanged start it later.
      if (Vpn.holdOffConfigDownload()) {
        notice("[tryConfigFileDownload] delay the config-file download util VPN is connected");
        return true;
      }

      // With a connected VPN the config is downloaded once per connection: the flag is set before
      // the download starts, so a repeated event returns early.
      if (Vpn.isConnected()) {
        if (Vpn.configDownloaded) {
          debug("Vpn connected, no need to download the config since it has been downloaded");
          return true;
        } else {
          debug("Vpn connected, starting to download the config");
          Vpn.configDownloaded = true;
        }
      }

      // Once registered, false is returned, so the system-state branch of propertyChanged updates
      // the status prompt instead.
      if (theConfig.isRegistered()) {
        notice("[tryConfigFileDownload] IP stack became enabled after Registration");
        if(currentProperty.getName().equals("device.settings.network.ipstacksstate")){


        }
        return false;
      }
      
      // FIPS status is checked before each download attempt.
      checkFipsStatus();

    // Dual mode, stack event: both valid cancels a pending delay and downloads now; none valid
    // returns false; one valid arms a 2500 ms delay and returns true, or cancels an already
    // running delay and downloads now. Example: IPv4 valid arms the timer and IPv6 valid a second
    // later downloads at once. Other triggers download without any delay.
    if (ipAddrModeProp.operateInDualIpMode()) {
        if (currentProperty.getName().equals("device.settings.network.ipstacksstate")) {
            if (ipv4Valid && ipv6Valid) {
                if (theTimer.getIsRunning()) {
                  notice("[tryConfigFileDownload] to cancel the scheduled download-delay-timer before CTL/ITL/Config-file download");
                  theTimer.cancel();
                }
            } else if (!ipv4Valid && !ipv6Valid) {
                notice("[tryConfigFileDownload] no need to download since there is no valid stack");
                return false;
            } else {
                if (!theTimer.getIsRunning()) {
                    notice("[tryConfigFileDownload] start the download-delay-timer (" +
                           DUAL_STACK_CONFIG_DOWNLOAD_DELAY_TIMER + " ms)");
                    theTimer.setInterval(DUAL_STACK_CONFIG_DOWNLOAD_DELAY_TIMER,1);
                    return true;
                } else {
                    theTimer.cancel();
                }
            }
        }
    } // end of dual-stack mode handling

        // The result is whatever downloadCtlFile reports, false when it refused a duplicate or had
        // no IP.
        boolean rc_ctl_download = downloadCtlFiles( "tryConfigFileDownload" );
        return (rc_ctl_download);
    }

  else {
    return false;
  }
  }

  /**
   * Handles the config-download delay, FIPS status, off-prem detection delay,
   * PRT and bypass-TFTP timers.
   *
   * @param timer - the timer that fired.
   */
  public void timerFired(Timer timer) {
    // Holds the module lock for the whole dispatch.
    synchronized(this) {
      // End of the dual-stack delay: provisioning is marked pending and the download starts with
      // whichever stacks are valid.
      if (timer.timerName.equals(CONFIG_MANAGER_TIMER)) {
                notice("download config delay timer fired");
                provisionPending = true;
                downloadCtlFiles("config-file-download download timer fired");
        } else if (timer.timerName.equals(FIPS_STATUS_TIMER)) {
          // The FIPS timer is cancelled first and re-armed only while the file still reports a
          // test in progress.
          fipsTimer.cancel();
          if (TraceDefaults.checkLevel(Level.DEBUG))
            TraceDefaults.traceInterface.debug(getClass().getName(), "?", "secureapp timerFired, check if fipsMode!");
          File fipsFile=new File(FIPS_STATUS_FILE);
          if(fipsFile.exists()&&fipsFile.isFile()) {
            String contents=FileUtil.getContents(FIPS_STATUS_FILE, false);
            if(TraceDefaults.checkLevel(Level.DEBUG))
              TraceDefaults.traceInterface.debug(getClass().getName(), "?", "ConfigManager--> contents:"+contents);
            if(contents.indexOf(FIPS_TEST_FAILED)>=0){

              fipsStatusProperty.setValue(3);
              }
            else if(contents.indexOf(FIPS_TEST_INPROGRESS)>=0){
                fipsStatusProperty.setValue(2);
                 fipsTimer.setInterval(FIPS_INTERVIAL);
            }else if(contents.indexOf(FIPS_TEST_SUCCESS)>=0){
                fipsStatusProperty.setValue(1);
                  }
          }
      }
    else if (timer.timerName.equals(DELAY_OFF_PREM_DETECT_TIMER)) {

      // Probes only if still dual stack, not yet probed and some stack valid. When off-prem
      // handling does not take over, the download is replayed with the property recorded when the
      // delay began; any other recorded name does nothing.
      if (DeviceNetworkCapabilities.supportsEdgeHuron()) {
        // not done yet, and a stack is valid
        if (IPAddressingModeProperty.isDualStack()
                && !EdgeUtilities.offPremDetectionPerformed
                && (EdgeUtilities.isIPv4Valid() || EdgeUtilities.isIPv6Valid())) {
          notice("[chance "+3+"] start to perform off-prem detecting after timer (" +DELAY_OFF_PREM_DETECT_INTERVIAL + " ms) expired");
          boolean offPremTookOver = EdgeUtilities.probeEdge();
          EdgeUtilities.offPremDetectionPerformed = true;
          if (!offPremTookOver) {

               if (OFF_PREM_DETECT_IS_DELAYED_BY_PROPERTY.equals("device.settings.network.ipstacksstate")) {
                 notice("off-prem-delay timer fired, try to download config file");
                 tryConfigFileDownload((IpStacksStateProperty) SystemManager.getPropertyManager().getProperty("device.settings.network.ipstacksstate"));
               } else if (OFF_PREM_DETECT_IS_DELAYED_BY_PROPERTY.equals("device.system.systemstate")) {
                 notice("off-prem-delay timer fired, try to download config file");
                 tryConfigFileDownload((IntegerProperty)SystemManager.getPropertyManager().getProperty("device.system.systemstate"));
               }
          }
       }
      }
    } // end-of DELAY_OFF_PREM_DETECT_TIMER processing
    else if (timer.timerName.equals(PRT_TIMER_NAME)) {
      // PRT expiries are handed on only when the device supports PRT.
      if( DeviceNetworkCapabilities.supportPRT() ) {
        PrtUtil.handlePRTTimer();
       }
    }
    else if (timer.timerName.equals(BYPASS_TFTP_TIMER_NAME)) {
      // Bypass-TFTP expiries are handed on only on Edge/Huron-capable devices.
      if( DeviceNetworkCapabilities.supportsEdgeHuron() ) {
        EdgeUtilities.bypassTftpTimerFired();
      }
    }
  }
  }

  /**
   * Cancelling a timer needs no follow-up here.
   */
  public void timerCanceled(Timer timer) {
  }

  /**
   * For each enabled stack whose other stack is invalid, a released address or a duplicate-address
   * state marks it as handled, the duplicate also posting its notice.
   */
  private void setPhoneStatusPrompt() {
    boolean ipv4UnPluged=false,ipv6UnPluged=false;
    if(ipAddrModeProp.ipV6ModeValid()&&
       !ipStacksStateProperty.isIPv4Valid()){
       if (ipv6ReleasedProperty.getValue()==true) {
          ipv6UnPluged=true;
       }else if(ipStacksStateProperty.getIPv6State()==IpStacksStateProperty.IPV6_DUPLICATE_IP_DETECTED_DHCP6 ||
                ipStacksStateProperty.getIPv6State()==IpStacksStateProperty.IPV6_DUPLICATE_IP_DETECTED_RA){
          setNotification(
                PhraseTags.getPhraseText(1109),0,0,0);
          ipv6UnPluged=true;
       }
    }
    if (ipAddrModeProp.ipV4ModeValid()&&
        !ipStacksStateProperty.isIPv6Valid()){
       if(ipv4ReleasedProperty.getValue()==true){
          ipv4UnPluged=true;
       } else if(ipStacksStateProperty.getIPv4State()==IpStacksStateProperty.IPV4_DUPLICATE_IP_DETECTED_DISABLED){
          setNotification(
                   PhraseTags.getPhraseText(456),0,0,0);
          ipv4UnPluged =true;
       }
    }
    // When no stack was marked and no stack is valid, the configuring notice is posted with style
    // 1 and priority 5.
    if(!ipv4UnPluged && !ipv6UnPluged && !ipStacksStateProperty.haveAValidIpStack()) {
        setNotification(PhraseTags.getPhraseText(442), 1, 5, 0);
    }
  }

    /**
     * Each call replaces the persisted status message with msg.
     */
    private void setStatusMessage (String msg) {
        StatusProperty statusProperty = (StatusProperty) SystemManager.getPropertyManager().
          getProperty("device.settings.status.messages");
        statusProperty.persistValue(msg);
    }

  // Shows the status of the given stack (IPV4_VALID or IPV6_VALID) on screen
  private void setPhoneStatusPrompt(String stackVersion) {
    // Released, duplicate and DHCP timeout are tested in that order, then the configuring message
    // when the other stack is also invalid; the first that applies wins.
    boolean stackModeValid=false;
    BooleanProperty dhcpReleasedProptyTmp=ipv4ReleasedProperty;
    BooleanProperty wifiReleasedProptyTmp=wlanipv4ReleasedProperty;
    boolean otherStackValid=false;
    String dhcpAlarmMessage="IP Address Released";
    String DADAlarmMessage="Duplicate IP Address";
    String sta_message="Configuring IP";
    String staticIpAcqMessage=PhraseTags.getPhraseText(442);
    String dhcpTimeOutLog="DHCP Timeout";
    int dhcpState=0;
    // An unrecognised tag leaves stackModeValid false, so the method returns without output.
    if(stackVersion.equals(IPV4_VALID)){
        stackModeValid=ipAddrModeProp.ipV4ModeValid();
        dhcpReleasedProptyTmp=ipv4ReleasedProperty;
        dhcpAlarmMessage=PhraseTags.getPhraseText(455);
        DADAlarmMessage=PhraseTags.getPhraseText(456);
        sta_message=PhraseTags.getPhraseText(442);
        wifiReleasedProptyTmp=wlanipv4ReleasedProperty;
        dhcpTimeOutLog=PhraseTags.getPhraseText(402);
        dhcpState=ipStacksStateProperty.getIPv4State();
        otherStackValid=ipStacksStateProperty.isIPv6Valid();
        }
    else if(stackVersion.equals(IPV6_VALID)){
        stackModeValid=ipAddrModeProp.ipV6ModeValid();
        dhcpReleasedProptyTmp=ipv6ReleasedProperty;
        dhcpAlarmMessage=PhraseTags.getPhraseText(980);
        DADAlarmMessage=PhraseTags.getPhraseText(1109);
        sta_message=PhraseTags.getPhraseText(4481);
        wifiReleasedProptyTmp=wlanipv6ReleasedProperty;
        dhcpTimeOutLog=PhraseTags.getPhraseText(1112);
        dhcpState=ipStacksStateProperty.getIPv6State();
        otherStackValid=ipStacksStateProperty.isIPv4Valid();
    }
    if(!stackModeValid){
        return;
    }
    // The wired path is used with link, else the WLAN path at WLAN state 9; with neither nothing
    // is shown.
    if(!linkState.isNoLink()){
      if(dhcpReleasedProptyTmp.getValue()==true){
        setStatusMessage(dhcpAlarmMessage);
        setNotification(dhcpAlarmMessage,0,0,0);
      }
      else if(IpStacksStateProperty.isDuplicated(dhcpState)){
        setStatusMessage(DADAlarmMessage);
        // On the wired path the duplicate toast is posted once until handleIpChange re-arms the
        // flag; the WLAN path posts the duplicate text every time.
        if(showIPDuplicateToast) {
          setNotification(PhraseTags.getPhraseText(1536),0,0,0);
          showIPDuplicateToast = false;
        }
      }
      else if(IpStacksStateProperty.isDHCPTimedOut(dhcpState) ){
        setStatusMessage(dhcpTimeOutLog);
        setNotification(dhcpTimeOutLog,0,0,0);
      }
      else if(!otherStackValid){
          setStatusMessage(sta_message);
          setNotification(sta_message, 1, 5, 0);
      }
    }
    else if (DeviceNetworkCapabilities.supportsWlan() && wlanState.getValue()==9){
      if(wifiReleasedProptyTmp.getValue()==true){
        setStatusMessage(dhcpAlarmMessage);
        setNotification(dhcpAlarmMessage,0,0,0);
      }
      else if(IpStacksStateProperty.isDuplicated(dhcpState)){
        setStatusMessage(DADAlarmMessage);
        setNotification(DADAlarmMessage,0,0,0);
      }
      else if(IpStacksStateProperty.isDHCPTimedOut(dhcpState)) {
        setStatusMessage(dhcpTimeOutLog);
        setNotification(dhcpTimeOutLog,0,0,0);
      }
      else if(!otherStackValid){
        setStatusMessage(sta_message);
        setNotification(sta_message, 1, 5, 0);
      }
    }
  }


  /**
   * Fetches the notifier if onLoad has not, then cancels the current notification so only one from
   * this module is shown.
   */
  private void setNotification(String text, int style, int priority, int msw) {
    if (notifier == null) {
      notifier = (INotifier) SystemManager.getService(INotifier.class).getInterface(INotifier.class);
    }
    cancelNotification();

    globalNotification = new Notification(text, style, priority);
    // A positive msw is passed as a duration, such as MAX_CTL_WAIT from the security listener; 0
    // or less posts without one.
    if (msw <= 0) {
      notifier.startNotification(globalNotification);
    }
    else {
      notifier.startNotification(globalNotification, msw);
    }
  }

  /**
   * Does nothing when no notification is posted; globalNotification is non-null only after
   * setNotification obtained a notifier.
   */
  private void cancelNotification() {
    if (globalNotification != null) {
      notifier.cancelNotification(globalNotification);
      globalNotification = null;
    }
  }

    /**
     * Returns true only if it appears that there is IP connectivity
     * to attempt a CTL install and/or config update.
     */
    private boolean haveIPConnectivity()
    {

       return isIPStackAndAddressValid("haveIPConnectivity");

    }

    /**
     * Helper log function to display all connection required properties on any change of its values.
     *
     */
    private void displayAllConnectionProperties(String propChanged) {
        // Logs only at NOTICE. Any Throwable while reading, such as a missing property, is printed
        // and swallowed, so this diagnostic never stops its caller.
        if (TraceDefaults.checkLevel(Level.NOTICE)) {
            BooleanProperty dhcpEnabled = null;
            BooleanProperty dhcpEnabledWifiPropertyTmp = null;
            StringProperty dnsPropertyTemp = null;
            String msgForSignal = null;
            try {
                notice("[displayAllConnectionProperties] ConfigManager.. " + propChanged + " changed. Current values:");

                notice("[displayAllConnectionProperties] SYSTEM_STATE = " + systemState.getValue());

                notice("[displayAllConnectionProperties] IP-Addressing-Mode = " + ipAddrModeProp.toString(false));
                notice("[displayAllConnectionProperties] IP_VALID = " + ipStacksStateProperty.IPv4StatetoString() + "(valid:" +
                        ipStacksStateProperty.isIPv4Valid() + ")");
                notice("[displayAllConnectionProperties] IPV6_IP_VALID = " + ipStacksStateProperty.IPv6StatetoString() + "(valid:" +
                        ipStacksStateProperty.isIPv6Valid() + ")");
                notice("[displayAllConnectionProperties] preference-mode-for-signal = " + prefModeForSignalProp.toString(false));
                notice("[displayAllConnectionProperties] preference-mode-for-media = " + prefModeForMediaProp.toString(false));
                notice("[displayAllConnectionProperties] ip-auto-cfg = " + ipAutoCfgProp);

                notice("[displayAllConnectionProperties] service mode:"+DeviceAccessModeProperty.deviceAccessModeToString(DeviceAccessModeProperty.getMode(),false)+
                        ", service state:"+EdgeStateProperty.toString(EdgeStateProperty.getState(),false));

                if (DeviceNetworkCapabilities.supportVpn()) {

                    notice("[displayAllConnectionProperties] VPN_STATE  = " + vpnState.getStateStr());
                } else {
                    notice("[displayAllConnectionProperties] VPN_STATE  = " + "VPN is not supported");
                }

                notice("[displayAllConnectionProperties] network-port status  = " + linkState.getValue() + " (isNoLink:" +
                        linkState.isNoLink() + ")");

                if (DeviceNetworkCapabilities.supportsWlan()) {
                    notice("[displayAllConnectionProperties] WLAN-Status  = " + wlanState.getValue() + " (connected:" +
                            (wlanState.getValue() == 9) + ")");
                }

                notice("[displayAllConnectionProperties] My-IPv4-Address = " +
                      SystemManager.getPropertyManager().getProperty("device.settings.network.activeipaddress").toString());
                notice("[displayAllConnectionProperties] My-IPv6-Address = " +
                      SystemManager.getPropertyManager().getProperty("device.settings.network.activeipv6address").toString());

                boolean active_ipv4_valid = ipStacksStateProperty.isIPv4Valid();
                boolean active_ipv6_valid = ipStacksStateProperty.isIPv6Valid();

                // TFTP and DNS values are logged only for enabled, valid stacks, from the wired
                // properties with link and from the WLAN ones at WLAN state 9.
                if (ipAddrModeProp.ipV4ModeValid() && active_ipv4_valid) {
                    if (!linkState.isNoLink()) {// Wired
                        StringProperty ipv4_tftp1Property = (StringProperty)
                            SystemManager.getPropertyManager().getProperty("device.settings.network.tftpaddress1");
                        StringProperty ipv4_tftp2Property = (StringProperty)
                            SystemManager.getPropertyManager().getProperty("device.settings.network.tftpaddress2");
                        StringProperty nwDNS1  = (StringProperty)
                            SystemManager.getPropertyManager().getProperty("device.settings.network.dnsserver1");
                        StringProperty nwDNS2  = (StringProperty)
                            SystemManager.getPropertyManager().getProperty("device.settings.network.dnsserver2");
                        notice("[displayAllConnectionProperties] Wired-Tftpv4-1  = " + ipv4_tftp1Property.getValue());
                        notice("[displayAllConnectionProperties] Wired-tftpv4-2  = " + ipv4_tftp2Property.getValue());
                        notice("[displayAllConnectionProperties] Wired-DNSv4-1  = " + nwDNS1.getValue());
                        notice("[displayAllConnectionProperties] Wired-DNSv4-2  = " + nwDNS2.getValue());
                    } else if (DeviceNetworkCapabilities.supportsWlan() &&
                               wlanState.getValue() == 9) {//wlan
                        StringProperty wlan_ipv4_tftp1Property = (StringProperty)
                            SystemManager.getPropertyManager().getProperty("device.settings.wlan.network.tftpaddress1");
                        StringProperty wlan_ipv4_tftp2Property = (StringProperty)
                            SystemManager.getPropertyManager().getProperty("device.settings.wlan.network.tftpaddress2");
                        StringProperty wlanDNS1  = (StringProperty)
                            SystemManager.getPropertyManager().getProperty("device.settings.wlan.network.dnsserver1");
                        StringProperty wlanDNS2  = (StringProperty)
                            SystemManager.getPropertyManager().getProperty("device.settings.wlan.network.dnsserver2");

                        notice("[displayAllConnectionProperties] WLAN-tftpv4-1  = " + wlan_ipv4_tftp1Property.getValue());
                        notice("[displayAllConnectionProperties] WLAN-tftpv4-2  = " + wlan_ipv4_tftp2Property.getValue());
                        notice("[displayAllConnectionProperties] WLAN-DNSv4-1  = " + wlanDNS1.getValue());
                        notice("[displayAllConnectionProperties] WLAN-DNSv4-2  = " + wlanDNS2.getValue());
                    }
                }

                if (ipAddrModeProp.ipV6ModeValid() && active_ipv6_valid) {
                    if (!linkState.isNoLink()) {//wired
                        StringProperty ipv6_tftp1Property = (StringProperty)
                            SystemManager.getPropertyManager().getProperty("device.settings.network.ipv6tftpaddress1");
                        StringProperty ipv6_tftp2Property = (StringProperty)
                            SystemManager.getPropertyManager().getProperty("device.settings.network.ipv6tftpaddress2");
                        StringProperty nwIPv6DNS1  = (StringProperty)
                            SystemManager.getPropertyManager().getProperty("device.settings.network.ipv6dnsserver1");
                        StringProperty nwIPv6DNS2  = (StringProperty)
                            SystemManager.getPropertyManager().getProperty("device.settings.network.ipv6dnsserver2");

                        notice("[displayAllConnectionProperties] Wired-Tftpv6-1  = " + ipv6_tftp1Property.getValue());
                        notice("[displayAllConnectionProperties] Wired-tftpv6-2  = " + ipv6_tftp2Property.getValue());
                        notice("[displayAllConnectionProperties] Wired-DNSv6-1  = " + nwIPv6DNS1.getValue());
                        notice("[displayAllConnectionProperties] Wired-DNSv6-2  = " + nwIPv6DNS2.getValue());

                    } else if (DeviceNetworkCapabilities.supportsWlan() && wlanState.getValue() == 9) {//wlan
                        StringProperty wlan_ipv6_tftp1Property = (StringProperty)
                            SystemManager.getPropertyManager().getProperty("device.settings.wlan.network.ipv6tftpaddress1");
                        StringProperty wlan_ipv6_tftp2Property = (StringProperty)
                            SystemManager.getPropertyManager().getProperty("device.settings.wlan.network.ipv6tftpaddress2");
                        StringProperty wlanIPv6DNS1  = (StringProperty)
                            SystemManager.getPropertyManager().getProperty("device.settings.wlan.network.ipv6dnsserver1");
                        StringProperty wlanIPv6DNS2  = (StringProperty)
                            SystemManager.getPropertyManager().getProperty("device.settings.wlan.network.ipv6dnsserver2");

                        notice("[displayAllConnectionProperties] WLAN-tftpv6-1  = " + wlan_ipv6_tftp1Property.getValue());
                        notice("[displayAllConnectionProperties] WLAN-tftpv6-2  = " + wlan_ipv6_tftp2Property.getValue());
                        notice("[displayAllConnectionProperties] WLAN-DNSv6-1  = " + wlanIPv6DNS1.getValue());
                        notice("[displayAllConnectionProperties] WLAN-DNSv6-2  = " + wlanIPv6DNS2.getValue());
                    }
                }

                if (!linkState.isNoLink()) {// Wired
                    StringProperty domainProperty = (StringProperty)
                        SystemManager.getPropertyManager().getProperty("device.settings.network.domainname");
                    notice("[displayAllConnectionProperties] DOMAIN-Name  = " + domainProperty.getValue());
                }else if (DeviceNetworkCapabilities.supportsWlan() && wlanState.getValue() == 9) {
                    StringProperty wlanDomainProperty = (StringProperty)
                        SystemManager.getPropertyManager().getProperty("device.settings.wlan.network.domainname");
                    notice("[displayAllConnectionProperties] WLAN-DOMAIN-Name  = " + wlanDomainProperty.getValue());
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Computes per-stack target states for the re-DHCP request and brings the cache and the
     * SipCcAdapter copies in line before the property runs DHCP again.
     */
    private void redhcp(ResetService.ResetStatusData statusData) {
        int tempIPv4StackState = caculateIPv4StackState(statusData);
        int tempIPv6StackState = caculateIPv6StackState(statusData);
        notice("[redhcp] IPv4: " + IpStacksStateProperty.IPv4StatetoString(tempIPv4StackState) + ", IPv6: "
                + IpStacksStateProperty.IPv6StatetoString(tempIPv6StackState));
        // A changed state replaces the cache; DHCP_NOT_CHANGED keeps it unless it still holds -99,
        // when it is seeded from the property.
        if (tempIPv4StackState != IpStacksStateProperty.DHCP_NOT_CHANGED) {
            ipv4StackState = tempIPv4StackState;
            SipCcAdapter.ipv4StackState = tempIPv4StackState;
            ipv4Valid = IpStacksStateProperty.isIPStackValid(ipv4StackState);
        } else if (ipv4StackState == -99) {
            ipv4StackState = ipStacksStateProperty.getIPv4State();
            SipCcAdapter.ipv4StackState = ipStacksStateProperty.getIPv4State();
            ipv4Valid = IpStacksStateProperty.isIPStackValid(ipv4StackState);
        }
        if (tempIPv6StackState != IpStacksStateProperty.DHCP_NOT_CHANGED) {
            ipv6StackState = tempIPv6StackState;
            SipCcAdapter.ipv6StackState = tempIPv6StackState;
            ipv6Valid = IpStacksStateProperty.isIPStackValid(ipv6StackState);
        } else if (ipv6StackState == -99) {
            ipv6StackState = ipStacksStateProperty.getIPv6State();
            SipCcAdapter.ipv6StackState = ipStacksStateProperty.getIPv6State();
            ipv6Valid = IpStacksStateProperty.isIPStackValid(ipv6StackState);
        }
        // The property receives both targets, DHCP_NOT_CHANGED included, and the reset service
        // gets noReset afterwards.
        ipStacksStateProperty.reDhcp(tempIPv4StackState, tempIPv6StackState);
        resetService.noReset();
    }


    /**
     * IPv4 mode off gives DHCP_NOT_CHANGED; otherwise WLAN settings apply at WLAN state 9, else
     * wired. DHCP disabled gives SET_DHCP_DISABLED, a released address DHCP_NOT_CHANGED, cold boot
     * SET_DHCP_COLDBOOT, and fast or an option enabling DHCPv4 SET_DHCP_FAST; other options leave
     * DHCP_NOT_CHANGED.
     */
    private int caculateIPv4StackState(ResetService.ResetStatusData statusData) {
        int tempIPv4StackState = IpStacksStateProperty.DHCP_NOT_CHANGED;
        BooleanProperty dhcpEnabled = (BooleanProperty) Property.getProperty("device.settings.network.dhcpenabled");
        BooleanProperty dhcpEnabledWifiPropertyTmp = null;
        if (DeviceNetworkCapabilities.supportsWlan()) {
            dhcpEnabledWifiPropertyTmp = (BooleanProperty) Property.getProperty("device.settings.wlan.network.dhcpenabled");
        }
        String message = "caculateIPv4StackState => Reset Type: " + statusData.dhcpOption + ", ipmode:"
                + ipAddrModeProp.getValue() + "(ipv4-mode-valid:" + ipAddrModeProp.ipV4ModeValid() + ")"
                + ", dhcpv4-state:" + ipStacksStateProperty.IPv4StatetoString();
        if (DeviceNetworkCapabilities.supportsWlan()) {
            message += ",WLAN-state: " + wlanState.getValue() + "(Connected: "
                    + (wlanState.getValue() == 9) + ")"
                    + ", WLAN-DHCP-enabled: " + dhcpEnabledWifiPropertyTmp.getValue()
                    + ", WLAN-DHCP-Released: " + wlanipv4ReleasedProperty.getValue();
        }
        message += ", Wired-LAN-DHCP-enabled: " + dhcpEnabled.getValue()
                + ", Wired-LAN-DHCP-released: " + ipv4ReleasedProperty.getValue();
        debug(message);
        // Example: wired, DHCP on, not released, option DHCPv4_DISABLED_DHCPv6_ENABLED gives
        // DHCP_NOT_CHANGED here but SET_DHCP_FAST for IPv6. Only the WLAN_ options count on the
        // WLAN path.
        if (ipAddrModeProp.ipV4ModeValid()) {
            if (DeviceNetworkCapabilities.supportsWlan() && wlanState.getValue() == 9) {
                if (dhcpEnabledWifiPropertyTmp.getValue()) {
                    if (!wlanipv4ReleasedProperty.getValue()) {
                        if (statusData.dhcpOption == ResetService.DhcpOptions.DHCP_COLDBOOT) {
                            tempIPv4StackState = IpStacksStateProperty.SET_DHCP_COLDBOOT;
                        } else if (statusData.dhcpOption == ResetService.DhcpOptions.DHCP_FAST
                                || statusData.dhcpOption == ResetService.DhcpOptions.WLAN_DHCPv4_ENABLED_DHCPv6_DISABLED
                                || statusData.dhcpOption == ResetService.DhcpOptions.WLAN_DHCPv4_ENABLED_DHCPv6_ENABLED) {
                            tempIPv4StackState = IpStacksStateProperty.SET_DHCP_FAST;
                        }
                    }
                } else {
                    tempIPv4StackState = IpStacksStateProperty.SET_DHCP_DISABLED;
                }
            } else {
                if (dhcpEnabled.getValue()) {
                    if (!ipv4ReleasedProperty.getValue()) {
                        if (statusData.dhcpOption == ResetService.DhcpOptions.DHCP_COLDBOOT) {
                            tempIPv4StackState = IpStacksStateProperty.SET_DHCP_COLDBOOT;
                        } else if (statusData.dhcpOption == ResetService.DhcpOptions.DHCP_FAST
                                || statusData.dhcpOption == ResetService.DhcpOptions.DHCPv4_ENABLED_DHCPv6_DISABLED
                                || statusData.dhcpOption == ResetService.DhcpOptions.DHCPv4_ENABLED_DHCPv6_ENABLED) {
                            tempIPv4StackState = IpStacksStateProperty.SET_DHCP_FAST;
                        }
                    }
                } else {
                    tempIPv4StackState = IpStacksStateProperty.SET_DHCP_DISABLED;
                }
            }
        }
        debug("caculateIPv4StackState => new ipv4-stack-state: "
                + IpStacksStateProperty.IPv4StatetoString(tempIPv4StackState));
        return tempIPv4StackState;
    }

    /**
      Calculates the IPv6 stack state to apply on a re-DHCP request
      */
    private int caculateIPv6StackState(ResetService.ResetStatusData statusData) {
        // Same table with the DHCPv6 settings: an option counts when it enables DHCPv6, so
        // WLAN_DHCPv4_DISABLED_DHCPv6_ENABLED on WLAN gives SET_DHCP_FAST.
        int tempIPv6StackState = IpStacksStateProperty.DHCP_NOT_CHANGED;
        BooleanProperty dhcpEnabled = (BooleanProperty) Property.getProperty("device.settings.network.ipv6dhcpenabled");
        BooleanProperty dhcpEnabledWifiPropertyTmp = null;
        if (DeviceNetworkCapabilities.supportsWlan()) {
            dhcpEnabledWifiPropertyTmp = (BooleanProperty) Property.getProperty
                ("device.settings.wlan.network.ipv6dhcpenabled");
        }
        String message = "caculateIPv6StackState => Reset Type: " + statusData.dhcpOption + ", ipmode:"
                + ipAddrModeProp.getValue() + "(ipv6-mode-valid:" + ipAddrModeProp.ipV6ModeValid() + ")"
                + ", dhcpv6-state:" + ipStacksStateProperty.IPv6StatetoString();

        if (DeviceNetworkCapabilities.supportsWlan()) {
            message += ",WLAN-state: " + wlanState.getValue() + "(Connected: "
                    + (wlanState.getValue() == 9) + ")"
                    + ", WLAN-DHCP-enabled: " + dhcpEnabledWifiPropertyTmp.getValue()
                    + ", WLAN-DHCP-Released: " + wlanipv6ReleasedProperty.getValue();
        }
        message += ", Wired-LAN-DHCP-enabled: " + dhcpEnabled.getValue()
                + ", Wired-LAN-DHCP-released: " + ipv6ReleasedProperty.getValue();
        debug(message);
        // Example: IPv6 mode on, wired, DHCPv6 disabled gives SET_DHCP_DISABLED whatever the reset
        // option is.
        if (ipAddrModeProp.ipV6ModeValid()) {
            if (DeviceNetworkCapabilities.supportsWlan() && wlanState.getValue() == 9) {
                if (dhcpEnabledWifiPropertyTmp.getValue()) {
                    if (!wlanipv6ReleasedProperty.getValue()) {
                        if (statusData.dhcpOption == ResetService.DhcpOptions.DHCP_COLDBOOT) {
                            tempIPv6StackState = IpStacksStateProperty.SET_DHCP_COLDBOOT;
                        } else if (statusData.dhcpOption == ResetService.DhcpOptions.DHCP_FAST
                                || statusData.dhcpOption == ResetService.DhcpOptions.WLAN_DHCPv4_DISABLED_DHCPv6_ENABLED
                                || statusData.dhcpOption == ResetService.DhcpOptions.WLAN_DHCPv4_ENABLED_DHCPv6_ENABLED) {
                            tempIPv6StackState = IpStacksStateProperty.SET_DHCP_FAST;
                        }
                    }
                } else {
                    tempIPv6StackState = IpStacksStateProperty.SET_DHCP_DISABLED;
                }
            } else {
                if (dhcpEnabled.getValue()) {
                    if (!ipv6ReleasedProperty.getValue()) {
                        if (statusData.dhcpOption == ResetService.DhcpOptions.DHCP_COLDBOOT) {
                            tempIPv6StackState = IpStacksStateProperty.SET_DHCP_COLDBOOT;
                        } else if (statusData.dhcpOption == ResetService.DhcpOptions.DHCP_FAST
                                || statusData.dhcpOption == ResetService.DhcpOptions.DHCPv4_DISABLED_DHCPv6_ENABLED
                                || statusData.dhcpOption == ResetService.DhcpOptions.DHCPv4_ENABLED_DHCPv6_ENABLED) {
                            tempIPv6StackState = IpStacksStateProperty.SET_DHCP_FAST;
                        }
                    }
                } else {
                    tempIPv6StackState = IpStacksStateProperty.SET_DHCP_DISABLED;
                }
            }
        }
        debug("caculateIPv6StackState => new ipv6-stack-state:"
                + IpStacksStateProperty.IPv6StatetoString(tempIPv6StackState));
        return tempIPv6StackState;
    }

    /**
     * Strips everything from the first '@' on.
     */
  private String getTruncLogServer(String ipAddr){
    String truncAddr = ipAddr;
    // Example: "logsrv@xyz" becomes "logsrv"; a value without '@' is returned unchanged.
    if (ipAddr.indexOf("@")>-1)
      truncAddr = ipAddr.substring(0, ipAddr.indexOf("@"));
    return truncAddr;
  }

  public void applyConfig( String serverName,
                           String filePath,
                           String serialNo,
                           String configVersionStamp,
                           String ipv6LogServer,
                           String ipv6LogServerPort,
                           String logProfileName,
                           String timezoneName,
                           String localeName,
                           String logServer,
                           boolean copyConfig) {
    // Everything goes to ConditionalRestart together with this module's queue manager; only the
    // log server is altered, cut at its first '@'.
    ConditionalRestart.applyConfig( serverName, filePath, serialNo, configVersionStamp,
                                    ipv6LogServer, ipv6LogServerPort, logProfileName, 
                                    timezoneName, localeName,
                                    getTruncLogServer(logServer), copyConfig, getQueueManager() );
  }

  // for fipsStatus
  private void checkFipsStatus() {
    // Only FIPS mode 1 is checked. The status timer is created the first time the test is seen
    // in progress and restarted when it has stopped; timerFired re-arms it while the test runs.
    if(security.getFipsMode()==1) {
      // Markers are tested with failed first, so a file holding both failed and success reads as
      // failed; a missing file leaves the status untouched.
      File fipsFile=new File(FIPS_STATUS_FILE);
      if(fipsFile.exists() && fipsFile.isFile()) {
        String contents=FileUtil.getContents(FIPS_STATUS_FILE, false);
        if(TraceDefaults.checkLevel(Level.DEBUG))
                TraceDefaults.traceInterface.debug(getClass().getName(), "?", "ConfigManager--> contents:"+contents);
        if(contents.indexOf(FIPS_TEST_FAILED)>=0){
          fipsStatusProperty.setValue(3);
        }
        else if(contents.indexOf(FIPS_TEST_INPROGRESS)>=0){
          fipsStatusProperty.setValue(2);
                // query again later while the test is in progress
               if (fipsTimer==null) {
                 fipsTimer=new Timer(timerProxy, FIPS_INTERVIAL, 1,FIPS_STATUS_TIMER);
               } else if (!fipsTimer.getIsRunning()) {
                 fipsTimer.setInterval(FIPS_INTERVIAL, 1);
               }
            } else if (contents.indexOf(FIPS_TEST_SUCCESS) >= 0) {
                fipsStatusProperty.setValue(1);
            }
        }
    }
  }

    /**
     * Checks IP stack state and address availability for the current addressing mode.
     */
    public boolean isIPStackAndAddressValid(String caller) {
        // Exactly one mode branch runs, picked by the addressing mode; a Throwable is printed and
        // gives false.
        boolean rc = false;
        notice(""+caller+" -> [isIPStackValid]");
        try {
            // Single-stack modes need the matching stack state and the matching address.
            if (ipAddrModeProp.onlyOperateIpV4Mode() && ipStacksStateProperty.isIPv4Valid()) {
                if (IpAddress.isIpv4AddressValid()) {
                    rc=true;
                    notice(""+caller+" -> [isIPStackValid] V4-only stack is valid");
                }
            } else if (ipAddrModeProp.onlyOperateIpV6Mode() && ipStacksStateProperty.isIPv6Valid()) {
                if (IpAddress.isIpv6AddressValid()) {
                    rc=true;
                    notice(""+caller+" -> [isIPStackValid] V6-only stack is valid");
                }
            } else if (ipAddrModeProp.operateInDualIpMode() && ipStacksStateProperty.haveAValidIpStack()) {
                if (IpAddress.isIpv4AddressValid()) {
                    rc = true;
                    notice(""+caller+" -> [isIPStackValid] dual-stack phone has valid IPv4-Stack");
                }
                if (IpAddress.isIpv6AddressValid()) {
                    rc = true;
                    notice(""+caller+" -> [isIPStackValid] dual-stack phone has valid IPv6-Stack");
                }
            }
      }catch (Throwable err) {
          err.printStackTrace();
        }
        notice(""+caller+" -> [isIPStackValid] valid:"+rc);
        return rc;
    }

    /**
     * Helper function to display/check whether DHCP Address Released.
     */
    private boolean ipAddrAreDhcpReleased() {
      // True only when every enabled stack's address is released; a disabled stack counts as
      // released. Example: dual mode, wired, IPv4 released and IPv6 not gives false.
      boolean rc_v4=true,rc_v6=true;
      String str = "[ipAddrAreDhcpReleased] ipmode: "+ipAddrModeProp.toString(false)+
           ", linkState.isNoLink:"+linkState.isNoLink();
      if (DeviceNetworkCapabilities.supportsWlan()) {
          str += ", WIFI-Connected: "+ (wlanState.getValue() == 9) +", wired-IPv4-released: "+
              ipv4ReleasedProperty.getValue()+", wifi-IPv4-released: "+wlanipv4ReleasedProperty.getValue()+
              ", wired-IPv6-released: "+ipv6ReleasedProperty.getValue()+", wifi-IPv6-released: "+
              wlanipv6ReleasedProperty.getValue();
      }
      notice(str);
      if (ipAddrModeProp.ipV4ModeValid()) {
          // WLAN flags are used only with no wired link and WLAN state 9; otherwise the wired
          // flags decide.
          if (DeviceNetworkCapabilities.supportsWlan() && linkState.isNoLink() && wlanState.getValue() == 9) {
            rc_v4=wlanipv4ReleasedProperty.getValue();
          } else { // 802.3
            rc_v4=ipv4ReleasedProperty.getValue();
          }
      }
      if (ipAddrModeProp.ipV6ModeValid()){
         if ( DeviceNetworkCapabilities.supportsWlan() && linkState.isNoLink() && wlanState.getValue() == 9) {
            rc_v6 = wlanipv6ReleasedProperty.getValue();
         } else { // 802.3
            rc_v6 = ipv6ReleasedProperty.getValue();
         }
      }
      return (rc_v4 && rc_v6);
    }

    /**
     * Starts or restarts the PRT or bypass-TFTP timer requested through the edge action property,
     * then resets the property.
     */
    private void handleEdgeAction(String edgeAction) {
        // Example: "PRT_TIMER:START: 60000" trims to 60000 and arms a one-shot 60 s PRT timer,
        // cancelling and restarting one already running. Zero, negative, empty or non-numeric
        // intervals and unknown prefixes only log a warning.
        notice("[handleEdgeAction] edgeAction:" + edgeAction);
        if (edgeAction.startsWith(EDGE_ACTION_START_PRT_TIMER)) {
            String interval = edgeAction.substring(EDGE_ACTION_START_PRT_TIMER.length());
            if (interval.length() > 0) {
                interval = interval.trim();
            }
            if (interval.length() > 0) {
                try {
                    long ms = Long.parseLong(interval);
                    if (ms > 0L) {
                        if (prtTimer == null) {
                            notice("[handleEdgeAction] create/start PRT timer (" + ms + " ms)");
                            prtTimer = new Timer(timerProxy, ms, 1, PRT_TIMER_NAME);
                        } else {
                            if (prtTimer.getIsRunning()) {
                                prtTimer.cancel();
                                notice("[handleEdgeAction] cancel pending PRT timer");
                            }
                            notice("[handleEdgeAction] restart PRT timer (" + ms + " ms)");
                            prtTimer.setInterval(ms, 1);
                        }
                    } else {
                        warn("[handleEdgeAction] invalid PRT timer interval " + ms);
                    }
                } catch (NumberFormatException e) {
                    warn("[handleEdgeAction] NumberFormatException, invalid PRT timer " + interval);
                }
            } else {
                warn("[handleEdgeAction] invalid PRT timer string " + interval);
            }
        } else if (edgeAction.startsWith(EDGE_ACTION_START_BYPASS_TFTP_TIMER)) {
            String interval = edgeAction.substring(EDGE_ACTION_START_BYPASS_TFTP_TIMER.length());
            if (interval.length() > 0) {
                interval = interval.trim();
            }
            if (interval.length() > 0) {
                try {
                    long ms = Long.parseLong(interval);
                    if (ms > 0L) {
                        if (bypassTftpTimer == null) {
                            notice("[handleEdgeAction] create/start bypass tftp timer (" + ms + " ms)");
                            bypassTftpTimer = new Timer(timerProxy, ms, 1, BYPASS_TFTP_TIMER_NAME);
                        } else {
                            if (bypassTftpTimer.getIsRunning()) {
                                bypassTftpTimer.cancel();
                                notice("[handleEdgeAction] cancel pending bypass tftp timer");
                            }
                            notice("[handleEdgeAction] restart bypass tftp timer (" + ms + " ms)");
                            bypassTftpTimer.setInterval(ms, 1);
                        }
                    } else {
                        warn("[handleEdgeAction] invalid bypass tftp timer interval " + ms);
                    }
                } catch (NumberFormatException e) {
                    warn("[handleEdgeAction] NumberFormatException, invalid bypass tftp timer " + interval);
                }
            } else {
                warn("[handleEdgeAction] invalid bypass tftp timer string " + interval);
            }
        } else {
            warn("[handleEdgeAction] unrecognized action \"" + edgeAction + "\"");
        }
        // Resets the property to empty after every action, valid or not, so a later write of the
        // same action is a new value.
        PropertyHelper.createStringProperty("device.settings.config.edge.action", "", true, false);
    }

    /**
     * MySecurityListener receives security results through this proxy; onLoad creates and
     * subscribes it, onUnload unsubscribes and removes it.
     */
    private ISecurityListener.Proxy securityProxy;

    /**
     * Guards downloadCtlFile against overlapping requests; package-private and cleared before each
     * return of the CTL branch.
     */
    boolean updatingCTL = false;

    /**
     * Result codes for CtlInfoProperty.setTLAlarmInfo: downloadCtlFile resets to TL_UPDATE_DEFAULT
     * before each request and updateCtl records the outcome.
     */
    public static final int TL_UPDATE_DEFAULT = 0;
    public static final int TL_SUCCESS = 1;
    public static final int CTL_INITIAL_SUCCESS = 2;
    public static final int ITL_INITIAL_SUCCESS = 3;
    public static final int TL_INITIAL_SUCCESS = 4;
    public static final int TL_FAILED_OLD_CTL = 5;
    public static final int TL_FAILED_NO_TL = 6;
    public static final int TL_FAILED = 7;
    public static final int TL_FAILED_OLD_ITL = 8;
    public static final int TL_FAILED_OLD_TL = 9;

    /**
     * Set in onPreload to the queue-manager proxy; getInterface returns it and onUnload removes
     * it.
     */
    private IConfig configInterface;

    /**
     * Receives CTL/ITL update results through securityProxy. Each known result persists a status
     * message and records alarm info; only rc 5 asks for another attempt.
     */
    private class MySecurityListener implements ISecurityListener {

        /**
         * DONE ends the round and leads to the config update; CONTINUE issues another
         * security.updateCTL.
         */
        private static final int DONE = 1;
        private static final int CONTINUE = 2;

        /**
         * A result code not listed below ends the round as DONE without any status message.
         */
        public void updateCtl(int rc) {
            int action = DONE;
            boolean itlFailed = false;

            if (TraceDefaults.checkLevel(Level.NOTICE)) TraceDefaults.traceInterface.notice(
                getClass().getName(), "?", "ConfigManager updateCTL() rc=" + rc + " retryCount=" + retryCount);

            // Raised before the cap test, so the count includes this result.
            retryCount++;

            CtlInfoProperty ctlInfo = (CtlInfoProperty) SystemManager.getPropertyManager().
                getProperty("device.settings.security.ctlinfo");

            if (rc==0) {
                StatusProperty statusProperty = (StatusProperty)SystemManager.getPropertyManager().getProperty("device.settings.status.messages");
                statusProperty.persistValue(PhraseTags.getPhraseText(1170));

                if (TraceDefaults.checkLevel(Level.INFO))
                  TraceDefaults.traceInterface.info(getClass().getName(), "?", "CTL and/or ITL updated");
                CtlInfoProperty.setTLAlarmInfo(true, TL_SUCCESS);
            }
            else if( rc == 9 )
            {
                StatusProperty statusProperty = (StatusProperty)SystemManager.getPropertyManager().getProperty("device.settings.status.messages");
                statusProperty.persistValue(PhraseTags.getPhraseText(1157));

                if (TraceDefaults.checkLevel(Level.INFO))
                  TraceDefaults.traceInterface.info(getClass().getName(), "?", "CTL and ITL installed");
                CtlInfoProperty.setTLAlarmInfo( true, TL_INITIAL_SUCCESS );
            }
            else if( rc == 7 )
            {
                StatusProperty statusProperty = (StatusProperty)SystemManager.getPropertyManager().getProperty("device.settings.status.messages");
                statusProperty.persistValue(PhraseTags.getPhraseText(739));

                if (TraceDefaults.checkLevel(Level.INFO))
                  TraceDefaults.traceInterface.info(getClass().getName(), "?", "CTL installed");
                CtlInfoProperty.setTLAlarmInfo( true, CTL_INITIAL_SUCCESS );
            }
            else if( rc == 8 )
            {
                StatusProperty statusProperty = (StatusProperty)SystemManager.getPropertyManager().getProperty("device.settings.status.messages");
                statusProperty.persistValue(PhraseTags.getPhraseText(1158));

                if (TraceDefaults.checkLevel(Level.INFO))
                  TraceDefaults.traceInterface.info(getClass().getName(), "?", "ITL installed");
                CtlInfoProperty.setTLAlarmInfo( true, ITL_INITIAL_SUCCESS );
            }
            else if( rc == 2 )
            {
                StatusProperty statusProperty = (StatusProperty)SystemManager.getPropertyManager().getProperty("device.settings.status.messages");
                statusProperty.persistValue(PhraseTags.getPhraseText(1159));

                if (TraceDefaults.checkLevel(Level.INFO))
                  TraceDefaults.traceInterface.info(getClass().getName(), "?", "No TL installed");
                CtlInfoProperty.setTLAlarmInfo( true, TL_FAILED_NO_TL );
            }
            else if( rc == 10 )
            {
                itlFailed = true;

                StatusProperty statusProperty = (StatusProperty)SystemManager.getPropertyManager().getProperty("device.settings.status.messages");
                statusProperty.persistValue(PhraseTags.getPhraseText(1161));

                if (TraceDefaults.checkLevel(Level.INFO))
                  TraceDefaults.traceInterface.info(getClass().getName(), "?", "TL update failed");
                CtlInfoProperty.setTLAlarmInfo( true, TL_FAILED_OLD_TL );
            }
            else if( rc == 1 )
            {
                StatusProperty statusProperty = (StatusProperty)SystemManager.getPropertyManager().getProperty("device.settings.status.messages");
                statusProperty.persistValue(PhraseTags.getPhraseText(737));

                if (TraceDefaults.checkLevel(Level.INFO))
                  TraceDefaults.traceInterface.info(getClass().getName(), "?", "CTL update failed");
                CtlInfoProperty.setTLAlarmInfo( true, TL_FAILED_OLD_CTL );
            }
            else if( rc == 6 )
            {
                itlFailed = true;

                StatusProperty statusProperty = (StatusProperty)SystemManager.getPropertyManager().getProperty("device.settings.status.messages");
                statusProperty.persistValue(PhraseTags.getPhraseText(1160));
                if (TraceDefaults.checkLevel(Level.INFO))
                  TraceDefaults.traceInterface.info(getClass().getName(), "?", "ITL update failed");
                CtlInfoProperty.setTLAlarmInfo( true, TL_FAILED_OLD_ITL );
            }
            else if( rc == 5 )
            {
                StatusProperty statusProperty = (StatusProperty)SystemManager.getPropertyManager().getProperty("device.settings.status.messages");
                statusProperty.persistValue(PhraseTags.getPhraseText(1161));
                if (TraceDefaults.checkLevel(Level.INFO))
                  TraceDefaults.traceInterface.info(getClass().getName(), "?", "TL update failed");
                // The notice lasts MAX_CTL_WAIT and the thread then sleeps as long before
                // retrying.
                setNotification(PhraseTags.getPhraseText(1161), 0, -1, MAX_CTL_WAIT);
                try {
                    Thread.sleep(MAX_CTL_WAIT);
                } catch (Exception ex) {
                    if(TraceDefaults.checkLevel(Level.DEBUG))
                        TraceDefaults.traceInterface.debug(getClass().getName(),"?",ex.toString());
                }
                action = CONTINUE;  // try the update again
            }

            // Example: rc 5 four times in a row gives retryCount 1 to 4, and the fourth is turned
            // into DONE.
            if( retryCount >= MAX_CTL_ATTEMPTS && action == CONTINUE ) {
                action = DONE;
            }

            // a daisy slave must not provision any further
            if (DeviceNetworkCapabilities.supportsDaisy()) {
                // Returning here skips the switch, so retryCount keeps its value and neither
                // securityValid nor the config update changes.
                IntegerProperty daisyRoleProperty = (IntegerProperty)
                    SystemManager.getPropertyManager().getProperty("device.daisy.role0");
                if (daisyRoleProperty.getValue()==2) {
                    TraceDefaults.traceInterface.notice(getClass().getName(), "?",
                        "Device is chosen as slave during the ctl/itl update, will prevent it from further provision");
                    return;
                }
            }

            switch( action ) {
                case DONE:
                    // Counter reset for the next round.
                    retryCount = 0;
                    // Test to see if in EM-Login-mode
                    BooleanProperty em_config_mode = (BooleanProperty)
                        SystemManager.getPropertyManager().getProperty("device.settings.config.emccmode");
                    BooleanProperty em_config_cfg = (BooleanProperty)
                        SystemManager.getPropertyManager().getProperty("device.settings.config.emccupdatecfg");
                    debug("[updateCTL] emcc-string:"+Config.getEMCCString());
                    // itlFailed is set by rc 6 and 10. An ITL failure during an EMCC login with
                    // config updating enabled and EMCC state set logs the user out instead of
                    // downloading.
                    if (itlFailed && em_config_mode.getValue() && em_config_cfg.getValue() && Config.getEMCCState()) {
                        TraceDefaults.traceInterface.error(getClass().getName(), "?",
                            "ITL file update failed in emcc mode, phone will auto logout!");
                        emccLogoutAndReset();
                        provisionPending=false;
                    } else {
                        // Otherwise security is marked valid before Config fetches the config
                        // file.
                        securityValid.setValue(true);
                        securityValid.setPropertyChanged();
                        theConfig.updateConfig();
                    }
                    break;

                case CONTINUE:
                    // The result of this call arrives back in updateCtl.
                    security.updateCTL();
                    break;
            }
        }
    }

}
