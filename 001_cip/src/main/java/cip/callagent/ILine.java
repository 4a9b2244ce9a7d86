package cip.callagent;

import cip.app.Feature;

/**
 * One line: its calls are told to the subscribers, and features invoked here (NEW_CALL, REDIAL,
 * speed dials) act on the line.
 */
public interface ILine
{
    void subscribe(ILineListener.Proxy proxy);

    void unsubscribe(ILineListener.Proxy proxy);

    void featureInvoked(Feature feature, int key);
}
