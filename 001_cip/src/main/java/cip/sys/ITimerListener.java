/*
 * Carries a timer's fired and cancelled events to the timer owner's listener. The Proxy sends
 * message 1 or 2 with the Timer in slot 1, and the Dispatcher calls the matching method on the
 * wrapped listener.
 */
package cip.sys;

import cip.logger.Level;

/**
 * Told when a Timer fires or is cancelled. The Proxy carries the calls to the owner's queue.
 */
public interface ITimerListener extends Interface
{
    void timerFired(Timer timer);

    void timerCanceled(Timer timer);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3002;
        }

        public InterfaceProxy createProxy(MessageSink sink)
        {
            return new Proxy(sink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements ITimerListener
    {

        public Proxy(MessageSink sink)
        {
            super(sink);
        }

        public void timerFired(Timer timer)
        {
            // Sent without waiting; if the proxy's message pool is exhausted, the event is dropped
            // and traced.
            send(FAMILY, 1, timer);
        }

        public void timerCanceled(Timer timer)
        {
            send(FAMILY, 2, timer);
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final ITimerListener listener;

        public Dispatcher(ITimerListener listener)
        {
            this.listener = listener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                if(message.getFamily().getID() == FAMILY.getID())
                {
                    // The Timer is cast before the id is looked at, so a message of this family
                    // whose first parameter is not a Timer fails even with an unknown id.
                    Timer timer = (Timer)((ParamMessage)message).getParam1();
                    // Ids other than 1 and 2 are ignored; exceptions are traced and the message is
                    // released either way.
                    if(message.getID() == 1)
                        listener.timerFired(timer);
                    else
                    if(message.getID() == 2)
                        listener.timerCanceled(timer);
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
