package cip.mmgr;

import cip.app.IFeatureListener;
import cip.logger.Level;
import cip.sys.Resource;

/**
 * A hook switch event, "offhookswitch" or "onhookswitch": the holder of the resource subscribes
 * and is given the HookSwitchFeature when the switch moves that way.
 */
public class MediaResource extends Resource
{
    private IFeatureListener subscriber;

    public MediaResource(String s)
    {
        super(s);
    }

    public synchronized void subscribe(IFeatureListener ifeaturelistener)
    {
        subscriber = ifeaturelistener;
    }

    public synchronized void unsubscribe()
    {
        subscriber = null;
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
