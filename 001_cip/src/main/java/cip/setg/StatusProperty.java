package cip.setg;

import cip.props.Property;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/**
 * The phone's status messages ("device.settings.status.messages"), newest last, the last 30
 * kept. They survive a restart.
 */
public class StatusProperty extends Property
{
    private static final int MAX_MESSAGES = 30;
    private final Vector messages = new Vector();

    /**
     * Adds a message and stores the list.
     */
    public void persistValue(String s)
    {
        synchronized(this)
        {
            messages.addElement(s);
            if(messages.size() > MAX_MESSAGES)
                messages.removeElementAt(0);
        }
        setPropertyChanged();
        commit();
    }

    public int getClassVersion()
    {
        return 1;
    }

    public synchronized void readAttributes(DataInput datainput)
        throws IOException
    {
        messages.removeAllElements();
        for(int i = datainput.readInt(); i > 0; i--)
            messages.addElement(datainput.readUTF());
    }

    public synchronized void writeAttributes(DataOutput dataoutput)
        throws IOException
    {
        dataoutput.writeInt(messages.size());
        for(int i = 0; i < messages.size(); i++)
            dataoutput.writeUTF((String)messages.elementAt(i));
    }

    /**
     * One message a line, oldest first.
     */
    public synchronized String toString()
    {
        StringBuffer stringbuffer = new StringBuffer();
        for(int i = 0; i < messages.size(); i++)
            stringbuffer.append(messages.elementAt(i)).append('\n');
        return stringbuffer.toString();
    }
}
