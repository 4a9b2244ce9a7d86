/*
 * Defines the softkey actions of the page applications as Key objects and builds enabled
 * ApplicationFeatures from them. Each constant is both the data of its feature and, through
 * toString, its label, so a page tells which softkey was pressed by comparing the feature's data
 * with these constants. Key keeps Object's equals, so only the very same instance matches.
 */
package cip.go4;

import cip.app.ApplicationFeature;
import cip.app.Feature;

/**
 * The actions pages offer as softkeys. Each constant is the data of its features, compared with
 * equals (each is a single instance); its text is the softkey's label.
 */
public final class Features
{
    /**
     * Typed Object so callers only pass the token around; two Keys with equal labels would still
     * differ under equals.
     */
    public static final Object EXIT = new Key("Exit");
    public static final Object BACK = new Key("Back");
    public static final Object CANCEL = new Key("Cancel");
    public static final Object OK = new Key("OK");
    public static final Object CALL = new Key("Call");
    /**
     * The label "<<" is shown as written; createBackspaceFeature wraps this constant.
     */
    public static final Object BKSP = new Key("<<");
    public static final Object ON = new Key("On");
    public static final Object OFF = new Key("Off");
    public static final Object APPLY = new Key("Apply");
    public static final Object REVERT = new Key("Revert");
    public static final Object UPDATE = new Key("Update");
    public static final Object RESET = new Key("Reset");
    public static final Object URI_DIAL = new Key("URI dial");
    public static final Object ABBREVIATED_DIAL = new Key("AbbrDial");
    public static final Object ANSWER = new Key("Answer");
    public static final Object DIVERT = new Key("Divert");
    /**
     * Labelled "Decline" but a separate instance from DIVERT, so a page can tell the two presses
     * apart.
     */
    public static final Object HFU_DIVERT = new Key("Decline");
    public static final Object IGNORE = new Key("Ignore");
    public static final Object SWAP = new Key("Swap");
    public static final Object MISSEDCALL = new Key("Missed calls");
    public static final Object ALL_CALLS = new Key("All calls");
    public static final Object DETAILS = new Key("Call details");
    public static final Object SINGLEDETAILS = new Key("Details");
    public static final Object EDIT_DIAL = new Key("Edit dial");
    public static final Object DELETE = new Key("Delete");
    public static final Object CLEAR_LIST = new Key("Clear list");
    public static final Object SELF_VIEW = new Key("Self view");
    public static final Object SHOW_VIDEO = new Key("Show video");

    private Features()
    {
    }

    /**
     * Mode 0 is the default handed on to ApplicationFeature.
     */
    public static Feature createApplicationFeature(Object action)
    {
        return createApplicationFeature(action, 0);
    }

    /**
     * An enabled softkey for the action, labelled with its text.
     */
    public static Feature createApplicationFeature(Object action, int mode)
    {
        // The label is action.toString(), so for a Key it is the text given to its constructor; a
        // null action throws NullPointerException here.
        return new ApplicationFeature(action.toString(), true, mode, action);
    }

    public static Feature createBackspaceFeature()
    {
        return createApplicationFeature(BKSP, 0);
    }

    /**
     * Private, so no code outside Features can create more keys; every action in use is one of the
     * constants above.
     */
    private static final class Key
    {
        private final String label;

        Key(String label)
        {
            this.label = label;
        }

        /**
         * This text is what createApplicationFeature puts on the softkey.
         */
        public String toString()
        {
            return label;
        }
    }
}
