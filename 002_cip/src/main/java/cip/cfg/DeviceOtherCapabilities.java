package cip.cfg;

import cip.logger.Category;
import cip.logger.Level;
import cip.logger.TraceCmdListenerIF;
import cip.props.StringProperty;
import cip.sys.SystemManager;

public final class DeviceOtherCapabilities{

	private DeviceOtherCapabilities(){}

    static final String TRACE_NAME = "cip.cfg";

    static final String TRACE_DISPLAYNAME_ALL = "capabilities";

    static final String TRACE_HELP_ALL = "show capabilities";

    static final String TRACE_POSSIBLE_VALUES_ALL = "";

    static final Category showCapabilities = new Category(
                                  TRACE_NAME, "show",
                                  TRACE_DISPLAYNAME_ALL,
                                  TRACE_HELP_ALL,
                                  TRACE_HELP_ALL,
                                  TRACE_POSSIBLE_VALUES_ALL);

	/**
	 * Returns the capability report whatever the argument; setLevel is ignored.
	 */
	public static TraceCmdListenerIF showCapabilitiesListener = new TraceCmdListenerIF() {
        public void setLevel( Level level ) {}

        public String userRequest( String arg ) {
            return getCapabilities();
        }
    };

    /**
    * maximium number of calls this phone supports
    */
    public static final int getMaxNumberCalls(){
        return 50;
    }

    /**
    * Check to see if the phone supports secured URL's for
    * Directory, Services and EM/EMPN
    */
    public static final boolean supportSecureURL(){
        return true;
    }

	/**
    * to determine if synergy phone
    */
    public static final boolean isSynSecd(){
        return true;
    }

    public static final boolean suppressFeature(int featureAnchor) {
        // These anchors return true; any other value falls through the empty default to false.
        switch (featureAnchor) {
            case 15:
            case 19:
            case 28:
            case 29:
            case 33:
                return (true);
            default :
        }
        return (false);
    }

    public static final boolean supportKEM(){
        String model = ((StringProperty)SystemManager.getPropertyManager().
            getProperty("device.settings.modelnumber")).getValue();
        // Same model tests as DeviceLines.getMaxKEMSupported, so this is true exactly when that
        // method returns 3; change both together.
        if (model.indexOf("8871") == -1 && model.indexOf("8845") == -1) {
                if (model.indexOf("8881") != -1 || model.indexOf("8865") != -1) {
                        return(true);
                }
         }
         return(false);
    }

    /**
    * use this to determine if Bt is supported due to model
    */
    public static final boolean supportsBt(){
        String model = ((StringProperty)SystemManager.getPropertyManager().
            getProperty("device.settings.modelnumber")).getValue();
        // Bluetooth is reported for all four model strings; any other model gives false.
        if (model.indexOf("8871") != -1 || model.indexOf("8881") != -1 || model.indexOf("8845") != -1 || model.indexOf("8865") != -1) {
            return true;
        }
        else {
           return false;
        }
    }

    /**
    * use this to determine if Bluetooth HFP is supported due to model
    */
   public static final boolean supportsBtHFP(){
	   String model = ((StringProperty)SystemManager.getPropertyManager().
	            getProperty("device.settings.modelnumber")).getValue();
	   // Same model test as supportsBt; the two currently always agree.
	   if (model.indexOf("8871") != -1 || model.indexOf("8881") != -1 || model.indexOf("8845") != -1 || model.indexOf("8865") != -1) {
	            return true;
	   }
	   else {
	            return false;
	   }
   }


    /**
    * use this to determine if USB is supported due to model
    */
    public static final boolean supportsUsb(){
        String model = ((StringProperty)SystemManager.getPropertyManager().
            getProperty("device.settings.modelnumber")).getValue();
            // The excluded models are tested first, so a model string containing both an excluded
            // and an included substring gives false.
            if (model.indexOf("8871") != -1 || model.indexOf("8845") != -1) {
                return false;
            }
            if (model.indexOf("8881") != -1 || model.indexOf("8865") != -1) {
                return true;
            }
            return false;
    }


    /**
    * Check if the phone supports Color.
    */
    public static final boolean supportsColor(){
      return true;
    }

    /**
    * Check if the phone supports native video.
    */
    public static final boolean supportsNativeVideo(){
      return true;
    }

    /**
     * This is to enable new softkey templates that have Redial and Context Sensitive Contact keys
     */
    public static final boolean useRTLikeSoftkeyTemplate() {
        return true;
    }

    /**
     * This is to check if call status timeout is supported
     */
    public static final boolean supportCallStatusTimeout(){
            return true;
    }

	 /**
     * When this flag is set to true, then the in-call menu will neither
     * have the extra expand & collapse softkey nor the expand & collapse
     * threads in the call status screen.Instead, it uses a threads state
     * popup which will show all the threads of call(s).
     */
    public static final boolean useCompactThreadMode(){
            return false;
    }
   /**For the energy wise algrithm */
   public static final boolean supportEnergyWise(){
           return true;
   }

    /**
     * getCapabilities returns a string with all the static
     * capabilities of the phone, such as: Graphical Display,
     * Handset, MediaButtons, Buttons, etc.
     */

    public static String getCapabilities() {
        // Starts with a newline, and every entry is followed by one, so the report begins and ends
        // with a line break.
        StringBuffer capabilities = new StringBuffer("\n");
        String modelNumber = ((StringProperty)SystemManager.getPropertyManager().
            getProperty("device.settings.modelnumber")).getValue();

        capabilities.append("Show Capabilities");
        capabilities.append("\n");
        capabilities.append("Device Model         :" + modelNumber);
        capabilities.append("\n");
        capabilities.append("Touch Screen         : No");
        capabilities.append("\n");
        capabilities.append("MediaButtons         : Yes");
        capabilities.append("\n");
        capabilities.append("Headset Button       : Yes");
        capabilities.append("\n");
        capabilities.append("Navigation Buttons   : Yes");
        capabilities.append("\n");
        capabilities.append("Select Buttons        : Yes");
        capabilities.append("\n");
        capabilities.append("Hold/Resume Button   : Yes");
        capabilities.append("\n");
        capabilities.append("Transfer Button      : Yes");
        capabilities.append("\n");
        capabilities.append("Redial Button        : No");
        capabilities.append("\n");
        capabilities.append("Video Mute Button    : No");
        capabilities.append("\n");
        capabilities.append("MenuApp Button       : Yes");
        capabilities.append("\n");
        capabilities.append("Messages Button       : Yes");
        capabilities.append("\n");
        capabilities.append("Contacts Button      : No");
        capabilities.append("\n");
        capabilities.append("ScreenCtrl Button    : No");
        capabilities.append("\n");
        // Only the line-key count, Gig Ethernet, add-on modules, intercom, Bluetooth, Wi-Fi and
        // USB entries are computed; the other entries are fixed text.
        capabilities.append("Number Of LineKeys   : "+ DeviceLines.getLineCount());
        capabilities.append("\n");
        capabilities.append("Group Listen         : No");
        capabilities.append("\n");
        capabilities.append("Gig Ethernet         : "+ (DeviceNetworkCapabilities.supportsGigEthernet() ? "Yes" : "No"));
        capabilities.append("\n");
        capabilities.append("Background Image     : No");
        capabilities.append("\n");
        capabilities.append("WideBand Headset Only: No");
        capabilities.append("\n");
        // Uses supportKEM, which reads the model property again, so the report can call the
        // property manager several times.
        capabilities.append("Add On Modules       : "+(supportKEM() ? "Yes" : "No"));
        capabilities.append("\n");
        capabilities.append("Intercom             : "+(DeviceLines.supportsIntercom() ? "Yes" : "No"));
        capabilities.append("\n");
        capabilities.append("Bluetooth            : "+(supportsBt() ? "Yes" : "No"));
        capabilities.append("\n");
        capabilities.append("Wi-Fi                : "+(DeviceNetworkCapabilities.supportsWlan() ? "Yes" : "No"));
        capabilities.append("\n");
        capabilities.append("USB                  : "+(supportsUsb() ? "Yes" : "No"));
        capabilities.append("\n");
        capabilities.append("SDIO Card            : No");
        capabilities.append("\n");
        capabilities.append("Media Audio Codec    : G.711");
        capabilities.append("\n");
        capabilities.append("Media Audio Codec    : G.722");
        capabilities.append("\n");
        capabilities.append("Media Audio Codec    : G.729");
        capabilities.append("\n");
        capabilities.append("Media Audio Codec    : L16");
        capabilities.append("\n");
        capabilities.append("Media Audio Codec    : iLBC");
        capabilities.append("\n");
        capabilities.append("Media Audio Codec    : G.726");
        capabilities.append("\n");
        return capabilities.toString();
    }


}
