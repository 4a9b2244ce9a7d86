package cip.app;

/**
 * One slot of the softkey bar and the feature it shows.
 */
public class FireboxSoftkey
{
    private final Feature feature;

    public FireboxSoftkey(Feature feature)
    {
        this.feature = feature;
    }

    public Feature getFeature()
    {
        return feature;
    }
}
