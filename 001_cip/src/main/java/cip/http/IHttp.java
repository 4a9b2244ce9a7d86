package cip.http;

import cip.sys.Interface;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * The phone's web server service.
 */
public interface IHttp extends Interface
{
    /**
     * 0 off, 1 HTTP, 2 HTTPS, 3 HTTP and HTTPS.
     */
    void changeServerMode(int mode);

    /**
     * Header lines ("Name: value" each ending in CRLF) sent with every request of the XML
     * services client.
     */
    void setCustomHttpHeaders(String headers);

    void setAcceptHeader(String accept);

    /**
     * The DSCP/TOS value of the XML services traffic.
     */
    void changeTOS(int tos);

    /**
     * An HTTP GET of the XML services client, its headers set, not yet sent.
     */
    HttpURLConnection openConnection(String url)
        throws IOException;
}
