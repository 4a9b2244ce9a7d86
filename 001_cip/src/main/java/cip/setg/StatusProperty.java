/*
 * Keeps a bounded list of status messages and stores it through the property framework. Each new
 * message drops the oldest one past the cap and then commits. The stored form is a count followed
 * by that many messages as UTF strings.
 */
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
    public void persistValue(String message)
    {
        synchronized(this)
        {
            messages.addElement(message);
            // With 30 kept, adding a 31st removes the message at index 0, the oldest.
            if(messages.size() > MAX_MESSAGES)
                messages.removeElementAt(0);
        }
        // Marked changed and committed outside the lock, after the list already holds the new
        // message.
        setPropertyChanged();
        commit();
    }

    public int getClassVersion()
    {
        return 1;
    }

    public synchronized void readAttributes(DataInput in)
        throws IOException
    {
        messages.removeAllElements();
        // The old list is cleared, then the count and that many strings are read, in the order
        // writeAttributes writes them.
        for(int i = in.readInt(); i > 0; i--)
            messages.addElement(in.readUTF());
    }

    public synchronized void writeAttributes(DataOutput out)
        throws IOException
    {
        out.writeInt(messages.size());
        for(int i = 0; i < messages.size(); i++)
            out.writeUTF((String)messages.elementAt(i));
    }

    /**
     * One message a line, oldest first.
     */
    public synchronized String toString()
    {
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < messages.size(); i++)
            buffer.append(messages.elementAt(i)).append('\n');
        return buffer.toString();
    }
}
