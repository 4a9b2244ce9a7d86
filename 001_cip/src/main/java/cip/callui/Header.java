package cip.callui;

import cip.cfg.DeviceNetworkCapabilities;
import cip.comp.QtProvider;
import cip.edge.EdgeUtilities;
import cip.l10n.PhraseTags;
import cip.props.IntegerProperty;
import cip.qt.JniNativeQtApi;
import cip.setg.PortConfigProperty;
import cip.sys.SystemManager;

/**
 * Holds the state shown in the call UI header: labels, audio path, bluetooth, do not disturb and
 * signal levels.
 */
public class Header {

    /**
     * Values accepted by setBluetoothMode.
     */
    public static final int HEADER_BT_DISABLED          = 0;
    public static final int HEADER_BT_ENABLED           = 1;
    public static final int HEADER_BT_CONNECTED         = 2;
    
    /** is the phone idle? */
    boolean idle=true;
    /** is an alert overlay active? */
    boolean selected=false;
    private String datetime = "";
    /** text label representing the phone dn or number label used for audio path */
    private String primaryLabel = "";
    /** the name of an incoming call */
    private String secondaryLabel = "";
    /** header text label  */
    private String headerLabel = "";
    /** prompt used in idle state */
    private String idlePrompt = "";
    /** is audio mode headset? */
    private boolean headset;
    /** bluetooth mode */
    private int bluetooth;
    /** do we want to go Bluetooth -- Mobile mode? */
    private boolean BtMobile;
    /** is do not disturb on? */
    private boolean dnd;
    /** is mobile phone connected? */
    private boolean phoneConnected;
    /**
     * Battery and signal levels start at 6 until set.
     */
    private int batteryLevel = 6;
    private int singalLevel = 6;

    /**
     * This is the application's initial state, which is safe to show in the edge app.
     */
    public static String initialHeaderPrompt = "";
    /**
     * Whether initHeader chose a prompt that should animate the throbber.
     */
    public static boolean wlanThrobber = false;

    /**
     * Picks the first header prompt from port and WLAN state. Any Throwable, including a missing
     * or differently typed property, is printed, so this never throws.
     */
    public static void initHeader() {
        try {
            PortConfigProperty swPortStatusProperty = (PortConfigProperty) SystemManager
                    .getPropertyManager().getProperty(
                            "device.settings.network.swportstatus");
            IntegerProperty wlanConnectedProperty = (IntegerProperty) SystemManager
                    .getPropertyManager().getProperty(
                            "device.settings.wlan.state");

            // Check the existince of an ethernet cable.
            if (swPortStatusProperty.isNoLink()
                    && wlanConnectedProperty.getValue() != 9) {
                // Inside this branch isNoLink() is already true, so only WLAN support decides
                // between the two prompts.
                if ((swPortStatusProperty.isNoLink() || wlanConnectedProperty
                        .getValue() == 5)
                        && DeviceNetworkCapabilities.supportsWlan()) {
                    initialHeaderPrompt = PhraseTags.getPhraseText(4225);
                    wlanThrobber = true;
                } else {
                    initialHeaderPrompt = PhraseTags.getPhraseText(1403);
                    wlanThrobber = false;
                }
            } else {
                // A link is present, or WLAN state is 9: show the WLAN prompt with the throbber
                // and set the header wifi state to 5.
                initialHeaderPrompt = PhraseTags.getPhraseText(5087);
                wlanThrobber = true;
                JniNativeQtApi.setHeaderWifiState(5);
            }
            
            // Resetting the DN field to a blank string, incase phone was
            // disconnected for a while and current DN is nolonger valid.
            JniNativeQtApi.setHeaderTextInData(" ", -1);

            /* if we have either login or no link type prompts we should enable
             * the throbber*/
            boolean throbberOn = (initialHeaderPrompt != null  && initialHeaderPrompt.equals(PhraseTags.getPhraseText(1401))) ||  wlanThrobber;
            // A prompt of only blanks counts as no prompt.
            boolean headerHasPrompt = (initialHeaderPrompt != null &&
                    initialHeaderPrompt.trim().length() > 0);

            // The throbber runs only for a non-blank prompt that is phrase 1401 or has
            // wlanThrobber set.
            if (!headerHasPrompt || !EdgeUtilities.isLoginWindowRunning()) {
                // a prompt is only shown when edge login is not up.
                JniNativeQtApi.setHeaderPrompt(initialHeaderPrompt,  headerHasPrompt && throbberOn);
            }
        } catch (Throwable x) {
            x.printStackTrace();
        }
    }

    /**
     * Both labels are replaced together; null is stored as given.
     */
    public void setPersonaInfo(String primaryLabel, String secondaryLabel){
        this.primaryLabel=primaryLabel;
        this.secondaryLabel=secondaryLabel;
    }
    public String getPrimaryInfo() {
        return primaryLabel;
    }
    public String getsecondaryInfo() {
        return secondaryLabel;
    }

    public void setheaderLabel(String text) {
        this.headerLabel = text;
    }
    public String getheaderLabel() {
        return headerLabel;
    }

    public void setHeadsetMode(boolean isHeadset) {
        this.headset = isHeadset;
    }

    public boolean getHeadsetMode() {
        return headset;
    }

    public void setBluetoothMode(int mode) {
        this.bluetooth = mode;
    }

    public int getBluetoothMode() {
        return bluetooth;
    }

    public boolean getBtMobile() {
        return this.BtMobile;
    }
    public void setBtMobile(boolean doBtControl) {
        BtMobile = doBtControl;
    }

    public void setPhoneConnectedMode(boolean isPhoneConnected){
        this.phoneConnected = isPhoneConnected;
    }

    public boolean getPhoneConnectedMode() {
        return phoneConnected;
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Read from the Qt page info on every call rather than from a stored field.
     */
    public String getDatetimeInfo() {
        return  QtProvider.getPageInfo("CallUi", 0x03);
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getSingalLevel() {
        return singalLevel;
    }

    public void setSingalLevel(int singalLevel) {
        this.singalLevel = singalLevel;
    }

    /**
     * @return the idlePrompt
     */
    public String getIdlePrompt() {
        return idlePrompt;
    }

    /**
     * @param idlePrompt the idlePrompt to set
     */
    public void setIdlePrompt(String idlePrompt) {
        this.idlePrompt = idlePrompt;
    }

    /**
     * @return the dnd
     */
    public boolean getDND() {
        return dnd;
    }

    /**
     * Set the dnd status.
     * @param dndStatus dnd status override reference.
     */
    public void setDND(boolean dndStatus) {
        this.dnd = dndStatus;
    }

}
