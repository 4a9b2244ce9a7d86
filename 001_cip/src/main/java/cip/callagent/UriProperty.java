/*
 * Holds a UriFeature as a property, so a URI key can be found and placed; the persistent value is
 * the key's URI, and the attribute hooks are empty.
 */
package cip.callagent;

import cip.props.Property;
import java.io.DataInput;
import java.io.DataOutput;

/**
 * A URI key, kept as "device.callagent.uri.<instance>" while the call agent offers
 * it; not stored.
 */
public class UriProperty extends Property
{
    private final UriFeature uriFeature;

    public UriProperty(UriFeature uriFeature)
    {
        this.uriFeature = uriFeature;
    }

    public UriFeature getUriFeature()
    {
        return uriFeature;
    }

    public int getPosition()
    {
        // Key instances start at 1 and positions at 0, so instance 3 sits at position 2.
        return uriFeature.getInstance() - 1;
    }

    public Object getPersistentValue()
    {
        return uriFeature.getUri();
    }

    public int getClassVersion()
    {
        return 1;
    }

    public void readAttributes(DataInput in)
    {
    }

    public void writeAttributes(DataOutput out)
    {
    }
}
