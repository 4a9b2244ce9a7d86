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

    public Resource(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public ResourceReservation createReservation(IResourceListener listener, int priority)
    {
        return new ResourceReservation(this, listener, priority);
    }

    public synchronized ResourceReservation getHolder()
    {
        return holder;
    }

    void request(ResourceReservation reservation, boolean requested)
    {
        synchronized(this)
        {
            requests.removeElement(reservation);
            if(requested)
                requests.addElement(reservation);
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
                ResourceReservation reservation = (ResourceReservation)requests.elementAt(i);
                if(best == null || reservation.getPriority() <= best.getPriority())
                    best = reservation;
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
        Vector pending;
        synchronized(this)
        {
            old = holder;
            holder = null;
            pending = (Vector)requests.clone();
        }
        if(old != null)
            old.getListener().reservationRevoked(old, this, true);
        for(int i = 0; i < pending.size(); i++)
            ((ResourceReservation)pending.elementAt(i)).getListener().resourceRemoved((ResourceReservation)pending.elementAt(i), this);
    }
}
