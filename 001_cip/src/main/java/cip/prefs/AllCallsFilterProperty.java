/*
 * Holds one line filter as an index and an ordered list of directory-number strings, and turns it
 * to and from the "index:dn,dn" text. The stored record is that same text as one UTF string, so
 * restoring a filter also runs through fromString.
 */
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

    public boolean contains(String dn)
    {
        return dns.contains(dn);
    }

    public Object getPersistentValue()
    {
        // For index 2 with numbers "100" and "200" this gives "2:100,200"; with no numbers it
        // gives "2:".
        StringBuffer buffer = new StringBuffer().append(filterIndex).append(':');
        for(int i = 0; i < dns.size(); i++)
            buffer.append(i > 0 ? "," : "").append(dns.elementAt(i));
        return buffer.toString();
    }

    public void fromString(String text)
    {
        int colon = text.indexOf(':');
        // The index is the text before the first colon, which must be there: without one, indexOf
        // gives -1 and substring(0, -1) throws.
        filterIndex = Long.parseLong(text.substring(0, colon).trim());
        dns = new Vector();
        // StringTokenizer skips empty tokens, so "2:100,,200" yields two numbers.
        java.util.StringTokenizer tokens = new java.util.StringTokenizer(text.substring(colon + 1), ",");
        while(tokens.hasMoreTokens())
            dns.addElement(tokens.nextToken().trim());
        // Listeners are told on every parse, even of an equal value, and also when readAttributes
        // restores a stored record.
        setPropertyChanged();
    }

    public int getClassVersion()
    {
        return 1;
    }

    public void readAttributes(DataInput in)
        throws IOException
    {
        fromString(in.readUTF());
    }

    public void writeAttributes(DataOutput out)
        throws IOException
    {
        out.writeUTF((String)getPersistentValue());
    }
}
