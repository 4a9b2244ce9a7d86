package cip.sys;

/**
 * A message with parameter slots, numbered from 1, and an optional result that a waiting sender
 * reads back once the receiver has run the call.
 */
public class ParamMessage extends Message
{
    private final Object[] params = new Object[8];
    private Object result;
    private boolean waiting;
    private boolean done;

    public ParamMessage()
    {
    }

    public void setParam(int slot, Object value)
    {
        params[slot - 1] = value;
    }

    public Object getParam(int slot)
    {
        return params[slot - 1];
    }

    public Object getParam1()
    {
        return params[0];
    }

    public Object getParam2()
    {
        return params[1];
    }

    public Object getParam3()
    {
        return params[2];
    }

    public Object getParam4()
    {
        return params[3];
    }

    public void setResult(Object result)
    {
        this.result = result;
    }

    synchronized void setWaiting(boolean waiting)
    {
        this.waiting = waiting;
        done = false;
    }

    /**
     * A message that a sender waits on is handed back to the sender instead of its pool.
     */
    public void release()
    {
        synchronized(this)
        {
            if(waiting)
            {
                done = true;
                notifyAll();
                return;
            }
        }
        clearParams();
        super.release();
    }

    synchronized Object waitResult()
    {
        while(!done)
        {
            try
            {
                wait();
            }
            catch(InterruptedException e)
            {
                Thread.currentThread().interrupt();
                break;
            }
        }
        Object value = result;
        waiting = false;
        clearParams();
        super.release();
        return value;
    }

    private void clearParams()
    {
        for(int i = 0; i < params.length; i++)
            params[i] = null;
        result = null;
    }
}
