package cip.app;

import cip.sys.SystemManager;

/**
 * What the application manager knows of an XML services application: its label, vendor, icon and
 * id (the application's short name), and what a launch hands it (null: its first page).
 */
public class XsiAppData implements ApplicationDataIF
{
    private final String label;
    private final String vendor;
    private final String icon;
    private final String appId;
    private final Object launchData;
    private int context;

    public XsiAppData(String label, String vendor, String icon, String appId, Object launchData)
    {
        this.label = label;
        this.vendor = vendor;
        this.icon = icon;
        this.appId = appId;
        this.launchData = launchData;
    }

    public String getApplicationId()
    {
        return appId;
    }

    public String getLabel()
    {
        return label;
    }

    public String getVendor()
    {
        return vendor;
    }

    public String getIcon()
    {
        return icon;
    }

    /**
     * The application is a module of the module list, found by its id, not loaded by class.
     */
    public String getClassName()
    {
        return "";
    }

    public void setContext(int mode)
    {
        context = mode;
    }

    public int getContext()
    {
        return context;
    }

    public void launchApp(int mode)
    {
        ((SLApplicationManager)SystemManager.getApplicationManager()).appLaunchRequest(appId, mode, launchData);
    }

    public String toString()
    {
        return appId;
    }
}
