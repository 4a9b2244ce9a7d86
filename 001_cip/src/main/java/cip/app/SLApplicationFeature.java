package cip.app;

/**
 * The feature that stands for an application in the application menus: its label, kind, state,
 * mode, data and bundle.
 */
public class SLApplicationFeature extends Feature
{
    private final int type;
    private final int bundleId;

    public SLApplicationFeature(String s, int type1, boolean flag, int mode, Object obj, int bundle)
    {
        super(s, flag, mode, obj);
        type = type1;
        bundleId = bundle;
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
