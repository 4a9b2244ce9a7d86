package cip.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reading small text files of the system.
 */
public final class FileUtil
{

    private FileUtil()
    {
    }

    /**
     * The whole file as text, "" when it can't be read. trim: without leading and trailing
     * white space.
     */
    public static String getContents(String path, boolean trim)
    {
        try
        {
            String contents = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            return trim ? contents.trim() : contents;
        }
        catch(IOException e)
        {
            return "";
        }
    }
}
