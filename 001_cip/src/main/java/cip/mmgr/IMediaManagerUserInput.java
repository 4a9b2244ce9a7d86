package cip.mmgr;

import cip.app.KeypadKey;
import cip.sys.Interface;

/**
 * The tone of a pressed keypad key.
 */
public interface IMediaManagerUserInput extends Interface
{
    void dtmfOn(KeypadKey key, ToneDirection direction);

    void dtmfOff();
}
