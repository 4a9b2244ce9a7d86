package cip.prefs;

import cip.props.Property;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/**
 * One all-calls line filter the user made, "device.prefs.linefilter.<name>": its index and the
 * directory numbers of the lines it shows. Text form "index:dn,dn,...".
 */
public class AllCallsFilterProperty extends Property
{
    private long filterIndex;
    private Vector dns = new Vector();

    public long getFilterIndex()
    {
        return filterIndex;
    }

    public boolean contains(String s)
    {
        return dns.contains(s);
    }

    public Object getPersistentValue()
    {
        StringBuffer buffer = new StringBuffer().append(filterIndex).append(':');
        for(int i = 0; i < dns.size(); i++)
            buffer.append(i > 0 ? "," : "").append(dns.elementAt(i));
        return buffer.toString();
    }

    public void fromString(String s)
    {
        int colon = s.indexOf(':');
        filterIndex = Long.parseLong(s.substring(0, colon).trim());
        dns = new Vector();
        java.util.StringTokenizer tokens = new java.util.StringTokenizer(s.substring(colon + 1), ",");
        while(tokens.hasMoreTokens())
            dns.addElement(tokens.nextToken().trim());
        setPropertyChanged();
    }

    public int getClassVersion()
    {
        return 1;
    }

    public void readAttributes(DataInput datainput)
        throws IOException
    {
        fromString(datainput.readUTF());
    }

    public void writeAttributes(DataOutput dataoutput)
        throws IOException
    {
        dataoutput.writeUTF((String)getPersistentValue());
    }
}
