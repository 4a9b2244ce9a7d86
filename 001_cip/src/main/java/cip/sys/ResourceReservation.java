package cip.sys;

/**
 * One part's claim on a Resource. Granting and revoking are told to its listener.
 */
public class ResourceReservation
{
    private final Resource resource;
    private final IResourceListener listener;
    private final int priority;
    private boolean requested;

    ResourceReservation(Resource resource, IResourceListener listener, int priority)
    {
        this.resource = resource;
        this.listener = listener;
        this.priority = priority;
    }

    public int getPriority()
    {
        return priority;
    }

    IResourceListener getListener()
    {
        return listener;
    }

    public Resource getResource()
    {
        return resource;
    }

    public void setRequested(boolean requested)
    {
        this.requested = requested;
        resource.request(this, requested);
    }

    public boolean isRequested()
    {
        return requested;
    }

    public boolean isGranted()
    {
        return resource.getHolder() == this;
    }

    /**
     * Gives the resource up while keeping the request, so it comes back when the others are done.
     */
    public void yield()
    {
        if(isGranted())
            resource.request(this, requested);
    }

    public void dispose()
    {
        requested = false;
        resource.request(this, false);
    }
}
