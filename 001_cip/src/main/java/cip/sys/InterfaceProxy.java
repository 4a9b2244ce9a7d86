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

    protected InterfaceProxy(MessageSink messagesink)
    {
        sink = messagesink;
    }

    public MessageSink getSink()
    {
        return sink;
    }

    /**
     * Sends a call with its parameters, in slots 1 and up, as a pooled message. With every pooled
     * message in flight the call is dropped and traced.
     */
    protected void send(MessageFamily messagefamily, int id, Object... params)
    {
        ParamMessage parammessage;
        synchronized(this)
        {
            if(messagePool == null)
                messagePool = new ObjectPool(getClass().getName(), ParamMessage.class, 16, 1024);
            parammessage = (ParamMessage)messagePool.get();
        }
        if(parammessage == null)
        {
            if(TraceDefaults.checkLevel(Level.WARN))
                TraceDefaults.traceInterface.warn(getClass().getName(), "send", "call dropped: " + messagePool);
            return;
        }
        fill(parammessage, messagefamily, id, params);
        sink.sinkMessage(parammessage);
    }

    /**
     * Sends a call and waits until the owner's thread has run it, then returns the result the
     * Dispatcher stored with setResult. On the owner's own thread the call runs at once.
     */
    protected Object call(MessageFamily messagefamily, int id, Object... params)
    {
        ParamMessage parammessage = new ParamMessage();
        fill(parammessage, messagefamily, id, params);
        parammessage.setWaiting(true);
        if(sink instanceof MessageQueueManager.QueueSink && ((MessageQueueManager.QueueSink)sink).isOwnerThread())
            ((MessageQueueManager.QueueSink)sink).dispatch(parammessage);
        else
            sink.sinkMessage(parammessage);
        return parammessage.waitResult();
    }

    private void fill(ParamMessage parammessage, MessageFamily messagefamily, int id, Object[] params)
    {
        parammessage.setFamily(messagefamily);
        parammessage.setId((short)id);
        parammessage.setSource(this);
        for(int i = 0; i < params.length; i++)
            parammessage.setParam(i + 1, params[i]);
    }

    public void dispose()
    {
    }
}
