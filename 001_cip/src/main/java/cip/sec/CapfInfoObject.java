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

    public void setValue(String ipv4Address, String ipv6Address, int port, int dscpValue, int valid)
    {
        this.ipv4Address = ipv4Address == null ? "" : ipv4Address;
        this.ipv6Address = ipv6Address == null ? "" : ipv6Address;
        this.port = port;
        this.valid = valid != 0;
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
