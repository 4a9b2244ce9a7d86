package cip.http;

import cip.logger.Level;
import cip.props.BooleanProperty;
import cip.props.IntegerProperty;
import cip.props.Property;
import cip.props.PropertyHelper;
import cip.prt.PrtUtil;
import cip.sys.Interface;
import cip.sys.Module;
import cip.sys.Service;
import cip.sys.SystemManager;

/**
 * The web server module (IHttp service), so far its server mode only: the property
 * "device.settings.http.servermode" (IHttp.changeServerMode), which follows the vendor settings
 * webaccess and webprotocol, or is HTTP and HTTPS while a problem report waits to be fetched.
 */
public class HttpTask extends Module
    implements Service, IHttp
{
    public static final String SERVER_MODE = "device.settings.http.servermode";
    private static HttpTask instance;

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
        SystemManager.registerService(IHttp.class, this);
        instance = this;
        return super.onPreload();
    }

    protected boolean onLoad()
    {
        updateServerMode();
        return super.onLoad();
    }

    protected void onUnload()
    {
        instance = null;
        SystemManager.unregisterService(IHttp.class);
        super.onUnload();
    }

    public Interface getInterface(Class class1)
    {
        return class1 == IHttp.class ? this : null;
    }

    public void changeServerMode(int i)
    {
        if(TraceDefaults.checkLevel(Level.INFO))
            TraceDefaults.traceInterface.info("HttpTask", "changeServerMode", "server mode " + i);
        ((IntegerProperty)Property.getProperty(SERVER_MODE)).setValue(i);
    }

    /**
     * Web access off: no server; on: HTTP, or HTTPS with webprotocol 1.
     */
    public void updateServerMode()
    {
        String access = "device.settings.config.vendorconfig.webaccess";
        String protocol = "device.settings.config.vendorconfig.webprotocol";
        int mode = 0;
        if(Property.propertyExists(access) && ((BooleanProperty)Property.getProperty(access)).getValue())
            mode = Property.propertyExists(protocol) && ((IntegerProperty)Property.getProperty(protocol)).getValue() == 1 ? 2 : 1;
        changeServerMode(PrtUtil.forceToEnableWebServer() ? 3 : mode);
    }
}
