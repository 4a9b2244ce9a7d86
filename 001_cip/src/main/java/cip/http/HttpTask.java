package cip.http;

import cip.logger.Category;
import cip.logger.Level;
import cip.logger.TraceManager;
import cip.props.BooleanProperty;
import cip.props.IPropertyListener;
import cip.props.IntegerProperty;
import cip.props.Property;
import cip.props.PropertyHelper;
import cip.prt.PrtUtil;
import cip.sys.Interface;
import cip.sys.Module;
import cip.sys.Service;
import cip.sys.SystemManager;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The web server module (IHttp service). Its server mode, the property
 * "device.settings.http.servermode" (IHttp.changeServerMode), follows the vendor settings
 * webaccess and webprotocol, or is HTTP and HTTPS while a problem report waits to be fetched;
 * the mode starts and stops the web server (WebServer). It is also the HTTP client of the XML
 * services, sending the headers they set.
 */
public class HttpTask extends Module
    implements Service, IHttp
{
    public static final String SERVER_MODE = "device.settings.http.servermode";
    private static HttpTask instance;
    private final WebServer webServer = new WebServer();
    private static final Category CATEGORY = new Category("cip.http", "debug", "http", "trace of the web server (push, diagnostic pages) and the services client", "", Level.POSSIBLE_VALUES);
    private static final String WEB_ACCESS = "device.settings.config.vendorconfig.webaccess";
    private static final String WEB_PROTOCOL = "device.settings.config.vendorconfig.webprotocol";
    /**
     * A config file that changes the vendor settings changes the server mode.
     */
    private final IPropertyListener vendorListener = new IPropertyListener() {

        public void propertyChanged(Property property)
        {
            updateServerMode();
        }

        public void propertyAdded(Property property)
        {
            updateServerMode();
        }

        public void propertyRemoved(Property property)
        {
        }
    };
    private String customHeaders = "";
    private String acceptHeader = "*/*";

    /**
     * The running web server module, null until it has started.
     */
    public static HttpTask getInstance()
    {
        return instance;
    }

    protected boolean onPreload()
    {
        PropertyHelper.createIntegerProperty(SERVER_MODE, 0, false);
        TraceManager.getInstance().registerCategory(CATEGORY, TraceDefaults.traceInterface);
        SystemManager.registerService(IHttp.class, this);
        instance = this;
        return super.onPreload();
    }

    protected boolean onLoad()
    {
        updateServerMode();
        SystemManager.getPropertyManager().addListener(vendorListener, WEB_ACCESS);
        SystemManager.getPropertyManager().addListener(vendorListener, WEB_PROTOCOL);
        return super.onLoad();
    }

    protected void onUnload()
    {
        instance = null;
        SystemManager.getPropertyManager().removeListener(vendorListener);
        webServer.setMode(0);
        SystemManager.unregisterService(IHttp.class);
        TraceManager.getInstance().unregisterCategory(CATEGORY);
        super.onUnload();
    }

    public Interface getInterface(Class type)
    {
        return type == IHttp.class ? this : null;
    }

    public void changeServerMode(int mode)
    {
        if(TraceDefaults.checkLevel(Level.INFO))
            TraceDefaults.traceInterface.info("HttpTask", "changeServerMode", "server mode " + mode);
        ((IntegerProperty)Property.getProperty(SERVER_MODE)).setValue(mode);
        webServer.setMode(mode);
    }

    /**
     * Web access off: no server; on: HTTP, or HTTPS with webprotocol 1.
     */
    public void updateServerMode()
    {
        int mode = 0;
        if(Property.propertyExists(WEB_ACCESS) && ((BooleanProperty)Property.getProperty(WEB_ACCESS)).getValue())
            mode = Property.propertyExists(WEB_PROTOCOL) && ((IntegerProperty)Property.getProperty(WEB_PROTOCOL)).getValue() == 1 ? 2 : 1;
        changeServerMode(PrtUtil.forceToEnableWebServer() ? 3 : mode);
    }

    public synchronized void setCustomHttpHeaders(String headers)
    {
        customHeaders = headers != null ? headers : "";
    }

    public synchronized void setAcceptHeader(String accept)
    {
        acceptHeader = accept;
    }

    /**
     * The JDK's HTTP client has no way to mark its packets, so the value is only traced.
     */
    public void changeTOS(int tos)
    {
        if(TraceDefaults.checkLevel(Level.INFO))
            TraceDefaults.traceInterface.info("HttpTask", "changeTOS", "services TOS " + tos);
    }

    public synchronized HttpURLConnection openConnection(String url)
        throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("Accept", acceptHeader);
        String[] lines = customHeaders.split("\r\n");
        for(int i = 0; i < lines.length; i++)
        {
            int colon = lines[i].indexOf(':');
            if(colon > 0)
                connection.setRequestProperty(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
        }
        return connection;
    }
}
