package cip.userio;

import cip.sys.Interface;

/**
 * The input service: the phone's keys reach the program through it, and its lamps are lit
 * through it. Keypad, navigation and call keys go to the page on screen of the application in
 * focus; line and session keys go to the ILineKeyListeners.
 */
public interface InputManager extends Interface
{
    /**
     * The call keys, as keyEvent takes them.
     */
    public static final String HOLD = "hold";
    public static final String TRANSFER = "xfer";
    public static final String CONFERENCE = "conf";
    public static final String RELEASE = "release";

    void addListener(ILineKeyListener listener, Class type);

    void removeListener(ILineKeyListener listener);

    /**
     * type: which lamps (e.g. 3 line keys, 8 message waiting, 18 session keys), index: which one,
     * state: 1 off, 2 on, 4 fast flash, 6 slow flash; color: 1 red, 2 green, 3 amber.
     */
    void lightLamp(int type, int index, int state, int color);

    /**
     * key: a cip.app.KeypadKey, a cip.app.NavigationKey or one of HOLD, TRANSFER, CONFERENCE,
     * RELEASE.
     */
    void keyEvent(Object key, KeyAction action);

    void lineKeyEvent(int key, KeyAction action);

    void sessionKeyEvent(int key, KeyAction action);
}
