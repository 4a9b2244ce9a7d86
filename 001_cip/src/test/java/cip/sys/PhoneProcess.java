/*
 * Starts SystemManager in a child JVM that uses the test's java.home and classpath, the native
 * library path under target/native, and the data directory and device file passed as system
 * properties. The child's output and errors go to a temporary file. Commands are written to its
 * standard input, and "sleep <ms>" entries pause the sender instead of being sent. Closing the
 * input ends the run. The method then waits up to 60 s and fails when the child hangs or exits
 * non-zero, putting the captured output in the message.
 */
package cip.sys;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the phone as a user does: SystemManager.main in its own JVM with the stand-ins, console
 * commands on standard input ("sleep <ms>" waits instead); returns what it printed.
 */
public final class PhoneProcess
{
    private PhoneProcess()
    {
    }

    /**
     * The default settings file is resolved against the working directory, so tests must run from
     * the module root.
     */
    public static String run(File dataDir, String... commands) throws IOException, InterruptedException
    {
        return run(dataDir, new File("stubs/device.properties"), commands);
    }

    /**
     * With the given device settings file.
     */
    public static String run(File dataDir, File deviceFile, String... commands) throws IOException, InterruptedException
    {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("-Djava.library.path=" + new File("target/native").getAbsolutePath());
        cmd.add("-D" + SystemManager.DATA_DIR_SETTING + "=" + dataDir.getAbsolutePath());
        cmd.add("-D" + SystemManager.DEVICE_SETTING + "=" + deviceFile.getAbsolutePath());
        cmd.add("cip.sys.SystemManager");
        // Writing output to a file, not a pipe, means the child cannot stall on a full pipe while
        // commands are still being sent.
        File out = File.createTempFile("phone", ".out");
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
        // Closing standard input at the end of this block is what ends the phone when no quit is
        // sent.
        try (OutputStream in = process.getOutputStream())
        {
            for (String c : commands)
            {
                if (c.startsWith("sleep "))
                {
                    // For example, "sleep 3000" becomes a 3000 ms wait on the test side, and
                    // nothing is sent.
                    Thread.sleep(Long.parseLong(c.substring(6)));
                    continue;
                }
                in.write((c + "\n").getBytes(StandardCharsets.UTF_8));
                in.flush();
                Thread.sleep(100);
            }
        }
        // The 60 s start counting only after the last command has been sent and the input closed.
        if (!process.waitFor(60, TimeUnit.SECONDS))
        {
            process.destroyForcibly();
            throw new IllegalStateException("phone did not stop:\n" + Files.readString(out.toPath()));
        }
        String text = Files.readString(out.toPath());
        if (process.exitValue() != 0)
            throw new IllegalStateException("phone exited " + process.exitValue() + ":\n" + text);
        return text;
    }
}
