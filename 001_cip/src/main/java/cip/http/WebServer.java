/*
 * Runs the JDK's com.sun.net.httpserver server for HTTP push and the line-info page, started and
 * stopped by setMode as the server mode changes. setMode is synchronized and keeps at most one
 * server in the server field. start binds the port and registers both contexts; execute parses
 * each push request, hands it to the URI registry and builds the reply from the PendingElement the
 * registry filled.
 */
package cip.http;

import cip.callagent.LineInfoServlet;
import cip.logger.Level;
import cip.props.IntegerProperty;
import cip.props.Property;
import cip.push.PendingElement;
import cip.push.UriRegistry;
import cip.xml.XmlDocument;
import cip.xml.XmlErrorObject;
import cip.xml.XmlGetDeviceCapsObject;
import cip.xsi.XmlDisplayableObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The phone's web server, on all addresses of the phone at the port of
 * "device.settings.http.port", while the server mode includes HTTP. Pages:
 * - /CGI/Execute: HTTP push. A POST of an XML object (as the form field XML=, or as the body):
 *   an execute object (root ending in "Execute") runs each ExecuteItem's URL with its Priority
 *   (0 now, 1 once the phone is idle, 2 only if it is idle) through the URI registry and answers
 *   a response object with one ResponseItem per URL; another object goes to the application
 *   registered for its class, which answers.
 * - /CGI/LineInfo: the line-info diagnostic page (LineInfoServlet).
 */
public class WebServer
{
    /**
     * Read at each start, so a port change is used only when the server is next started; when the
     * property is missing, port 80.
     */
    public static final String PORT = "device.settings.http.port";
    /**
     * Non-null just while a server is bound and running; set and cleared under setMode's lock.
     */
    private HttpServer server;

    /**
     * 1 or 3 (HTTP, or HTTP and HTTPS): the server runs; 0 or 2: it stops.
     */
    public synchronized void setMode(int mode)
    {
        // Modes 0 and 2 leave HTTP off: going from 3 to 2 stops the server, from 1 to 3 leaves the
        // running one untouched.
        boolean http = mode == 1 || mode == 3;
        if(http && server == null)
            start();
        else
        if(!http && server != null)
        {
            // A delay of 0 stops at once; clearing the field lets a later mode 1 or 3 create a
            // fresh server.
            server.stop(0);
            server = null;
            if(TraceDefaults.checkLevel(Level.INFO))
                TraceDefaults.traceInterface.info("WebServer", "setMode", "web server stopped");
        }
    }

    private void start()
    {
        int port = Property.propertyExists(PORT) ? ((IntegerProperty)Property.getProperty(PORT)).getValue() : 80;
        try
        {
            // Backlog 0 lets the system choose its default; if binding fails, server stays null
            // and the next setMode with HTTP tries again.
            server = HttpServer.create(new InetSocketAddress(port), 0);
        }
        catch(IOException e)
        {
            if(TraceDefaults.checkLevel(Level.ERROR))
                TraceDefaults.traceInterface.error("WebServer", "start", "port " + port + ": " + e);
            return;
        }
        // Requests to /CGI/Execute or any path under it reach execute.
        server.createContext("/CGI/Execute", new HttpHandler() {

            public void handle(HttpExchange exchange)
                throws IOException
            {
                execute(exchange);
            }
        });
        server.createContext("/CGI/LineInfo", new LineInfoServlet());
        // Started only once both contexts exist, so no request comes in before its handler.
        server.start();
        if(TraceDefaults.checkLevel(Level.NOTICE))
            TraceDefaults.traceInterface.notice("WebServer", "start", "web server on port " + server.getAddress().getPort());
    }

    private static void execute(HttpExchange exchange)
        throws IOException
    {
        // Any method other than POST gets 405 with no body.
        if(!"POST".equals(exchange.getRequestMethod()))
        {
            reply(exchange, 405, "");
            return;
        }
        // The whole body is read first; trim drops whitespace around the XML or the form field.
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        XmlDocument document;
        try
        {
            // Form push: the 4-character "XML=" is cut and the rest URL-decoded, so
            // XML=%3CExecute%3E becomes <Execute>; a raw XML body is parsed as it is.
            if(body.startsWith("XML="))
                body = URLDecoder.decode(body.substring(4), "UTF-8");
            document = XmlDocument.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        }
        catch(IOException e)
        {
            // A body that cannot be parsed still gets status 200, carrying error object 1.
            reply(exchange, 200, new XmlErrorObject(1).toXmlString());
            return;
        }
        catch(IllegalArgumentException e)
        {
            // a form field that is not URL-encoded
            reply(exchange, 200, new XmlErrorObject(1).toXmlString());
            return;
        }
        Element root = document.getRootElement();
        String name = root.getTagName();
        PendingElement pending = new PendingElement();
        // Counts ExecuteItems for the trace; stays 0 for a pushed object.
        int items = 0;
        // Any root whose tag ends in "Execute" counts as an execute object, whatever comes before.
        if(name.endsWith("Execute"))
        {
            // Finds ExecuteItem elements at any depth under the root, in document order.
            NodeList executeItems = root.getElementsByTagName("ExecuteItem");
            for(items = 0; items < executeItems.getLength(); items++)
            {
                Element item = (Element)executeItems.item(items);
                String url = item.getAttribute("URL");
                int priority = 0;
                try
                {
                    // A missing attribute reads as "", which parseInt rejects; Priority="x"
                    // likewise leaves 0.
                    priority = Integer.parseInt(item.getAttribute("Priority"));
                }
                catch(NumberFormatException e)
                {
                    // no priority: run it now
                }
                // A URL no handler takes still gets an item, status 6 and data "URI not found", so
                // the reply keeps one item per URL.
                if(!UriRegistry.executeUri(url, priority, pending))
                    pending.addUriResponse(url, "URI not found", 6);
            }
        } else
        {
            XmlDocument pushed = null;
            // Only the device-caps root and displayable kinds are taken; any other tag, or one the
            // registry declines, answers error object 2.
            if(name.equals(XmlGetDeviceCapsObject.ROOT))
                pushed = new XmlGetDeviceCapsObject(root.getOwnerDocument());
            else
            if(XmlDisplayableObject.kindOf(name) != null)
                pushed = new XmlDisplayableObject(root.getOwnerDocument());
            if(pushed == null || !UriRegistry.executeXml(pushed, pending))
            {
                reply(exchange, 200, new XmlErrorObject(2).toXmlString());
                return;
            }
        }
        if(TraceDefaults.checkLevel(Level.INFO))
            TraceDefaults.traceInterface.info("WebServer", "execute", name + " " + items + " item(s): " + pending.getUriResponses());
        // A full XML response set by a handler is sent with the status it chose, in place of the
        // ResponseItem list.
        XmlDocument answer = pending.getXmlResponse();
        if(answer != null)
        {
            reply(exchange, pending.getHttpStatus(), answer.toXmlString());
            return;
        }
        // URL and data are escaped as attribute values; an execute object with no items gives an
        // empty IPPhoneResponse.
        StringBuffer xml = new StringBuffer("<IPPhoneResponse>");
        Vector responses = pending.getUriResponses();
        for(int i = 0; i < responses.size(); i++)
        {
            PendingElement.Response response = (PendingElement.Response)responses.elementAt(i);
            xml.append("<ResponseItem URL=\"").append(XmlDocument.escape(response.uri));
            xml.append("\" Data=\"").append(XmlDocument.escape(response.data));
            xml.append("\" Status=\"").append(response.status).append("\"/>");
        }
        reply(exchange, 200, xml.append("</IPPhoneResponse>").toString());
    }

    private static byte[] readAll(InputStream in)
        throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read gives -1 only at end of stream; a zero-byte read just loops again.
        for(int n = in.read(buffer); n >= 0; n = in.read(buffer))
            bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String text)
        throws IOException
    {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // Length -1 means no body follows, as for the empty 405 reply; otherwise the exact byte
        // count is sent.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        // Closing the body stream ends the exchange.
        out.write(body);
        out.close();
    }
}
