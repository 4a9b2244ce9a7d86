package cip.sys;

import java.util.Vector;

/**
 * Something only one part of the program may hold at a time, such as the hook switch. Of the
 * reservations that request it, the one with the highest priority (the lowest number) holds it,
 * and among equals the one that asked last. The holder it passes from is told it was revoked.
 */
public class Resource
{
    private final String name;
    private final Vector requests = new Vector();
    private ResourceReservation holder;

    public Resource(String s)
    {
        name = s;
    }

    public String getName()
    {
        return name;
    }

    public ResourceReservation createReservation(IResourceListener iresourcelistener, int priority)
    {
        return new ResourceReservation(this, iresourcelistener, priority);
    }

    public synchronized ResourceReservation getHolder()
    {
        return holder;
    }

    void request(ResourceReservation resourcereservation, boolean flag)
    {
        synchronized(this)
        {
            requests.removeElement(resourcereservation);
            if(flag)
                requests.addElement(resourcereservation);
        }
        arbitrate();
    }

    /**
     * Gives the resource to the best request, telling the old holder and the new one.
     */
    protected void arbitrate()
    {
        ResourceReservation old;
        ResourceReservation best = null;
        synchronized(this)
        {
            for(int i = 0; i < requests.size(); i++)
            {
                ResourceReservation r = (ResourceReservation)requests.elementAt(i);
                if(best == null || r.getPriority() <= best.getPriority())
                    best = r;
            }
            old = holder;
            if(best == old)
                return;
            holder = best;
        }
        if(old != null)
            old.getListener().reservationRevoked(old, this, false);
        if(best != null)
            best.getListener().reservationGranted(best, this);
    }

    /**
     * Tells every reservation that the resource went away.
     */
    void removed()
    {
        ResourceReservation old;
        Vector vector;
        synchronized(this)
        {
            old = holder;
            holder = null;
            vector = (Vector)requests.clone();
        }
        if(old != null)
            old.getListener().reservationRevoked(old, this, true);
        for(int i = 0; i < vector.size(); i++)
            ((ResourceReservation)vector.elementAt(i)).getListener().resourceRemoved((ResourceReservation)vector.elementAt(i), this);
    }
}
