/*
 * Carries dynamic-module load and unload requests as messages. Proxy implements the interface by
 * taking a ParamMessage from a fixed pool, tagging it with FAMILY and an event id, putting appData
 * in parameter 1 and sending it to its sink. On the receiving side, Dispatcher checks the family,
 * switches on the id, calls the real listener and releases the message. FAMILY.createProxy builds
 * the Proxy, and Source lets listeners register.
 */
package cip.app;

import cip.logger.Level;
import cip.sys.EventSource;
import cip.sys.Interface;
import cip.sys.InterfaceProxy;
import cip.sys.Message;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.ParamMessage;
import cip.util.ObjectPool;

public interface IDynamicModuleListener extends Interface
{
    void loadDynamicModule(ApplicationDataIF appData);

    void unloadDynamicModule(ApplicationDataIF appData);

    /**
     * Dispatcher compares family IDs rather than instances, so 3086 is the value that marks a
     * message as belonging to this interface.
     */
    public static final MessageFamily FAMILY = new MessageFamily() {

        @Override
        public short getID()
        {
            return 3086;
        }

        @Override
        public InterfaceProxy createProxy(MessageSink sink)
        {
            return new Proxy(sink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements IDynamicModuleListener
    {

        /**
         * Dispatcher switches on these ids, so they must stay distinct and match its cases.
         */
        private static final short ID_LOAD_EVENT = 1;
        private static final short ID_UNLOAD_EVENT = 2;
        private static final int DEFAULT_MSG_POOL_SIZE = 16;
        private final ObjectPool messagePool;

        public Proxy(MessageSink sink)
        {
            this(sink, DEFAULT_MSG_POOL_SIZE);
        }

        public Proxy(MessageSink sink, int poolSize)
        {
            super(sink);
            // The pool holds a fixed poolSize messages, DEFAULT_MSG_POOL_SIZE by default.
            messagePool = new ObjectPool("IDynamicModuleListener", ParamMessage.class, poolSize, poolSize);
        }

        @Override
        public void loadDynamicModule(ApplicationDataIF appData)
        {
            sinkMessage(ID_LOAD_EVENT, appData);
        }

        @Override
        public void unloadDynamicModule(ApplicationDataIF appData)
        {
            sinkMessage(ID_UNLOAD_EVENT, appData);
        }

        private void sinkMessage(short messageId, ApplicationDataIF appData)
        {
            // When every pooled message is in use, the call is dropped with only an INFO trace;
            // the caller gets no error and the event is lost.
            if(messagePool.isEmpty())
            {
                if(TraceDefaults.checkLevel(Level.INFO))
                    TraceDefaults.traceInterface.info(getClass().getName(), "?", "Can't create dynamic module right now: " + messagePool);
                return;
            } else
            {
                ParamMessage message = (ParamMessage)messagePool.get();
                message.setFamily(IDynamicModuleListener.FAMILY);
                message.setId(messageId);
                message.setSource(this);
                // appData goes in slot 1, which Dispatcher reads back with getParam1.
                message.setParam(1, appData);
                getSink().sinkMessage(message);
                return;
            }
        }

        @Override
        public void dispose()
        {
            // Only the message pool is disposed; the sink is left alone.
            messagePool.dispose();
        }
    }


    public static interface Source extends EventSource
    {

        void addListener(IDynamicModuleListener listener);

        void removeListener(IDynamicModuleListener listener);
    }


    public static final class Dispatcher
        implements MessageSink
    {

        private final IDynamicModuleListener listener;

        public Dispatcher(IDynamicModuleListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void sinkMessage(Message message)
        {
            try
            {
                sinkMessage(listener, message);
            }
            catch(Exception e)
            {
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.printStackTrace(e);
                return;
            }
            finally
            {
                message.release();
            }
        }

        private static void sinkMessage(IDynamicModuleListener listener, Message message)
        {
            // Messages of another family, or with an unknown id, are ignored but still released by
            // the caller.
            if(message.getFamily().getID() == IDynamicModuleListener.FAMILY.getID())
            {
                ApplicationDataIF appData = (ApplicationDataIF)((ParamMessage)message).getParam1();
                switch(message.getID())
                {
                case Proxy.ID_LOAD_EVENT:
                    listener.loadDynamicModule(appData);
                    break;
                case Proxy.ID_UNLOAD_EVENT:
                    listener.unloadDynamicModule(appData);
                    break;
                }
            }
        }
    }

}
