/*
 * Maps fixed keys for built-in applications to display data. createAppData matches a String key,
 * ignoring case, against a chain of known keys, picks a label (mostly localized through
 * PhraseTags, some fixed English), the fully qualified class name from the constants and an icon
 * name, then wraps them in BuiltInAppData. getProperName turns a database name into a display name
 * for four directory and voicemail applications when the name is empty or the default for that
 * application.
 */
package cip.app;

import cip.l10n.PhraseTags;

public class BuiltInAppFactory
{
    /**
     * These fully qualified class names are what createAppData records as the implementing class
     * of each built-in key.
     */
    public static final String CLASSNAME_ACCESSORIES = "cip.accessories.Accessories";
    public static final String CLASSNAME_ADMIN_SETTINGS = "cip.setg.Settings";
    public static final String CLASSNAME_USER_PREFS = "cip.prefs.Preferences";
    public static final String CLASSNAME_PHONE_INFO = "cip.appmenu.PhoneInfoApp";
    public static final String CLASSNAME_RUNNING_APPS = "cip.appmenu.RunningApps";
    public static final String CLASSNAME_CALL_HISTORY = "cip.callhist.CallHistory";
    public static final String CLASSNAME_WLAN_SECURITY  = "cip.setg.WlanSettings";
    public static final String CLASSNAME_WLAN_HOTSPOT = "cip.setg.HotSpot";
    public static final String CLASSNAME_WLAN_SIGNIN = "cip.setg.WlanSignIn";
    public static final String CLASSNAME_VIDEO = "cip.video.Video";
    public static final String CLASSNAME_VIDEO_PREVIEW = "cip.video.VideoPreview";
    public static final String CLASSNAME_VPN = "cip.vpn.Vpn";
    public static final String CLASSNAME_EDGE = "cip.edge.EdgeApp";
    public static final String CLASSNAME_BLUETOOTH = "cip.accessories.Bluetooth";
    /**
     * These are the default database names; getProperName treats them like an empty name.
     */
    private static final String DBNAME_CORPORATEDIRECTORY = "Corporate Directory";
    private static final String DBNAME_PERSONALDIRECTORY = "Personal Directory";
    private static final String DBNAME_VOICEMAIL = "Voicemail";
    private static final String DBNAME_VISUALVOICEMAIL = "VisualVoiceMail";

    /**
     * appName must match exactly and dbName must be empty or the default name; otherwise dbName is
     * returned unchanged. For example, the personal directory application with "" gives phrase
     * 1100, but with "Work" it gives "Work". Both arguments must be non-null because equals is
     * called on them.
     */
    final static String getProperName(String appName, String dbName)
    {
        String properName = dbName;
        if(appName.equals("Application:Cisco/PersonalDirectory") && (dbName.equals("") || dbName.equals(DBNAME_PERSONALDIRECTORY)))
            properName = PhraseTags.getPhraseText(1100);
        else if(appName.equals("Application:Cisco/CorporateDirectory") && (dbName.equals("") || dbName.equals(DBNAME_CORPORATEDIRECTORY)))
            properName = PhraseTags.getPhraseText(1099);
        else if(appName.equals("Application:Cisco/Voicemail") && (dbName.equals("") || dbName.equals(DBNAME_VOICEMAIL)))
            properName = PhraseTags.getPhraseText(550);
        else if(appName.equals("Application:Cisco/VisualVoiceMail") && (dbName.equals("") || dbName.equals(DBNAME_VISUALVOICEMAIL)))
            properName = "Visual Voice Mail";
        return properName;
    }

    /**
     * A non-String reference returns null; an unknown String key still returns BuiltInAppData,
     * with an empty label and class and a null icon.
     */
    public static ApplicationDataIF createAppData(Object reference)
    {
        BuiltInAppData data = null;
        if(reference instanceof String)
        {
            String objKey = (String)reference;
            // These defaults are what an unmatched key ends up with.
            String curLabel = "";
            String curClass = "";
            String curIcon = null;
            // Keys are compared ignoring case, so any casing of a known key selects the same
            // entry.
            if(objKey.equalsIgnoreCase("Cisco/CallHistory"))
            {
                curLabel = PhraseTags.getPhraseText(4510);
                curClass = CLASSNAME_CALL_HISTORY;
                curIcon = "call_history";
            } else
            if(objKey.equalsIgnoreCase("Cisco/Accessories"))
            {
                curLabel = PhraseTags.getPhraseText(1254);
                curClass = CLASSNAME_ACCESSORIES;
                curIcon = "accessory";
            } else
            if(objKey.equalsIgnoreCase("Cisco/AdminSettings"))
            {
                curLabel = PhraseTags.getPhraseText(3590);
                curClass = CLASSNAME_ADMIN_SETTINGS;
                curIcon = "admin";
            } else
            if(objKey.equalsIgnoreCase("Cisco/UserPrefs"))
            {
                curLabel = PhraseTags.getPhraseText(3894);
                curClass = CLASSNAME_USER_PREFS;
                curIcon = "preference";
            } else
            if(objKey.equalsIgnoreCase("Cisco/PhoneInfo"))
            {
                curLabel = PhraseTags.getPhraseText(3620);
                curClass = CLASSNAME_PHONE_INFO;
                curIcon = "phone_info";
            } else
            if(objKey.equalsIgnoreCase("Cisco/RunningApps"))
            {
                curLabel = PhraseTags.getPhraseText(3583);
                curClass = CLASSNAME_RUNNING_APPS;
                curIcon = "running_app";
            } else
            if(objKey.equalsIgnoreCase("Cisco/WlanSecurity"))
            {
                curLabel = PhraseTags.getPhraseText(4004);
                curLabel = PhraseTags.getPhraseText(4043);
                curClass = CLASSNAME_WLAN_SECURITY;
                curIcon = "admin";
            } else
            if(objKey.equalsIgnoreCase("Cisco/Video"))
            {
                // Both video entries use fixed labels and the generic icon from AppDataRepository.
                curLabel = "Video";
                curClass = CLASSNAME_VIDEO;
                curIcon = AppDataRepository.genericIcon;
            } else
            if(objKey.equalsIgnoreCase("Cisco/VideoPreview"))
            {
                curLabel = "VideoPreview";
                curClass = CLASSNAME_VIDEO_PREVIEW;
                curIcon = AppDataRepository.genericIcon;
            } else
            if(objKey.equalsIgnoreCase("vpn"))
            {
                curLabel = PhraseTags.getPhraseText(1133);
                curClass  = CLASSNAME_VPN;
                curIcon = AppDataRepository.genericIcon ;
            } else
            if(objKey.equalsIgnoreCase("edge"))
            {
            	curLabel = PhraseTags.getPhraseText(5051);
            	curClass = CLASSNAME_EDGE;
            	curIcon = AppDataRepository.genericIcon;
            } else
            if(objKey.equalsIgnoreCase("Cisco/HotSpot"))
            {
            	curLabel = "Wi-Fi Hotspot";
            	curClass = CLASSNAME_WLAN_HOTSPOT;
            	curIcon = "wifi_hotspot";
            } else 
            if(objKey.equalsIgnoreCase("Cisco/WlanSignIn"))
            {
            	curLabel = "WLAN Sign in";
            	curClass = CLASSNAME_WLAN_SIGNIN;
            	curIcon = "admin";
            } else if (objKey.equalsIgnoreCase ("Cisco/Bluetooth")) {
            	curLabel = PhraseTags.getPhraseText(4786);
            	curClass = CLASSNAME_BLUETOOTH;
            	curIcon = "bluetooth";
            }
            // The key is stored exactly as given, not in the casing of the matched constant.
            data = new BuiltInAppData(curLabel, curIcon, objKey, curClass);
        }
        return data;
    }
}
