package cip.setg;

/**
 * What the settings pages are doing that other parts must know: a factory reset under way.
 */
public class SettingsMediator
{
    private boolean factoryReset;

    public boolean isFactoryReset()
    {
        return factoryReset;
    }

    public void setFactoryReset(boolean flag)
    {
        factoryReset = flag;
    }
}
