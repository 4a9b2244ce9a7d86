package cip.sys;

import java.util.Hashtable;

/**
 * A part of the program named by a line of the module list. The SystemManager creates it, gives
 * it its parameters, then calls onPreload on every module before onLoad on any.
 */
public abstract class Module
{
    private String name;
    private Hashtable parameters = new Hashtable();
    private MessageQueueManager queueManager;
    private final Object queueLock = new Object();

    void setup(String name, Hashtable parameters)
    {
        this.name = name;
        this.parameters = parameters;
    }

    protected boolean onPreload()
    {
        return true;
    }

    protected boolean onLoad()
    {
        return true;
    }

    protected void onUnload()
    {
    }

    /**
     * A parameter from the module list: an IntegerProperty, BooleanProperty or StringProperty, or
     * null.
     */
    public Object getParameter(String key)
    {
        return parameters.get(key);
    }

    /**
     * The module's queue: its own thread, or the system queue. Made under a lock of its own, not
     * the module's: a part that calls the module back while the module waits on it can post.
     */
    public MessageQueueManager getQueueManager()
    {
        synchronized(queueLock)
        {
            if(queueManager == null)
                queueManager = getUsesSystemQueue() ? MessageQueueManager.getSystemQueue() : new MessageQueueManager(getShortName());
            return queueManager;
        }
    }

    protected boolean getUsesSystemQueue()
    {
        return true;
    }

    public MessageSink getGlobalSink(MessageFamily family)
    {
        return null;
    }

    public Interface getInterface(Class type)
    {
        return null;
    }

    /**
     * Tells the SystemManager that the module has finished unloading.
     */
    public void unloaded()
    {
        SystemManager.moduleUnloaded(this);
    }

    public String getShortName()
    {
        if(name != null)
            return name;
        String className = getClass().getName();
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
