package cip.cfg;

import cip.props.Property;
import cip.props.PropertyHelper;
import cip.props.StringProperty;
import cip.sys.MessageQueueManager;
import cip.sys.SystemManager;
import java.util.Enumeration;

/**
 * The call manager's request to apply a changed configuration without a full restart. The log
 * server, log profile, time zone and locale take effect at once. The config file is then fetched
 * (filePath from serverName, or from the TFTP servers when serverName is empty) unless its version
 * stamp is the one applied; a fetched file is applied, kept in flash with copyConfig, and the
 * phone restarts (soft reset) only when the file changed its lines.
 */
public final class ConditionalRestart
{

    private ConditionalRestart()
    {
    }

    public static void applyConfig(final String serverName, final String filePath, String serialNo, final String configVersionStamp, String ipv6LogServer, String ipv6LogServerPort, String logProfileName, String timezoneName, String localeName, String logServer, final boolean copyConfig, MessageQueueManager queue)
    {
        String[][] settings = {{"logserver", logServer}, {"ipv6logserver", ipv6LogServer}, {"ipv6logserverport", ipv6LogServerPort}, {"logprofile", logProfileName}, {"timezone", timezoneName}, {"locale", localeName}};
        for(int i = 0; i < settings.length; i++)
            if(settings[i][1] != null)
                PropertyHelper.createStringProperty(Config.PREFIX + settings[i][0], settings[i][1], false, false);
        queue.post(new Runnable() {

            public void run()
            {
                applyConfigFile(serverName, filePath, configVersionStamp, copyConfig);
            }
        });
    }

    static void applyConfigFile(String serverName, String filePath, String configVersionStamp, boolean copyConfig)
    {
        String stamp = Config.PREFIX + "configversionstamp";
        Config config = Config.getInstance();
        if(config == null || Property.propertyExists(stamp) && ((StringProperty)Property.getProperty(stamp)).getValue().equals(configVersionStamp))
            return;
        cip.xml.XmlDocument document = config.download(serverName, filePath == null || filePath.length() == 0 ? Config.getConfigFileName() : filePath, copyConfig);
        if(document == null)
            return;
        String before = lines();
        config.processConfigObject(document, false);
        if(!before.equals(lines()) && config.isRegistered())
            config.requestSoftReset();
    }

    private static String lines()
    {
        StringBuffer buffer = new StringBuffer();
        for(Enumeration properties = SystemManager.getPropertyManager().getProperties(Config.PREFIX + "lines.*"); properties.hasMoreElements();)
        {
            Property property = (Property)properties.nextElement();
            buffer.append(property.getName()).append('=').append(property).append(';');
        }
        return buffer.toString();
    }
}
