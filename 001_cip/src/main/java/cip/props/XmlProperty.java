package cip.props;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A property whose value is a piece of XML, kept as text together with the object it was parsed
 * into.
 */
public class XmlProperty extends Property
{
    private String xml = "";
    private Object parsedItem;

    public XmlProperty(String text, Object item)
    {
        xml = text;
        parsedItem = item;
    }

    public synchronized Object getParsedItem()
    {
        return parsedItem;
    }

    /**
     * Listeners are told only when the XML differs.
     */
    public void setValue(String text, Object item)
    {
        synchronized(this)
        {
            if(xml.equals(text))
                return;
            xml = text;
            parsedItem = item;
        }
        setPropertyChanged();
    }

    public int getClassVersion()
    {
        return 1;
    }

    public synchronized void readAttributes(DataInput in)
        throws IOException
    {
        xml = in.readUTF();
        parsedItem = null;
    }

    public synchronized void writeAttributes(DataOutput out)
        throws IOException
    {
        out.writeUTF(xml);
    }

    public synchronized String toString()
    {
        return xml;
    }
}
