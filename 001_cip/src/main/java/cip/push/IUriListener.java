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
    void uriFired(String uri, PendingElement pendingelement);

    /**
     * A pushed URI with a priority: 1 run it once the phone is idle, 2 run it only if the phone
     * is idle.
     */
    void uriFired(String uri, int priority, PendingElement pendingelement);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3410;
        }

        public InterfaceProxy createProxy(MessageSink messagesink)
        {
            return new Proxy(messagesink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements IUriListener
    {

        public Proxy(MessageSink messagesink)
        {
            super(messagesink);
        }

        public void uriFired(String s, PendingElement pendingelement)
        {
            call(FAMILY, 1, s, pendingelement);
        }

        public void uriFired(String s, int i, PendingElement pendingelement)
        {
            call(FAMILY, 2, s, Integer.valueOf(i), pendingelement);
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final IUriListener listener;

        public Dispatcher(IUriListener iurilistener)
        {
            listener = iurilistener;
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
            catch(Exception exception)
            {
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.printStackTrace(exception);
            }
            finally
            {
                message.release();
            }
        }
    }
}
