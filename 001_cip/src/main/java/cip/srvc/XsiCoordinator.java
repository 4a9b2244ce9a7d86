/*
 * Keeps one coordinator per application module name in a static table. Each coordinator counts the
 * child pages opened over its service pages and writes a debug trace line for each page event it
 * is told of. Here the count only feeds those trace lines, and userInteraction does nothing.
 */
package cip.srvc;

import cip.logger.Level;
import java.util.Hashtable;

/**
 * Follows the XML service pages of one application: counts the child pages open over them and
 * traces their activation, deactivation and replacement (debug srvc debug).
 */
public class XsiCoordinator
{
    private static final Hashtable instances = new Hashtable();
    private final String moduleName;
    private int children;

    private XsiCoordinator(String moduleName)
    {
        this.moduleName = moduleName;
    }

    /**
     * Synchronized so that two callers asking for the same new name share one instance; the first
     * caller creates it.
     */
    public static synchronized XsiCoordinator getInstance(String moduleName)
    {
        XsiCoordinator coordinator = (XsiCoordinator)instances.get(moduleName);
        if(coordinator == null)
        {
            coordinator = new XsiCoordinator(moduleName);
            instances.put(moduleName, coordinator);
        }
        return coordinator;
    }

    public synchronized void addChild()
    {
        children++;
    }

    public synchronized void removeChild()
    {
        // The count stops at zero, so a removal with no matching addition is dropped.
        if(children > 0)
            children--;
    }

    public void childUpdateHandler(XsiModel model)
    {
        trace("childUpdate", model);
    }

    public void activatedHandler(XsiModel model)
    {
        trace("activated", model);
    }

    public void deactivatedHandler(XsiModel model)
    {
        trace("deactivated", model);
    }

    public void oldReplacementHandler(XsiModel model)
    {
        trace("replaced", model);
    }

    public void newReplacementHandler(XsiModel model)
    {
        trace("replacement", model);
    }

    public void userInteraction()
    {
    }

    private void trace(String event, XsiModel model)
    {
        // The level is checked first, so the message string is only built when debug tracing is
        // on.
        if(TraceDefaults.checkLevel(Level.DEBUG))
            TraceDefaults.traceInterface.debug(getClass().getName(), event, moduleName + " " + model.getName() + " children " + children);
    }
}
