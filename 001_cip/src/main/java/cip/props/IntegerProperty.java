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

    public IntegerProperty(int i)
    {
        value = i;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Listeners are told only when the value differs.
     */
    public void setValue(int i)
    {
        if(value == i)
            return;
        value = i;
        setPropertyChanged();
    }

    public Object getPersistentValue()
    {
        return Integer.valueOf(value);
    }

    public void fromString(String s)
    {
        try
        {
            setValue(Integer.parseInt(s.trim()));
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
        value = datainput.readInt();
    }

    public void writeAttributes(DataOutput dataoutput)
        throws IOException
    {
        dataoutput.writeInt(value);
    }
}
