package cip.callui;

import cip.sys.Resource;

/**
 * A group of keys (lines, speed dials, feature keys) registered as a resource by its owner, the
 * delegate given (the LineKeyManager); it is usable while available.
 */
public class LineResource extends Resource
{
    private boolean available;

    public LineResource(String s, boolean flag, ILineResourceManagerDelegate ilineresourcemanagerdelegate, int[] ai)
    {
        super(s);
        available = flag;
    }

    public void setAvailable(boolean flag)
    {
        available = flag;
    }
}
