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

    public static String getActualPath(String path)
    {
        return new File(SystemManager.getDataDir(), path.startsWith("/") ? path.substring(1) : path).getPath();
    }
}
