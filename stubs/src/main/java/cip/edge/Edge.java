package cip.edge;

import cip.props.PropertyHelper;

/**
 * Stand-in for the off-premises cloud client. It keeps the service domain it is given in the
 * persistent property "device.settings.config.edge.domain".
 */
public final class Edge
{
    private static final Edge instance = new Edge();

    private Edge()
    {
    }

    public static Edge getInstance()
    {
        return instance;
    }

    public void setDomain(String s)
    {
        PropertyHelper.createStringProperty("device.settings.config.edge.domain", s, true, false);
    }
}
