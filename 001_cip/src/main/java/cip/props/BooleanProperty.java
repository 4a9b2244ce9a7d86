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

    public BooleanProperty(boolean flag)
    {
        value = flag;
    }

    public boolean getValue()
    {
        return value;
    }

    /**
     * Listeners are told only when the value differs.
     */
    public void setValue(boolean flag)
    {
        if(value == flag)
            return;
        value = flag;
        setPropertyChanged();
    }

    public Object getPersistentValue()
    {
        return Boolean.valueOf(value);
    }

    public void fromString(String s)
    {
        if(!s.trim().equalsIgnoreCase("true") && !s.trim().equalsIgnoreCase("false"))
            throw new PropertyFormatException(getName() + ": not true or false: " + s);
        setValue(Boolean.valueOf(s.trim()).booleanValue());
    }

    public int getClassVersion()
    {
        return 1;
    }

    public void readAttributes(DataInput datainput)
        throws IOException
    {
        value = datainput.readBoolean();
    }

    public void writeAttributes(DataOutput dataoutput)
        throws IOException
    {
        dataoutput.writeBoolean(value);
    }
}
