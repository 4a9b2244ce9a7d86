package cip.setg;

import cip.props.Property;
import cip.props.PropertyFormatException;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/**
 * The ring tones the phone offers, each an id and the name it is shown by. Ring id 0, which
 * every line has until one is chosen (LineRingProperty), is the phone's default ring. Text form:
 * "id=name,id=name,...".
 */
public class RingListProperty extends Property
{
    public static final String PROPERTY_NAME = "device.settings.ringlist";
    private static final int PROPERTY_VERSION = 1;
    private Ring[] rings = new Ring[0];

    public RingListProperty()
    {
    }

    public Ring[] getValue()
    {
        return rings;
    }

    /**
     * The ring of that id; an id not in the list gives the default ring (the first one).
     */
    public Ring getValue(int i)
    {
        for(int j = 0; j < rings.length; j++)
            if(rings[j].getId() == i)
                return rings[j];
        return rings.length > 0 ? rings[0] : new Ring(i, "");
    }

    public int getClassVersion()
    {
        return PROPERTY_VERSION;
    }

    public void writeAttributes(DataOutput dataoutput)
        throws IOException
    {
        dataoutput.writeUTF(toString());
    }

    public void readAttributes(DataInput datainput)
        throws IOException
    {
        fromString(datainput.readUTF());
    }

    public void fromString(String s)
        throws PropertyFormatException
    {
        Vector vector = new Vector();
        String[] entries = s.split(",");
        for(int i = 0; i < entries.length; i++)
        {
            int eq = entries[i].indexOf('=');
            if(entries[i].trim().length() == 0)
                continue;
            try
            {
                vector.addElement(new Ring(Integer.parseInt(entries[i].substring(0, eq).trim()), entries[i].substring(eq + 1).trim()));
            }
            catch(RuntimeException runtimeexception)
            {
                throw new PropertyFormatException("not a ring list entry: " + entries[i]);
            }
        }
        rings = new Ring[vector.size()];
        vector.copyInto(rings);
        setPropertyChanged();
    }

    public String toString()
    {
        StringBuffer stringbuffer = new StringBuffer();
        for(int i = 0; i < rings.length; i++)
        {
            if(i > 0)
                stringbuffer.append(',');
            stringbuffer.append(rings[i].getId()).append('=').append(rings[i].getDisplayName());
        }
        return stringbuffer.toString();
    }

    /**
     * One ring tone.
     */
    public static final class Ring
    {
        private final int id;
        private final String displayName;

        public Ring(int i, String s)
        {
            id = i;
            displayName = s;
        }

        public int getId()
        {
            return id;
        }

        public String getDisplayName()
        {
            return displayName;
        }
    }
}
