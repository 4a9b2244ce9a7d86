package cip.push;

/**
 * A listener's registration for the URIs that start with a name, from construction until
 * dispose.
 */
public class UriRegistryEntry
{
    private final IUriListener listener;
    private final String uriName;
    private final boolean priority;

    public UriRegistryEntry(IUriListener listener, String uriName)
    {
        this(listener, uriName, true);
    }

    /**
     * takesPriority: pushed URIs with a priority reach uriFired(uri, priority, element); false:
     * every URI reaches uriFired(uri, element).
     */
    public UriRegistryEntry(IUriListener listener, String uriName, boolean takesPriority)
    {
        this.listener = listener;
        this.uriName = uriName;
        priority = takesPriority;
        UriRegistry.add(this);
    }

    String getUriName()
    {
        return uriName;
    }

    IUriListener getListener()
    {
        return listener;
    }

    boolean takesPriority()
    {
        return priority;
    }

    public void dispose()
    {
        UriRegistry.remove(this);
    }
}
