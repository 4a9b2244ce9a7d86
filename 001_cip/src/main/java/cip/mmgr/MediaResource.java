package cip.mmgr;

import cip.app.Feature;
import cip.app.IFeatureListener;
import cip.logger.Level;
import cip.sys.Resource;

/**
 * A hook switch event, "offhookswitch" or "onhookswitch": the holder of the resource subscribes
 * and is given the HookSwitchFeature when the switch moves that way, and the line keys pressed
 * while it dials with the off-hook switch.
 */
public class MediaResource extends Resource
{
    private IFeatureListener subscriber;

    public MediaResource(String name)
    {
        super(name);
    }

    public synchronized void subscribe(IFeatureListener listener)
    {
        subscriber = listener;
    }

    public synchronized void unsubscribe()
    {
        subscriber = null;
    }

    /**
     * A line key: the subscriber is given a feature whose data is the line's LineFeature. Returns
     * whether there is one.
     */
    public boolean lineKey(Feature feature)
    {
        IFeatureListener listener;
        synchronized(this)
        {
            listener = subscriber;
        }
        if(listener != null)
            listener.featureInvoked(new Feature("", true, 0, feature), 0);
        return listener != null;
    }

    /**
     * The hook switch moved this resource's way: the audio path follows and the subscriber is
     * told.
     */
    public void hookSwitch()
    {
        IFeatureListener listener;
        synchronized(this)
        {
            listener = subscriber;
        }
        MediaManager.getInstance().setOffHook(getName().equals("offhookswitch"));
        if(listener != null)
            listener.featureInvoked(new HookSwitchFeature(getName()), 0);
        else
        if(TraceDefaults.checkLevel(Level.INFO))
            TraceDefaults.traceInterface.info(getClass().getName(), "hookSwitch", getName() + " has no subscriber");
    }
}
