package cip.callagent;

import cip.app.Feature;
import cip.app.KeypadKey;

/**
 * One call: its events are told to the subscribers, and the call's softkeys, dialed characters
 * and keypad keys act on it.
 */
public interface ICall
{
    void subscribe(ICallListener.Proxy proxy);

    void unsubscribe(ICallListener.Proxy proxy);

    void featureInvoked(Feature feature, int key);

    void dialCharacter(char c);

    void keyPressed(KeypadKey key);

    void keyReleased(KeypadKey key);
}
