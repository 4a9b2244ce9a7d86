/*
 * Base of the web server's diagnostic handlers: handle runs doQAGet for a GET, buffers its output
 * in memory, then sends it. Other methods get 405 with an empty body, and a RuntimeException from
 * doQAGet gets 500 with the exception text as plain text.
 */
package cip.webdiag;

import cip.io.FileWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * A diagnostic page of the phone's web server: a GET is answered with what doQAGet writes, as
 * XML.
 */
public abstract class QAServlet
    implements HttpHandler
{

    public QAServlet()
    {
    }

    public abstract void doQAGet(FileWriter out);

    public void handle(HttpExchange exchange)
        throws IOException
    {
        int status = 200;
        StringWriter answer = new StringWriter();
        if(!"GET".equals(exchange.getRequestMethod()))
            status = 405;
        else
            try
            {
                doQAGet(new FileWriter(answer));
            }
            catch(RuntimeException e)
            {
                status = 500;
                // A fresh writer, so output written before the failure is not sent.
                answer = new StringWriter();
                answer.write(e.toString());
            }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
        // The length is the UTF-8 byte count, not the character count, so it matches the bytes
        // written.
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
