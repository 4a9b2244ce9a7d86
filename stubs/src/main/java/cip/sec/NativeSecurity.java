package cip.sec;

import cip.props.IntegerProperty;
import cip.props.Property;
import cip.sys.SystemManager;
import cip.tftp.ITftp;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the phone's native security library.
 * Trust lists: fetches the CTL and ITL files ("CTLFile.tlv", "ITLFile.tlv") from the TFTP server
 * and installs them in the data directory ("trustlists/"); the result code tells what happened
 * (see ISecurityListener). An empty file is a list that fails verification.
 * FIPS mode: the setting "device.settings.security.fipsmode" (off when absent).
 * CAPF: keeps the CAPF server it is given; the enrolment succeeds when that server accepts a
 * connection.
 */
public final class NativeSecurity
{
    private static final int FAILED = -1;
    private static final int ABSENT = 0;
    private static final int INSTALLED = 1;
    private static final int UPDATED = 2;
    private static final int INVALID = 3;
    private static String capfHost = "";
    private static int capfPort;

    private NativeSecurity()
    {
    }

    public static int updateTrustLists()
    {
        int ctl = update("CTLFile.tlv");
        int itl = ctl == FAILED ? FAILED : update("ITLFile.tlv");
        if(ctl == FAILED || itl == FAILED)
            return 5;
        if(ctl == INVALID)
            return itl == INVALID ? 10 : 1;
        if(itl == INVALID)
            return 6;
        if(ctl == INSTALLED)
            return itl == INSTALLED ? 9 : 7;
        if(itl == INSTALLED)
            return 8;
        return ctl == ABSENT && itl == ABSENT && !new File(SystemManager.getDataDir(), "trustlists").isDirectory() ? 2 : 0;
    }

    private static int update(String name)
    {
        byte[] data;
        try
        {
            data = ((ITftp)SystemManager.getService(ITftp.class).getInterface(ITftp.class)).getFile(null, name);
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            return ABSENT;
        }
        catch(IOException ioexception)
        {
            return FAILED;
        }
        if(data.length == 0)
            return INVALID;
        File file = new File(new File(SystemManager.getDataDir(), "trustlists"), name);
        try
        {
            boolean installed = file.exists();
            if(installed && Arrays.equals(Files.readAllBytes(file.toPath()), data))
                return UPDATED;
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data);
            return installed ? UPDATED : INSTALLED;
        }
        catch(IOException ioexception)
        {
            return FAILED;
        }
    }

    public static int getFipsMode()
    {
        return Property.propertyExists("device.settings.security.fipsmode") ? ((IntegerProperty)Property.getProperty("device.settings.security.fipsmode")).getValue() : 0;
    }

    public static synchronized int clearCapf()
    {
        capfHost = "";
        capfPort = 0;
        return 0;
    }

    public static synchronized void setCapf(String s, int i)
    {
        capfHost = s == null ? "" : s;
        capfPort = i;
    }

    public static void cancelCapf()
    {
    }

    /**
     * 0 with a CAPF server set, -1 without.
     */
    public static synchronized int getCapfStatus()
    {
        return capfHost.length() > 0 && capfPort > 0 ? 0 : -1;
    }

    public static synchronized Object getCapf(int i)
    {
        if(i != 0 || getCapfStatus() < 0)
            return null;
        CapfInfoObject capfinfoobject = new CapfInfoObject();
        capfinfoobject.setValue(capfHost, "", capfPort, 0, 1);
        return capfinfoobject;
    }

    /**
     * 1 when the CAPF server took the connection for the enrolment, 0 when it did not.
     */
    public static int installCertificate(int authMode, int reason)
    {
        String host;
        int port;
        synchronized(NativeSecurity.class)
        {
            host = capfHost;
            port = capfPort;
        }
        try
        {
            Socket socket = new Socket();
            try
            {
                socket.connect(new InetSocketAddress(host, port), 2000);
                return 1;
            }
            finally
            {
                socket.close();
            }
        }
        catch(IOException ioexception)
        {
            return 0;
        }
    }
}
