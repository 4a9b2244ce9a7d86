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
    void createLine(int position, LineFeature linefeature, Feature extension, ILine iline);

    void disposeLine(LineFeature linefeature);

    void setLineFeature(LineFeature linefeature);

    void createSpeed(int position, SpeedDialFeature speeddialfeature);

    void disposeSpeed(SpeedDialFeature speeddialfeature);

    void setSpeedFeature(SpeedDialFeature speeddialfeature);

    void createDynamicFeature(int position, Feature feature);

    void disposeDynamicFeature(Feature feature);

    void setDynamicFeature(Feature feature);

    /**
     * The softkeys offered with no call selected.
     */
    void selectFeatureSet(Feature[] afeature);

    void statusDisplay(String s);

    void notifyDisplay(String s, int type);

    void activate(boolean flag);

    void notifyDisplay(String s, int timeoutSec, int type);

    void notifyDisplay(String s, int timeoutSec, int serverIp, int type);

    void notifyClear(int type);

    void mobileConnected(int instance, int connected);

    void mobileDisconnected(int instance, int connected);

    void mobileBatteryStatus(int instance, int connected, int level);

    void mobileSignalStatus(int instance, int connected, int level);

    void mobileServiceStatus(int instance, int connected, boolean flag);

    void updateLineDn(int instance, int position, String dnName, String dn, String label, int lineType);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3301;
        }

        public InterfaceProxy createProxy(MessageSink messagesink)
        {
            return new Proxy(messagesink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements ICallAgentListener
    {

        public Proxy(MessageSink messagesink)
        {
            super(messagesink);
        }

        public void available()
        {
            send(FAMILY, 1);
        }

        public void unavailable()
        {
            send(FAMILY, 2);
        }

        public void createLine(int i, LineFeature linefeature, Feature feature, ILine iline)
        {
            send(FAMILY, 3, Integer.valueOf(i), linefeature, feature, iline);
        }

        public void disposeLine(LineFeature linefeature)
        {
            send(FAMILY, 4, linefeature);
        }

        public void setLineFeature(LineFeature linefeature)
        {
            send(FAMILY, 5, linefeature);
        }

        public void createSpeed(int i, SpeedDialFeature speeddialfeature)
        {
            send(FAMILY, 6, Integer.valueOf(i), speeddialfeature);
        }

        public void disposeSpeed(SpeedDialFeature speeddialfeature)
        {
            send(FAMILY, 7, speeddialfeature);
        }

        public void setSpeedFeature(SpeedDialFeature speeddialfeature)
        {
            send(FAMILY, 8, speeddialfeature);
        }

        public void createDynamicFeature(int i, Feature feature)
        {
            send(FAMILY, 9, Integer.valueOf(i), feature);
        }

        public void disposeDynamicFeature(Feature feature)
        {
            send(FAMILY, 10, feature);
        }

        public void setDynamicFeature(Feature feature)
        {
            send(FAMILY, 11, feature);
        }

        public void selectFeatureSet(Feature[] afeature)
        {
            send(FAMILY, 12, (Object)afeature);
        }

        public void statusDisplay(String s)
        {
            send(FAMILY, 13, s);
        }

        public void notifyDisplay(String s, int i)
        {
            send(FAMILY, 14, s, Integer.valueOf(i));
        }

        public void activate(boolean flag)
        {
            send(FAMILY, 15, Boolean.valueOf(flag));
        }

        public void notifyDisplay(String s, int i, int j)
        {
            send(FAMILY, 16, s, Integer.valueOf(i), Integer.valueOf(j));
        }

        public void notifyDisplay(String s, int i, int j, int k)
        {
            send(FAMILY, 17, s, Integer.valueOf(i), Integer.valueOf(j), Integer.valueOf(k));
        }

        public void notifyClear(int i)
        {
            send(FAMILY, 18, Integer.valueOf(i));
        }

        public void mobileConnected(int i, int j)
        {
            send(FAMILY, 19, Integer.valueOf(i), Integer.valueOf(j));
        }

        public void mobileDisconnected(int i, int j)
        {
            send(FAMILY, 20, Integer.valueOf(i), Integer.valueOf(j));
        }

        public void mobileBatteryStatus(int i, int j, int k)
        {
            send(FAMILY, 21, Integer.valueOf(i), Integer.valueOf(j), Integer.valueOf(k));
        }

        public void mobileSignalStatus(int i, int j, int k)
        {
            send(FAMILY, 22, Integer.valueOf(i), Integer.valueOf(j), Integer.valueOf(k));
        }

        public void mobileServiceStatus(int i, int j, boolean flag)
        {
            send(FAMILY, 23, Integer.valueOf(i), Integer.valueOf(j), Boolean.valueOf(flag));
        }

        public void updateLineDn(int i, int j, String s, String s1, String s2, int k)
        {
            send(FAMILY, 24, Integer.valueOf(i), Integer.valueOf(j), s, s1, s2, Integer.valueOf(k));
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final ICallAgentListener listener;

        public Dispatcher(ICallAgentListener icallagentlistener)
        {
            listener = icallagentlistener;
        }

        private static int i(ParamMessage parammessage, int slot)
        {
            return ((Integer)parammessage.getParam(slot)).intValue();
        }

        public void sinkMessage(Message message)
        {
            try
            {
                if(message.getFamily().getID() != FAMILY.getID())
                    return;
                ParamMessage m = (ParamMessage)message;
                switch(message.getID())
                {
                case 1:
                    listener.available();
                    break;
                case 2:
                    listener.unavailable();
                    break;
                case 3:
                    listener.createLine(i(m, 1), (LineFeature)m.getParam2(), (Feature)m.getParam3(), (ILine)m.getParam4());
                    break;
                case 4:
                    listener.disposeLine((LineFeature)m.getParam1());
                    break;
                case 5:
                    listener.setLineFeature((LineFeature)m.getParam1());
                    break;
                case 6:
                    listener.createSpeed(i(m, 1), (SpeedDialFeature)m.getParam2());
                    break;
                case 7:
                    listener.disposeSpeed((SpeedDialFeature)m.getParam1());
                    break;
                case 8:
                    listener.setSpeedFeature((SpeedDialFeature)m.getParam1());
                    break;
                case 9:
                    listener.createDynamicFeature(i(m, 1), (Feature)m.getParam2());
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
                    listener.notifyDisplay((String)m.getParam1(), i(m, 2));
                    break;
                case 15:
                    listener.activate(((Boolean)m.getParam1()).booleanValue());
                    break;
                case 16:
                    listener.notifyDisplay((String)m.getParam1(), i(m, 2), i(m, 3));
                    break;
                case 17:
                    listener.notifyDisplay((String)m.getParam1(), i(m, 2), i(m, 3), i(m, 4));
                    break;
                case 18:
                    listener.notifyClear(i(m, 1));
                    break;
                case 19:
                    listener.mobileConnected(i(m, 1), i(m, 2));
                    break;
                case 20:
                    listener.mobileDisconnected(i(m, 1), i(m, 2));
                    break;
                case 21:
                    listener.mobileBatteryStatus(i(m, 1), i(m, 2), i(m, 3));
                    break;
                case 22:
                    listener.mobileSignalStatus(i(m, 1), i(m, 2), i(m, 3));
                    break;
                case 23:
                    listener.mobileServiceStatus(i(m, 1), i(m, 2), ((Boolean)m.getParam3()).booleanValue());
                    break;
                case 24:
                    listener.updateLineDn(i(m, 1), i(m, 2), (String)m.getParam3(), (String)m.getParam4(), (String)m.getParam(5), i(m, 6));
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
