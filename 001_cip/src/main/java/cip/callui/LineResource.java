package cip.callui;

import cip.sys.Resource;

/**
 * A group of keys (lines, speed dials, feature keys) registered as a resource by its owner, the
 * delegate given (the LineKeyManager); it is usable while available.
 */
public class LineResource extends Resource
{
    private boolean available;

    public LineResource(String name, boolean available, ILineResourceManagerDelegate delegate, int[] lines)
    {
        super(name);
        this.available = available;
    }

    public void setAvailable(boolean available)
    {
        this.available = available;
    }
}
