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
    private IFeatureListener listener;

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

    public void setMode(int i)
    {
        mode = i;
    }

    /**
     * A feature equal to this one that can be changed on its own.
     */
    public Feature copy()
    {
        return new Feature(label, enabled, mode, data);
    }

    /**
     * The owner of the feature, told when it is invoked.
     */
    public void setListener(IFeatureListener ifeaturelistener)
    {
        listener = ifeaturelistener;
    }

    public void invoke()
    {
        invoke(0);
    }

    /**
     * Tells the owner the feature was invoked, by key or slot i.
     */
    public void invoke(int i)
    {
        if(listener != null && wantsInvocation(i))
            listener.featureInvoked(this, i);
    }

    /**
     * Whether an invocation of this kind reaches the owner.
     */
    public boolean wantsInvocation(int i)
    {
        return true;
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
