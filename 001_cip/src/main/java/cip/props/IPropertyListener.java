/*
 * Defines the three property events and carries them across a message queue. Proxy turns each call
 * into a message of family 3001, with id 1 for changed, 2 for added and 3 for removed, and the
 * property as its parameter. Dispatcher, the sink on the other side, turns such a message back
 * into the same call on the listener it wraps. The ids follow the numbering
 * PropertyManagerServices.notifyListeners uses for its events.
 */
package cip.props;

import cip.logger.Level;
import cip.sys.Interface;
import cip.sys.InterfaceProxy;
import cip.sys.Message;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.ParamMessage;

/**
 * Told when a property it listens to is added, changed or removed. The Proxy carries the calls to
 * the listener's queue.
 */
public interface IPropertyListener extends Interface
{
    void propertyChanged(Property property);

    void propertyAdded(Property property);

    void propertyRemoved(Property property);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3001;
        }

        public InterfaceProxy createProxy(MessageSink sink)
        {
            // The family hands out a listener that forwards each call into the given sink instead
            // of running it.
            return new Proxy(sink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements IPropertyListener
    {

        public Proxy(MessageSink sink)
        {
            super(sink);
        }

        public void propertyChanged(Property property)
        {
            send(FAMILY, 1, property);
        }

        public void propertyAdded(Property property)
        {
            send(FAMILY, 2, property);
        }

        public void propertyRemoved(Property property)
        {
            send(FAMILY, 3, property);
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final IPropertyListener listener;

        public Dispatcher(IPropertyListener listener)
        {
            this.listener = listener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                // Messages of other families are ignored here but are still released in the
                // finally block.
                if(message.getFamily().getID() == FAMILY.getID())
                {
                    // The cast expects a ParamMessage; any other message class throws
                    // ClassCastException, which the catch below traces.
                    Property property = (Property)((ParamMessage)message).getParam1();
                    // Ids other than 1, 2 and 3 fall through without calling the listener.
                    switch(message.getID())
                    {
                    case 1:
                        listener.propertyChanged(property);
                        break;
                    case 2:
                        listener.propertyAdded(property);
                        break;
                    case 3:
                        listener.propertyRemoved(property);
                        break;
                    }
                }
            }
            catch(Exception e)
            {
                // An exception from the listener is traced at error level and not passed on, so
                // the sink keeps working for later messages.
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.printStackTrace(e);
            }
            finally
            {
                // Runs after the listener returns or throws, so each message that reaches this
                // sink is released here.
                message.release();
            }
        }
    }
}
