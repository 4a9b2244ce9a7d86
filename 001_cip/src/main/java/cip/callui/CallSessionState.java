/*
 * Translates call control state ids into UI categories: a shared CallSessionState carrying a state
 * id plus LED color and LED state codes, an icon state, and a numeric priority for choosing among
 * sessions. The constructor is private, so the six constants are the only instances and
 * getCallSessionState always hands back one of them. All lookup methods are static and keep no
 * state; ids that match no branch fall back to the on-hook result or COMBINED_SESSION_MIN.
 */
package cip.callui;

import cip.callagent.CallControlState;

public class CallSessionState {
    /**
     * One of the STATE_ constants below; the LED codes are stored as given and only returned by
     * the getters.
     */
    private int myState;
    private int myLEDColor;
    private int myLEDState;

    public final static int STATE_ALERTING      = 1;
    public final static int STATE_LOCALHOLD     = 2;
    public final static int STATE_REMOTEHOLD    = 3;
    public final static int STATE_LOCALINUSE    = 4;
    public final static int STATE_REMOTEINUSE   = 5;
    public final static int STATE_ONHOOK        = 6;

    /**
     * Fixed instances built once, so callers can compare the returned object with these constants
     * by identity.
     */
    public final static CallSessionState ALERTING = new CallSessionState(STATE_ALERTING,3,4);
    public final static CallSessionState LOCALHOLD = new CallSessionState(STATE_LOCALHOLD,2,6);
    public final static CallSessionState REMOTEHOLD = new CallSessionState(STATE_REMOTEHOLD,1,6);
    public final static CallSessionState LOCALINUSE = new CallSessionState(STATE_LOCALINUSE,2,2);
    public final static CallSessionState REMOTEINUSE = new CallSessionState(STATE_REMOTEINUSE,1,2);
    public final static CallSessionState ONHOOK = new CallSessionState(STATE_ONHOOK,1,1);

    /**
     * Priority ranks where a lower number wins; for example, a RINGIN session (2) is preferred
     * over a LOCALHOLD session (4).
     */
    public static final int COMBINED_SESSION_CONNECTED  = 1;
    public static final int COMBINED_SESSION_ALERTING   = 2;
    /* Hold Revert call should be chosen over Local Hold
     * when selection takes place according to the session priorities
     */
    public static final int COMBINED_SESSION_HOLDREVERT = 3;
    public static final int COMBINED_SESSION_LOCALHOLD  = 4;
    public static final int COMBINED_SESSION_REMOTEHOLD = 5;
    public static final int COMBINED_SESSION_REMOTEINUSE = 6;
    /**
     * Larger than every other rank, so it loses any lower-wins comparison and is what
     * getCombinedPriority returns for an unmatched state.
     */
    public static final int COMBINED_SESSION_MIN  = 7;

    private CallSessionState(int myState, int ledColor, int ledState) {
        this.myState = myState;
        myLEDColor = ledColor;
        myLEDState = ledState;
    }



    public int getLEDColor() {
        return myLEDColor;
    }

    public int getLEDState() {
        return myLEDState;
    }

    public int getState() {
        return myState;
    }

    /**
     * Several call states share one display category, so the mapping is many-to-one.
     */
    public static CallSessionState getCallSessionState(int callstate) {

        // PROCEEDING maps to the same in-use result as CONNECTED, DIALING and the other active
        // states below.
        if (callstate == CallControlState.PROCEEDING.getId()) {
            return LOCALINUSE;
        } else if (callstate == CallControlState.RINGIN.getId() ||
                   callstate == CallControlState.HOLDREVERTED.getId() ||
                   callstate == CallControlState.PARKREVERTED.getId()) {
            // Reverted hold and park calls ring again, so they show as alerting like an incoming
            // call.
            return ALERTING;
        } else if (callstate == CallControlState.LOCALHOLD.getId() ||
                   callstate == CallControlState.PARKED.getId()) {
            return LOCALHOLD;
        } else if (callstate == CallControlState.REMOTEHOLD.getId()) {
            return REMOTEHOLD;
        } else if (callstate == CallControlState.CONNECTED.getId() ||
                callstate ==  CallControlState.OFFHOOK.getId() ||
                callstate == CallControlState.DIALING.getId() ||
                callstate == CallControlState.RINGOUT.getId()) {
            return LOCALINUSE;
        } else if (callstate == CallControlState.REMOTEINUSE.getId()) {
            return REMOTEINUSE;
        } else {
            // INACTIVE and any id not matched above end here as ONHOOK.
            return ONHOOK;
        }
    }


    /**
     * Unlike getCallSessionState, REMOTEINUSE falls in the off-hook icon group and REMOTEHOLD
     * shares the hold icon with local hold.
     */
    public static int getCallIconState(int callstate) {
        
        if (callstate == CallControlState.INACTIVE.getId()) {
            return CallUiConstants.ICON_STATE_ONHOOK;
        } else if (callstate == CallControlState.RINGIN.getId() ||
                 callstate == CallControlState.PARKREVERTED.getId() ||
                 callstate == CallControlState.HOLDREVERTED.getId()) {
            return CallUiConstants.ICON_STATE_ALERTING;
        } else if (callstate == CallControlState.LOCALHOLD.getId() ||
                   callstate == CallControlState.PARKED.getId() ||
                   callstate == CallControlState.REMOTEHOLD.getId()) {
            return CallUiConstants.ICON_STATE_HOLD;
        } else if (callstate == CallControlState.OFFHOOK.getId() ||
                   callstate == CallControlState.PROCEEDING.getId() ||
                callstate == CallControlState.CONNECTED.getId() ||
                   callstate == CallControlState.RINGOUT.getId() ||
                   callstate ==  CallControlState.REMOTEINUSE.getId() ||
                   callstate ==  CallControlState.DIALING.getId()) {
            return CallUiConstants.ICON_STATE_OFFHOOK;
        } else {
            return CallUiConstants.ICON_STATE_ONHOOK;
        }
    }

    // return a number which can be compared to other calls which identifies the call priority.
    // the lower the number, the more important
    public static int getCombinedPriority(int callstate) {
        // INACTIVE is ranked with the active states, so an inactive session is as preferred as a
        // connected one.
        if (callstate == CallControlState.OFFHOOK.getId() ||
            callstate == CallControlState.PROCEEDING.getId() ||
            callstate == CallControlState.DIALING.getId() ||
            callstate == CallControlState.CONNECTED.getId() ||
            callstate == CallControlState.RINGOUT.getId() ||
            callstate == CallControlState.INACTIVE.getId() ) {
            return COMBINED_SESSION_CONNECTED;
        } else if (callstate == CallControlState.HOLDREVERTED.getId()) {
            // A hold-reverted call ranks after an alerting one but before local hold, while a
            // park-reverted call only gets the local hold rank.
            return COMBINED_SESSION_HOLDREVERT;
        } else if (callstate == CallControlState.RINGIN.getId()) {
            return COMBINED_SESSION_ALERTING;
        } else if (callstate == CallControlState.LOCALHOLD.getId() ||
                   callstate == CallControlState.PARKED.getId() ||
                   callstate == CallControlState.PARKREVERTED.getId()) {
            return COMBINED_SESSION_LOCALHOLD;
        } else if (callstate == CallControlState.REMOTEHOLD.getId()) {
            return COMBINED_SESSION_REMOTEHOLD;
        } else if (callstate == CallControlState.REMOTEINUSE.getId()) {
            return COMBINED_SESSION_REMOTEINUSE;
        } else {
            // Any other state, such as an unknown id, gets the weakest rank.
            return COMBINED_SESSION_MIN;
        }
    }

    
}
