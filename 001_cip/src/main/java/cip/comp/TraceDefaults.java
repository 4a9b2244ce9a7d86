/*
 * Builds one debug shell category and one listener for each of five native UI parts (all, video,
 * page, jni, automation), with the part's name as the key that ties them together. Each category
 * gets the id "cip.qt." plus the part and accepts any of Level.POSSIBLE_VALUES. Its QtTrace
 * listener passes each chosen level, as text, to QtProvider.setDebugQtLevel together with the part
 * name. The listener also keeps the last level so a later user request can report it.
 */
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

    private static Category category(String part)
    {
        // For "video" this gives id "cip.qt.video", verb "debug" and shell name "qt video".
        return new Category("cip.qt." + part, "debug", "qt " + part, "trace of the native UI: " + part, "", Level.POSSIBLE_VALUES);
    }

    /**
     * Hands a trace level to the native UI for one of its parts.
     */
    private static final class QtTrace
        implements TraceCmdListenerIF
    {
        private final String module;
        private Level level;

        QtTrace(String module)
        {
            this.module = module;
        }

        public void setLevel(Level level)
        {
            // Kept so that userRequest can report the level after the native UI has received it.
            this.level = level;
            QtProvider.setDebugQtLevel(level.toString(), module);
        }

        public String userRequest(String argument)
        {
            // Reports "not set" until the first setLevel call, because level starts as null.
            return "qt " + module + " trace level " + (level != null ? level.toString() : "not set");
        }
    }
}
