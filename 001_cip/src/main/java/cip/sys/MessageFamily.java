package cip.sys;

/**
 * The messages of one interface. Its id tells a Dispatcher whether a message is its own, and it
 * creates the Proxy that turns the interface's calls into messages.
 */
public interface MessageFamily
{
    short getID();

    InterfaceProxy createProxy(MessageSink sink);
}
