package cip.callagent;

import cip.app.Feature;
import cip.util.IntEnum;

/**
 * The message-waiting state of a line (instance 0: of the whole phone), as the voice mail
 * server reports it.
 */
public class MessageFeature extends Feature
{
    public static final IntEnum STATE_ACTIVE = new IntEnum(1) {
    };
    public static final IntEnum STATE_INACTIVE = new IntEnum(0) {
    };
    private final int instance;
    private final int messageCount;

    public MessageFeature(int instance, int messageCount)
    {
        super("", true, 0, null);
        this.instance = instance;
        this.messageCount = messageCount;
    }

    public int getInstance()
    {
        return instance;
    }

    public int getMessageCount()
    {
        return messageCount;
    }

    /**
     * 1 when messages wait, else 0.
     */
    public int getMessageStatus()
    {
        return messageCount > 0 ? 1 : 0;
    }

    public int getState()
    {
        return (messageCount > 0 ? STATE_ACTIVE : STATE_INACTIVE).getId();
    }
}
