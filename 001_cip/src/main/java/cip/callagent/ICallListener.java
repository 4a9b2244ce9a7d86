/*
 * Carries one call's events across a message queue as family 3303. Every Proxy method sends the
 * call's handle as parameter 1, followed by its other arguments, under ids 1 to 12. The Dispatcher
 * reads the handle first, then switches on the id to unbox the rest and call the listener. Each
 * method's id and parameter order must agree between Proxy and Dispatcher.
 */
package cip.callagent;

import cip.app.Feature;
import cip.logger.Level;
import cip.sys.Interface;
import cip.sys.InterfaceProxy;
import cip.sys.Message;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.ParamMessage;

/**
 * Told of one call: each new CallFeature (state and parties), its softkeys, its status text and
 * the digits dialed. A new subscriber is first told the call as it is. The Proxy carries the
 * calls to the listener's queue.
 */
public interface ICallListener extends Interface
{
    void callStatus(CallNumberHandle handle, String status);

    /**
     * A status shown for delaySec seconds (0: until replaced).
     */
    void callStatus(CallNumberHandle handle, String status, int delaySec);

    void selectFeatureSet(CallNumberHandle handle, Feature[] features);

    void selectFeatureList(CallNumberHandle handle, CallControlFeatureList featureList);

    void presentAuthorizationRequest(CallNumberHandle handle, AuthorizationFeature authorization);

    void startDigitIntercept(CallNumberHandle handle);

    void stopDigitIntercept(CallNumberHandle handle);

    void addDialCharacter(CallNumberHandle handle, char c);

    void addDialString(CallNumberHandle handle, String dialString);

    void removeDialCharacter(CallNumberHandle handle);

    void activate(CallNumberHandle handle, boolean active);

    void featureChanged(CallNumberHandle handle, Feature feature);

    /**
     * Id 3303 keeps these messages apart from the agent (3301) and line (3302) families.
     */
    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3303;
        }

        public InterfaceProxy createProxy(MessageSink sink)
        {
            return new Proxy(sink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements ICallListener
    {

        public Proxy(MessageSink sink)
        {
            super(sink);
        }

        public void callStatus(CallNumberHandle handle, String status)
        {
            send(FAMILY, 1, handle, status);
        }

        public void callStatus(CallNumberHandle handle, String status, int delaySec)
        {
            // The delay travels as an Integer in slot 3 and is unboxed by case 2; the two
            // overloads get ids 1 and 2, so the Dispatcher knows whether a third slot is there.
            send(FAMILY, 2, handle, status, Integer.valueOf(delaySec));
        }

        public void selectFeatureSet(CallNumberHandle handle, Feature[] features)
        {
            // The array goes in slot 2 after the handle, and case 3 casts it back to Feature[].
            send(FAMILY, 3, handle, features);
        }

        public void selectFeatureList(CallNumberHandle handle, CallControlFeatureList featureList)
        {
            send(FAMILY, 4, handle, featureList);
        }

        public void presentAuthorizationRequest(CallNumberHandle handle, AuthorizationFeature authorization)
        {
            send(FAMILY, 5, handle, authorization);
        }

        public void startDigitIntercept(CallNumberHandle handle)
        {
            send(FAMILY, 6, handle);
        }

        public void stopDigitIntercept(CallNumberHandle handle)
        {
            send(FAMILY, 7, handle);
        }

        public void addDialCharacter(CallNumberHandle handle, char c)
        {
            // The char is boxed as a Character, the only one in these message families; case 8
            // unboxes it.
            send(FAMILY, 8, handle, Character.valueOf(c));
        }

        public void addDialString(CallNumberHandle handle, String dialString)
        {
            send(FAMILY, 9, handle, dialString);
        }

        public void removeDialCharacter(CallNumberHandle handle)
        {
            // Ids 6, 7 and 10 carry the handle alone, with no further parameters.
            send(FAMILY, 10, handle);
        }

        public void activate(CallNumberHandle handle, boolean active)
        {
            send(FAMILY, 11, handle, Boolean.valueOf(active));
        }

        public void featureChanged(CallNumberHandle handle, Feature feature)
        {
            send(FAMILY, 12, handle, feature);
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        /**
         * The listener each decoded message is delivered to.
         */
        private final ICallListener listener;

        public Dispatcher(ICallListener listener)
        {
            this.listener = listener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                // A message of another family is dropped, and the finally block still releases it.
                if(message.getFamily().getID() != FAMILY.getID())
                    return;
                ParamMessage m = (ParamMessage)message;
                // The handle is read before the switch because every id carries it in slot 1; it
                // is read even for an unknown id, which then does nothing.
                CallNumberHandle handle = (CallNumberHandle)m.getParam1();
                switch(message.getID())
                {
                case 1:
                    listener.callStatus(handle, (String)m.getParam2());
                    break;
                case 2:
                    // Unboxing throws if slot 3 is missing or not an Integer; that exception is
                    // caught below and traced.
                    listener.callStatus(handle, (String)m.getParam2(), ((Integer)m.getParam3()).intValue());
                    break;
                case 3:
                    listener.selectFeatureSet(handle, (Feature[])m.getParam2());
                    break;
                case 4:
                    listener.selectFeatureList(handle, (CallControlFeatureList)m.getParam2());
                    break;
                case 5:
                    listener.presentAuthorizationRequest(handle, (AuthorizationFeature)m.getParam2());
                    break;
                case 6:
                    listener.startDigitIntercept(handle);
                    break;
                case 7:
                    listener.stopDigitIntercept(handle);
                    break;
                case 8:
                    listener.addDialCharacter(handle, ((Character)m.getParam2()).charValue());
                    break;
                case 9:
                    listener.addDialString(handle, (String)m.getParam2());
                    break;
                case 10:
                    listener.removeDialCharacter(handle);
                    break;
                case 11:
                    listener.activate(handle, ((Boolean)m.getParam2()).booleanValue());
                    break;
                case 12:
                    listener.featureChanged(handle, (Feature)m.getParam2());
                    break;
                }
            }
            catch(Exception e)
            {
                // Failures are swallowed so the sink keeps taking messages; the stack trace prints
                // only when ERROR tracing is enabled.
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.printStackTrace(e);
            }
            finally
            {
                // Release happens on every path, including the early return for a foreign family.
                message.release();
            }
        }
    }
}
