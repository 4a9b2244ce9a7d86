/*
 * Lets a module run as an application under the system application manager. Most state getters and
 * setters forward to an ApplicationEnvironment that package code injects through
 * setApplicationEnvironment; until it is set, getters return defaults and setters do nothing.
 * Focus and window actions (raise, minimize, lower, yield) are sent to the manager obtained from
 * SystemManager. onLoad registers with the manager proxies whose sinks come from getGlobalSink, so
 * focus and feature messages reach the inner Listener, which calls the protected hooks. onLoad
 * also joins the help manager and creates the idle-phone reservation that onUnload disposes, and
 * each method ends by calling onApplicationLoad or onApplicationUnload.
 */
package cip.app;

import cip.help.IInfo;
import cip.help.IInfoListener;
import cip.logger.Level;
import cip.props.IntegerProperty;
import cip.push.IPushListener;
import cip.sys.IResourceListener;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.Module;
import cip.sys.Resource;
import cip.sys.ResourceReservation;
import cip.sys.SystemManager;

public abstract class Application extends Module implements IInfoListener, IResourceListener
{

    /**
     * appId stays APP_ID_UNDEFINED (0) unless onPreload finds an IntegerProperty named by
     * APP_ID_PROPERTY.
     */
    public static final int APP_ID_UNDEFINED = 0;
    public static final int APP_ID_LOCAL_FIRST = 1;
    public static final int APP_ID_LOCAL_LAST = 100;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_ALERTING = 1;
	private static final String APP_ID_PROPERTY = "appId";
    /**
     * These are focus modes for the manager's raise; raise() and raise(boolean) always pass
     * DEMAND_FOCUS, and only raise(int) can pass REQUEST_FOCUS.
     */
    public static final int DEMAND_FOCUS = 1;
    public static final int REQUEST_FOCUS = 2;
    /**
     * While this is null, getters fall back (false, STATE_NORMAL, an empty array or null) and
     * setters are no-ops.
     */
    private ApplicationEnvironment environment;
    private int appId;
    /**
     * This is the single instance that both Dispatchers from getGlobalSink wrap, so input-focus
     * and feature messages all end in the same outer hooks.
     */
    private final Listener listener;
    protected IInfo infoInterface;
    /**
     * This is set only in onLoad and disposed in onUnload, so reserveIdleToken may only be called
     * between the two.
     */
    protected ResourceReservation idlePhoneReservation;

    public Application()
    {
        environment = null;
        appId = APP_ID_UNDEFINED;
        listener = new Listener();
    }

    public final int getAppId()
    {
        return appId;
    }

    public final ApplicationEnvironment getEnvironment()
    {
        return environment;
    }

    /**
     * The default null reports that this application has no push listener.
     */
    public IPushListener getPushListener()
    {
        return null;
    }

    /**
     * This is package-private; passing null makes every forwarding method below fall back to its
     * default.
     */
    final void setApplicationEnvironment(ApplicationEnvironment environment)
    {
        this.environment = environment;
    }

    /**
     * The focus mode is DEMAND_FOCUS.
     */
    public final void raise()
    {
        raise(DEMAND_FOCUS);
    }

    /**
     * activate goes to the manager and the focus mode is fixed at DEMAND_FOCUS.
     */
    public final void raise(boolean activate)
    {
        SystemManager.getApplicationManager().raise(this, activate, DEMAND_FOCUS);
    }

    /**
     * Activation is always true here; use raise(boolean) to raise without activating.
     */
    public final void raise(int mode)
    {
        SystemManager.getApplicationManager().raise(this, true, mode);
    }

    public final void minimize()
    {
        SystemManager.getApplicationManager().minimize(this);
    }

    public final void lower()
    {
        SystemManager.getApplicationManager().lower(this);
    }

    public final void lowerFully()
    {
        SystemManager.getApplicationManager().lowerFully(this);
    }

    /**
     * This passes the environment rather than this application, so a null environment reaches the
     * manager as null.
     */
    protected final void yieldFocus()
    {
        SystemManager.getApplicationManager().focusYielded(environment);
    }

    protected final void noYieldFocus()
    {
        SystemManager.getApplicationManager().focusNotYielded(environment);
    }

    public final boolean isInFocus()
    {
        ApplicationManager manager = SystemManager.getApplicationManager();
        // Before the manager exists, nothing counts as being in focus.
        if(manager == null)
            return false;
        // This compares with equals, so the result is false when no application is in focus.
        return equals(manager.getApplicationInFocus());
    }

    public final boolean isActive()
    {
        return environment != null ? environment.isActive() : false;
    }

    /**
     * Every call clears the being-closed flag, whichever way active goes.
     */
    public final void setActive(boolean active, IApplicationListener.ActiveStateChangeCause cause)
    {
        if(environment != null)
        {
            environment.setActive(active, cause);
            environment.setBeingClosed(false);
        }
    }

    public final void featureInvokedApplicationInactive()
    {
        SystemManager.getApplicationManager().featureInvokedApplicationInactive(this);
    }

    public final int getApplicationState()
    {
        // With no environment this reports STATE_NORMAL.
        return environment != null ? environment.getApplicationState() : STATE_NORMAL;
    }

    public final void setApplicationState(int state)
    {
        if(environment != null)
            environment.setApplicationState(state);
    }

    public final Feature[] getDynamicFeatures()
    {
        // This returns an empty array rather than null, so callers can iterate without a check.
        return environment != null ? environment.getDynamicFeatures() : new Feature[0];
    }

    public final void setDynamicFeatures(Feature features[])
    {
        if(environment != null)
            environment.setDynamicFeatures(features);
    }

    public final Feature getKeypadFeature(KeypadKey keypadKey)
    {
        return environment != null ? environment.getKeypadFeature(keypadKey) : null;
    }

    public final void setKeypadFeature(KeypadKey keypadKey, Feature feature)
    {
        if(environment != null)
            environment.setKeypadFeature(keypadKey, feature);
    }

    public final Feature getNavigationFeature(NavigationKey navigationKey)
    {
        return environment != null ? environment.getNavigationFeature(navigationKey) : null;
    }

    public final void setNavigationFeature(NavigationKey navigationKey, Feature feature)
    {
        if(environment != null)
            environment.setNavigationFeature(navigationKey, feature);
    }

    public final Status getStatus()
    {
        return environment != null ? environment.getStatus() : null;
    }

    public final void setStatus(Status status)
    {
        if(environment != null)
            environment.setStatus(status);
    }

    public final void setStatus(Status status, long ms)
    {
        if(environment != null)
            environment.setStatus(status, ms);
    }

    public final void setTaskBar(TaskBar taskbar)
    {
        if(environment != null)
            environment.setTaskBar(taskbar);
    }

    /**
     * This only traces at INFO and is final, so unlike gotFocus and the other hooks it cannot be
     * overridden.
     */
    protected final void gettingFocus(ApplicationEnvironment environment)
    {
        if(TraceDefaults.checkLevel(Level.INFO))
            TraceDefaults.traceInterface.info(getClass().getName(), "?", "gettingFocus");
    }

    protected void gotFocus(ApplicationEnvironment environment)
    {
        if(TraceDefaults.checkLevel(Level.INFO))
            TraceDefaults.traceInterface.info(getClass().getName(), "?", "gotFocus");
    }

    protected void lostFocus(ApplicationEnvironment environment, int reason)
    {
        if(TraceDefaults.checkLevel(Level.INFO))
            TraceDefaults.traceInterface.info(getClass().getName(), "?", "lostFocus");
        // By default, losing focus hands it straight back to the manager; an override that skips
        // super no longer does this.
        yieldFocus();
    }

    protected void noGotFocus(ApplicationEnvironment environment)
    {
        if(TraceDefaults.checkLevel(Level.INFO))
            TraceDefaults.traceInterface.info(getClass().getName(), "?", "noGotFocus");
    }

    protected void minimized(ApplicationEnvironment environment)
    {
        if(TraceDefaults.checkLevel(Level.INFO))
            TraceDefaults.traceInterface.info(getClass().getName(), "?", "minimized");
    }

    protected void featureInvoked(Feature feature, int key)
    {
        if(TraceDefaults.checkLevel(Level.INFO))
            TraceDefaults.traceInterface.info(getClass().getName(), "?", "featureInvoked ( " + feature.getLabel() + " )");
    }

    protected boolean onPreload()
    {
        boolean loaded = super.onPreload();
        if(loaded)
        {
            try
            {
                // A missing parameter returns null and keeps APP_ID_UNDEFINED; a parameter of
                // another type fails the cast and is handled below.
                IntegerProperty appIdProperty = (IntegerProperty)getParameter(APP_ID_PROPERTY);
                if(appIdProperty != null)
                    appId = appIdProperty.getValue();
            }
            catch(ClassCastException e)
            {
                // an appId parameter of another type leaves the id undefined
            }
        }
        return loaded;
    }

    protected final boolean onLoad()
    {
        // Each proxy wraps the sink that getGlobalSink gives for its family, so manager calls
        // arrive as messages and are decoded by the Dispatchers into Listener calls.
        SystemManager.getApplicationManager().register(this, (IInputFocusListener)getQueueManager().createProxy(getGlobalSink(IInputFocusListener.FAMILY), IInputFocusListener.FAMILY), (IFeatureListener)getQueueManager().createProxy(getGlobalSink(IFeatureListener.FAMILY), IFeatureListener.FAMILY));
        IInfoListener.Source helpManager = SystemManager.getHelpManager();
        if(helpManager != null)
        {
            helpManager.addListener(this);
            // infoInterface is fetched only when a help manager exists, so without one it stays
            // null.
            infoInterface = (IInfo)SystemManager.getService(IInfo.class).getInterface(IInfo.class);
        }
        // This application is the reservation's listener, so grant and revoke callbacks arrive in
        // the resource methods below.
        idlePhoneReservation = SystemManager.getResource("application.idlephone").createReservation(this, 15);
        // The load succeeds exactly when onApplicationLoad returns true, which is the default.
        return onApplicationLoad();
    }

    protected final void onUnload()
    {
        // The reservation is disposed first, then the help listener is removed, and only then does
        // the subclass hook run.
        idlePhoneReservation.dispose();
        IInfoListener.Source helpManager = SystemManager.getHelpManager();
        if(helpManager != null)
            helpManager.removeListener(this);
        onApplicationUnload();
    }

    protected boolean onApplicationLoad()
    {
        return true;
    }

    /**
     * This builds a new Dispatcher on every call and returns null for any family other than the
     * two that Listener implements.
     */
    public MessageSink getGlobalSink(MessageFamily family)
    {
        MessageSink sink = null;
        if(family.equals(IInputFocusListener.FAMILY))
            sink = new IInputFocusListener.Dispatcher(listener);
        else
        if(family.equals(IFeatureListener.FAMILY))
            sink = new IFeatureListener.Dispatcher(listener);
        return sink;
    }

    protected void onApplicationUnload()
    {
        // The default calls unloaded(); an override that does not call super skips it.
        unloaded();
    }

    public void getModeInfo(ModeInfoIF mod)
    {
    }

    public void selectedInfo()
    {
    }

    protected abstract Object getDynamicFeatureBundle();

    public abstract int getBundleId();

    public void resourceAdded(ResourceReservation reservation, Resource resource)
    {
    }

    public void resourceRemoved(ResourceReservation reservation, Resource resource)
    {
    }

    public void reservationGranted(ResourceReservation reservation, Resource resource)
    {
    }

    /**
     * By default a revoked reservation is yielded at once, whatever bySystem says.
     */
    public void reservationRevoked(ResourceReservation reservation, Resource resource, boolean bySystem)
    {
        reservation.yield();
    }

    public void reserveIdleToken(boolean requested)
    {
        // This marks the idle-phone reservation as requested or withdrawn; grants and revocations
        // come back through reservationGranted and reservationRevoked.
        idlePhoneReservation.setRequested(requested);
    }

    public int getMoreHelpId()
    {
        return 0;
    }

    public ApplicationDataIF getAppData()
    {
        return null;
    }

    public void setAppData(ApplicationDataIF appData)
    {
    }

    /**
     * This is kept private so the hooks can stay protected while still being reachable through the
     * public listener interfaces; each method forwards to the outer hook of the same name.
     */
    private final class Listener
        implements IInputFocusListener, IFeatureListener
    {

        @Override
        public void gettingFocus(ApplicationEnvironment environment)
        {
            Application.this.gettingFocus(environment);
        }

        @Override
        public void gotFocus(ApplicationEnvironment environment)
        {
            Application.this.gotFocus(environment);
        }

        @Override
        public void lostFocus(ApplicationEnvironment environment, int reason)
        {
            Application.this.lostFocus(environment, reason);
        }

        @Override
        public void noGotFocus(ApplicationEnvironment environment)
        {
            Application.this.noGotFocus(environment);
        }

        @Override
        public void minimized(ApplicationEnvironment environment)
        {
            Application.this.minimized(environment);
        }

        @Override
        public void featureInvoked(Feature feature, int key)
        {
            Application.this.featureInvoked(feature, key);
        }
    }
}
