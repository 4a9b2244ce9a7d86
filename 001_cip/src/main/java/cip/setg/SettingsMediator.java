package cip.setg;

import cip.logger.Level;
import cip.props.Property;
import java.util.Vector;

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
    private final Vector modifiedPages = new Vector();

    public boolean isFactoryReset()
    {
        return factoryReset;
    }

    public void setFactoryReset(boolean factoryReset)
    {
        this.factoryReset = factoryReset;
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
    public boolean isTftpChangingFromUI(String propertyName)
    {
        return tftpChanging.equals(propertyName);
    }

    /**
     * Whether the setting may be changed on the phone: it exists and the config file does not
     * turn off the phone's settings access (vendorconfig settingsaccess 0).
     */
    public boolean isEditable(String propertyName)
    {
        String access = "device.settings.config.vendorconfig.settingsaccess";
        if(Property.propertyExists(access) && "0".equals(String.valueOf(Property.getProperty(access).getPersistentValue()).trim()))
            return false;
        return Property.propertyExists(propertyName);
    }

    /**
     * A settings page has (or no longer has) changes not applied yet.
     */
    public synchronized void modified(boolean modified, String pageId)
    {
        if(modified && !modifiedPages.contains(pageId))
            modifiedPages.addElement(pageId);
        else
        if(!modified)
            modifiedPages.removeElement(pageId);
        if(TraceDefaults.checkLevel(Level.DEBUG))
            TraceDefaults.traceInterface.debug(getClass().getName(), "modified", pageId + " " + modified);
    }

    public synchronized boolean isModified(String pageId)
    {
        return modifiedPages.contains(pageId);
    }
}
