/*
 * Hands out reusable objects of one class. get takes the most recently released free object, else
 * creates one while fewer than max exist, else returns null. dispose empties the free list and
 * makes get return null from then on. Created objects that are Messages are given this pool.
 */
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

    public ObjectPool(String name, Class type, int initial, int maximum)
    {
        this.name = name;
        this.type = type;
        max = maximum;
        // These are created even when initial exceeds max, and they count toward created.
        for(int i = 0; i < initial; i++)
            free.addElement(create());
    }

    private Object create()
    {
        try
        {
            // This needs a reachable no-arg constructor; any failure becomes an
            // IllegalStateException naming the pool and class.
            Object object = type.getDeclaredConstructor().newInstance();
            created++;
            if(object instanceof Message)
                ((Message)object).setPool(this);
            return object;
        }
        catch(Exception e)
        {
            throw new IllegalStateException("ObjectPool " + name + " can't create " + type.getName());
        }
    }

    public synchronized boolean isEmpty()
    {
        // True exactly when get would return null: disposed, or nothing free and max already
        // created.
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

    public synchronized void release(Object object)
    {
        // An object already on the free list is not added twice; after dispose, released objects
        // are dropped.
        if(!disposed && !free.contains(object))
            free.addElement(object);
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
