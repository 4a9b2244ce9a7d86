/*
 * Wraps a MessageFeature as a named property, so a line's message-waiting count can be looked up
 * by instance and listeners told when it changes. Each new report replaces the held feature
 * through setMessageFeature, getPersistentValue gives the count as an Integer, and the attribute
 * hooks read and write nothing.
 */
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

    public MessageProperty(MessageFeature messageFeature)
    {
        this.messageFeature = messageFeature;
    }

    public static String createPropertyName(int instance)
    {
        return "device.callagent.messages." + instance;
    }

    public static MessageProperty getInstance(int instance)
    {
        // Looks up the property registered under the instance's name and casts it, so a different
        // property type under that name fails with ClassCastException.
        return (MessageProperty)Property.getProperty(createPropertyName(instance));
    }

    public MessageFeature getMessageFeature()
    {
        return messageFeature;
    }

    /**
     * Listeners are told only when the count differs.
     */
    public void setMessageFeature(MessageFeature feature)
    {
        // The count is compared before the field is replaced, so a move from 0 to 3 fires once,
        // while a second report of 3 swaps the feature silently; both the new and the held feature
        // must be non-null.
        boolean changed = feature.getMessageCount() != messageFeature.getMessageCount();
        messageFeature = feature;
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

    public void readAttributes(DataInput in)
    {
    }

    public void writeAttributes(DataOutput out)
    {
    }
}
