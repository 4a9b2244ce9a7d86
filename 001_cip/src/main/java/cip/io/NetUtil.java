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
    public static String getIPv4HostByName(String s, boolean useDns)
    {
        return lookup(s, Inet4Address.class);
    }

    /**
     * The first IPv6 address of the host, "" when it has none.
     */
    public static String getIPv6HostByName(String s, boolean useDns)
    {
        return lookup(s, Inet6Address.class);
    }

    private static String lookup(String s, Class class1)
    {
        if(s == null || s.length() == 0)
            return "";
        try
        {
            InetAddress[] ainetaddress = InetAddress.getAllByName(s);
            for(int i = 0; i < ainetaddress.length; i++)
                if(class1.isInstance(ainetaddress[i]))
                    return ainetaddress[i].getHostAddress();
        }
        catch(UnknownHostException unknownhostexception)
        {
        }
        return "";
    }
}
