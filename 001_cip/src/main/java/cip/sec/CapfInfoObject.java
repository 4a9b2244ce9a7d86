package cip.sec;

/**
 * One CAPF server entry as the native security library reports it (its DSCP is not kept).
 */
public class CapfInfoObject
{
    private String ipv4Address = "";
    private String ipv6Address = "";
    private int port;
    private boolean valid;

    public void setValue(String s, String s1, int i, int j, int k)
    {
        ipv4Address = s == null ? "" : s;
        ipv6Address = s1 == null ? "" : s1;
        port = i;
        valid = k != 0;
    }

    public boolean isValid()
    {
        return valid;
    }

    public String getIPv4Address()
    {
        return ipv4Address;
    }

    public String getIPv6Address()
    {
        return ipv6Address;
    }

    public int getPort()
    {
        return port;
    }
}
