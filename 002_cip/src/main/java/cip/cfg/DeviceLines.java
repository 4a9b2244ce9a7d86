package cip.cfg;

import cip.callagent.DynamicFeature;
import cip.callagent.LineFeature;
import cip.callagent.SpeedDialFeature;
import cip.props.StringProperty;
import cip.sys.SystemManager;

// ---------------------------------------------------------------------------------
// DeviceLines Class
// ---------------------------------------------------------------------------------
// Defines line information
// All Public Methods Static
// ---------------------------------------------------------------------------------
public class DeviceLines {

    // total number of the line buttons
    private static final int numberOfLines = 5;

    // number of displayable lines on the phone
    private static final int numberOfDisplayLines = 5;

    /**
     * Must be assigned before availableLines below, since static fields are set in textual order;
     * getEffectiveLineFeatureCount multiplies it by the KEM count.
     */
    private static int MAX_LINES_PER_KEM = 36;

    /**
     * Set once at class load to getLineCount(), i.e. 5, until setAvailableLines replaces it.
     */
    private static int availableLines = DeviceLines.getLineCount();

    // lines are indexed from 1
    // return HIGH number from configuration file in case of additional
    // number configurations
    public static final int getMaxConfigLines(){
        // Fixed at 16 and independent of numberOfLines, so it can exceed the 5 line buttons.
        return 16;
    }

    // return number of lines supported the phone
    public static final int getLineCount(){
        return numberOfLines;
    }

    // return the number of displayable lines on the phone
    public static final int getDisplayLineCount(){
        return numberOfDisplayLines;
    }

    // indexed from zero
    public static final int getSpeedDialStartLineIndex(){
        // Zero-based, so index 2 is line number 3, the first line isAllowedFeature accepts for
        // speed dial (lines 3 to 6).
        return 2;
    }

    //check that phone support add on modules
    public static final boolean supportAddOnModules(){
        return false;
    }

    //check if Bananarama is supported
    public static final boolean supportBananarama(){
        return false;
    }

    // Common Code
    // return the total number of potential line keys, ie. main line, speed dials
    // and SDK line keys
    public static final int getMaxLineCount(){    // Common Code
        // Same value as getMaxEffectiveLineFeatureCount; both read the model property on every
        // call.
        return getEffectiveLineFeatureCount();
    }

    public static final int getLineIndex(int lineNumber){
        // Converts a 1-based line number to a 0-based index, e.g. 1 -> 0; 0 gives -1 and is not
        // rejected.
        return (lineNumber-1);
    }

    // return - line position (from left to right, top to down)
    public static final int getLinePosition(int linePosition){
        return linePosition;
    }

    // return - implementation of maxLinePosition
    // note: on some systems maxLinePosition=maxLineCount
    // on others it will be different (less);
    public static final int getMaxLinePosition(){   // Common - should be removed
        return getLineCount();
    }

    // return the maximum index for line features
    // This number is dependent on add on modules
    // Common Code
    public static final int getMaxEffectiveLineFeatureCount(){   //common code - dependent on KEM
        return getEffectiveLineFeatureCount();
    }

    public static final int getEffectiveLineFeatureCount(){
        // Example: 5 + 36 * 3 = 113 when getMaxKEMSupported returns 3, otherwise 5 + 36 * 0 = 5.
        return ((numberOfLines + (MAX_LINES_PER_KEM * getMaxKEMSupported())));
    }

    // whether the feature may be assigned to the given line
    public static final boolean isAllowedFeature(int lineNumber, Integer featureId){
        // Stays false for every number not listed below, so the explicit false cases behave like
        // the default.
        boolean result = false;
        switch(lineNumber){
        case 0:
        case 7:
        case 8:
        case 16:
            result = false;
            break;
        case 1:
            // Line 1 accepts only the line feature, line 2 only privacy, lines 3 to 6 only speed
            // dial; a featureId matching nothing leaves false.
            if (featureId.equals(LineFeature.LINE_FEATURE_ID)){
                result = true;
            }
            break;
        case 2:
            if (featureId.equals(DynamicFeature.PRIVACY)) {
                result = true;
            }
            break;
        case 3:
        case 4:
        case 5:
        case 6:
            if (featureId.equals(SpeedDialFeature.SPEED_DIAL_FEATURE_ID)) {
                result = true;
            }
            break;
        }
        return(result);
    }

    public static final boolean isFeatureSupported(int feature) {
        // Only the ids listed below return true; add an id here to enable it.
        boolean result = false;

        switch (feature) {
        case 0:
        case 1:
        case 2:
        case 9:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 27:
        case 123:
        case 126:
        case 127:
        case 128:
        case 129:
        case 130:
        case 133:
        case 134:
        case 135:
        case 139:
        case 140:
        case 141:
        case 142:
        case 143:
        case 192:
            result = true;
            break;
        default:
            result = false;
        }
        return(result);
    }

    public static final boolean supportsIntercom(){
        return false;
    }

    // sets the number of available lines
    public static void setAvailableLines(int value) {   // Common Code
        // No range check, so any int, including 0 or negatives, is stored as given.
        availableLines = value;
    }

    public static int getAvailableLines() {
        return availableLines;
    }

    // Common Code
    public static boolean isPhoneSpecificFeature(int anchorId) {   // Common Code
        // Always false; the parameter is never read.
        boolean result = false;

        return (result);
    }

    public static int getMaxKEMSupported() {   // Common Code
        String model = ((StringProperty)SystemManager.getPropertyManager().
            getProperty("device.settings.modelnumber")).getValue();
        // Returns 3 only when the model contains neither string in the outer test and one of the
        // two in the inner test; otherwise 0. Must stay in step with
        // DeviceOtherCapabilities.supportKEM, which uses the same tests.
        if(model.indexOf("8871")==-1 && model.indexOf("8845")==-1){
                if (model.indexOf("8881")!=-1 || model.indexOf("8865")!=-1) {
                        return(3);
                }
         }
         return 0;
    }

}
