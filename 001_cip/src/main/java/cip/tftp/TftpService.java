/*
 * getFile takes the one server given or builds the server list from properties, then tries each
 * server in turn with receive. receive opens a fresh TFTPClient for each attempt, applies the
 * current TOS and collects the file in memory. A missing file stops the search at once; any other
 * I/O error moves on to the next server, and the last error is thrown. tos is the only shared
 * state; changeTos writes it and each transfer reads it under the same lock.
 */
package cip.tftp;

import cip.io.IpAddress;
import cip.logger.Level;
import cip.props.IntegerProperty;
import cip.props.Property;
import cip.props.StringProperty;
import cip.setg.IPAddressingModeProperty;
import cip.sys.Interface;
import cip.sys.Module;
import cip.sys.Service;
import cip.sys.SystemManager;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Vector;
import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;

/**
 * The TFTP client module (ITftp service), on commons-net's TFTPClient. The servers are those of
 * the network settings, wired or, while the WLAN is connected, WLAN ones: address 1 then 2, IPv4
 * then IPv6 as the addressing mode allows, all on the port "device.settings.network.tftpport"
 * (69 when absent). changeTos sets the DSCP of the transfers. The service stays registered until
 * the program ends, for the downloads still running while the modules unload.
 */
public class TftpService extends Module
    implements Service, ITftp
{
    /**
     * Milliseconds a transfer waits for each packet; with MAX_TIMEOUTS at 2, a silent server is
     * given up after about two seconds.
     */
    private static final int TIMEOUT = 1000;
    private static final int MAX_TIMEOUTS = 2;
    /**
     * The TOS byte for new transfers, guarded by this.
     */
    int tos;

    protected boolean onPreload()
    {
        // Registered in onPreload, so the service is in the registry before any module's onLoad
        // runs.
        SystemManager.registerService(ITftp.class, this);
        return super.onPreload();
    }

    public Interface getInterface(Class type)
    {
        return type == ITftp.class ? this : null;
    }

    /**
     * dscp: the DSCP value; the IP TOS byte carries it in its upper six bits.
     */
    public synchronized void changeTos(int dscp)
    {
        // For example, dscp 46 gives 46 << 2 = 184, with the two low bits left zero.
        tos = dscp << 2;
    }

    public byte[] getFile(String server, String name)
        throws IOException
    {
        Vector servers = new Vector();
        // An empty server string is treated like null.
        if(server != null && server.length() > 0)
            servers.addElement(server);
        else
            servers = serverAddresses();
        // Thrown as is when the server list is empty.
        IOException last = new IOException("no TFTP server address");
        for(int i = 0; i < servers.size(); i++)
        {
            try
            {
                return receive((String)servers.elementAt(i), name);
            }
            catch(FileNotFoundException e)
            {
                // FileNotFoundException is an IOException, so it must be caught first; rethrowing
                // it means no further servers are asked.
                throw e;
            }
            catch(IOException e)
            {
                if(TraceDefaults.checkLevel(Level.NOTICE))
                    TraceDefaults.traceInterface.notice("TftpService", "getFile", name + " from " + servers.elementAt(i) + ": " + e.getMessage());
                last = e;
            }
        }
        throw last;
    }

    private static Vector serverAddresses()
    {
        // The prefix is device.settings.wlan.network. or device.settings.network.; a missing state
        // property chooses the wired one.
        String prefix = "device.settings." + (Property.propertyExists("device.settings.wlan.state") && ((IntegerProperty)Property.getProperty("device.settings.wlan.state")).getValue() == 9 ? "wlan.network." : "network.");
        IPAddressingModeProperty mode = (IPAddressingModeProperty)Property.getProperty(IPAddressingModeProperty.PROPERTY_NAME);
        Vector servers = new Vector();
        // All usable IPv4 servers come before IPv6 ones, address 1 before address 2, so the list
        // holds at most four entries.
        for(int i = 1; i <= 2; i++)
        {
            String v4 = value(prefix + "tftpaddress" + i);
            if(mode.ipV4ModeValid() && IpAddress.isIpv4AddressValid(v4))
                servers.addElement(v4);
        }
        for(int i = 1; i <= 2; i++)
        {
            String v6 = value(prefix + "ipv6tftpaddress" + i);
            if(mode.ipV6ModeValid() && IpAddress.isIpv6AddressValid(v6))
                servers.addElement(v6);
        }
        return servers;
    }

    private static String value(String name)
    {
        return Property.propertyExists(name) ? ((StringProperty)Property.getProperty(name)).getValue() : "";
    }

    private byte[] receive(String host, String name)
        throws IOException
    {
        // The port is always read under the network prefix, also when the WLAN servers are used.
        int port = Property.propertyExists("device.settings.network.tftpport") ? ((IntegerProperty)Property.getProperty("device.settings.network.tftpport")).getValue() : TFTP.DEFAULT_PORT;
        Client client = new Client();
        client.setDefaultTimeout(TIMEOUT);
        client.setMaxTimeouts(MAX_TIMEOUTS);
        // open creates the client's socket, so setTos can only come after it.
        client.open();
        try
        {
            // Read under the lock so that a concurrent changeTos is seen whole.
            synchronized(this)
            {
                client.setTos(tos);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            client.receiveFile(name, TFTP.BINARY_MODE, out, InetAddress.getByName(host), port);
            return out.toByteArray();
        }
        catch(IOException e)
        {
            // The server's error packet 1 is "file not found".
            if(String.valueOf(e.getMessage()).startsWith("Error code 1 "))
                throw new FileNotFoundException(name + " not found on " + host);
            // Any other failure, such as a timeout or an unknown host name, reaches getFile, which
            // tries the next server.
            throw e;
        }
        finally
        {
            // Closes the socket on every path.
            client.close();
        }
    }

    /**
     * Subclassed only to reach the protected _socket_ of the client.
     */
    private static final class Client extends TFTPClient
    {

        void setTos(int tos)
            throws SocketException
        {
            _socket_.setTrafficClass(tos);
        }
    }
}
