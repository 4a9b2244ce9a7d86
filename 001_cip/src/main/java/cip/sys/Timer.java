package cip.sys;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Fires its listener after an interval, count times (0 = until cancelled). The listener is
 * normally an ITimerListener.Proxy, so the owner hears of it on its own queue. setInterval
 * re-arms the timer, also after it was cancelled or ran out.
 */
public class Timer
{
    /**
     * A timer that never runs: cancel and setInterval do nothing.
     */
    public static final Timer NULL_TIMER = new Timer(null, "NULL_TIMER");
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {

        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, "Timer");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final ITimerListener listener;
    public String timerName;
    private int count = 1;
    private int fired;
    private ScheduledFuture future;

    /**
     * An idle timer; setInterval starts it.
     */
    public Timer(ITimerListener listener, String name)
    {
        this.listener = listener;
        timerName = name;
    }

    /**
     * A timer that starts at once.
     */
    public Timer(ITimerListener listener, long ms, int repeat, String name)
    {
        this(listener, name);
        setInterval(ms, repeat);
    }

    public synchronized boolean getIsRunning()
    {
        return future != null;
    }

    public synchronized void setInterval(long ms)
    {
        setInterval(ms, count);
    }

    public synchronized void setInterval(long ms, int repeat)
    {
        if(listener == null)
            return;
        stop();
        count = repeat;
        fired = 0;
        future = scheduler.scheduleAtFixedRate(new Runnable() {

            public void run()
            {
                fire();
            }
        }, ms, Math.max(ms, 1), TimeUnit.MILLISECONDS);
    }

    private void fire()
    {
        synchronized(this)
        {
            if(future == null)
                return;
            fired++;
            if(count > 0 && fired >= count)
                stop();
        }
        listener.timerFired(this);
    }

    private void stop()
    {
        if(future != null)
            future.cancel(false);
        future = null;
    }

    /**
     * Stops a running timer and tells its listener.
     */
    public void cancel()
    {
        synchronized(this)
        {
            if(future == null)
                return;
            stop();
        }
        listener.timerCanceled(this);
    }

    public String toString()
    {
        return "Timer " + timerName;
    }
}
