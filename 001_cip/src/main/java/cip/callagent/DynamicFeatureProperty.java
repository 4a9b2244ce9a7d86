/*
 * Wraps a DynamicFeature as a property whose value is the feature's current state, read from the
 * feature on each call.
 */
package cip.callagent;

import cip.props.Property;
import java.io.DataInput;
import java.io.DataOutput;

/**
 * A server feature key, kept as "device.callagent.dynamicfeatures.<instance>" while the call agent offers
 * it; not stored.
 */
public class DynamicFeatureProperty extends Property
{
    private final DynamicFeature dynamicFeature;

    public DynamicFeatureProperty(DynamicFeature dynamicFeature)
    {
        this.dynamicFeature = dynamicFeature;
    }

    public DynamicFeature getDynamicFeature()
    {
        return dynamicFeature;
    }

    /**
     * Position is the instance minus one: instance 1 gives 0, and a keyless instance of -1 gives
     * -2.
     */
    public int getPosition()
    {
        return dynamicFeature.getPosition();
    }

    public Object getPersistentValue()
    {
        return Integer.valueOf(dynamicFeature.getState());
    }

    public int getClassVersion()
    {
        return 1;
    }

    /**
     * Adds nothing to the stream in either direction, so reading and writing stay symmetric.
     */
    public void readAttributes(DataInput in)
    {
    }

    public void writeAttributes(DataOutput out)
    {
    }
}
