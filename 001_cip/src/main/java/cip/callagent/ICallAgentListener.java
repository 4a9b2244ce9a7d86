/*
 * Carries call-agent events across a message queue. The Proxy turns each listener call into a
 * message of family 3301 with its own id, 1 to 24, and boxes the arguments into parameters in
 * argument order. The Dispatcher on the listener's side checks the family, switches on the id,
 * unboxes the parameters and calls the real listener. Ids and parameter order must match on both
 * sides, so changing one method means changing the interface, its Proxy method and its Dispatcher
 * case together.
 */
package cip.callagent;

import cip.app.Feature;
import cip.sys.Interface;
import cip.sys.InterfaceProxy;
import cip.sys.Message;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.ParamMessage;
import cip.logger.Level;

/**
 * Told of the phone's lines and keys as the call agent learns them from the call server, and of
 * what the server shows when no call is concerned. The Proxy carries the calls to the listener's
 * queue.
 */
public interface ICallAgentListener extends Interface
{
    void available();

    void unavailable();

    /**
     * A registered line: its key position, feature and command sink, to which the listener
     * subscribes for the line's calls.
     */
    void createLine(int position, LineFeature lineFeature, Feature extension, ILine line);

    void disposeLine(LineFeature lineFeature);

    void setLineFeature(LineFeature lineFeature);

    void createSpeed(int position, SpeedDialFeature speedDialFeature);

    void disposeSpeed(SpeedDialFeature speedDialFeature);

    void setSpeedFeature(SpeedDialFeature speedDialFeature);

    void createDynamicFeature(int position, Feature feature);

    void disposeDynamicFeature(Feature feature);

    void setDynamicFeature(Feature feature);

    /**
     * The softkeys offered with no call selected.
     */
    void selectFeatureSet(Feature[] features);

    void statusDisplay(String text);

    void notifyDisplay(String text, int type);

    void activate(boolean active);

    void notifyDisplay(String text, int timeoutSec, int type);

    void notifyDisplay(String text, int timeoutSec, int serverIp, int type);

    void notifyClear(int type);

    void mobileConnected(int instance, int connected);

    void mobileDisconnected(int instance, int connected);

    void mobileBatteryStatus(int instance, int connected, int level);

    void mobileSignalStatus(int instance, int connected, int level);

    void mobileServiceStatus(int instance, int connected, boolean serviceStatus);

    void updateLineDn(int instance, int position, String dnName, String dn, String label, int lineType);

    /**
     * The family id sets these messages apart from the line (3302) and call (3303) families, whose
     * dispatchers drop any message not of their own id.
     */
    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3301;
        }

        // Lets messaging code build a Proxy for a sink from the family alone.
        public InterfaceProxy createProxy(MessageSink sink)
        {
            return new Proxy(sink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements ICallAgentListener
    {

        public Proxy(MessageSink sink)
        {
            super(sink);
        }

        public void available()
        {
            // Ids 1 and 2 carry no parameters; the Dispatcher calls available or unavailable from
            // the id alone.
            send(FAMILY, 1);
        }

        public void unavailable()
        {
            send(FAMILY, 2);
        }

        public void createLine(int position, LineFeature lineFeature, Feature extension, ILine line)
        {
            // Slots follow argument order, with position in 1, line feature in 2, extension in 3
            // and line in 4, which is how case 3 of the Dispatcher reads them.
            send(FAMILY, 3, Integer.valueOf(position), lineFeature, extension, line);
        }

        public void disposeLine(LineFeature lineFeature)
        {
            send(FAMILY, 4, lineFeature);
        }

        public void setLineFeature(LineFeature lineFeature)
        {
            send(FAMILY, 5, lineFeature);
        }

        public void createSpeed(int position, SpeedDialFeature speedDialFeature)
        {
            // Like createLine, createSpeed and createDynamicFeature put the position first as an
            // Integer, which the Dispatcher unboxes with intParam(m, 1).
            send(FAMILY, 6, Integer.valueOf(position), speedDialFeature);
        }

        public void disposeSpeed(SpeedDialFeature speedDialFeature)
        {
            send(FAMILY, 7, speedDialFeature);
        }

        public void setSpeedFeature(SpeedDialFeature speedDialFeature)
        {
            send(FAMILY, 8, speedDialFeature);
        }

        public void createDynamicFeature(int position, Feature feature)
        {
            send(FAMILY, 9, Integer.valueOf(position), feature);
        }

        public void disposeDynamicFeature(Feature feature)
        {
            send(FAMILY, 10, feature);
        }

        public void setDynamicFeature(Feature feature)
        {
            send(FAMILY, 11, feature);
        }

        public void selectFeatureSet(Feature[] features)
        {
            // The cast hands the whole array over as a single parameter, which the Dispatcher's
            // case 12 casts back to Feature[].
            send(FAMILY, 12, (Object)features);
        }

        public void statusDisplay(String text)
        {
            send(FAMILY, 13, text);
        }

        public void notifyDisplay(String text, int type)
        {
            // The three notifyDisplay overloads use ids 14, 16 and 17, so the Dispatcher picks the
            // overload, and how many parameters to read, from the id alone.
            send(FAMILY, 14, text, Integer.valueOf(type));
        }

        public void activate(boolean active)
        {
            send(FAMILY, 15, Boolean.valueOf(active));
        }

        public void notifyDisplay(String text, int timeoutSec, int type)
        {
            send(FAMILY, 16, text, Integer.valueOf(timeoutSec), Integer.valueOf(type));
        }

        public void notifyDisplay(String text, int timeoutSec, int serverIp, int type)
        {
            // Parameters go in the order text, timeoutSec, serverIp, type; case 17 reads them from
            // slots 1 to 4.
            send(FAMILY, 17, text, Integer.valueOf(timeoutSec), Integer.valueOf(serverIp), Integer.valueOf(type));
        }

        public void notifyClear(int type)
        {
            send(FAMILY, 18, Integer.valueOf(type));
        }

        public void mobileConnected(int instance, int connected)
        {
            // Messages 19 to 23 all carry instance and connected as their first two slots.
            send(FAMILY, 19, Integer.valueOf(instance), Integer.valueOf(connected));
        }

        public void mobileDisconnected(int instance, int connected)
        {
            send(FAMILY, 20, Integer.valueOf(instance), Integer.valueOf(connected));
        }

        public void mobileBatteryStatus(int instance, int connected, int level)
        {
            send(FAMILY, 21, Integer.valueOf(instance), Integer.valueOf(connected), Integer.valueOf(level));
        }

        public void mobileSignalStatus(int instance, int connected, int level)
        {
            send(FAMILY, 22, Integer.valueOf(instance), Integer.valueOf(connected), Integer.valueOf(level));
        }

        public void mobileServiceStatus(int instance, int connected, boolean serviceStatus)
        {
            // The last parameter is a Boolean, unlike the Integer third slot of ids 21 and 22, and
            // case 23 unboxes it as one.
            send(FAMILY, 23, Integer.valueOf(instance), Integer.valueOf(connected), Boolean.valueOf(serviceStatus));
        }

        public void updateLineDn(int instance, int position, String dnName, String dn, String label, int lineType)
        {
            // Six parameters, the most of any message here; the Dispatcher reads slots 5 and 6
            // through getParam with an index.
            send(FAMILY, 24, Integer.valueOf(instance), Integer.valueOf(position), dnName, dn, label, Integer.valueOf(lineType));
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        /**
         * The real listener that every decoded message is handed to.
         */
        private final ICallAgentListener listener;

        public Dispatcher(ICallAgentListener listener)
        {
            this.listener = listener;
        }

        /**
         * Unboxes an Integer parameter; a missing or non-Integer slot throws NullPointerException
         * or ClassCastException, which sinkMessage catches and traces.
         */
        private static int intParam(ParamMessage message, int slot)
        {
            return ((Integer)message.getParam(slot)).intValue();
        }

        public void sinkMessage(Message message)
        {
            try
            {
                // A message of another family is ignored; the return still runs the finally block,
                // so the message is released.
                if(message.getFamily().getID() != FAMILY.getID())
                    return;
                // A message that is not a ParamMessage throws ClassCastException here, which is
                // caught and traced.
                ParamMessage m = (ParamMessage)message;
                // An id with no case does nothing and is only released.
                switch(message.getID())
                {
                case 1:
                    listener.available();
                    break;
                case 2:
                    listener.unavailable();
                    break;
                case 3:
                    listener.createLine(intParam(m, 1), (LineFeature)m.getParam2(), (Feature)m.getParam3(), (ILine)m.getParam4());
                    break;
                case 4:
                    listener.disposeLine((LineFeature)m.getParam1());
                    break;
                case 5:
                    listener.setLineFeature((LineFeature)m.getParam1());
                    break;
                case 6:
                    listener.createSpeed(intParam(m, 1), (SpeedDialFeature)m.getParam2());
                    break;
                case 7:
                    listener.disposeSpeed((SpeedDialFeature)m.getParam1());
                    break;
                case 8:
                    listener.setSpeedFeature((SpeedDialFeature)m.getParam1());
                    break;
                case 9:
                    listener.createDynamicFeature(intParam(m, 1), (Feature)m.getParam2());
                    break;
                case 10:
                    listener.disposeDynamicFeature((Feature)m.getParam1());
                    break;
                case 11:
                    listener.setDynamicFeature((Feature)m.getParam1());
                    break;
                case 12:
                    listener.selectFeatureSet((Feature[])m.getParam1());
                    break;
                case 13:
                    listener.statusDisplay((String)m.getParam1());
                    break;
                case 14:
                    listener.notifyDisplay((String)m.getParam1(), intParam(m, 2));
                    break;
                case 15:
                    listener.activate(((Boolean)m.getParam1()).booleanValue());
                    break;
                case 16:
                    listener.notifyDisplay((String)m.getParam1(), intParam(m, 2), intParam(m, 3));
                    break;
                case 17:
                    listener.notifyDisplay((String)m.getParam1(), intParam(m, 2), intParam(m, 3), intParam(m, 4));
                    break;
                case 18:
                    listener.notifyClear(intParam(m, 1));
                    break;
                case 19:
                    listener.mobileConnected(intParam(m, 1), intParam(m, 2));
                    break;
                case 20:
                    listener.mobileDisconnected(intParam(m, 1), intParam(m, 2));
                    break;
                case 21:
                    listener.mobileBatteryStatus(intParam(m, 1), intParam(m, 2), intParam(m, 3));
                    break;
                case 22:
                    listener.mobileSignalStatus(intParam(m, 1), intParam(m, 2), intParam(m, 3));
                    break;
                case 23:
                    listener.mobileServiceStatus(intParam(m, 1), intParam(m, 2), ((Boolean)m.getParam3()).booleanValue());
                    break;
                case 24:
                    // Slots 3 to 5 hold the strings dnName, dn and label in the order the Proxy
                    // sent them; slot 6 holds the line type.
                    listener.updateLineDn(intParam(m, 1), intParam(m, 2), (String)m.getParam3(), (String)m.getParam4(), (String)m.getParam(5), intParam(m, 6));
                    break;
                }
            }
            catch(Exception e)
            {
                // Any failure while decoding or inside the listener is swallowed, so one bad
                // message does not break the sink; its stack trace is printed only when ERROR
                // tracing is on.
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.printStackTrace(e);
            }
            finally
            {
                // Release runs on every path (normal return, early return or exception) and only
                // after the listener has returned.
                message.release();
            }
        }
    }
}
