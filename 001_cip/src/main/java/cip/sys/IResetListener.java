/*
 * Carries status changes from the reset service to a listener as messages. The Proxy sends
 * statusChanged as message 1 with the status in slot 1, and the Dispatcher calls statusChanged on
 * the wrapped listener.
 */
package cip.sys;

import cip.logger.Level;

/**
 * Told of every change of the reset and registration state. The Proxy carries the calls to the
 * listener's queue.
 */
public interface IResetListener extends Interface
{
    void statusChanged(ResetService.ResetStatusData status);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3004;
        }

        public InterfaceProxy createProxy(MessageSink sink)
        {
            return new Proxy(sink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements IResetListener
    {

        public Proxy(MessageSink sink)
        {
            super(sink);
        }

        public void statusChanged(ResetService.ResetStatusData status)
        {
            send(FAMILY, 1, status);
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final IResetListener listener;

        public Dispatcher(IResetListener listener)
        {
            this.listener = listener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                // Both family and id must match; any other message does nothing but is still
                // released in the finally block.
                if(message.getFamily().getID() == FAMILY.getID() && message.getID() == 1)
                    listener.statusChanged((ResetService.ResetStatusData)((ParamMessage)message).getParam1());
            }
            catch(Exception e)
            {
                // A wrong parameter type throws a ClassCastException, which is traced at error
                // level rather than passed to the sender.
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
