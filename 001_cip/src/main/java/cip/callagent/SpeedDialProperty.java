/*
 * Holds one SpeedDialFeature as a property, so a speed-dial key's number and place can be read
 * through the property registry; the persistent value is the number the key dials, and the
 * attribute hooks do nothing.
 */
package cip.callagent;

import cip.props.Property;
import java.io.DataInput;
import java.io.DataOutput;

/**
 * A speed-dial key, kept as "device.callagent.speeddials.<instance>" while the call agent offers
 * it; not stored.
 */
public class SpeedDialProperty extends Property
{
    private final SpeedDialFeature speedDialFeature;

    public SpeedDialProperty(SpeedDialFeature speedDialFeature)
    {
        this.speedDialFeature = speedDialFeature;
    }

    public SpeedDialFeature getSpeedDialFeature()
    {
        return speedDialFeature;
    }

    public int getPosition()
    {
        // Positions are zero-based while instances start at 1, so instance 1 is position 0.
        return speedDialFeature.getPosition();
    }

    public Object getPersistentValue()
    {
        return speedDialFeature.getDestinationAddress();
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
