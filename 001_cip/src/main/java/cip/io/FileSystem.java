package cip.io;

import cip.sys.SystemManager;
import java.io.File;

/**
 * Maps the phone's absolute paths ("/resources/fonts/...") into the data directory.
 */
public final class FileSystem
{

    private FileSystem()
    {
    }

    public static String getActualPath(String s)
    {
        return new File(SystemManager.getDataDir(), s.startsWith("/") ? s.substring(1) : s).getPath();
    }
}
