package cip.push;

import cip.xml.XmlDocument;
import java.util.Vector;

/**
 * A request for URIs or an XML object (an HTTP push, or a URI run on the phone) waiting for its
 * answers: the listeners the registry hands it to add one answer per URI, or an XML object to send
 * back. The web server turns the answers into its reply.
 */
public class PendingElement
{
    private final Vector responses = new Vector();
    private XmlDocument xmlResponse;
    private int httpStatus = 200;

    /**
     * The answer for one URI: its text (e.g. "Success", "Busy", "Invalid URI") and status code (0
     * done).
     */
    public synchronized void addUriResponse(String uri, String data, int status)
    {
        responses.addElement(new Response(uri, data, status));
        if(TraceDefaults.checkLevel(cip.logger.Level.DEBUG))
            TraceDefaults.traceInterface.debug(getClass().getName(), "addUriResponse", uri + " " + data + " " + status);
    }

    /**
     * An XML object sent back in place of the URI answers.
     */
    public void addXmlResponse(XmlDocument document)
    {
        addXmlResponse(document, 200);
    }

    /**
     * An XML object sent back with this HTTP status (e.g. 503 while the phone is busy).
     */
    public synchronized void addXmlResponse(XmlDocument document, int status)
    {
        xmlResponse = document;
        httpStatus = status;
    }

    /**
     * The URI answers so far, each a Response.
     */
    public synchronized Vector getUriResponses()
    {
        return (Vector)responses.clone();
    }

    public synchronized XmlDocument getXmlResponse()
    {
        return xmlResponse;
    }

    public synchronized int getHttpStatus()
    {
        return httpStatus;
    }

    public static final class Response
    {
        public final String uri;
        public final String data;
        public final int status;

        Response(String uri, String data, int status)
        {
            this.uri = uri;
            this.data = data;
            this.status = status;
        }

        public String toString()
        {
            return uri + " " + data + " " + status;
        }
    }
}
