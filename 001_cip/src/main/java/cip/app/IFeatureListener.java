/*
 * Carries featureInvoked across a message queue. The Proxy packs each call into message 1 of
 * family 3010, and the Dispatcher on the receiving side unpacks it and calls the real listener.
 */
package cip.app;

import cip.logger.Level;
import cip.sys.Interface;
import cip.sys.InterfaceProxy;
import cip.sys.Message;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.ParamMessage;

/**
 * Told when a feature is invoked; key is the key or softkey slot that invoked it. The Proxy
 * carries the calls to the listener's queue.
 */
public interface IFeatureListener extends Interface
{
    void featureInvoked(Feature feature, int key);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3010;
        }

        public InterfaceProxy createProxy(MessageSink sink)
        {
            return new Proxy(sink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements IFeatureListener
    {

        public Proxy(MessageSink sink)
        {
            super(sink);
        }

        public void featureInvoked(Feature feature, int key)
        {
            // The key is boxed as an Integer because message parameters are objects; the
            // Dispatcher unboxes it.
            send(FAMILY, 1, feature, Integer.valueOf(key));
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final IFeatureListener listener;

        public Dispatcher(IFeatureListener listener)
        {
            this.listener = listener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                // Messages of another family or id are dropped, though the finally block still
                // releases them.
                if(message.getFamily().getID() == FAMILY.getID() && message.getID() == 1)
                    listener.featureInvoked((Feature)((ParamMessage)message).getParam1(), ((Integer)((ParamMessage)message).getParam2()).intValue());
            }
            catch(Exception e)
            {
                // A failure in the listener or in a cast is only traced, not rethrown to the
                // caller of sinkMessage.
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.printStackTrace(e);
            }
            finally
            {
                message.release();
            }
        }
    }
}
