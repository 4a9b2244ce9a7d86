package cip.setg;

import cip.props.IntegerProperty;

/**
 * The wired port's link ("device.settings.network.swportstatus"), set by the network manager:
 * no link, a link, or a port configuration the switch refused.
 */
public class PortConfigProperty extends IntegerProperty
{
    public static final int NO_LINK = 0;
    public static final int LINK_UP = 1;
    public static final int RPC_INVALID_CONFIGURATION = -1;

    private int previousValue = LINK_UP;

    public PortConfigProperty()
    {
        super(LINK_UP);
    }

    public void setValue(int value)
    {
        if(value != getValue())
            previousValue = getValue();
        super.setValue(value);
    }

    /**
     * Whether the link has changed (e.g. it came up) since the last time this was asked: true once
     * for each change, so a later event on an unchanged link is not taken for a new one.
     */
    public boolean hasChanged()
    {
        boolean changed = previousValue != getValue();
        previousValue = getValue();
        return changed;
    }

    public boolean isNoLink()
    {
        return getValue() == NO_LINK;
    }

    public boolean isRPCInvalidConfiguration()
    {
        return getValue() == RPC_INVALID_CONFIGURATION;
    }
}
