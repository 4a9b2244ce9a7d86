/*
 * Carries the five focus calls across a message queue. The Proxy numbers them 1 to 5 in family
 * 3100, in declaration order, with the environment as the first parameter and, for lostFocus, the
 * reason boxed as the second; the Dispatcher maps the ids back onto the real listener.
 * ApplicationManager.updateFocus sends gettingFocus and then gotFocus to the same environment.
 * After sending lostFocus, the manager waits for the application's answer before it moves the
 * focus, unless the focused application unregisters.
 */
package cip.app;

import cip.logger.Level;
import cip.sys.Interface;
import cip.sys.InterfaceProxy;
import cip.sys.Message;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.ParamMessage;

/**
 * Told how an application's input focus changes: the manager is about to give it (gettingFocus),
 * gave it (gotFocus), takes it (lostFocus, which the application answers with yieldFocus or
 * noYieldFocus), could not give it (noGotFocus), or minimized the application. The Proxy carries
 * the calls to the listener's queue.
 */
public interface IInputFocusListener extends Interface
{
    void gettingFocus(ApplicationEnvironment environment);

    void gotFocus(ApplicationEnvironment environment);

    /**
     * reason: ApplicationManager.LOST_FOCUS_COVERED when another application came on top,
     * LOST_FOCUS_CLOSED when the application was lowered to close.
     */
    void lostFocus(ApplicationEnvironment environment, int reason);

    /**
     * Sent by ApplicationManager.focusNotYielded to the application that was on top when the one
     * in focus kept the focus.
     */
    void noGotFocus(ApplicationEnvironment environment);

    void minimized(ApplicationEnvironment environment);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3100;
        }

        public InterfaceProxy createProxy(MessageSink sink)
        {
            return new Proxy(sink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements IInputFocusListener
    {

        public Proxy(MessageSink sink)
        {
            super(sink);
        }

        public void gettingFocus(ApplicationEnvironment environment)
        {
            send(FAMILY, 1, environment);
        }

        public void gotFocus(ApplicationEnvironment environment)
        {
            send(FAMILY, 2, environment);
        }

        public void lostFocus(ApplicationEnvironment environment, int reason)
        {
            // The reason is boxed as param2; only message 3 carries a second parameter.
            send(FAMILY, 3, environment, Integer.valueOf(reason));
        }

        public void noGotFocus(ApplicationEnvironment environment)
        {
            send(FAMILY, 4, environment);
        }

        public void minimized(ApplicationEnvironment environment)
        {
            send(FAMILY, 5, environment);
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final IInputFocusListener listener;

        public Dispatcher(IInputFocusListener listener)
        {
            this.listener = listener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                // A message of another family returns early without calling the listener; the
                // finally block still releases it.
                if(message.getFamily().getID() != FAMILY.getID())
                    return;
                // Every message id carries the environment as param1, so it is read once before
                // the switch.
                ApplicationEnvironment environment = (ApplicationEnvironment)((ParamMessage)message).getParam1();
                // An id outside 1 to 5 matches no case and is dropped.
                switch(message.getID())
                {
                case 1:
                    listener.gettingFocus(environment);
                    break;
                case 2:
                    listener.gotFocus(environment);
                    break;
                case 3:
                    listener.lostFocus(environment, ((Integer)((ParamMessage)message).getParam2()).intValue());
                    break;
                case 4:
                    listener.noGotFocus(environment);
                    break;
                case 5:
                    listener.minimized(environment);
                    break;
                }
            }
            catch(Exception e)
            {
                // Exceptions from the listener or from a failed cast are traced, not rethrown.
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
