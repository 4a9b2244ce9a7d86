package cip.sys;

import cip.logger.Level;
import java.util.Vector;

/**
 * A message queue with its own thread. Proxies created here carry their calls as messages into
 * this queue, and the queue's thread hands each one to the Dispatcher, so the owner's code always
 * runs on the owner's thread.
 */
public class MessageQueueManager
{
    private static MessageQueueManager systemQueue;
    private final String name;
    private final Vector queue = new Vector();
    private final Thread thread;

    public MessageQueueManager(String name)
    {
        this.name = name;
        thread = new Thread(new Runnable() {

            public void run()
            {
                runQueue();
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The queue shared by the modules that do not run their own.
     */
    public static synchronized MessageQueueManager getSystemQueue()
    {
        if(systemQueue == null)
            systemQueue = new MessageQueueManager("SystemQueue");
        return systemQueue;
    }

    public String getName()
    {
        return name;
    }

    public boolean isQueueThread()
    {
        return Thread.currentThread() == thread;
    }

    public InterfaceProxy createProxy(MessageSink sink, MessageFamily family)
    {
        return family.createProxy(new QueueSink(sink));
    }

    /**
     * Messages still queued for the proxy are released without being run.
     */
    public void removeProxy(InterfaceProxy proxy)
    {
        if(proxy == null)
            return;
        if(proxy.getSink() instanceof QueueSink)
            ((QueueSink)proxy.getSink()).closed = true;
        proxy.dispose();
    }

    /**
     * Runs the given code on this queue's thread.
     */
    public void post(Runnable runnable)
    {
        synchronized(queue)
        {
            queue.addElement(runnable);
            queue.notifyAll();
        }
    }

    /**
     * Waits until what the queue holds now has run, for ms at most; on the queue's own thread it
     * returns at once.
     */
    public void waitForQueued(long ms)
    {
        if(isQueueThread())
            return;
        final boolean[] done = new boolean[1];
        post(new Runnable() {

            public void run()
            {
                synchronized(done)
                {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        long end = System.currentTimeMillis() + ms;
        synchronized(done)
        {
            for(long left = ms; !done[0] && left > 0L; left = end - System.currentTimeMillis())
                try
                {
                    done.wait(left);
                }
                catch(InterruptedException e)
                {
                    break;
                }
        }
    }

    private void runQueue()
    {
        while(true)
        {
            Runnable runnable;
            synchronized(queue)
            {
                while(queue.isEmpty())
                {
                    try
                    {
                        queue.wait();
                    }
                    catch(InterruptedException e)
                    {
                        return;
                    }
                }
                runnable = (Runnable)queue.remove(0);
            }
            try
            {
                runnable.run();
            }
            catch(Throwable t)
            {
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.printStackTrace(t);
            }
        }
    }

    /**
     * The sink a Proxy writes into: it queues each message for the Dispatcher behind it.
     */
    public final class QueueSink implements MessageSink
    {
        private final MessageSink dispatcher;
        volatile boolean closed;

        QueueSink(MessageSink dispatcher)
        {
            this.dispatcher = dispatcher;
        }

        public void sinkMessage(final Message message)
        {
            post(new Runnable() {

                public void run()
                {
                    dispatch(message);
                }
            });
        }

        void dispatch(Message message)
        {
            if(closed || dispatcher == null)
                message.release();
            else
                dispatcher.sinkMessage(message);
        }

        boolean isOwnerThread()
        {
            return isQueueThread();
        }
    }
}
