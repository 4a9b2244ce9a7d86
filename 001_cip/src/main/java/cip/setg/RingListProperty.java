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
    public Ring getValue(int id)
    {
        for(int i = 0; i < rings.length; i++)
            if(rings[i].getId() == id)
                return rings[i];
        return rings.length > 0 ? rings[0] : new Ring(id, "");
    }

    public int getClassVersion()
    {
        return PROPERTY_VERSION;
    }

    public void writeAttributes(DataOutput out)
        throws IOException
    {
        out.writeUTF(toString());
    }

    public void readAttributes(DataInput in)
        throws IOException
    {
        fromString(in.readUTF());
    }

    public void fromString(String text)
        throws PropertyFormatException
    {
        Vector list = new Vector();
        String[] entries = text.split(",");
        for(int i = 0; i < entries.length; i++)
        {
            int eq = entries[i].indexOf('=');
            if(entries[i].trim().length() == 0)
                continue;
            try
            {
                list.addElement(new Ring(Integer.parseInt(entries[i].substring(0, eq).trim()), entries[i].substring(eq + 1).trim()));
            }
            catch(RuntimeException e)
            {
                throw new PropertyFormatException("not a ring list entry: " + entries[i]);
            }
        }
        rings = new Ring[list.size()];
        list.copyInto(rings);
        setPropertyChanged();
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < rings.length; i++)
        {
            if(i > 0)
                buffer.append(',');
            buffer.append(rings[i].getId()).append('=').append(rings[i].getDisplayName());
        }
        return buffer.toString();
    }

    /**
     * One ring tone.
     */
    public static final class Ring
    {
        private final int id;
        private final String displayName;

        public Ring(int id, String displayName)
        {
            this.id = id;
            this.displayName = displayName;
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
