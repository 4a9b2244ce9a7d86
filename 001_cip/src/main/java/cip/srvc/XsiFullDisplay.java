package cip.srvc;

import cip.comp.SLListFullDisplay;

/**
 * The display of an XML service page: its list is always shown. Closed directly, it is taken off
 * the screen without showing the page below (a new display of the same page follows).
 */
public class XsiFullDisplay extends SLListFullDisplay
{
    private boolean closeDirectly;

    public XsiFullDisplay(String name)
    {
        super(name);
    }

    public void setCloseDirectly(String value)
    {
        closeDirectly = "true".equals(value);
    }

    public boolean dispose(boolean findNextPage)
    {
        return super.dispose(findNextPage && !closeDirectly);
    }
}
