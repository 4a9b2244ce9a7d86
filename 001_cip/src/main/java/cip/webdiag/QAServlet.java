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

    public abstract void doQAGet(FileWriter filewriter);

    public void handle(HttpExchange httpexchange)
        throws IOException
    {
        int status = 200;
        StringWriter stringwriter = new StringWriter();
        if(!"GET".equals(httpexchange.getRequestMethod()))
            status = 405;
        else
            try
            {
                doQAGet(new FileWriter(stringwriter));
            }
            catch(RuntimeException runtimeexception)
            {
                status = 500;
                stringwriter = new StringWriter();
                stringwriter.write(runtimeexception.toString());
            }
        byte[] body = stringwriter.toString().getBytes(StandardCharsets.UTF_8);
        httpexchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
        httpexchange.sendResponseHeaders(status, body.length);
        OutputStream outputstream = httpexchange.getResponseBody();
        outputstream.write(body);
        outputstream.close();
    }
}
