package cip.comp;

import cip.logger.Category;
import cip.logger.Level;
import cip.logger.TraceCmdListenerIF;
import cip.logger.TraceInterface;
import cip.logger.TraceManager;

/**
 * The tracer of package cip.comp, and the debug shell categories of the native UI that
 * QtProvider registers: "debug qt all|video|page|jni|automation <level>" sets the native UI's
 * trace level of that part.
 */
public final class TraceDefaults
{
    public static final TraceInterface traceInterface = new TraceInterface("cip.comp");
    public static final TraceManager traceManager = TraceManager.getInstance();
    public static final Category category_qt_all = category("all");
    public static final Category category_qt_video = category("video");
    public static final Category category_qt_page = category("page");
    public static final Category category_qt_jni = category("jni");
    public static final Category category_qt_automation = category("automation");
    public static final TraceCmdListenerIF listener_qt_all = new QtTrace("all");
    public static final TraceCmdListenerIF listener_qt_video = new QtTrace("video");
    public static final TraceCmdListenerIF listener_qt_page = new QtTrace("page");
    public static final TraceCmdListenerIF listener_qt_jni = new QtTrace("jni");
    public static final TraceCmdListenerIF listener_qt_automation = new QtTrace("automation");

    private TraceDefaults()
    {
    }

    public static boolean checkLevel(Level level)
    {
        return traceInterface.checkLevel(level);
    }

    private static Category category(String s)
    {
        return new Category("cip.qt." + s, "debug", "qt " + s, "trace of the native UI: " + s, "", Level.POSSIBLE_VALUES);
    }

    /**
     * Hands a trace level to the native UI for one of its parts.
     */
    private static final class QtTrace
        implements TraceCmdListenerIF
    {
        private final String module;
        private Level level;

        QtTrace(String s)
        {
            module = s;
        }

        public void setLevel(Level level1)
        {
            level = level1;
            QtProvider.setDebugQtLevel(level1.toString(), module);
        }

        public String userRequest(String s)
        {
            return "qt " + module + " trace level " + (level != null ? level.toString() : "not set");
        }
    }
}
