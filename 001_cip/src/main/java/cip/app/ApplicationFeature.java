package cip.app;

/**
 * A feature an application offers on its pages; its data is one of the cip.go4.Features keys.
 */
public class ApplicationFeature extends Feature
{

    public ApplicationFeature(String s, boolean flag, int i, Object obj)
    {
        super(s, flag, i, obj);
    }

    public Feature copy()
    {
        return new ApplicationFeature(getLabel(), getEnabled(), getMode(), getData());
    }
}
