package cip.srvc;

import cip.http.IHttp;
import cip.logger.Level;
import cip.sys.Module;
import cip.sys.SystemManager;
import cip.xml.XmlDocument;
import cip.xsi.XmlDisplayableObject;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;

/**
 * Fetches the XML service objects of one application over HTTP, one request at a time, through
 * the web service (IHttp, which adds the phone's headers). The request runs on a thread of its
 * own; its outcome reaches the response that asked on the application's queue.
 */
public class XsiRequestor
{
    private static final Hashtable instances = new Hashtable();
    private final Module application;
    private final String initUri;
    private Url pendingUrl;

    private XsiRequestor(Module module, String initUri)
    {
        application = module;
        this.initUri = initUri;
    }

    /**
     * The requestor of the application, created when it preloads.
     */
    public static void createInstance(Module module, String initUri)
    {
        instances.put(module.getShortName(), new XsiRequestor(module, initUri));
    }

    public static void removeInstance(String shortName)
    {
        instances.remove(shortName);
    }

    /**
     * Null when no application of that short name has a requestor.
     */
    public static XsiRequestor getInstance(String shortName)
    {
        return (XsiRequestor)instances.get(shortName);
    }

    /**
     * The URI the application shows first.
     */
    public String getInitUri()
    {
        return initUri;
    }

    public synchronized boolean isRequestPending()
    {
        return pendingUrl != null;
    }

    public synchronized Url getPendingUrl()
    {
        return pendingUrl;
    }

    /**
     * Fetches the URL; the response gets requestDone on the application's queue. A newer request
     * takes the place of the pending one, whose outcome is then dropped.
     */
    public void request(final Url url, final XsiResponse response)
    {
        synchronized(this)
        {
            pendingUrl = url;
        }
        if(TraceDefaults.checkLevel(Level.INFO))
            TraceDefaults.traceInterface.info(getClass().getName(), "request", url.getUri());
        Thread thread = new Thread(new Runnable() {

            public void run()
            {
                Object result = fetch(url);
                finished(url, response, result);
            }
        }, "XsiRequest");
        thread.setDaemon(true);
        thread.start();
    }

    private void finished(final Url url, final XsiResponse response, final Object result)
    {
        application.getQueueManager().post(new Runnable() {

            public void run()
            {
                synchronized(XsiRequestor.this)
                {
                    if(pendingUrl != url)
                        return;
                    pendingUrl = null;
                }
                if(result instanceof XmlDocument)
                    response.requestDone(url, (XmlDocument)result, null);
                else
                    response.requestDone(url, null, (String)result);
            }
        });
    }

    /**
     * The object fetched (an XmlDisplayableObject when the phone can show it), or the error text.
     */
    private static Object fetch(Url url)
    {
        try
        {
            IHttp http = (IHttp)SystemManager.getService(IHttp.class).getInterface(IHttp.class);
            HttpURLConnection connection = http.openConnection(url.getUri());
            int status = connection.getResponseCode();
            if(status != HttpURLConnection.HTTP_OK)
                return "HTTP Error " + status;
            InputStream in = connection.getInputStream();
            XmlDocument document;
            try
            {
                document = XmlDocument.parse(in);
            }
            catch(IOException e)
            {
                return "XML Parse Error";
            }
            finally
            {
                in.close();
            }
            if(XmlDisplayableObject.kindOf(document.getRootElement().getTagName()) == null)
                return "XML Error: unknown object " + document.getRootElement().getTagName();
            return new XmlDisplayableObject(document.getRootElement().getOwnerDocument());
        }
        catch(IOException e)
        {
            if(TraceDefaults.checkLevel(Level.WARN))
                TraceDefaults.traceInterface.warn(XsiRequestor.class.getName(), "fetch", url.getUri() + ": " + e);
            return "Host not found";
        }
    }
}
