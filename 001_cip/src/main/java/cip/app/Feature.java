package cip.app;

/**
 * Something a user can invoke: a softkey, a key or a menu entry. Its data tells the receiver
 * which action it is.
 */
public class Feature
{
    private String label;
    private boolean enabled;
    private int mode;
    private Object data;

    public Feature(String s, boolean flag, int i, Object obj)
    {
        label = s;
        enabled = flag;
        mode = i;
        data = obj;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String s)
    {
        label = s;
    }

    public Object getData()
    {
        return data;
    }

    public boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean flag)
    {
        enabled = flag;
    }

    public int getMode()
    {
        return mode;
    }

    public String getIcon()
    {
        return "";
    }

    public String getDisabledIcon()
    {
        return "";
    }

    public boolean isRtl()
    {
        return false;
    }

    public int getType()
    {
        return 0;
    }

    public String toString()
    {
        return label;
    }
}
