/*
 * Lets other modules reach the security service through messages of family 3201. The Proxy turns
 * each method into a numbered message (1 updateCTL, 2 getFipsMode, 3 subscribe, 4 unsubscribe),
 * and the Dispatcher on the service's queue maps the number back to the call. Only getFipsMode
 * uses call and gets an answer back; the others are posted with send and return nothing.
 */
package cip.sec;

import cip.logger.Level;
import cip.sys.Interface;
import cip.sys.InterfaceProxy;
import cip.sys.Message;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.ParamMessage;

/**
 * The security service: trust-list updates, whose result reaches every subscribed
 * ISecurityListener, and the FIPS mode. The Proxy carries each call to the security module's
 * queue.
 */
public interface ISecurity extends Interface
{
    void updateCTL();

    int getFipsMode();

    void subscribe(ISecurityListener listener);

    void unsubscribe(ISecurityListener listener);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3201;
        }

        public InterfaceProxy createProxy(MessageSink sink)
        {
            return new Proxy(sink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements ISecurity
    {

        public Proxy(MessageSink sink)
        {
            super(sink);
        }

        public void updateCTL()
        {
            send(FAMILY, 1);
        }

        public int getFipsMode()
        {
            // The call waits until the Dispatcher stores the mode with setResult, and the boxed
            // Integer is unboxed here.
            return ((Integer)call(FAMILY, 2)).intValue();
        }

        public void subscribe(ISecurityListener listener)
        {
            // The listener travels as a message parameter and is added on the service's side when
            // the Dispatcher handles message 3.
            send(FAMILY, 3, listener);
        }

        public void unsubscribe(ISecurityListener listener)
        {
            send(FAMILY, 4, listener);
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final ISecurity listener;

        public Dispatcher(ISecurity security)
        {
            listener = security;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                if(message.getFamily().getID() == FAMILY.getID())
                {
                    ParamMessage m = (ParamMessage)message;
                    // IDs other than 1 to 4 fall through the switch and are only released.
                    switch(message.getID())
                    {
                    case 1:
                        listener.updateCTL();
                        break;
                    case 2:
                        // The boxed mode goes back through the message to the waiting
                        // Proxy.getFipsMode.
                        m.setResult(Integer.valueOf(listener.getFipsMode()));
                        break;
                    case 3:
                        listener.subscribe((ISecurityListener)m.getParam1());
                        break;
                    case 4:
                        listener.unsubscribe((ISecurityListener)m.getParam1());
                        break;
                    }
                }
            }
            catch(Exception e)
            {
                // Failures, including a bad cast of a parameter, are traced at ERROR level instead
                // of being thrown out of sinkMessage.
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
