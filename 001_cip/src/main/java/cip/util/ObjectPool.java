package cip.util;

import cip.sys.Message;
import java.util.Vector;

/**
 * A pool of reusable objects of one class, created with the no-arg constructor. At most max
 * objects are out at once; pooled messages return here when released.
 */
public class ObjectPool
{
    private final String name;
    private final Class type;
    private final int max;
    private final Vector free = new Vector();
    private int created;
    private boolean disposed;

    public ObjectPool(String s, Class class1, int initial, int maximum)
    {
        name = s;
        type = class1;
        max = maximum;
        for(int i = 0; i < initial; i++)
            free.addElement(create());
    }

    private Object create()
    {
        try
        {
            Object obj = type.getDeclaredConstructor().newInstance();
            created++;
            if(obj instanceof Message)
                ((Message)obj).setPool(this);
            return obj;
        }
        catch(Exception exception)
        {
            throw new IllegalStateException("ObjectPool " + name + " can't create " + type.getName());
        }
    }

    public synchronized boolean isEmpty()
    {
        return disposed || free.isEmpty() && created >= max;
    }

    public synchronized Object get()
    {
        if(disposed)
            return null;
        if(!free.isEmpty())
            return free.remove(free.size() - 1);
        if(created < max)
            return create();
        return null;
    }

    public synchronized void release(Object obj)
    {
        if(!disposed && !free.contains(obj))
            free.addElement(obj);
    }

    public synchronized void dispose()
    {
        disposed = true;
        free.removeAllElements();
    }

    public synchronized String toString()
    {
        return name + " pool: " + free.size() + " free of " + created + " (max " + max + ")";
    }
}
