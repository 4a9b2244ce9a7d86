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

    public StringProperty(String s)
    {
        value = s;
    }

    public String getValue()
    {
        return value;
    }

    public boolean isEqual(String s)
    {
        return value == null ? s == null : value.equals(s);
    }

    /**
     * Listeners are told only when the value differs. Returns whether it did.
     */
    public boolean setValue(String s)
    {
        if(value == null ? s == null : value.equals(s))
            return false;
        value = s;
        setPropertyChanged();
        return true;
    }

    public Object getPersistentValue()
    {
        return value;
    }

    public void fromString(String s)
    {
        setValue(s);
    }

    public int getClassVersion()
    {
        return 1;
    }

    public void readAttributes(DataInput datainput)
        throws IOException
    {
        value = datainput.readUTF();
    }

    public void writeAttributes(DataOutput dataoutput)
        throws IOException
    {
        dataoutput.writeUTF(value == null ? "" : value);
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
