package cip.sys;

import cip.logger.Level;
import cip.util.ObjectPool;

/**
 * Base of the Proxy classes: each call becomes a message handed to the sink, which is normally the
 * owner's queue.
 */
public abstract class InterfaceProxy
{
    private final MessageSink sink;
    private ObjectPool messagePool;

    protected InterfaceProxy(MessageSink sink)
    {
        this.sink = sink;
    }

    public MessageSink getSink()
    {
        return sink;
    }

    /**
     * Sends a call with its parameters, in slots 1 and up, as a pooled message. With every pooled
     * message in flight the call is dropped and traced.
     */
    protected void send(MessageFamily family, int id, Object... params)
    {
        ParamMessage message;
        synchronized(this)
        {
            if(messagePool == null)
                messagePool = new ObjectPool(getClass().getName(), ParamMessage.class, 16, 1024);
            message = (ParamMessage)messagePool.get();
        }
        if(message == null)
        {
            if(TraceDefaults.checkLevel(Level.WARN))
                TraceDefaults.traceInterface.warn(getClass().getName(), "send", "call dropped: " + messagePool);
            return;
        }
        fill(message, family, id, params);
        sink.sinkMessage(message);
    }

    /**
     * Sends a call and waits until the owner's thread has run it, then returns the result the
     * Dispatcher stored with setResult. On the owner's own thread the call runs at once.
     */
    protected Object call(MessageFamily family, int id, Object... params)
    {
        ParamMessage message = new ParamMessage();
        fill(message, family, id, params);
        message.setWaiting(true);
        if(sink instanceof MessageQueueManager.QueueSink && ((MessageQueueManager.QueueSink)sink).isOwnerThread())
            ((MessageQueueManager.QueueSink)sink).dispatch(message);
        else
            sink.sinkMessage(message);
        return message.waitResult();
    }

    private void fill(ParamMessage message, MessageFamily family, int id, Object[] params)
    {
        message.setFamily(family);
        message.setId((short)id);
        message.setSource(this);
        for(int i = 0; i < params.length; i++)
            message.setParam(i + 1, params[i]);
    }

    public void dispose()
    {
    }
}
