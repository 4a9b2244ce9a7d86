package cip.push;

import cip.logger.Level;
import cip.sys.Interface;
import cip.sys.InterfaceProxy;
import cip.sys.Message;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.ParamMessage;
import cip.xml.XmlDocument;

/**
 * Told an XML object of a class it registered for (XmlRegistryEntry) was pushed to the phone; it
 * answers through the PendingElement. The Proxy carries the call to the listener's queue and
 * returns once the listener has run.
 */
public interface IXmlListener extends Interface
{
    void xmlPushed(XmlDocument xmldocument, PendingElement pendingelement);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3411;
        }

        public InterfaceProxy createProxy(MessageSink messagesink)
        {
            return new Proxy(messagesink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements IXmlListener
    {

        public Proxy(MessageSink messagesink)
        {
            super(messagesink);
        }

        public void xmlPushed(XmlDocument xmldocument, PendingElement pendingelement)
        {
            call(FAMILY, 1, xmldocument, pendingelement);
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final IXmlListener listener;

        public Dispatcher(IXmlListener ixmllistener)
        {
            listener = ixmllistener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                ParamMessage m = (ParamMessage)message;
                if(message.getFamily().getID() == FAMILY.getID() && message.getID() == 1)
                    listener.xmlPushed((XmlDocument)m.getParam1(), (PendingElement)m.getParam2());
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
