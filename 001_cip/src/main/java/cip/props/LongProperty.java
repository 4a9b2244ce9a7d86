/*
 * Holds a long and tells listeners through setPropertyChanged only when setValue or fromString
 * really change it. readAttributes sets the field directly, so a value restored from the store
 * tells no listener; the record is the eight bytes of writeLong.
 */
package cip.props;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A long whole-number property.
 */
public class LongProperty extends Property
{
    private long value;

    public LongProperty()
    {
    }

    public LongProperty(long value)
    {
        this.value = value;
    }

    public long getValue()
    {
        return value;
    }

    /**
     * Listeners are told only when the value differs.
     */
    public void setValue(long newValue)
    {
        if(value == newValue)
            return;
        value = newValue;
        setPropertyChanged();
    }

    public Object getPersistentValue()
    {
        return Long.valueOf(value);
    }

    public void fromString(String text)
    {
        try
        {
            // Spaces around the number are trimmed. Text beyond the long range, such as
            // "9223372036854775808", fails parseLong and becomes a PropertyFormatException naming
            // the property.
            setValue(Long.parseLong(text.trim()));
        }
        catch(NumberFormatException e)
        {
            throw new PropertyFormatException(getName() + ": not a number: " + text);
        }
    }

    public int getClassVersion()
    {
        return 1;
    }

    public void readAttributes(DataInput in)
        throws IOException
    {
        value = in.readLong();
    }

    public void writeAttributes(DataOutput out)
        throws IOException
    {
        out.writeLong(value);
    }
}
