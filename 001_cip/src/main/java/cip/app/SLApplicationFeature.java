package cip.app;

/**
 * The feature that stands for an application in the application menus: its label, kind, state,
 * mode, data and bundle.
 */
public class SLApplicationFeature extends Feature
{
    private final int type;
    private final int bundleId;

    public SLApplicationFeature(String label, int type, boolean enabled, int mode, Object data, int bundleId)
    {
        super(label, enabled, mode, data);
        this.type = type;
        this.bundleId = bundleId;
    }

    public int getType()
    {
        return type;
    }

    public int getBundleId()
    {
        return bundleId;
    }
}
