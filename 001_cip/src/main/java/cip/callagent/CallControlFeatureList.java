/*
 * Holds a call's softkey array as one value; getFeatureSet returns the very array the constructor
 * was given.
 */
package cip.callagent;

import cip.app.Feature;

/**
 * A call's softkeys as one list.
 */
public class CallControlFeatureList
{
    private final Feature[] features;

    public CallControlFeatureList(Feature[] features)
    {
        this.features = features;
    }

    public Feature[] getFeatureSet()
    {
        return features;
    }
}
