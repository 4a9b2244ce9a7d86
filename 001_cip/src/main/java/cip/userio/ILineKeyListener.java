package cip.userio;

import cip.logger.Level;
import cip.logger.TraceDefaults;
import cip.sys.Interface;
import cip.sys.InterfaceProxy;
import cip.sys.Message;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.ParamMessage;

/**
 * Told of the line keys and session keys (numbered from 1). The Proxy carries the calls to the
 * listener's queue.
 */
public interface ILineKeyListener extends Interface
{
    void processLineKey(int i, KeyAction keyaction);

    void processSessionKey(int i, KeyAction keyaction);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3101;
        }

        public InterfaceProxy createProxy(MessageSink messagesink)
        {
            return new Proxy(messagesink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements ILineKeyListener
    {

        public Proxy(MessageSink messagesink)
        {
            super(messagesink);
        }

        public void processLineKey(int i, KeyAction keyaction)
        {
            send(FAMILY, 1, Integer.valueOf(i), keyaction);
        }

        public void processSessionKey(int i, KeyAction keyaction)
        {
            send(FAMILY, 2, Integer.valueOf(i), keyaction);
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final ILineKeyListener listener;

        public Dispatcher(ILineKeyListener ilinekeylistener)
        {
            listener = ilinekeylistener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                if(message.getFamily().getID() != FAMILY.getID())
                    return;
                int i = ((Integer)((ParamMessage)message).getParam1()).intValue();
                KeyAction keyaction = (KeyAction)((ParamMessage)message).getParam2();
                if(message.getID() == 1)
                    listener.processLineKey(i, keyaction);
                else
                if(message.getID() == 2)
                    listener.processSessionKey(i, keyaction);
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
