package cip.io;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * The writer a diagnostic page writes its answer to, line by line.
 */
public class FileWriter
{
    private final PrintWriter out;

    public FileWriter(Writer writer)
    {
        out = new PrintWriter(writer);
    }

    public void println(String line)
    {
        out.println(line);
        out.flush();
    }
}
