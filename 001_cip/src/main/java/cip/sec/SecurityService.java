package cip.sec;

import cip.logger.Level;
import cip.sys.Interface;
import cip.sys.ListenerManager;
import cip.sys.Module;
import cip.sys.Service;
import cip.sys.SystemManager;

/**
 * The security module (ISecurity service) on its own queue. A trust-list update runs in the
 * native security library; its result goes to every subscribed ISecurityListener.
 */
public class SecurityService extends Module
    implements Service, ISecurity
{
    private final ListenerManager listeners = new ListenerManager(ISecurityListener.class);
    private ISecurity securityInterface;

    protected boolean onPreload()
    {
        securityInterface = (ISecurity)getQueueManager().createProxy(new ISecurity.Dispatcher(this), ISecurity.FAMILY);
        SystemManager.registerService(ISecurity.class, this);
        return super.onPreload();
    }

    /**
     * The proxy stays open, so a call already on its way (a module unloaded before this one may
     * still be working) gets its answer.
     */
    protected void onUnload()
    {
        SystemManager.unregisterService(ISecurity.class);
        super.onUnload();
    }

    protected boolean getUsesSystemQueue()
    {
        return false;
    }

    public Interface getInterface(Class class1)
    {
        return class1 == ISecurity.class ? securityInterface : null;
    }

    public void updateCTL()
    {
        int rc = NativeSecurity.updateTrustLists();
        if(TraceDefaults.checkLevel(Level.NOTICE))
            TraceDefaults.traceInterface.notice("SecurityService", "updateCTL", "trust-list update rc=" + rc);
        Interface[] ainterface = listeners.getListeners(ISecurityListener.class);
        for(int i = 0; i < ainterface.length; i++)
            ((ISecurityListener)ainterface[i]).updateCtl(rc);
    }

    public int getFipsMode()
    {
        return NativeSecurity.getFipsMode();
    }

    public void subscribe(ISecurityListener isecuritylistener)
    {
        listeners.add(isecuritylistener, ISecurityListener.class);
    }

    public void unsubscribe(ISecurityListener isecuritylistener)
    {
        listeners.remove(isecuritylistener, ISecurityListener.class);
    }
}
