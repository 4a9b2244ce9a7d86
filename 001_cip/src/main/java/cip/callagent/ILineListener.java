/*
 * Carries one line's events across a message queue as family 3302. The Proxy sends each listener
 * call as a message with an id from 1 to 12 and its arguments boxed into parameters in order. The
 * Dispatcher checks the family, switches on the id, unboxes the parameters and calls the listener.
 * Unlike the call family, these messages share no common first parameter: some begin with a
 * handle, others with a flag or a number. Ids and parameter order must stay matched on both sides.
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
 * Told of the calls of one line. A call comes with callCreated (its command sink, to which the
 * listener subscribes for the call's events), then callBegin; it goes with callEnd, then
 * callDisposed. The Proxy carries the calls to the listener's queue.
 */
public interface ILineListener extends Interface
{
    void activate(boolean active, int callNumber, long timeStamp);

    void alternate(int callNumber, long timeStamp);

    void callBegin(CallNumberHandle handle);

    void callEnd(CallNumberHandle handle, int reason, boolean flag);

    void callCreated(CallNumberHandle handle, ICall call);

    void callDisposed(CallNumberHandle handle);

    void callOrder(CallOrderArray callOrder, boolean alternatingHalfDuplexCall);

    void deactivate();

    /**
     * The line's own feature changed, such as its label.
     */
    void featureChanged(Feature feature);

    void crossLineFeature(boolean add, int block);

    void setLineWeight(int lineType, long weight);

    void notifyInFocusAppName(String appName);

    /**
     * The order of a line's calls for half-duplex (whisper) calls; the stand-in server has none.
     */
    public static final class CallOrderArray
    {
    }

    /**
     * Id 3302 sets line messages apart from the agent (3301) and call (3303) families.
     */
    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3302;
        }

        public InterfaceProxy createProxy(MessageSink sink)
        {
            return new Proxy(sink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements ILineListener
    {

        public Proxy(MessageSink sink)
        {
            super(sink);
        }

        public void activate(boolean active, int callNumber, long timeStamp)
        {
            // The time stamp is boxed as a Long, and case 1 unboxes it with longValue, so it keeps
            // its full 64-bit range.
            send(FAMILY, 1, Boolean.valueOf(active), Integer.valueOf(callNumber), Long.valueOf(timeStamp));
        }

        public void alternate(int callNumber, long timeStamp)
        {
            send(FAMILY, 2, Integer.valueOf(callNumber), Long.valueOf(timeStamp));
        }

        public void callBegin(CallNumberHandle handle)
        {
            send(FAMILY, 3, handle);
        }

        public void callEnd(CallNumberHandle handle, int reason, boolean flag)
        {
            // After the handle, reason travels as an Integer in slot 2 and flag as a Boolean in
            // slot 3.
            send(FAMILY, 4, handle, Integer.valueOf(reason), Boolean.valueOf(flag));
        }

        public void callCreated(CallNumberHandle handle, ICall call)
        {
            // The call's command sink goes in slot 2, and case 5 casts it back to ICall.
            send(FAMILY, 5, handle, call);
        }

        public void callDisposed(CallNumberHandle handle)
        {
            send(FAMILY, 6, handle);
        }

        public void callOrder(CallOrderArray callOrder, boolean alternatingHalfDuplexCall)
        {
            send(FAMILY, 7, callOrder, Boolean.valueOf(alternatingHalfDuplexCall));
        }

        public void deactivate()
        {
            // Id 8 has no parameters; the Dispatcher calls deactivate from the id alone.
            send(FAMILY, 8);
        }

        public void featureChanged(Feature feature)
        {
            send(FAMILY, 9, feature);
        }

        public void crossLineFeature(boolean add, int block)
        {
            send(FAMILY, 10, Boolean.valueOf(add), Integer.valueOf(block));
        }

        public void setLineWeight(int lineType, long weight)
        {
            // lineType goes as an Integer and weight as a Long, and case 11 reads them back as
            // those types.
            send(FAMILY, 11, Integer.valueOf(lineType), Long.valueOf(weight));
        }

        public void notifyInFocusAppName(String appName)
        {
            send(FAMILY, 12, appName);
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        /**
         * The listener each decoded message is delivered to.
         */
        private final ILineListener listener;

        public Dispatcher(ILineListener listener)
        {
            this.listener = listener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                // Messages of another family are ignored; the finally block still releases them.
                if(message.getFamily().getID() != FAMILY.getID())
                    return;
                ParamMessage m = (ParamMessage)message;
                // An id outside 1 to 12 matches no case and is only released.
                switch(message.getID())
                {
                case 1:
                    // A parameter that is missing or of another boxed type throws here; the
                    // exception is caught below, so the listener is not called.
                    listener.activate(((Boolean)m.getParam1()).booleanValue(), ((Integer)m.getParam2()).intValue(), ((Long)m.getParam3()).longValue());
                    break;
                case 2:
                    listener.alternate(((Integer)m.getParam1()).intValue(), ((Long)m.getParam2()).longValue());
                    break;
                case 3:
                    listener.callBegin((CallNumberHandle)m.getParam1());
                    break;
                case 4:
                    listener.callEnd((CallNumberHandle)m.getParam1(), ((Integer)m.getParam2()).intValue(), ((Boolean)m.getParam3()).booleanValue());
                    break;
                case 5:
                    listener.callCreated((CallNumberHandle)m.getParam1(), (ICall)m.getParam2());
                    break;
                case 6:
                    listener.callDisposed((CallNumberHandle)m.getParam1());
                    break;
                case 7:
                    // The order array comes in slot 1 and the alternating flag in slot 2; a null
                    // order array casts without error and reaches the listener.
                    listener.callOrder((CallOrderArray)m.getParam1(), ((Boolean)m.getParam2()).booleanValue());
                    break;
                case 8:
                    listener.deactivate();
                    break;
                case 9:
                    listener.featureChanged((Feature)m.getParam1());
                    break;
                case 10:
                    listener.crossLineFeature(((Boolean)m.getParam1()).booleanValue(), ((Integer)m.getParam2()).intValue());
                    break;
                case 11:
                    listener.setLineWeight(((Integer)m.getParam1()).intValue(), ((Long)m.getParam2()).longValue());
                    break;
                case 12:
                    listener.notifyInFocusAppName((String)m.getParam1());
                    break;
                }
            }
            catch(Exception e)
            {
                // Errors are swallowed so the sink keeps working; the stack trace prints only when
                // ERROR tracing is on.
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.printStackTrace(e);
            }
            finally
            {
                // Release runs after every path: delivery, early return or caught exception.
                message.release();
            }
        }
    }
}
