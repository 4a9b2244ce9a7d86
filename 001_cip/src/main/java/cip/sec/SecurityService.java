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

    public Interface getInterface(Class iid)
    {
        return iid == ISecurity.class ? securityInterface : null;
    }

    public void updateCTL()
    {
        int rc = NativeSecurity.updateTrustLists();
        if(TraceDefaults.checkLevel(Level.NOTICE))
            TraceDefaults.traceInterface.notice("SecurityService", "updateCTL", "trust-list update rc=" + rc);
        Interface[] subscribers = listeners.getListeners(ISecurityListener.class);
        for(int i = 0; i < subscribers.length; i++)
            ((ISecurityListener)subscribers[i]).updateCtl(rc);
    }

    public int getFipsMode()
    {
        return NativeSecurity.getFipsMode();
    }

    public void subscribe(ISecurityListener listener)
    {
        listeners.add(listener, ISecurityListener.class);
    }

    public void unsubscribe(ISecurityListener listener)
    {
        listeners.remove(listener, ISecurityListener.class);
    }
}
