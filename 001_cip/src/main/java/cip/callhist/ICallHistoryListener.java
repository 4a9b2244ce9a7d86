/*
 * Defines the missed-call listener and the messages that carry its calls across queues. A Proxy
 * turns each missedCallUpdate into message id 1 of family 3305, with the line and count boxed as
 * parameters. A Dispatcher, acting as the sink on the listener's side, unpacks those messages and
 * calls the real listener.
 */
package cip.callhist;

import cip.logger.Level;
import cip.sys.Interface;
import cip.sys.InterfaceProxy;
import cip.sys.Message;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.ParamMessage;

/**
 * Told the count of missed calls of a line. The Proxy carries the calls to the listener's queue.
 */
public interface ICallHistoryListener extends Interface
{
    void missedCallUpdate(int line, int count);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3305;
        }

        public InterfaceProxy createProxy(MessageSink sink)
        {
            return new Proxy(sink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements ICallHistoryListener
    {

        public Proxy(MessageSink sink)
        {
            super(sink);
        }

        public void missedCallUpdate(int line, int count)
        {
            // Line goes as param1 and count as param2; the Dispatcher casts them back in that
            // order, so both sides must keep it.
            send(FAMILY, 1, Integer.valueOf(line), Integer.valueOf(count));
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final ICallHistoryListener listener;

        public Dispatcher(ICallHistoryListener callHistoryListener)
        {
            listener = callHistoryListener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                ParamMessage m = (ParamMessage)message;
                // Messages of another family or id are skipped, but they are still released below.
                if(message.getFamily().getID() == FAMILY.getID() && message.getID() == 1)
                    listener.missedCallUpdate(((Integer)m.getParam1()).intValue(), ((Integer)m.getParam2()).intValue());
            }
            catch(Exception e)
            {
                if(cip.sys.TraceDefaults.checkLevel(Level.ERROR))
                    cip.sys.TraceDefaults.traceInterface.printStackTrace(e);
            }
            finally
            {
                // Release runs on every path, including a failed cast or an exception from the
                // listener, which is only traced at error level.
                message.release();
            }
        }
    }
}
