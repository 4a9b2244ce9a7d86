/*
 * Carries pushed XML objects across threads. The Proxy packs the document and its PendingElement
 * into message 1 of family 3411 on a sink, and the Dispatcher on the listener's side unpacks them
 * and calls the real listener. FAMILY.createProxy builds the Proxy for a given sink, so both ends
 * agree on the family ID and the message number.
 */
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
    void xmlPushed(XmlDocument document, PendingElement pendingElement);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3411;
        }

        public InterfaceProxy createProxy(MessageSink sink)
        {
            return new Proxy(sink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements IXmlListener
    {

        public Proxy(MessageSink sink)
        {
            super(sink);
        }

        public void xmlPushed(XmlDocument document, PendingElement pendingElement)
        {
            // Uses call rather than send, which is what makes the sender wait for the listener.
            call(FAMILY, 1, document, pendingElement);
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final IXmlListener listener;

        public Dispatcher(IXmlListener listener)
        {
            this.listener = listener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                ParamMessage m = (ParamMessage)message;
                // Messages of another family or ID pass through untouched, and the cast above
                // already fails if the message is not a ParamMessage.
                if(message.getFamily().getID() == FAMILY.getID() && message.getID() == 1)
                    listener.xmlPushed((XmlDocument)m.getParam1(), (PendingElement)m.getParam2());
            }
            catch(Exception e)
            {
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.printStackTrace(e);
            }
            finally
            {
                // The release sits in finally, so every message is freed whether it was
                // dispatched, ignored or failed.
                message.release();
            }
        }
    }
}
