package cip.sys;

import cip.logger.Level;

/**
 * The reset service: requests for the phone's resets and its registration state, and the
 * resetReady/resetComplete handshake of the part that carries a reset out. Each change reaches
 * every subscribed IResetListener.
 */
public interface IReset extends Interface
{
    void loadUpdateResetRequest();

    void rebootRequest();

    void factoryResetRequest();

    void hardResetRequest();

    void softResetRequest();

    void powerDownResetRequest();

    void dualStackPhoneResetRequest(int i);

    void pauseRegistration();

    void stopRegistration();

    void startRegistration();

    void dhcpRequest(ResetService.DhcpOptions dhcpoptions);

    void resetReady();

    void resetComplete();

    void noReset();

    void subscribe(IResetListener iresetlistener);

    void unsubscribe(IResetListener iresetlistener);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3005;
        }

        public InterfaceProxy createProxy(MessageSink messagesink)
        {
            return new Proxy(messagesink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements IReset
    {

        public Proxy(MessageSink messagesink)
        {
            super(messagesink);
        }

        public void loadUpdateResetRequest()
        {
            send(FAMILY, 1);
        }

        public void rebootRequest()
        {
            send(FAMILY, 2);
        }

        public void factoryResetRequest()
        {
            send(FAMILY, 3);
        }

        public void hardResetRequest()
        {
            send(FAMILY, 4);
        }

        public void softResetRequest()
        {
            send(FAMILY, 5);
        }

        public void powerDownResetRequest()
        {
            send(FAMILY, 6);
        }

        public void dualStackPhoneResetRequest(int i)
        {
            send(FAMILY, 7, Integer.valueOf(i));
        }

        public void pauseRegistration()
        {
            send(FAMILY, 8);
        }

        public void stopRegistration()
        {
            send(FAMILY, 9);
        }

        public void startRegistration()
        {
            send(FAMILY, 10);
        }

        public void dhcpRequest(ResetService.DhcpOptions dhcpoptions)
        {
            send(FAMILY, 11, dhcpoptions);
        }

        public void resetReady()
        {
            send(FAMILY, 12);
        }

        public void resetComplete()
        {
            send(FAMILY, 13);
        }

        public void noReset()
        {
            send(FAMILY, 14);
        }

        public void subscribe(IResetListener iresetlistener)
        {
            send(FAMILY, 15, iresetlistener);
        }

        public void unsubscribe(IResetListener iresetlistener)
        {
            send(FAMILY, 16, iresetlistener);
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final IReset listener;

        public Dispatcher(IReset ireset)
        {
            listener = ireset;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                if(message.getFamily().getID() == FAMILY.getID())
                {
                    Object p1 = ((ParamMessage)message).getParam1();
                    switch(message.getID())
                    {
                    case 1:
                        listener.loadUpdateResetRequest();
                        break;
                    case 2:
                        listener.rebootRequest();
                        break;
                    case 3:
                        listener.factoryResetRequest();
                        break;
                    case 4:
                        listener.hardResetRequest();
                        break;
                    case 5:
                        listener.softResetRequest();
                        break;
                    case 6:
                        listener.powerDownResetRequest();
                        break;
                    case 7:
                        listener.dualStackPhoneResetRequest(((Integer)p1).intValue());
                        break;
                    case 8:
                        listener.pauseRegistration();
                        break;
                    case 9:
                        listener.stopRegistration();
                        break;
                    case 10:
                        listener.startRegistration();
                        break;
                    case 11:
                        listener.dhcpRequest((ResetService.DhcpOptions)p1);
                        break;
                    case 12:
                        listener.resetReady();
                        break;
                    case 13:
                        listener.resetComplete();
                        break;
                    case 14:
                        listener.noReset();
                        break;
                    case 15:
                        listener.subscribe((IResetListener)p1);
                        break;
                    case 16:
                        listener.unsubscribe((IResetListener)p1);
                        break;
                    }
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
