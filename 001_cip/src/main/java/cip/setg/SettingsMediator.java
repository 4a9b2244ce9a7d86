package cip.setg;

/**
 * What the settings pages are doing that other parts must know: a factory reset under way, a
 * save of the network settings that turns dual-stack mode on or is still pending, and the TFTP
 * address property the network settings page is changing. The settings pages set these while
 * they work; until one does, nothing is under way.
 */
public class SettingsMediator
{
    private boolean factoryReset;
    private boolean transition2DualStack;
    private boolean pendingOnSettingsSaved;
    private String tftpChanging = "";

    public boolean isFactoryReset()
    {
        return factoryReset;
    }

    public void setFactoryReset(boolean flag)
    {
        factoryReset = flag;
    }

    public boolean isTransition2DualStackAfterSaveSettings()
    {
        return transition2DualStack;
    }

    public boolean isPendingOnSettingsSaved()
    {
        return pendingOnSettingsSaved;
    }

    /**
     * Whether the named TFTP address property is being changed from the settings page.
     */
    public boolean isTftpChangingFromUI(String s)
    {
        return tftpChanging.equals(s);
    }
}
