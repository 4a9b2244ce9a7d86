/*
 * Turns the reset service's calls into messages and back. The Proxy packs each call as a pooled
 * message with a numeric id and any argument in slot 1, then hands it to its sink. The Dispatcher,
 * acting as a sink, unpacks the message and makes the same call on the implementation it wraps.
 * The ids in Proxy and the cases in Dispatcher must match one for one, so a new call needs a new
 * id in both. No call returns a value, and none waits for the service to act.
 */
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

    void dualStackPhoneResetRequest(int deadIpStack);

    void pauseRegistration();

    void stopRegistration();

    void startRegistration();

    void dhcpRequest(ResetService.DhcpOptions options);

    void resetReady();

    void resetComplete();

    void noReset();

    void subscribe(IResetListener listener);

    void unsubscribe(IResetListener listener);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            // The Dispatcher compares this id with each message's family id, so it has to differ
            // from every other family's id; the other families shown use 3002 to 3004.
            return 3005;
        }

        public InterfaceProxy createProxy(MessageSink sink)
        {
            return new Proxy(sink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements IReset
    {

        public Proxy(MessageSink sink)
        {
            super(sink);
        }

        public void loadUpdateResetRequest()
        {
            // Example: rebootRequest sends id 2 with no parameters, and the Dispatcher's case 2
            // calls rebootRequest on the wrapped service. When the proxy's pool has no free
            // message, the call is dropped and only traced.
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

        public void dualStackPhoneResetRequest(int deadIpStack)
        {
            // The int is boxed so it fits a parameter slot, and the Dispatcher's case 7 unboxes it
            // again.
            send(FAMILY, 7, Integer.valueOf(deadIpStack));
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

        public void dhcpRequest(ResetService.DhcpOptions options)
        {
            send(FAMILY, 11, options);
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

        public void subscribe(IResetListener listener)
        {
            // Subscribing is a message like any other, so through a queued sink the listener is
            // added only when the service's thread runs message 15, not when this returns.
            send(FAMILY, 15, listener);
        }

        public void unsubscribe(IResetListener listener)
        {
            send(FAMILY, 16, listener);
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        /**
         * The service implementation that incoming messages are turned back into calls on.
         */
        private final IReset listener;

        public Dispatcher(IReset reset)
        {
            listener = reset;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                // A message of another family is ignored here but still released below.
                if(message.getFamily().getID() == FAMILY.getID())
                {
                    // Read once for every id, but only cases 7, 11, 15 and 16 use it. Each of
                    // those casts it to the type its call needs, and a wrong type throws and is
                    // caught below.
                    Object p1 = ((ParamMessage)message).getParam1();
                    // Ids outside 1 to 16 match no case and do nothing.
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
            catch(Exception e)
            {
                // A failing call or cast is traced at error level, not thrown back to whoever
                // called sinkMessage.
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.printStackTrace(e);
            }
            finally
            {
                // Runs on every path, so a pooled message always goes back to its pool; the
                // message must not be used after this.
                message.release();
            }
        }
    }
}
