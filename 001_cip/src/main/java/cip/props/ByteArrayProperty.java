package cip.props;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A property of raw bytes, such as a MAC address; its text form is the bytes in hex.
 */
public class ByteArrayProperty extends Property
{
    private byte[] value = new byte[0];

    public ByteArrayProperty()
    {
    }

    public ByteArrayProperty(byte[] abyte0)
    {
        value = abyte0;
    }

    public byte[] getValue()
    {
        return value;
    }

    public void setValue(byte[] abyte0)
    {
        if(java.util.Arrays.equals(value, abyte0))
            return;
        value = abyte0;
        setPropertyChanged();
    }

    public Object getPersistentValue()
    {
        return toString();
    }

    /**
     * Takes hex digits, with or without ':' or '-' between the bytes.
     */
    public void fromString(String s)
    {
        String hex = s.replace(":", "").replace("-", "").trim();
        if(hex.length() % 2 != 0)
            throw new PropertyFormatException(getName() + ": odd hex length: " + s);
        byte[] abyte0 = new byte[hex.length() / 2];
        try
        {
            for(int i = 0; i < abyte0.length; i++)
                abyte0[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        catch(NumberFormatException numberformatexception)
        {
            throw new PropertyFormatException(getName() + ": not hex: " + s);
        }
        setValue(abyte0);
    }

    public int getClassVersion()
    {
        return 1;
    }

    public void readAttributes(DataInput datainput)
        throws IOException
    {
        value = new byte[datainput.readInt()];
        datainput.readFully(value);
    }

    public void writeAttributes(DataOutput dataoutput)
        throws IOException
    {
        dataoutput.writeInt(value.length);
        dataoutput.write(value);
    }

    public String toString()
    {
        StringBuffer stringbuffer = new StringBuffer();
        for(int i = 0; i < value.length; i++)
        {
            String s = Integer.toHexString(value[i] & 0xff).toUpperCase();
            if(s.length() == 1)
                stringbuffer.append('0');
            stringbuffer.append(s);
        }
        return stringbuffer.toString();
    }
}
