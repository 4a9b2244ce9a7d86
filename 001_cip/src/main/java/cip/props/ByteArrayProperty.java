/*
 * Holds a byte array whose text form is uppercase hex, two digits per byte with no separators; for
 * example bytes 0x0A and 0xFF give "0AFF". The stored record is an int length followed by the
 * bytes.
 */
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

    public ByteArrayProperty(byte[] value)
    {
        this.value = value;
    }

    public byte[] getValue()
    {
        return value;
    }

    public void setValue(byte[] newValue)
    {
        // Contents are compared, not references, so an equal array in a new object tells no
        // listener.
        if(java.util.Arrays.equals(value, newValue))
            return;
        // The array is kept as passed in, without copying.
        value = newValue;
        setPropertyChanged();
    }

    public Object getPersistentValue()
    {
        return toString();
    }

    /**
     * Takes hex digits, with or without ':' or '-' between the bytes.
     */
    public void fromString(String text)
    {
        // Separators are dropped before the length check, so "0a:ff" and "0A-FF" both give two
        // bytes. A space inside the digits is kept and fails parseInt, which is reported as not
        // hex.
        String hex = text.replace(":", "").replace("-", "").trim();
        if(hex.length() % 2 != 0)
            throw new PropertyFormatException(getName() + ": odd hex length: " + text);
        byte[] bytes = new byte[hex.length() / 2];
        try
        {
            for(int i = 0; i < bytes.length; i++)
                bytes[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        catch(NumberFormatException e)
        {
            throw new PropertyFormatException(getName() + ": not hex: " + text);
        }
        setValue(bytes);
    }

    public int getClassVersion()
    {
        return 1;
    }

    public void readAttributes(DataInput in)
        throws IOException
    {
        value = new byte[in.readInt()];
        in.readFully(value);
    }

    public void writeAttributes(DataOutput out)
        throws IOException
    {
        out.writeInt(value.length);
        out.write(value);
    }

    public String toString()
    {
        StringBuffer hex = new StringBuffer();
        for(int i = 0; i < value.length; i++)
        {
            // The mask turns the signed byte -1 into 255, so it prints "FF" rather than "-1"; a
            // single digit such as "A" for 10 gets a leading zero.
            String digits = Integer.toHexString(value[i] & 0xff).toUpperCase();
            if(digits.length() == 1)
                hex.append('0');
            hex.append(digits);
        }
        return hex.toString();
    }
}
