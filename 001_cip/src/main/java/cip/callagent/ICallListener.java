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
    void callStatus(CallNumberHandle callnumberhandle, String s);

    /**
     * A status shown for delaySec seconds (0: until replaced).
     */
    void callStatus(CallNumberHandle callnumberhandle, String s, int delaySec);

    void selectFeatureSet(CallNumberHandle callnumberhandle, Feature[] afeature);

    void selectFeatureList(CallNumberHandle callnumberhandle, CallControlFeatureList callcontrolfeaturelist);

    void presentAuthorizationRequest(CallNumberHandle callnumberhandle, AuthorizationFeature authorizationfeature);

    void startDigitIntercept(CallNumberHandle callnumberhandle);

    void stopDigitIntercept(CallNumberHandle callnumberhandle);

    void addDialCharacter(CallNumberHandle callnumberhandle, char c);

    void addDialString(CallNumberHandle callnumberhandle, String s);

    void removeDialCharacter(CallNumberHandle callnumberhandle);

    void activate(CallNumberHandle callnumberhandle, boolean flag);

    void featureChanged(CallNumberHandle callnumberhandle, Feature feature);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3303;
        }

        public InterfaceProxy createProxy(MessageSink messagesink)
        {
            return new Proxy(messagesink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements ICallListener
    {

        public Proxy(MessageSink messagesink)
        {
            super(messagesink);
        }

        public void callStatus(CallNumberHandle callnumberhandle, String s)
        {
            send(FAMILY, 1, callnumberhandle, s);
        }

        public void callStatus(CallNumberHandle callnumberhandle, String s, int i)
        {
            send(FAMILY, 2, callnumberhandle, s, Integer.valueOf(i));
        }

        public void selectFeatureSet(CallNumberHandle callnumberhandle, Feature[] afeature)
        {
            send(FAMILY, 3, callnumberhandle, afeature);
        }

        public void selectFeatureList(CallNumberHandle callnumberhandle, CallControlFeatureList callcontrolfeaturelist)
        {
            send(FAMILY, 4, callnumberhandle, callcontrolfeaturelist);
        }

        public void presentAuthorizationRequest(CallNumberHandle callnumberhandle, AuthorizationFeature authorizationfeature)
        {
            send(FAMILY, 5, callnumberhandle, authorizationfeature);
        }

        public void startDigitIntercept(CallNumberHandle callnumberhandle)
        {
            send(FAMILY, 6, callnumberhandle);
        }

        public void stopDigitIntercept(CallNumberHandle callnumberhandle)
        {
            send(FAMILY, 7, callnumberhandle);
        }

        public void addDialCharacter(CallNumberHandle callnumberhandle, char c)
        {
            send(FAMILY, 8, callnumberhandle, Character.valueOf(c));
        }

        public void addDialString(CallNumberHandle callnumberhandle, String s)
        {
            send(FAMILY, 9, callnumberhandle, s);
        }

        public void removeDialCharacter(CallNumberHandle callnumberhandle)
        {
            send(FAMILY, 10, callnumberhandle);
        }

        public void activate(CallNumberHandle callnumberhandle, boolean flag)
        {
            send(FAMILY, 11, callnumberhandle, Boolean.valueOf(flag));
        }

        public void featureChanged(CallNumberHandle callnumberhandle, Feature feature)
        {
            send(FAMILY, 12, callnumberhandle, feature);
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final ICallListener listener;

        public Dispatcher(ICallListener icalllistener)
        {
            listener = icalllistener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                if(message.getFamily().getID() != FAMILY.getID())
                    return;
                ParamMessage m = (ParamMessage)message;
                CallNumberHandle handle = (CallNumberHandle)m.getParam1();
                switch(message.getID())
                {
                case 1:
                    listener.callStatus(handle, (String)m.getParam2());
                    break;
                case 2:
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
