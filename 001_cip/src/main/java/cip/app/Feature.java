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

    public Feature(String label, boolean enabled, int mode, Object data)
    {
        this.label = label;
        this.enabled = enabled;
        this.mode = mode;
        this.data = data;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public Object getData()
    {
        return data;
    }

    public boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public int getMode()
    {
        return mode;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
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
    public void setListener(IFeatureListener listener)
    {
        this.listener = listener;
    }

    public void invoke()
    {
        invoke(0);
    }

    /**
     * Tells the owner the feature was invoked, by that key or softkey slot.
     */
    public void invoke(int key)
    {
        if(listener != null && wantsInvocation(key))
            listener.featureInvoked(this, key);
    }

    /**
     * Whether an invocation of this kind reaches the owner.
     */
    public boolean wantsInvocation(int key)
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
