/*
 * Maps the model number, read from the "device.settings.modelnumber" property, to a numeric device
 * type, a load identifier taken from a configuration object, and a display description. The first
 * two look for model substrings in a fixed order and fall back to 0 or the empty string when none
 * match, while the description needs the whole model string.
 */
package cip.cfg;

import cip.props.StringProperty;
import cip.sys.SystemManager;
import cip.xml.XmlDefaultConfigObject;

public class DeviceType {

        private static final String CP_8871= "CP-8871";
        private static final String DESC_CP_8871 = "Cisco IP Phone 8871, Global";

        private static final String CP_8881= "CP-8881";
        private static final String DESC_CP_8881 = "Cisco IP Phone 8881, Global";

        private static final String CP_8845= "CP-8845";
        private static final String DESC_CP_8845 = "Cisco IP Phone 8845, Global";
        
        private static final String CP_8865= "CP-8865";
        private static final String DESC_CP_8865 = "Cisco IP Phone 8865, Global";

    /**
     * The checks run in order, so the first substring found decides; e.g. a model containing
     * "8845" but neither "8871" nor "8881" gives 36224. An unknown model gives 0, and a null
     * property value would throw.
     */
    static final int getDeviceType() {
        int device = 0;
        String model = ((StringProperty)SystemManager.getPropertyManager().
                getProperty("device.settings.modelnumber")).getValue();

        if (model.indexOf("8871") != -1) {
            device = 36222;
        }
        else if (model.indexOf("8881") != -1) {
            device = 36221;
        }
        else if (model.indexOf("8845") != -1) {
            device = 36224;
        }
        else if (model.indexOf("8865") != -1) {
            device = 36225;
        }
        return device;
    }
    
        /**
         * Uses the same matching order as getDeviceType but picks one of cfgObj's load id fields;
         * an unknown model returns "".
         */
        static final String getLoadId(XmlDefaultConfigObject cfgObj) {
        String loadId = "";
        String model = ((StringProperty)SystemManager.getPropertyManager().
                getProperty("device.settings.modelnumber")).getValue();

        if (model.indexOf("8871") != -1) {
            loadId = cfgObj.loadIdBigeasyvideo71;
        }
        else if (model.indexOf("8881") != -1) {
            loadId = cfgObj.loadIdBigeasyvideo81;
        }
        else if (model.indexOf("8845") != -1) {
            loadId = cfgObj.loadIdBigeasyvideo45;
        }
        else if (model.indexOf("8865") != -1) {
            loadId = cfgObj.loadIdBigeasyvideo65;
        }
        return loadId;
    }

    /**
     * Compares the whole string ignoring case, so "cp-8865" matches but "CP-8865-K9" does not and
     * yields "". A null modelNumber throws.
     */
    static final String getDeviceDescription(String modelNumber) {
        String desc = "";
        if (modelNumber.equalsIgnoreCase(CP_8871)) {
            desc = DESC_CP_8871;
        }
        else if (modelNumber.equalsIgnoreCase(CP_8881)) {
            desc = DESC_CP_8881;
        }
        else if (modelNumber.equalsIgnoreCase(CP_8845)) {
            desc = DESC_CP_8845;
        }
        else if (modelNumber.equalsIgnoreCase(CP_8865)) {
            desc = DESC_CP_8865;
        }
        return desc;
    }

    public final static String getLogSaveDir(){
        return "/cisco/logsave/";
    }
}
