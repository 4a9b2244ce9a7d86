package cip.sys;

import cip.logger.Level;

/**
 * Told of every change of the reset and registration state. The Proxy carries the calls to the
 * listener's queue.
 */
public interface IResetListener extends Interface
{
    void statusChanged(ResetService.ResetStatusData resetstatusdata);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3004;
        }

        public InterfaceProxy createProxy(MessageSink messagesink)
        {
            return new Proxy(messagesink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements IResetListener
    {

        public Proxy(MessageSink messagesink)
        {
            super(messagesink);
        }

        public void statusChanged(ResetService.ResetStatusData resetstatusdata)
        {
            send(FAMILY, 1, resetstatusdata);
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final IResetListener listener;

        public Dispatcher(IResetListener iresetlistener)
        {
            listener = iresetlistener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                if(message.getFamily().getID() == FAMILY.getID() && message.getID() == 1)
                    listener.statusChanged((ResetService.ResetStatusData)((ParamMessage)message).getParam1());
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
