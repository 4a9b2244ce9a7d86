package cip.sec;

import cip.cfg.DeviceOtherCapabilities;
import cip.io.NetUtil;
import cip.l10n.PhraseTags;
import cip.logger.Level;
import cip.props.Property;
import cip.setg.StatusProperty;
import cip.sys.SystemManager;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;

/**
 * Certificate authentication proxy function information
 */
public class CapfProperty extends Property {
    public static final String PROPERTY_NAME = "device.settings.capf";
    /**
     * getClassVersion reports this; readAttributes and writeAttributes must list the same fields
     * in the same order.
     */
    private static final int PROPERTY_VERSION = 3;

    /**
     * Bounds the getCapfInfo indices probed by the scans in setValue and processCapf: entries 0 to
     * 2.
     */
    private static final int CAPF_MAXIMUM_NUM = 3;

    /**
     * getAuthModeString has no case for NONE and returns "Unknown" for it.
     */
    static final int CAPF_AUTH_MODE_NONE = 0;
    static final int CAPF_AUTH_MODE_STR = 1;
    static final int CAPF_AUTH_MODE_NULL_STR = 2;
    static final int CAPF_AUTH_MODE_LSC_MIC = 3;
    static final int CAPF_AUTH_MODE_MIC_LSC = 4;

    // Indicates the reason why CAPF is started
    // User set authentication mode by manual
    public final static int CAPF_REASON_MANUAL = 1;
    // User set authentication mode by application auto
    public final static int CAPF_REASON_AUTO = 2;
    // certificate error
    public final static int CAPF_REASON_PKEY_MISMATCH = 3;
    public final static int CAPF_REASON_DECR_FAILURE = 4;

    public final static int SEC_IP_MODE_IPV4 = 0;
    public final static int SEC_IP_MODE_IPV6 = 1;
    public final static int SEC_IP_MODE_DUAL = 2;

    // CAPF IP address
    private String ipv4Address;
    private String ipv6Address;

    // port number
    private int port;

    // IP Mode of CAPF
    private int ipMode;
    // Configured certificate authentication mode
    private int authMode;

    // Status returned when clearing CAPF
    private int statusCode;

    /**
     * Last valid entry found by a scan. While set, getIPv4Address and getPort report it instead of
     * the fields; getIPv6Address always reports the field.
     */
    private CapfInfoObject capfInfo;
    private int dscpValue;

    /**
     * Cleared only when the last valid entry already holds the new addresses and port and the IP
     * mode is unchanged.
     */
    private boolean updateNative = true;

    /**
     * Constructor function. <br>
     *
     * @param ipv4Address
     *            CAPF IPv4 address. <br>
     * @param ipv6Address
     *            CAPF IPv6 address. <br>
     * @param port
     *            CAPF port number. <br>
     */
    public CapfProperty(String ipv4Address, String ipv6Address, int port) {
        if (TraceDefaults.checkLevel(Level.DEBUG)) {
            TraceDefaults.traceInterface.debug(getClass().getName(), "?",
                    "CAPF IPv4 :" + ipv4Address + "CAPF IPv6 :" + ipv6Address
                    + "CAPF Port :" + port);
        }
        this.ipv4Address = ipv4Address;
        this.ipv6Address = ipv6Address;
        this.ipMode = SEC_IP_MODE_DUAL;
        this.port = port;
        this.authMode = CAPF_AUTH_MODE_NONE;
    }

    /**
     * Empty strings instead of null let writeAttributes run on a fresh object, as
     * DataOutput.writeUTF cannot write null; toString returns "" for it.
     */
    public CapfProperty()
    {
        this.ipv4Address = "";
        this.ipv6Address = "";
        this.ipMode = SEC_IP_MODE_DUAL;
        this.port = 0;
        this.authMode = CAPF_AUTH_MODE_NONE;
    }
    public void dispose() {
    	capfInfo = null;
    }

    /**
     * Clear function.
     *
     */
    public void clear() {
        // Empty addresses, port 0, no auth mode, dual IP and DSCP 0, then committed.
        setValue("", "", 0,  0, SEC_IP_MODE_DUAL, 0);
        commit();
    }

    /**
     * Set value of CAPF IP address and port with no authentication mode.
     *
     * @param ipv4Address
     *            CAPF IPv4 address. <br>
     * @param ipv6Address
     *            CAPF IPv6 address. <br>
     * @param port
     *            CAPF port number. <br>
     * @param dscpValue
     *            dscpValue number. <br>
     */
    public void setValue(String ipv4Address, String ipv6Address, int port, int dscpValue) {
        setValue(ipv4Address, ipv6Address, port, CAPF_AUTH_MODE_NONE, SEC_IP_MODE_DUAL, dscpValue);
        setPropertyChanged();
    }

    /**
     * Set value of CAPF IP address and port, updating the attributes
     * of the original content without process CAPF.
     *
     * @param ipv4Address
     *            CAPF IPv4 address. <br>
     * @param ipv6Address
     *            CAPF IPv6 address. <br>
     * @param port
     *            CAPF port number. <br>
     * @param authMode
     *            certificate authentication mode, CAPF_AUTH_MODE_* define. <br>
     * @param ipMode
     *            IP Mode of CAPF. <br>
     * @param dscpValue
     *            dscpValue number. <br>
     */
    public void setValue(String ipv4Address, String ipv6Address, int port, int authMode,
            int ipMode, int dscpValue) {
        this.ipv4Address = ipv4Address;
        this.ipv6Address = ipv6Address;
        this.port        = port;
        this.dscpValue   = dscpValue;

        updateNative = true;
        TraceDefaults.traceInterface.debug(getClass().getName(), "?",
            "CAPF IPv4 :" + this.ipv4Address + "CAPF IPv6 :" + this.ipv6Address
            + "CAPF Mode :" + ipMode + "CAPF Port :" + this.port);
        boolean valid = false;
        CapfInfoObject info;

        // Walks from entry 0 and stops at the first null or invalid one, so capfInfo ends as the
        // last valid entry before a gap: with 0 and 1 valid and 2 invalid it is entry 1. If entry
        // 0 is not valid, capfInfo keeps its earlier value.
        for (int i = 0; i < CAPF_MAXIMUM_NUM; i++) {
            info = getCapfInfo(i);
            if ( info==null || !(info.isValid())) {
                break;
            }
            capfInfo = info;
            valid = true;
        }

        if (valid && capfInfo.getIPv4Address().equals(this.ipv4Address) &&
                     capfInfo.getIPv6Address().equals(this.ipv6Address) &&
                     capfInfo.getPort() == this.port &&
                     this.ipMode == ipMode &&
                     this.dscpValue == dscpValue) {
            if (TraceDefaults.checkLevel(Level.DEBUG)) {
                TraceDefaults.traceInterface.debug(getClass().getName(), "?", "No update of the capf info needed");
            }
            updateNative = false;
        }

        // Assigned only after the comparison above, which needs the old IP mode. Below, any
        // auth mode other than STR to MIC_LSC is stored as none.
        this.ipMode = ipMode;
        // Make sure we support only the supported auth modes
        if (authMode == CAPF_AUTH_MODE_STR || authMode == CAPF_AUTH_MODE_NULL_STR ||
            authMode == CAPF_AUTH_MODE_LSC_MIC || authMode == CAPF_AUTH_MODE_MIC_LSC) {
           this.authMode = authMode;

        }
        else {
           this.authMode = CAPF_AUTH_MODE_NONE;
        }
        setPropertyChanged();
    }

    public static String getAuthModeString(int mode) {
        String str;
        switch (mode) {
            case CAPF_AUTH_MODE_STR:
            str = "CAPF_AUTH_MODE_STR";
            break;
            case CAPF_AUTH_MODE_NULL_STR:
            str = "CAPF_AUTH_MODE_NULL_STR";
            break;
            case CAPF_AUTH_MODE_LSC_MIC:
            str = "CAPF_AUTH_MODE_LSC_MIC";
            break;
            case CAPF_AUTH_MODE_MIC_LSC:
            str = "CAPF_AUTH_MODE_MIC_LSC";
            break;
            default:
                str = "Unknown";
                break;
        }
        return str;
    }

    /**
     * Get reason string.
     *
     * @param reason
     *            reason of starting CAPF
     * @return String format of reason
     */
    public static String getReasonString(int reason) {
        String str;
        switch (reason) {
            case CAPF_REASON_MANUAL:
            str = "CAPF_REASON_MANUAL";
            break;
            case CAPF_REASON_AUTO:
            str = "CAPF_REASON_AUTO";
            break;
            case CAPF_REASON_PKEY_MISMATCH:
            str = "CAPF_REASON_PKEY_MISMATCH";
            break;
            case CAPF_REASON_DECR_FAILURE:
            str = "CAPF_REASON_DECR_FAILURE";
            break;
            default:
                str = "Unknown";
                break;
        }
        return str;
    }

    /**
     * Process CAPF.
     *
     * @param reason
     *            reason of starting CAPF, CAPF_REASON_* define
     */
    public void processCapf(int reason) {
        boolean bIPv4ResolveSuccess = false;
        boolean bIPv6ResolveSuccess = false;
        // Cleared before resolving, so this happens even when both lookups fail and the method
        // returns early.
        statusCode = NativeSecurity.clearCapf();

        String strNewCapfAddress;
        String strNewCapfIPv6Address;
        //Try IPv4 first
        strNewCapfAddress = NetUtil.getIPv4HostByName(ipv4Address, true);
        if (strNewCapfAddress.equals("") || strNewCapfAddress.equals("0.0.0.0")) {
            if (TraceDefaults.checkLevel(Level.WARN)) {
                TraceDefaults.traceInterface.warn(getClass().getName(), "?",
                        "Failed to resolve Capf Ipv4 Address with hostname " + ipv4Address);
            }
        }
        else {
            bIPv4ResolveSuccess = true;
            if (TraceDefaults.checkLevel(Level.DEBUG)) {
                TraceDefaults.traceInterface.debug(getClass().getName(), "?",
                        "Resolve Capf Ipv4 Address to " + strNewCapfAddress + " from hostname " + ipv4Address);
            }
        }
        //Try IPv6 next
        strNewCapfIPv6Address = NetUtil.getIPv6HostByName(ipv6Address, true);
        // An empty result or the unspecified address :: counts as failure, and the IPv4 name is
        // tried for an IPv6 address before giving up.
        if (strNewCapfIPv6Address.equals("") || strNewCapfIPv6Address.equals("::")) {
            //IPv6 Resolve Fail, try to use the IPv4 hostname instead
            if (TraceDefaults.checkLevel(Level.WARN)) {
                TraceDefaults.traceInterface.warn(getClass().getName(), "?",
                        "Failed to resolve Capf Ipv6 Address with IPv6 hostname ["
                        + ipv6Address + "]");
            }
            //Try to resolve with name servers using nodename
            strNewCapfIPv6Address = NetUtil.getIPv6HostByName(ipv4Address, true);
            if (strNewCapfIPv6Address.equals("") || strNewCapfIPv6Address.equals("::")) {
                if (TraceDefaults.checkLevel(Level.WARN)) {
                    TraceDefaults.traceInterface.warn(getClass().getName(), "?",
                            "Failed to resolve Capf Ipv6 Address with node name [" + ipv4Address + "]");
                }
            }
            else{
                bIPv6ResolveSuccess = true;
            }
        }
        else {
            bIPv6ResolveSuccess = true;
            if (TraceDefaults.checkLevel(Level.DEBUG)) {
                TraceDefaults.traceInterface.debug(getClass().getName(), "?",
                    "Resolve Capf Ipv6 Address to " + strNewCapfIPv6Address + " from hostname " + ipv6Address);
            }
        }
        // Only a family that resolved is overwritten. From here the fields hold resolved
        // addresses, which writeAttributes then stores in place of names.
        if(bIPv4ResolveSuccess){
            ipv4Address = strNewCapfAddress;
        }
        if(bIPv6ResolveSuccess){
            ipv6Address = strNewCapfIPv6Address;
        }
        if (TraceDefaults.checkLevel(Level.DEBUG)) {
            TraceDefaults.traceInterface.debug(getClass().getName(), "?",
               "CAPF IPv4 :" + this.ipv4Address + "CAPF IPv6 :" + this.ipv6Address
               + "CAPF Mode :" + this.ipMode + "CAPF Port :" + this.port);
        }
        if(!bIPv4ResolveSuccess && !bIPv6ResolveSuccess){
            if (TraceDefaults.checkLevel(Level.ERROR)) {
                TraceDefaults.traceInterface.error(getClass().getName(), "?",
                        PhraseTags.getPhraseText(782));
            }
            return;
        }
        if (TraceDefaults.checkLevel(Level.NOTICE)) {
            TraceDefaults.traceInterface.notice(getClass().getName(), "?",
                      "CapfProp " + this.dscpValue);
        }
        NativeSecurity.setCapf( ipv4Address ,port);
        boolean valid = false;
        int i = 0;

        // Same scan as in setValue, except that here capfInfo is cleared when entry 0 is not
        // valid.
        for ( i = 0; i < CAPF_MAXIMUM_NUM; i++) {
            CapfInfoObject info = getCapfInfo ( i );
            if ( info==null || !(info.isValid()) ) {
                break;
            }
            capfInfo = info;
            valid = true;
        }

        if (!valid) {
            capfInfo = null;
        }
        setPropertyChanged();
        // With no auth mode only PKEY_MISMATCH or DECR_FAILURE go on; STR never starts
        // automatically; modes 2 to 4 always go on. For example NONE with MANUAL returns here,
        // NONE with PKEY_MISMATCH continues.
        switch (authMode) {
            case CAPF_AUTH_MODE_NONE:
                // Without an auth mode only certificate errors start CAPF
                if (reason == CAPF_REASON_DECR_FAILURE || reason == CAPF_REASON_PKEY_MISMATCH) {
                    break;
                }
                // fall through
            case CAPF_AUTH_MODE_STR:
                if (TraceDefaults.checkLevel(Level.INFO)) {
                    TraceDefaults.traceInterface.info(getClass().getName(), "?",
                             "Don't start CAPF automatically!");
                }
                return;
            default:
                break;
        }

        // Start install/upgrade LSC process.
        if (!valid) {
        	// No valid entry: a status message is persisted and the certificate step is skipped.
        	StatusProperty prop = (StatusProperty)
            	SystemManager.getPropertyManager().getProperty("device.settings.status.messages");
        	prop.persistValue(PhraseTags.getPhraseText(782));
            if (TraceDefaults.checkLevel(Level.INFO)) {
                TraceDefaults.traceInterface.info(getClass().getName(), "?",
                         PhraseTags.getPhraseText(782));
            }
            return;
        }

        NativeSecurity.cancelCapf();

        CertificateProperty certProp = (CertificateProperty)
        SystemManager.getPropertyManager().getProperty("device.settings.security.lscinstalled");
        certProp.setCertificate(authMode, null, reason);
    }

    /**
     * Same order writeAttributes uses: auth mode, IPv4, IPv6, port, IP mode, DSCP. capfInfo,
     * statusCode and updateNative are not stored.
     */
    public void readAttributes(DataInput input) throws EOFException, IOException {
        this.authMode   = input.readInt();
        this.ipv4Address = input.readUTF();
        this.ipv6Address = input.readUTF();
        this.port        = input.readInt();
        this.ipMode      = input.readInt();
        this.dscpValue   = input.readInt();
    }

    public void writeAttributes(DataOutput output) throws IOException {
        output.writeInt(this.authMode);
        output.writeUTF(this.ipv4Address);
        output.writeUTF(this.ipv6Address);
        output.writeInt(this.port);
        output.writeInt(this.ipMode);
        output.writeInt(this.dscpValue);
    }

    /**
     * Get configured certificate authentication mode.
     *
     * @return Return authMode. <br>
     */
    public int getAuthMode() {
        return this.authMode;
    }

    public int getClassVersion() {
        return PROPERTY_VERSION;
    }

    /**
     * With synSecd the index is ignored and the entry is built from this object's own fields,
     * valid when getCapfStatus() is not negative, so every scan step sees the same entry.
     * Otherwise native entry i is returned and may be null.
     */
    public CapfInfoObject getCapfInfo(int i) {
        CapfInfoObject info;

        if (DeviceOtherCapabilities.isSynSecd()) {
           boolean valid = false;

           info = new CapfInfoObject();
           if (NativeSecurity.getCapfStatus() >= 0) {
              valid = true;
           }
           if (TraceDefaults.checkLevel(Level.INFO)) {
                TraceDefaults.traceInterface.info(getClass().getName(), "?",
                       "getCapfInfo ipv4Address=" + ipv4Address + ", ipv6Address=" + ipv6Address);
           }
           info.setValue(ipv4Address, ipv6Address, port, dscpValue, valid?1:0);
        } else {
           info = (CapfInfoObject)NativeSecurity.getCapf(i);
        }
        return info;
    }

    /**
     * Get CAPF IPv4 address.
     *
     * @return Return CAPF IPv4 address string. <br>
     */
    public String getIPv4Address() {
        if (capfInfo == null) {
            return ipv4Address == null? "" : ipv4Address;
        }
        else {
            return capfInfo.getIPv4Address();
        }
    }

    /**
     * Get CAPF IPv6 address.
     *
     * @return Return CAPF IPv6 address string. <br>
     */
    public String getIPv6Address() {
        return ipv6Address == null? "" : ipv6Address;
    }
    /**
     * Get CAPF port number.
     *
     * @return Return CAPF port number. <br>
     */
    public int getPort() {
        if (capfInfo == null) {
            return port;
        } else  {
            return capfInfo.getPort();
        }
    }

    /**
     * Get CAPF IP mode.
     *
     * @return Return CAPF IP mode. <br>
     */
    public int getIpMode() {
        return ipMode;
    }

    /**
     * Get CAPF dscpValue.
     *
     * @return Return CAPF dscpValue number. <br>
     */
    public int getDscpValue() {
        return dscpValue;
    }

    /**
     * Returns a string representation of this object; useful for testing and debugging.
     *
     * @return string
     */
    public String toString() {
        if(getIPv4Address().equals("")){
            return "";
        }
        return getIPv4Address() + ":" + getPort();
    }
}
