/*
 * Holds the shared trace objects of package cip.cfg: one TraceInterface, which also serves as the
 * command listener, the TraceManager singleton, and the category that describes this package's
 * trace.
 */
package cip.cfg;

import cip.logger.Category;
import cip.logger.Level;
import cip.logger.TraceCmdListenerIF;
import cip.logger.TraceInterface;
import cip.logger.TraceManager;

/**
 * The tracer of package cip.cfg, and the "debug cfg" category ConfigManager registers with the
 * trace manager.
 */
public final class TraceDefaults
{
    public static final TraceInterface traceInterface = new TraceInterface("cip.cfg");
    public static final TraceManager traceManager = TraceManager.getInstance();
    public static final Category category = new Category("cip.cfg", "debug", "cfg", "trace of provisioning: config file, trust lists, network reactions", "", Level.POSSIBLE_VALUES);
    public static final TraceCmdListenerIF listener = traceInterface;

    private TraceDefaults()
    {
    }

    /**
     * Lets callers test the level before tracing, as IConfig.Dispatcher does before printing a
     * stack trace.
     */
    public static boolean checkLevel(Level level)
    {
        return traceInterface.checkLevel(level);
    }
}
