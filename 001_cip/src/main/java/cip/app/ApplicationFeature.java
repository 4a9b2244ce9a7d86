package cip.app;

/**
 * A feature an application offers on its pages; its data is one of the cip.go4.Features keys.
 */
public class ApplicationFeature extends Feature
{

    public ApplicationFeature(String label, boolean enabled, int mode, Object data)
    {
        super(label, enabled, mode, data);
    }

    public Feature copy()
    {
        return new ApplicationFeature(getLabel(), getEnabled(), getMode(), getData());
    }
}
