package cip.sec;

import cip.logger.Level;
import cip.sys.Interface;
import cip.sys.InterfaceProxy;
import cip.sys.Message;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.ParamMessage;

/**
 * Told the result of each trust-list (CTL/ITL) update: 0 updated, 1 CTL update failed, 2 no trust
 * list, 5 trust-list download failed (worth a retry), 6 ITL update failed, 7 CTL installed, 8
 * ITL installed, 9 both installed, 10 both updates failed. The Proxy carries the call to the
 * listener's queue.
 */
public interface ISecurityListener extends Interface
{
    void updateCtl(int rc);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3202;
        }

        public InterfaceProxy createProxy(MessageSink sink)
        {
            return new Proxy(sink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements ISecurityListener
    {

        public Proxy(MessageSink sink)
        {
            super(sink);
        }

        public void updateCtl(int rc)
        {
            send(FAMILY, 1, Integer.valueOf(rc));
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final ISecurityListener listener;

        public Dispatcher(ISecurityListener securityListener)
        {
            listener = securityListener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                if(message.getFamily().getID() == FAMILY.getID() && message.getID() == 1)
                    listener.updateCtl(((Integer)((ParamMessage)message).getParam1()).intValue());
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
