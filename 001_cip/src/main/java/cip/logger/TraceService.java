/*
 * Module that offers TraceManager's single instance as the ITraceCmd service and registers the sys
 * and props tracers as shell categories while preloading, undoing both on unload.
 */
package cip.logger;

import cip.sys.Interface;
import cip.sys.Module;
import cip.sys.Service;
import cip.sys.SystemManager;

/**
 * The module that offers the debug shell's service, ITraceCmd, with the trace categories of the
 * system core: "debug sys <level>", "debug props <level>".
 */
public class TraceService extends Module
    implements Service
{
    /**
     * Typed as "debug sys <level>"; its listener is the cip.sys tracer, so the level changes only
     * that package's trace.
     */
    private static final Category SYS = new Category("cip.sys", "debug", "sys", "trace of modules, queues and the reset service", "", Level.POSSIBLE_VALUES);
    private static final Category PROPS = new Category("cip.props", "debug", "props", "trace of the property manager", "", Level.POSSIBLE_VALUES);

    protected boolean onPreload()
    {
        SystemManager.registerService(ITraceCmd.class, this);
        TraceManager.getInstance().registerCategory(SYS, cip.sys.TraceDefaults.traceInterface);
        TraceManager.getInstance().registerCategory(PROPS, cip.props.TraceDefaults.traceInterface);
        return super.onPreload();
    }

    protected void onUnload()
    {
        // Removes the categories first and the service last, the reverse of the preload order.
        TraceManager.getInstance().unregisterCategory(SYS);
        TraceManager.getInstance().unregisterCategory(PROPS);
        SystemManager.unregisterService(ITraceCmd.class);
        super.onUnload();
    }

    public Interface getInterface(Class type)
    {
        return type == ITraceCmd.class ? TraceManager.getInstance() : null;
    }
}
