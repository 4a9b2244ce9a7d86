package cip.callagent;

import cip.logger.Level;
import cip.sys.Interface;
import cip.sys.InterfaceProxy;
import cip.sys.Message;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.ParamMessage;

/**
 * Told the outcome of a dial request made through ICti. The Proxy carries the calls to the
 * listener's queue.
 */
public interface ICtiListener extends Interface
{
    /**
     * OK: the call was placed; callInfo and state are the new call's, tag its call number. BUSY: a
     * call stood in the way; state and tag are that call's, and a new request with tag as source
     * and a dispatch feature moves it aside. ERROR: no call could be placed on the line.
     */
    void callStatus(CtiResultCodes result, CallInfo callInfo, CallControlState state, String tag);

    public static final class CtiResultCodes
    {
        public static final CtiResultCodes OK = new CtiResultCodes("OK");
        public static final CtiResultCodes BUSY = new CtiResultCodes("BUSY");
        public static final CtiResultCodes ERROR = new CtiResultCodes("ERROR");
        public static final CtiResultCodes ERROR_WHISPER = new CtiResultCodes("ERROR_WHISPER");
        private final String name;

        private CtiResultCodes(String name)
        {
            this.name = name;
        }

        public String toString()
        {
            return name;
        }
    }

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3304;
        }

        public InterfaceProxy createProxy(MessageSink sink)
        {
            return new Proxy(sink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements ICtiListener
    {

        public Proxy(MessageSink sink)
        {
            super(sink);
        }

        public void callStatus(CtiResultCodes result, CallInfo callInfo, CallControlState state, String tag)
        {
            send(FAMILY, 1, result, callInfo, state, tag);
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final ICtiListener listener;

        public Dispatcher(ICtiListener listener)
        {
            this.listener = listener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                ParamMessage m = (ParamMessage)message;
                if(message.getFamily().getID() == FAMILY.getID() && message.getID() == 1)
                    listener.callStatus((CtiResultCodes)m.getParam1(), (CallInfo)m.getParam2(), (CallControlState)m.getParam3(), (String)m.getParam4());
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
