/*
 * Line and session key events cross threads as messages. The Proxy packs each call into a message
 * of this family, with ID 1 or 2 and the key and action as parameters 1 and 2; the Dispatcher on
 * the receiving side unpacks it and calls the real listener. IDs and parameter order must match on
 * both sides.
 */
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
    void processLineKey(int key, KeyAction action);

    void processSessionKey(int key, KeyAction action);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            // Dispatcher compares this ID to recognise its messages.
            return 3101;
        }

        public InterfaceProxy createProxy(MessageSink sink)
        {
            return new Proxy(sink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements ILineKeyListener
    {

        public Proxy(MessageSink sink)
        {
            super(sink);
        }

        public void processLineKey(int key, KeyAction action)
        {
            // The key is boxed because message parameters are Objects; ID 1 marks a line key and
            // ID 2 a session key.
            send(FAMILY, 1, Integer.valueOf(key), action);
        }

        public void processSessionKey(int key, KeyAction action)
        {
            send(FAMILY, 2, Integer.valueOf(key), action);
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final ILineKeyListener listener;

        public Dispatcher(ILineKeyListener listener)
        {
            this.listener = listener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                // A message of another family is not read, but the finally block still releases
                // it.
                if(message.getFamily().getID() != FAMILY.getID())
                    return;
                // A message that is not a ParamMessage, or that has a missing key, throws here and
                // is traced below.
                int key = ((Integer)((ParamMessage)message).getParam1()).intValue();
                KeyAction action = (KeyAction)((ParamMessage)message).getParam2();
                // IDs other than 1 and 2 are ignored.
                if(message.getID() == 1)
                    listener.processLineKey(key, action);
                else
                if(message.getID() == 2)
                    listener.processSessionKey(key, action);
            }
            catch(Exception e)
            {
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.printStackTrace(e);
            }
            finally
            {
                // Release runs on every path, so a waiting sender is woken even after an error.
                message.release();
            }
        }
    }
}
