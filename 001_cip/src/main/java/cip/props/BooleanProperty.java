/*
 * Holds one boolean and tells listeners through setPropertyChanged only when setValue or
 * fromString really change it. readAttributes sets the field directly, so a value restored from
 * the store tells no listener; the record is the single byte of writeBoolean.
 */
package cip.props;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A true/false property.
 */
public class BooleanProperty extends Property
{
    private boolean value;

    public BooleanProperty()
    {
    }

    public BooleanProperty(boolean value)
    {
        this.value = value;
    }

    public boolean getValue()
    {
        return value;
    }

    /**
     * Listeners are told only when the value differs.
     */
    public void setValue(boolean newValue)
    {
        if(value == newValue)
            return;
        value = newValue;
        setPropertyChanged();
    }

    public Object getPersistentValue()
    {
        return Boolean.valueOf(value);
    }

    public void fromString(String text)
    {
        // Only "true" or "false" in any case, with spaces around, are taken; Boolean.valueOf alone
        // would quietly turn any other text into false.
        if(!text.trim().equalsIgnoreCase("true") && !text.trim().equalsIgnoreCase("false"))
            throw new PropertyFormatException(getName() + ": not true or false: " + text);
        setValue(Boolean.valueOf(text.trim()).booleanValue());
    }

    public int getClassVersion()
    {
        return 1;
    }

    public void readAttributes(DataInput in)
        throws IOException
    {
        value = in.readBoolean();
    }

    public void writeAttributes(DataOutput out)
        throws IOException
    {
        out.writeBoolean(value);
    }
}
