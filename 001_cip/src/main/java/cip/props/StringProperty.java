/*
 * Holds one string as a property whose setValue notifies listeners only on a real change. The
 * value may be null; it is stored as modified UTF-8, and a null is stored as an empty string.
 */
package cip.props;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A text property.
 */
public class StringProperty extends Property
{
    private String value;

    public StringProperty()
    {
        this("");
    }

    public StringProperty(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    public boolean isEqual(String text)
    {
        return value == null ? text == null : value.equals(text);
    }

    /**
     * Listeners are told only when the value differs. Returns whether it did.
     */
    public boolean setValue(String newValue)
    {
        // This comparison is null-safe: replacing null with null counts as unchanged, so nothing
        // is notified.
        if(value == null ? newValue == null : value.equals(newValue))
            return false;
        value = newValue;
        setPropertyChanged();
        return true;
    }

    public Object getPersistentValue()
    {
        return value;
    }

    public void fromString(String text)
    {
        setValue(text);
    }

    public int getClassVersion()
    {
        return 1;
    }

    public void readAttributes(DataInput in)
        throws IOException
    {
        value = in.readUTF();
    }

    public void writeAttributes(DataOutput out)
        throws IOException
    {
        // writeUTF cannot take null, so a null value is saved as an empty string and reads back as
        // one.
        out.writeUTF(value == null ? "" : value);
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

    public String toString()
    {
        return value;
    }
}
