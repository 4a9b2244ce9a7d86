package cip.xsi;

import cip.go4.SLApplication;
import cip.logger.Category;
import cip.logger.Level;
import cip.logger.TraceManager;
import cip.srvc.TraceDefaults;
import cip.srvc.XsiRequestor;

/**
 * An application that shows XML service objects. Its requestor (XsiRequestor, by short name)
 * fetches them over HTTP; a page opened with nothing to show fetches the initial URI. Its trace
 * is the debug shell's "debug srvc <level>".
 */
public abstract class XsiApplication extends SLApplication
{
    private static final Category CATEGORY = new Category("cip.srvc", "debug", "srvc", "trace of the XML services: requests, pages, pushed URIs", "", Level.POSSIBLE_VALUES);
    private String externalAppId = "";

    /**
     * The URI the application shows first, e.g. "Init:Services".
     */
    protected abstract String getInitUri();

    protected abstract String getApplicationId();

    protected boolean onPreload()
    {
        boolean preloaded = super.onPreload();
        if(preloaded)
        {
            XsiRequestor.createInstance(this, getInitUri());
            TraceManager.getInstance().registerCategory(CATEGORY, TraceDefaults.traceInterface);
        }
        return preloaded;
    }

    protected void onApplicationUnload()
    {
        XsiRequestor.removeInstance(getShortName());
        TraceManager.getInstance().unregisterCategory(CATEGORY);
        super.onApplicationUnload();
    }

    /**
     * The external application whose objects are shown, "" for none.
     */
    public void setExternalAppId(String appId)
    {
        externalAppId = appId != null ? appId : "";
    }

    public String getExternalAppId()
    {
        return externalAppId;
    }
}
