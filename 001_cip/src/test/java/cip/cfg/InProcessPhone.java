package cip.cfg;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cip.app.INotifier;
import cip.app.Notification;
import cip.props.Property;
import cip.sys.IReset;
import cip.sys.IResetListener;
import cip.sys.MessageQueueManager;
import cip.sys.ResetService;
import cip.sys.Service;
import cip.sys.SystemManager;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The whole phone started once in the test JVM from its module list (the console reads nothing),
 * with its TFTP server; waits until it has provisioned itself.
 */
public final class InProcessPhone
{
    public static TftpServer tftp;
    public static File data;
    private static Service resetService;
    public static final BlockingQueue<ResetService.ResetStatusData> resets = new LinkedBlockingQueue<>();

    private InProcessPhone()
    {
    }

    public static synchronized void start() throws Exception
    {
        if (tftp != null)
            return;
        File base = new File("target/inprocess-phone-" + System.nanoTime());
        tftp = new TftpServer(base);
        data = new File(base, "data");
        System.setIn(new InputStream()
        {
            public synchronized int read() throws java.io.IOException
            {
                try
                {
                    wait();
                }
                catch (InterruptedException e)
                {
                    throw new java.io.InterruptedIOException();
                }
                return -1;
            }
        });
        SystemManager.start(data, tftp.deviceFile);
        resetService = SystemManager.getService(IReset.class);
        reset().subscribe((IResetListener) new MessageQueueManager("test resets").createProxy(new IResetListener.Dispatcher(resets::add), IResetListener.FAMILY));
        await(() -> status().contains("Config file applied"));
    }

    /**
     * The phone's reset service (another test may have registered its own).
     */
    public static IReset reset()
    {
        SystemManager.registerService(IReset.class, resetService);
        return (IReset) resetService.getInterface(IReset.class);
    }

    /**
     * The next reset state the reset service announces other than NO_RESET.
     */
    public static ResetService.ResetStatusData nextReset() throws InterruptedException
    {
        for (ResetService.ResetStatusData d = resets.poll(10, TimeUnit.SECONDS); d != null; d = resets.poll(10, TimeUnit.SECONDS))
            if (!d.resetState.toString().equals("NO_RESET"))
                return d;
        throw new AssertionError("no reset");
    }

    /**
     * Ends the reset handshake, so the reset service takes requests again. The phone goes on as
     * if the platform had restarted it.
     */
    public static void finishReset() throws InterruptedException
    {
        Config.getInstance().softResetPending = false;
        reset().resetReady();
        reset().resetComplete();
        Thread.sleep(300);
        resets.clear();
    }

    public static IConfig config()
    {
        return (IConfig) SystemManager.getService(IConfig.class).getInterface(IConfig.class);
    }

    public static String status()
    {
        return Property.getProperty("device.settings.status.messages").toString();
    }

    /**
     * Whether the phone's notifier shows this text now.
     */
    public static boolean shown(String text)
    {
        for (Notification n : ((INotifier) SystemManager.getService(INotifier.class).getInterface(INotifier.class)).getNotifications())
            if (n != null && n.getText().equals(text))
                return true;
        return false;
    }

    public static String value(String name)
    {
        return Property.propertyExists(name) ? Property.getProperty(name).toString() : null;
    }

    public static void set(String name, String value)
    {
        Property.getProperty(name).fromString(value);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean(), "status:\n" + status());
    }
}
