package cip.callagent;

import cip.app.Feature;
import cip.sys.Interface;

/**
 * The call agent service: a subscriber is told the phone's lines and keys, and features not tied
 * to a line or call (NEW_CALL, REDIAL, ONHOOK, speed dials) are invoked here.
 */
public interface ICallAgent extends Interface
{
    void subscribe(ICallAgentListener.Proxy proxy);

    void unsubscribe(ICallAgentListener.Proxy proxy);

    void featureInvoked(Feature feature, int key);
}
