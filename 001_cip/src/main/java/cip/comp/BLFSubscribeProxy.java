package cip.comp;

import cip.props.BooleanProperty;
import cip.props.Property;
import cip.sipcc.Presence;
import java.util.Vector;

/**
 * The presence (busy lamp field) subscriptions of a list's rows, each to its number at the call
 * server's presence service; a change of state is set on the rows of that number and the list
 * redrawn, on the application's queue. Presence is shown while the device.config.blfenabled
 * setting is on. Only so many subscriptions can be open at once; past that, subscribing throws.
 */
public class BLFSubscribeProxy
    implements Presence.Listener
{
    private static final int MAX_SUBSCRIPTIONS = 64;
    private final BLFListIF list;
    private final SLTaskModel.ApplicationProxy appProxy;
    private final Vector subscribed = new Vector();
    private BooleanProperty enabled;

    public BLFSubscribeProxy(BLFListIF list, SLTaskModel.ApplicationProxy appProxy)
    {
        this.list = list;
        this.appProxy = appProxy;
    }

    public void initialize()
    {
        if(Property.propertyExists("device.config.blfenabled"))
            enabled = (BooleanProperty)Property.getProperty("device.config.blfenabled");
    }

    public void dispose()
    {
        removeSubscriptions(false);
        enabled = null;
    }

    public boolean isBlfEnabled()
    {
        return enabled != null && enabled.getValue();
    }

    public synchronized void subscribeItem(BLFListItemModel item)
    {
        if(subscribed.contains(item))
            return;
        if(subscribed.size() >= MAX_SUBSCRIPTIONS)
            throw new RuntimeException("no presence subscription free for " + appProxy.getAppName());
        subscribed.addElement(item);
        item.setBlfEnabled(true);
        Presence.getInstance().subscribe(item.getSubscriptionData().getDestination(), this);
    }

    public synchronized void unsubscribeItem(BLFListItemModel item)
    {
        if(subscribed.removeElement(item))
        {
            item.setState(0);
            Presence.getInstance().unsubscribe(item.getSubscriptionData().getDestination(), this);
        }
    }

    public void presenceChanged(final String number, final int state)
    {
        appProxy.getQueueManager().post(new Runnable() {

            public void run()
            {
                boolean changed = false;
                synchronized(BLFSubscribeProxy.this)
                {
                    for(int i = 0; i < subscribed.size(); i++)
                    {
                        BLFListItemModel item = (BLFListItemModel)subscribed.elementAt(i);
                        if(item.getSubscriptionData().getDestination().equals(number) && item.getState() != state)
                        {
                            item.setState(state);
                            changed = true;
                        }
                    }
                }
                if(changed)
                    list.updateList();
            }
        });
    }

    /**
     * Ends every subscription; update: the list redraws.
     */
    public void removeSubscriptions(boolean update)
    {
        synchronized(this)
        {
            while(subscribed.size() > 0)
                unsubscribeItem((BLFListItemModel)subscribed.lastElement());
        }
        if(update)
            list.updateList();
    }

    /**
     * A new row shows presence while it is enabled.
     */
    public void updateBlfState(BLFListItemModel item)
    {
        item.setBlfEnabled(isBlfEnabled());
    }
}
