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

    public BuiltInAppData(String s, String s1, String s2, String s3)
    {
        label = s;
        icon = s1;
        key = s2;
        className = s3;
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

    public void setContext(int i)
    {
        context = i;
    }

    public int getContext()
    {
        return context;
    }

    public Object getLaunchData()
    {
        return launchData;
    }

    public void setLaunchData(Object obj)
    {
        launchData = obj;
    }

    public void launchApp(int mode)
    {
        ((SLApplicationManager)SystemManager.getApplicationManager()).appLaunchRequest(this, mode);
    }

    public String toString()
    {
        return key;
    }
}
