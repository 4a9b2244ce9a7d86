package cip.sys;

/**
 * Receives messages: a queue that stores them, or a Dispatcher that turns them back into calls.
 */
public interface MessageSink
{
    void sinkMessage(Message message);
}
