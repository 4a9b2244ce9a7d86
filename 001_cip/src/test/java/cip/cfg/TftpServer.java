package cip.cfg;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Test helper: Debian's tftpd-hpa in the foreground on the loopback address and a free port,
 * serving a readable copy of stubs/tftp (the named files only, or all), and a copy of
 * stubs/device.properties that points the phone at it and gives its web server a free port.
 */
public final class TftpServer
{
    /**
     * The vendor prefix of the app keys and Application: URLs, as the stand-in config file has it.
     */
    public static final String VENDOR = vendor();
    public final File dir;
    public final File deviceFile;
    public final int webPort;
    private final Process process;

    public TftpServer(File base, String... files) throws Exception
    {
        dir = new File(base, "tftp");
        dir.mkdirs();
        for (File f : new File("stubs/tftp").listFiles())
            if (files.length == 0 || List.of(files).contains(f.getName()))
                Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        for (File f : dir.listFiles())
            f.setReadable(true, false);
        dir.setReadable(true, false);
        dir.setExecutable(true, false);
        String address = InetAddress.getLoopbackAddress().getHostAddress();
        int port;
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
        {
            port = socket.getLocalPort();
        }
        String tftpd = new File("/usr/sbin/in.tftpd").exists() ? "/usr/sbin/in.tftpd" : "in.tftpd";
        process = new ProcessBuilder(tftpd, "-L", "--address", address + ":" + port, "-s", dir.getAbsolutePath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        try (ServerSocket socket = new ServerSocket(0))
        {
            webPort = socket.getLocalPort();
        }
        deviceFile = new File(base, "device.properties");
        try (Stream<String> lines = Files.lines(Path.of("stubs/device.properties")))
        {
            Files.writeString(deviceFile.toPath(), lines.map(l -> l.startsWith("device.settings.network.tftpport=") ? "device.settings.network.tftpport=int:" + port
                : l.startsWith("device.settings.network.tftpaddress1=") ? "device.settings.network.tftpaddress1=string:" + address
                : l.startsWith("device.settings.http.port=") ? "device.settings.http.port=int:" + webPort : l).collect(Collectors.joining("\n")));
        }
        Thread.sleep(300);
    }

    public void stop()
    {
        process.destroy();
    }

    private static String vendor()
    {
        try
        {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("Application:([^/<]+)/").matcher(new String(read("phone-001B54AABBCC.cnf.xml")));
            return m.find() ? m.group(1) : "";
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static byte[] read(String name) throws IOException
    {
        return Files.readAllBytes(Path.of("stubs/tftp", name));
    }
}
