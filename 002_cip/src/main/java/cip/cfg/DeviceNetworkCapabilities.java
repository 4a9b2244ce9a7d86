package cip.cfg;

import cip.props.BooleanProperty;
import cip.props.StringProperty;
import cip.setg.WlanSecConfigProperty;
import cip.sys.SystemManager;

/**
 * DeviceNetworkCapabilities
 * <p>
 * This is the class which contains all the network
 * methods
 * </p>
 */
public final class DeviceNetworkCapabilities {

    /**
     * has PC Port
     * <p>
     * whether the PC port exists
     * </p>
     * 
     * @return ifSupport
     */
    public static boolean hasPCPort () {
        return true;
    }

    /**
     * supports Gig Ethernet
     * <p>
     * whether the Gig Ethernet is supported
     * </p>
     * 
     * @return ifSupport
     */
    public static boolean supportsGigEthernet () {
        return true;
    }

    /**
     * supports Re DHCP
     * <p>
     * whether the feature of Re-DHCP is supported
     * </p>
     * 
     * @return ifSupport
     */
    public static boolean supportsReDHCP () {
        return true;
    }

    /**
     * supports VPN
     * <p>
     * whether the feature of VPN is supported
     * </p>
     * 
     * @return ifSupport
     */
    public static final boolean supportVpn() {
        return true;
    }

    /**
     * Returns true if the device supports daisy chaining.
     *
     * @return                Supports daisy chaining.
     */
    public static final boolean supportsDaisy() {
        return false;
    }

    /**
     * Check for the WLAN Driver availability
     *
     * @return WLAN Driver ready
     */
    public static boolean isWlanDriverAvailable(){
        return true;
    }

    /**
     * whether the WLAN is supported.
     * <p>
     * The supporting is due to model that contains the WLAN
     * </p>
     *
     * @return ifSupport
     */
    public static boolean supportsWlan(){
        String deviceModel = ((StringProperty)SystemManager.getPropertyManager().
                getProperty("device.settings.modelnumber")).getValue();
        // Contains-match on the model string, so any model string holding one of these substrings
        // counts; a null model yields false.
        return ((deviceModel!=null && (deviceModel.indexOf ("8881")!= -1 || deviceModel.indexOf ("8865")!= -1)));
    }

    /**
     * whether the WLAN Sign In is supported.
     * <p>
     * Requires WLAN switched on, sign in enabled and EAP-FAST or PEAP security
     * </p>
     *
     * @return ifSupport
     */
    public static boolean supportsWlanSignin(){
        WlanSecConfigProperty wlanSecurityMode;
        BooleanProperty wlanFunctionality;
        BooleanProperty wlanSigninProp;
        boolean retVal = false;

        // Starts true and each failed check below returns false early, so true needs all three
        // checks to pass.
        retVal =  true;
        // Read before the on/off check even though it is only used in the last check.
        wlanSecurityMode = (WlanSecConfigProperty) SystemManager.getPropertyManager().getProperty("device.settings.wlan.securitymode");
        wlanFunctionality = (BooleanProperty) SystemManager.getPropertyManager().getProperty("device.settings.wlan.onoff");
        // Check if WLAN is switched on
        if(!wlanFunctionality.getValue()){
            // When WLAN is off the method returns before the sign-in property is created, so that
            // property can stay absent.
            retVal = false;
            return(retVal);
        }

        // create the sign in property if it does not exist yet
         if(!SystemManager.getPropertyManager().propertyExists("device.settings.wlan.signin")){
            // Side effect: the first call with WLAN on registers the sign-in property, so a query
            // changes the property set.
            SystemManager.getPropertyManager().addProperty(new BooleanProperty(), "device.settings.wlan.signin", true);
        }

        wlanSigninProp = (BooleanProperty)  SystemManager.getPropertyManager().getProperty("device.settings.wlan.signin");
        // check if user switched off for WLAN  sign in. If Yes, do not perform sign in.
        if(!wlanSigninProp.getValue()){
            retVal = false;
            return(retVal);
        }

        // check the authentication method, only EAP-FAST & PEAP are supported
        if(!wlanSecurityMode.isSecEAPFast() && !wlanSecurityMode.isSecPEAP()){
            retVal= false;
            return(retVal);
        }

        return(retVal);
    }

    /**
     * whether the IPv6 is supported.
     * @return ifSupport
     */
    public static boolean supportIPv6(){
        return true;
    }

    public static boolean supportsEdgeHuron(){
        return true;
    }

    public static boolean supportsHuron(){
        return true;
    }

    /**
     * whether bypass tftp is supported or not
     * @return yes/no
     */
    public static boolean supportBypassTftp() {
        return true;
    }

    public static boolean supportResetServiceMode() {
        return true;
    }

    public static boolean supportDF_BIT() {
        return true;
    }

    public static boolean supportPRT() {
        return true;
    }

    public static boolean supportURIDialing(){
        return true;
    }

}
