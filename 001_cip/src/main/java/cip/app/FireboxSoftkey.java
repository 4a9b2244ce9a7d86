package cip.app;

/**
 * One slot of the softkey bar and the feature it shows.
 */
public class FireboxSoftkey
{
    private final Feature feature;

    public FireboxSoftkey(Feature feature1)
    {
        feature = feature1;
    }

    public Feature getFeature()
    {
        return feature;
    }
}
