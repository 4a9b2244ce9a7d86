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

    private XsiCoordinator(String s)
    {
        moduleName = s;
    }

    public static synchronized XsiCoordinator getInstance(String s)
    {
        XsiCoordinator xsicoordinator = (XsiCoordinator)instances.get(s);
        if(xsicoordinator == null)
        {
            xsicoordinator = new XsiCoordinator(s);
            instances.put(s, xsicoordinator);
        }
        return xsicoordinator;
    }

    public synchronized void addChild()
    {
        children++;
    }

    public synchronized void removeChild()
    {
        if(children > 0)
            children--;
    }

    public void childUpdateHandler(XsiModel xsimodel)
    {
        trace("childUpdate", xsimodel);
    }

    public void activatedHandler(XsiModel xsimodel)
    {
        trace("activated", xsimodel);
    }

    public void deactivatedHandler(XsiModel xsimodel)
    {
        trace("deactivated", xsimodel);
    }

    public void oldReplacementHandler(XsiModel xsimodel)
    {
        trace("replaced", xsimodel);
    }

    public void newReplacementHandler(XsiModel xsimodel)
    {
        trace("replacement", xsimodel);
    }

    public void userInteraction()
    {
    }

    private void trace(String s, XsiModel xsimodel)
    {
        if(TraceDefaults.checkLevel(Level.DEBUG))
            TraceDefaults.traceInterface.debug(getClass().getName(), s, moduleName + " " + xsimodel.getName() + " children " + children);
    }
}
