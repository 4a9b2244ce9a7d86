package cip.tftp;

import cip.sys.Interface;
import java.io.IOException;

/**
 * The TFTP client service: fetches files from the phone's TFTP server.
 */
public interface ITftp extends Interface
{
    /**
     * The named file from the given server, or from the TFTP servers of the network settings
     * when server is null or empty. A server without the file throws FileNotFoundException; no
     * answer throws IOException.
     */
    byte[] getFile(String server, String name)
        throws IOException;
}
