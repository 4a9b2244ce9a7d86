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

    ResourceReservation(Resource resource1, IResourceListener iresourcelistener, int i)
    {
        resource = resource1;
        listener = iresourcelistener;
        priority = i;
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

    public void setRequested(boolean flag)
    {
        requested = flag;
        resource.request(this, flag);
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
