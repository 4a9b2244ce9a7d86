package cip.sys;

import cip.util.ObjectPool;

/**
 * A message of one family, with an id that names the call. A pooled message goes back to its
 * pool when released.
 */
public class Message
{
    private MessageFamily family;
    private short id;
    private Object source;
    private ObjectPool pool;

    public MessageFamily getFamily()
    {
        return family;
    }

    public void setFamily(MessageFamily family)
    {
        this.family = family;
    }

    public short getID()
    {
        return id;
    }

    public void setId(short id)
    {
        this.id = id;
    }

    public Object getSource()
    {
        return source;
    }

    public void setSource(Object source)
    {
        this.source = source;
    }

    public void setPool(ObjectPool pool)
    {
        this.pool = pool;
    }

    protected void clear()
    {
        family = null;
        id = 0;
        source = null;
    }

    public void release()
    {
        clear();
        if(pool != null)
            pool.release(this);
    }
}
