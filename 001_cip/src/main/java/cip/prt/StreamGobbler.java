package cip.prt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a process's output stream to its end, so the process never blocks on it, and traces each
 * line.
 */
public class StreamGobbler extends Thread
{
    private final InputStream in;

    public StreamGobbler(InputStream stream, String name)
    {
        super(name);
        in = stream;
    }

    public void run()
    {
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            for(String line = reader.readLine(); line != null; line = reader.readLine())
                PrtUtil.debug("[" + getName() + "] " + line);
            reader.close();
        }
        catch(IOException e)
        {
            PrtUtil.debug("[" + getName() + "] " + e);
        }
    }
}
