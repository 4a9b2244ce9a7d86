package cip.callui;

import cip.cfg.DeviceLines;

/**
 * The <CODE>CallUiConstants</CODE> type holds constants that are common across 
 * application view and application model layers of the call user interface.
 *
 */
public class CallUiConstants {
    
    // #####Constants for method invocation in the CallUiModel #####

    /** string constant to denote a method */
    public static final String      M2V_INSERVICE     = "model2view_inservice";

    /** string constant to denote a method */
    public static final String      M2V_OUTOFSERVICE  = "model2view_outofservice";

    /** string constant to denote a method */
    public static final String      M2V_UPDATE_HEADER = "model2view_updateheader";

    /**
     * Denotes the model-to-view method invoked when call preservation has ended.
     */
    public static final String      M2V_CALLPRESERVATIONENDED
      = "model2view_callpreservationended";

    // #####Session list model constants#####

    /** Identifies the 'New Call' entry in the session list */
    public static final int         TYPE_NEWCALL           = 0;

    /**
     * Identifies the 'Voicemail' entry in the session list. The values 0 to 3 match the low digit
     * of the IDLE_SESSION_*_ID line key ids, e.g. 1 pairs with 0x20000001.
     */
    public static final int         TYPE_VOICEMAIL         = 1;

    /**
     * Identifies the 'Missed Calls' entry in the session list, pairing with
     * IDLE_SESSION_MISSED_CALLS_ID (0x20000002).
     */
    public static final int         TYPE_MISSEDCALLS       = 2;

    /**
     * Identifies the 'All Calls' entry in the session list, pairing with IDLE_SESSION_ALL_CALLS_ID
     * (0x20000003).
     */
    public static final int         TYPE_ALLCALLS          = 3;

    /**
     * Identifies a call session entry. It follows the fixed idle entries 0 to 3, so a new fixed
     * entry type needs a value that does not clash with it.
     */
    public static final int         TYPE_CALLSESSION       = 4;

    // #####Session badges#####

    public static final int         BADGE_TYPE_VOICEMAIL        = 0;
    /**
     * Badge types are distinct small values, 0 to 2, one per badge kind.
     */
    public static final int         BADGE_TYPE_MISSEDCALL        = 1;
    /**
     * Badge shown for a secure intercom session.
     */
    public static final int         BADGE_TYPE_SECUREINTERCOM = 2;

    /** Identifies the session id for the 'New Call' Line Key */
    public static final int         IDLE_SESSION_NEW_CALL_ID       = 0x20000000;

    /** Identifies the session id for the 'Voicemail' Line Key */
    public static final int         IDLE_SESSION_VOICEMAIL_ID      = 0x20000001;

    /** Identifies the session id for the 'Missed Calls' Line Key */
    public static final int         IDLE_SESSION_MISSED_CALLS_ID   = 0x20000002;

    /** Identifies the session id for the 'All Calls' Line Key */
    public static final int         IDLE_SESSION_ALL_CALLS_ID      = 0x20000003;

    /**
     * Continues the idle session id sequence one past IDLE_SESSION_ALL_CALLS_ID (0x20000003), so
     * it must stay distinct from all four idle ids.
     */
    public static final int         EXPANDED_SESSION_SESSIONID_MODIFIER = 0x20000004;

    /** Call State Filter for quick filter of session list */
    public static final int         SESSION_FILTER_ALL             = 0;

    /** Call State Filter for quick filter of session list */
    public static final int         SESSION_FILTER_IDLE            = -1;

    /** Call State Filter for quick filter of session list */
    public static final int         SESSION_FILTER_ALERTING        = -2;
    
    /**
     * Delay applied before the session list is filtered again.
     */
    public static final long        REFILTER_DELAY                 = 500;

    // #####Label Persona app status window individual slideouts#####
    public static final int         PERSONA_ICON_NONE               = 0;
    /**
     * Only receive is active.
     */
    public static final int         PERSONA_ICON_RTP_RX             = 1;
    /**
     * Only transmit is active.
     */
    public static final int         PERSONA_ICON_RTP_TX             = 2;
    /**
     * Equals RX (1) combined with TX (2) as bits, 1 | 2 = 3, so keep RX and TX as separate single
     * bits.
     */
    public static final int         PERSONA_ICON_RTP_RXTX           = 3;

    // #####URIs#####

    /** Uri to addres the app status window into the qt UI */
    public static final String      APPSTATUS_URI          = "Init:AppStatus";

    /** Uri to address line key's into the qt UI */
    public static final String      URI_LINE               = "Key:Line";

    /** maximum number of feature keys */
    public static final int         MAX_FEATURE_URIS       = 120;


    /** Uri to address feature key's into the qt UI */
    public static final String      URI_FEATURE            = "Key:Feature";
    
    /** Uri to address session key's into the qt UI */
    public static final String      URI_SESSION            = "Key:Session";

    /** maximum number of session keys */
    public static final int         MAX_SESSION_URIS       = DeviceLines.getLineCount();

    /** Uri to address release key, aka dismiss key, into the qt UI */
    public static final String      URI_RELEASE            = "Key:Release";

    /** Uri to address fixed feature key's into the qt UI */
    static final String             URI_FIXED_FEATURE      = "Key:FixedFeature";

    /** Uri to address fixed feature key's into the qt UI */
    static final String             URI_FIXED_FEATURE1     = "Key:FixedFeature1";

    /** Uri to address fixed feature key's into the qt UI */
    static final String             URI_FIXED_FEATURE2     = "Key:FixedFeature2";

    /** Uri to address fixed feature key's into the qt UI */
    static final String             URI_FIXED_FEATURE3     = "Key:FixedFeature3";

    
    // #####Data element identifiers used for qt UI binary communication#####

    public static final int         FIELD_CALLUI_OFFSET         = 1000;
    /**
     * Evaluates to 256256. This keeps the line field identifiers far above the call UI fields 1001
     * to 1021.
     */
    public static final int         FIELD_LINE_OFFSET           = 256000+256;
    /**
     * Evaluates to 512512, twice the line offset. This keeps session field identifiers apart from
     * both the line and call UI ranges.
     */
    public static final int         FIELD_SESSION_OFFSET        = 512000+512;

    /** Indicates whether any calls are current */
    public static final int         FIELD_PHONE_IDLE            = 1001;

    /** Indicates whether at least one line is in use */
    public static final int         FIELD_REGISTERED            = 1002;

    /** Region of the app status window that displays and animates a visual oubut prompt */
    public static final int         FIELD_HEADER_PROMPT         = 1003;

    /** Region of the app status window that displays phone dn or incoming call name */
    public static final int         FIELD_HEADER_DN             = 1004;

    /** Region of the app status window that displays phone dn or incoming call name label */
    public static final int         FIELD_HEADER_LABEL          = 1005;

    /** Region of the app status window that represents an audio path icon */
    public static final int         FIELD_HEADER_AUDIO_PATH     = 1006;

    /** Icon beside the audio path icon indicates that a bluetooth headset is or should be connected */
    public static final int         FIELD_HEADER_BT_STATE       = 1007;

    /** Icon beside audio path icon indicates that the phone is or should be connected to the mobile phone service */
    public static final int         FIELD_HEADER_MOBILE_STATE   = 1008;
    
    /** Arrow image in center of header container to indicate animating one line vs dn */
    public static final int         FIELD_HEADER_ARROW          = 1009;
    
    /** Session row duration label */
    public static final int         FIELD_SESSIONS_DURATION     = 1010;
    
    /** App Status slide out individual message title field */
    public static final int         FIELD_APPSTS_TITLE          = 1011;
    
    /** App Status slide out individual message time duration field */
    public static final int         FIELD_APPSTS_TIMER          = 1012;
    
    /** App Status slide out individual message image data field */
    public static final int         FIELD_APPSTS_IMAGEDATA      = 1013;
    
    /** App Status slide out individual message visibility field */
    public static final int         FIELD_APPSTS_VISIBLE        = 1014;
    
    /** Session visibility field */
    public static final int         FIELD_SESSION_VISIBLE       = 1015; 
    
    /** Video control field */
    public static final int         FIELD_VIDEO                 = 1016;
    
    /** Video decode resolution field */
    public static final int         FIELD_DECODE_RESOLUTION     = 1017;
    
    /** Video control self view resolution field */
    public static final int         FIELD_SELFVIEW_RESOLUTION   = 1018;
    
    /** Video control mute field */
    public static final int         FIELD_VIDEO_MUTE            = 1019;
    
    /** Decode mute field on the Voice and Video view */
    public static final int         FIELD_DECODE_MUTE           = 1020;
    
    /** Region of the app status window that represents the 'do not disturb' status */
    public static final int         FIELD_HEADER_DND_STATE      = 1021;
    
    /** Call State is not known */
    public static final int         ICON_STATE_UNKNOWN          = 0;

    /** Call State is There is an active call */
    public static final int         ICON_STATE_OFFHOOK          = 1;

    /** Call State is There is not an active call */
    public static final int         ICON_STATE_ONHOOK           = 2;

    /** Call State is There is an alerting call */
    public static final int         ICON_STATE_ALERTING         = 3;

    /** Call State is There is a call on hold */
    public static final int         ICON_STATE_HOLD             = 4;
    
    /** Call State is that video is enabled */
    public static final int         ICON_STATE_VIDEO            = 5;
    
    /** Call State is that DN is call forward all */
    public static final int         ICON_STATE_CALLFWDALL       = 6;
    
    /** Call State is that whisper intercom is available */
    public static final int         ICON_STATE_WHISPER          = 7;

    
    /**
     * Class constructor.  Prohibits class instances.
     */
    private CallUiConstants() {
    }
}
