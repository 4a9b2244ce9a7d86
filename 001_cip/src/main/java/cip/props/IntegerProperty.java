/*
 * Holds an int and tells listeners through setPropertyChanged only when setValue or fromString
 * really change it. readAttributes sets the field directly, so a value restored from the store
 * tells no listener; the record is the four bytes of writeInt.
 */
package cip.props;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A whole-number property.
 */
public class IntegerProperty extends Property
{
    private int value;

    public IntegerProperty()
    {
    }

    public IntegerProperty(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Listeners are told only when the value differs.
     */
    public void setValue(int newValue)
    {
        if(value == newValue)
            return;
        value = newValue;
        setPropertyChanged();
    }

    public Object getPersistentValue()
    {
        return Integer.valueOf(value);
    }

    public void fromString(String text)
    {
        try
        {
            // Spaces around the number are trimmed. Text out of int range, such as "2147483648",
            // also fails parseInt and becomes a PropertyFormatException naming the property.
            setValue(Integer.parseInt(text.trim()));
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
        value = in.readInt();
    }

    public void writeAttributes(DataOutput out)
        throws IOException
    {
        out.writeInt(value);
    }
}
