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

    public XmlProperty(String s, Object obj)
    {
        xml = s;
        parsedItem = obj;
    }

    public synchronized Object getParsedItem()
    {
        return parsedItem;
    }

    /**
     * Listeners are told only when the XML differs.
     */
    public void setValue(String s, Object obj)
    {
        synchronized(this)
        {
            if(xml.equals(s))
                return;
            xml = s;
            parsedItem = obj;
        }
        setPropertyChanged();
    }

    public int getClassVersion()
    {
        return 1;
    }

    public synchronized void readAttributes(DataInput datainput)
        throws IOException
    {
        xml = datainput.readUTF();
        parsedItem = null;
    }

    public synchronized void writeAttributes(DataOutput dataoutput)
        throws IOException
    {
        dataoutput.writeUTF(xml);
    }

    public synchronized String toString()
    {
        return xml;
    }
}
