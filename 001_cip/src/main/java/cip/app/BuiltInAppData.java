/*
 * Holds the four values fixed at construction, with the key serving as both the application id and
 * the string form. The context and launch data are filled in later; SLApplicationManager sets the
 * context to keep the launch mode until a dynamically loaded module can be launched.
 */
package cip.app;

import cip.sys.SystemManager;

/**
 * A built-in application: its label, icon, key and implementing class. The data a launch hands to
 * the application (an Application: URL, say) travels with it.
 */
public class BuiltInAppData implements ApplicationDataIF
{
    private final String label;
    private final String icon;
    private final String key;
    private final String className;
    private int context;
    private Object launchData;

    public BuiltInAppData(String label, String icon, String key, String className)
    {
        this.label = label;
        this.icon = icon;
        this.key = key;
        this.className = className;
    }

    public String getApplicationId()
    {
        return key;
    }

    public String getLabel()
    {
        return label;
    }

    public String getIcon()
    {
        return icon;
    }

    public String getClassName()
    {
        return className;
    }

    public void setContext(int mode)
    {
        context = mode;
    }

    public int getContext()
    {
        return context;
    }

    public Object getLaunchData()
    {
        return launchData;
    }

    public void setLaunchData(Object launchData)
    {
        this.launchData = launchData;
    }

    /**
     * Works only while the registered application manager is an SLApplicationManager; for any
     * other manager the cast fails.
     */
    public void launchApp(int mode)
    {
        ((SLApplicationManager)SystemManager.getApplicationManager()).appLaunchRequest(this, mode);
    }

    public String toString()
    {
        return key;
    }
}
