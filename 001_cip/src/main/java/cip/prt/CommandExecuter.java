package cip.prt;

import cip.props.Property;
import cip.props.StringProperty;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs one command in the phone's debug shell, the program named by "device.settings.debugsh",
 * on its own thread. With redirectOut the command's output is the result. The command runs to
 * its end or until terminate (every caller gives sec 0, no limit of its own). The lock file
 * exists while the command runs; with semLock one such command runs at a time.
 */
public class CommandExecuter extends Thread
{
    private static final Object semaphore = new Object();
    private final String command;
    private final boolean redirectOut;
    private final String lockFile;
    private final boolean semLock;
    private Process process;
    private String result = "";

    public CommandExecuter(String command, boolean redirectOut, int sec, String lockFile, boolean semLock)
    {
        super("CommandExecuter");
        this.command = command;
        this.redirectOut = redirectOut;
        this.lockFile = lockFile;
        this.semLock = semLock;
    }

    public void run()
    {
        if(!semLock)
        {
            execute();
            return;
        }
        synchronized(semaphore)
        {
            execute();
        }
    }

    private void execute()
    {
        File lock = lockFile == null ? null : new File(lockFile);
        try
        {
            if(lock != null)
                lock.createNewFile();
            ProcessBuilder builder = new ProcessBuilder(new String[] {((StringProperty)Property.getProperty("device.settings.debugsh")).getValue(), command}).redirectErrorStream(true);
            if(!redirectOut)
                builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            Process p = builder.start();
            synchronized(this)
            {
                process = p;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = p.getInputStream();
            byte[] buffer = new byte[4096];
            for(int n = in.read(buffer); n >= 0; n = in.read(buffer))
                out.write(buffer, 0, n);
            p.waitFor();
            synchronized(this)
            {
                result = out.toString();
            }
        }
        catch(IOException e)
        {
            PrtUtil.warn("[CommandExecuter] " + command + ": " + e.getMessage());
        }
        catch(InterruptedException e)
        {
            PrtUtil.debug("[CommandExecuter] " + command + " interrupted");
        }
        finally
        {
            if(lock != null)
                lock.delete();
        }
    }

    public synchronized String getResult()
    {
        return result;
    }

    public synchronized void terminate()
    {
        if(process != null)
            process.destroy();
        interrupt();
    }
}
