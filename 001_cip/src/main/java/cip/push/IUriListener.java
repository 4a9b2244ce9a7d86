package cip.push;

import cip.logger.Level;
import cip.sys.Interface;
import cip.sys.InterfaceProxy;
import cip.sys.Message;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.ParamMessage;

/**
 * Told a URI it registered for (UriRegistryEntry) was executed, locally or pushed to the phone;
 * it answers through the PendingElement. The Proxy carries the calls to the listener's queue and
 * returns once the listener has run, so the answers are there when UriRegistry returns.
 */
public interface IUriListener extends Interface
{
    void uriFired(String uri, PendingElement pendingElement);

    /**
     * A pushed URI with a priority: 1 run it once the phone is idle, 2 run it only if the phone
     * is idle.
     */
    void uriFired(String uri, int priority, PendingElement pendingElement);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3410;
        }

        public InterfaceProxy createProxy(MessageSink sink)
        {
            return new Proxy(sink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements IUriListener
    {

        public Proxy(MessageSink sink)
        {
            super(sink);
        }

        public void uriFired(String uri, PendingElement pendingElement)
        {
            call(FAMILY, 1, uri, pendingElement);
        }

        public void uriFired(String uri, int priority, PendingElement pendingElement)
        {
            call(FAMILY, 2, uri, Integer.valueOf(priority), pendingElement);
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final IUriListener listener;

        public Dispatcher(IUriListener listener)
        {
            this.listener = listener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                ParamMessage m = (ParamMessage)message;
                if(message.getFamily().getID() == FAMILY.getID())
                {
                    if(message.getID() == 1)
                        listener.uriFired((String)m.getParam1(), (PendingElement)m.getParam2());
                    else
                    if(message.getID() == 2)
                        listener.uriFired((String)m.getParam1(), ((Integer)m.getParam2()).intValue(), (PendingElement)m.getParam3());
                }
            }
            catch(Exception e)
            {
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
