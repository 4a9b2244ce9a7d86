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

    public LongProperty(long l)
    {
        value = l;
    }

    public long getValue()
    {
        return value;
    }

    /**
     * Listeners are told only when the value differs.
     */
    public void setValue(long l)
    {
        if(value == l)
            return;
        value = l;
        setPropertyChanged();
    }

    public Object getPersistentValue()
    {
        return Long.valueOf(value);
    }

    public void fromString(String s)
    {
        try
        {
            setValue(Long.parseLong(s.trim()));
        }
        catch(NumberFormatException numberformatexception)
        {
            throw new PropertyFormatException(getName() + ": not a number: " + s);
        }
    }

    public int getClassVersion()
    {
        return 1;
    }

    public void readAttributes(DataInput datainput)
        throws IOException
    {
        value = datainput.readLong();
    }

    public void writeAttributes(DataOutput dataoutput)
        throws IOException
    {
        dataoutput.writeLong(value);
    }
}
