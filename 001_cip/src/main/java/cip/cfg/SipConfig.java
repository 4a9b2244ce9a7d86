package cip.cfg;

import cip.sys.SystemManager;
import java.io.File;

/**
 * The phone's copy of its config file: kept in the data directory once downloaded.
 */
public final class SipConfig
{

    private SipConfig()
    {
    }

    public static File getConfigFile()
    {
        return new File(SystemManager.getDataDir(), "config.xml");
    }

    public static boolean configFileAvailableInFlash()
    {
        return getConfigFile().isFile() && getConfigFile().length() > 0;
    }

    /**
     * An empty copy is dropped before a soft reset, so the next start downloads the file anew.
     */
    public static void sanityCheckForConfigFileInRam()
    {
        if(getConfigFile().exists() && !configFileAvailableInFlash())
            getConfigFile().delete();
    }
}
