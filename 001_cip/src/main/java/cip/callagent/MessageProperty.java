package cip.callagent;

import cip.props.Property;
import java.io.DataInput;
import java.io.DataOutput;

/**
 * The message-waiting state of a line, "device.callagent.messages.<n>" (0: the whole phone), as
 * the voice mail server reports it; not stored.
 */
public class MessageProperty extends Property
{
    private MessageFeature messageFeature;

    public MessageProperty(MessageFeature messagefeature)
    {
        messageFeature = messagefeature;
    }

    public static String createPropertyName(int i)
    {
        return "device.callagent.messages." + i;
    }

    public static MessageProperty getInstance(int i)
    {
        return (MessageProperty)Property.getProperty(createPropertyName(i));
    }

    public MessageFeature getMessageFeature()
    {
        return messageFeature;
    }

    /**
     * Listeners are told only when the count differs.
     */
    public void setMessageFeature(MessageFeature messagefeature)
    {
        boolean changed = messagefeature.getMessageCount() != messageFeature.getMessageCount();
        messageFeature = messagefeature;
        if(changed)
            setPropertyChanged();
    }

    public int getMessageCount()
    {
        return messageFeature.getMessageCount();
    }

    public Object getPersistentValue()
    {
        return Integer.valueOf(getMessageCount());
    }

    public int getClassVersion()
    {
        return 1;
    }

    public void readAttributes(DataInput datainput)
    {
    }

    public void writeAttributes(DataOutput dataoutput)
    {
    }
}
