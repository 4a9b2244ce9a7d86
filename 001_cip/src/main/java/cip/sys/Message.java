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

    public void setFamily(MessageFamily messagefamily)
    {
        family = messagefamily;
    }

    public short getID()
    {
        return id;
    }

    public void setId(short s)
    {
        id = s;
    }

    public Object getSource()
    {
        return source;
    }

    public void setSource(Object obj)
    {
        source = obj;
    }

    public void setPool(ObjectPool objectpool)
    {
        pool = objectpool;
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
