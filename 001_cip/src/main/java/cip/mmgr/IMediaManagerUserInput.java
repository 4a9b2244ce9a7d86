package cip.mmgr;

import cip.sys.Interface;

/**
 * The media manager's service for the tones of the keypad.
 */
public interface IMediaManagerUserInput extends Interface
{
    /**
     * Stops the key tone that is playing.
     */
    void dtmfOff();
}
