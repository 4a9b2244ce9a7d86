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
    void gettingFocus(ApplicationEnvironment applicationenvironment);

    void gotFocus(ApplicationEnvironment applicationenvironment);

    /**
     * reason: ApplicationManager.LOST_FOCUS_COVERED when another application came on top,
     * LOST_FOCUS_CLOSED when the application was lowered to close.
     */
    void lostFocus(ApplicationEnvironment applicationenvironment, int reason);

    void noGotFocus(ApplicationEnvironment applicationenvironment);

    void minimized(ApplicationEnvironment applicationenvironment);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3100;
        }

        public InterfaceProxy createProxy(MessageSink messagesink)
        {
            return new Proxy(messagesink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements IInputFocusListener
    {

        public Proxy(MessageSink messagesink)
        {
            super(messagesink);
        }

        public void gettingFocus(ApplicationEnvironment applicationenvironment)
        {
            send(FAMILY, 1, applicationenvironment);
        }

        public void gotFocus(ApplicationEnvironment applicationenvironment)
        {
            send(FAMILY, 2, applicationenvironment);
        }

        public void lostFocus(ApplicationEnvironment applicationenvironment, int reason)
        {
            send(FAMILY, 3, applicationenvironment, Integer.valueOf(reason));
        }

        public void noGotFocus(ApplicationEnvironment applicationenvironment)
        {
            send(FAMILY, 4, applicationenvironment);
        }

        public void minimized(ApplicationEnvironment applicationenvironment)
        {
            send(FAMILY, 5, applicationenvironment);
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final IInputFocusListener listener;

        public Dispatcher(IInputFocusListener iinputfocuslistener)
        {
            listener = iinputfocuslistener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                if(message.getFamily().getID() != FAMILY.getID())
                    return;
                ApplicationEnvironment environment = (ApplicationEnvironment)((ParamMessage)message).getParam1();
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
