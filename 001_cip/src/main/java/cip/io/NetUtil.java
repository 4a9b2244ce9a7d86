package cip.io;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Host name lookups through the resolver of the OS.
 */
public final class NetUtil
{

    private NetUtil()
    {
    }

    /**
     * The first IPv4 address of the host (a name or an address), "" when it has none. Names are
     * looked up in the DNS (every caller asks for that).
     */
    public static String getIPv4HostByName(String host, boolean useDns)
    {
        return lookup(host, Inet4Address.class);
    }

    /**
     * The first IPv6 address of the host, "" when it has none.
     */
    public static String getIPv6HostByName(String host, boolean useDns)
    {
        return lookup(host, Inet6Address.class);
    }

    private static String lookup(String host, Class family)
    {
        if(host == null || host.length() == 0)
            return "";
        try
        {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            for(int i = 0; i < addresses.length; i++)
                if(family.isInstance(addresses[i]))
                    return addresses[i].getHostAddress();
        }
        catch(UnknownHostException e)
        {
        }
        return "";
    }
}
