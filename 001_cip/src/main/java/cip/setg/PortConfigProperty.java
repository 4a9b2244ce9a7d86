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

    public void setValue(int i)
    {
        if(i != getValue())
            previousValue = getValue();
        super.setValue(i);
    }

    /**
     * Whether the last change of the link was from another state to this one (e.g. it came up).
     */
    public boolean hasChanged()
    {
        return previousValue != getValue();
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
