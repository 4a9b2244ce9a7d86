package cip.app;

import cip.comp.QtProvider;
import cip.g3.r2d.Skin;
import cip.l10n.PhraseTags;
import cip.logger.Level;
import cip.notif.SLNotification;
import cip.sys.Module;
import cip.sys.Resource;
import cip.sys.Service;
import cip.sys.SystemManager;
import java.util.Hashtable;

/**
 * The phone's application manager, a module of the module list. At start it hands the phrase
 * table and the page layouts to the native UI and initialises it; the idle application (module
 * parameter idleApp, a class name) is shown as soon as it registers and stays at the bottom of the
 * applications. It draws the frame around the application in focus (the softkey bar) and
 * launches applications by key or "Application:" URL: an application that is not loaded is
 * loaded as a dynamic module first (IDynamicModuleListener, on this module's queue). An
 * application whose class is not in this program is reported unavailable.
 * It also offers the screen's busy indicator (PacifierIF).
 */
public class SLApplicationManager extends ApplicationManager
    implements Service, PacifierIF, IDynamicModuleListener
{
    private static final int PACIFIER = 3;
    private final Frame frame = new Frame();
    private String idleApp = "";
    private IDynamicModuleListener.Proxy loader;
    /**
     * Application id (lower case) -> the module loaded for it.
     */
    private final Hashtable loaded = new Hashtable();

    protected boolean onPreload()
    {
        Object parameter = getParameter("idleApp");
        if(parameter != null)
            idleApp = parameter.toString();
        SystemManager.setApplicationManager(this);
        SystemManager.registerResource(new Resource("application.idlephone"));
        SystemManager.registerService(PacifierIF.class, this);
        loader = (IDynamicModuleListener.Proxy)getQueueManager().createProxy(new IDynamicModuleListener.Dispatcher(this), IDynamicModuleListener.FAMILY);
        return super.onPreload();
    }

    protected boolean onLoad()
    {
        QtProvider.loadPhrases(PhraseTags.getPhrases());
        QtProvider.loadPages(Skin.isUserInterfaceReversed());
        QtProvider.initializeUI();
        QtProvider.showSoftkeyBar(true);
        return super.onLoad();
    }

    protected void onUnload()
    {
        getQueueManager().removeProxy(loader);
        SystemManager.unregisterService(PacifierIF.class);
        SystemManager.setApplicationManager(null);
        QtProvider.shutdown();
    }

    public Frame getFrame()
    {
        return frame;
    }

    protected void registered(ApplicationEnvironment environment)
    {
        if(environment.getApplication().getClass().getName().equals(idleApp))
            raise(environment.getApplication(), true, Application.DEMAND_FOCUS);
    }

    public boolean isIdleAppInFocus()
    {
        Application application = getApplicationInFocus();
        return application != null && application.getClass().getName().equals(idleApp);
    }

    protected void focusChanged(ApplicationEnvironment environment)
    {
        if(environment == null)
            frame.getSoftKeyBar().setSoftKeys(null, null);
        else
            frame.getSoftKeyBar().setSoftKeys(environment.getDynamicFeatures(), environment.getDynamicFeatureListener());
    }

    /**
     * Launches the application with this id; arg is what its launch feature carries (a URL, a
     * pushed XML object or null).
     */
    public void appLaunchRequest(String id, int mode, Object arg)
    {
        Application[] applications = getApplications();
        for(int i = 0; i < applications.length; i++)
        {
            ApplicationDataIF appData = applications[i].getAppData();
            if(appData != null && appData.getApplicationId().equalsIgnoreCase(id))
            {
                launch(applications[i], appData.getLabel(), mode, arg);
                return;
            }
        }
        BuiltInAppData builtInData = (BuiltInAppData)BuiltInAppFactory.createAppData(id);
        builtInData.setLaunchData(arg);
        appLaunchRequest(builtInData, mode);
    }

    public void appLaunchRequest(ApplicationDataIF appData, int mode)
    {
        Application application = find(appData);
        if(application != null)
        {
            launch(application, appData.getLabel(), mode, launchData(appData));
        } else
        {
            appData.setContext(mode);
            loader.loadDynamicModule(appData);
        }
    }

    private static Object launchData(ApplicationDataIF appData)
    {
        return appData instanceof BuiltInAppData ? ((BuiltInAppData)appData).getLaunchData() : null;
    }

    /**
     * The loaded application of this data: a registered one of its class.
     */
    private Application find(ApplicationDataIF appData)
    {
        Application[] applications = getApplications();
        for(int i = 0; i < applications.length; i++)
            if(applications[i].getClass().getName().equals(appData.getClassName()))
                return applications[i];
        return null;
    }

    /**
     * Hands the application its launch feature: label, mode, and the launch data as its data.
     */
    private void launch(Application application, String label, int mode, Object arg)
    {
        if(TraceDefaults.checkLevel(Level.INFO))
            TraceDefaults.traceInterface.info(getClass().getName(), "launch", application.getShortName() + " mode " + mode);
        application.getEnvironment().getFeatureListener().featureInvoked(new Feature(label, true, mode, arg), mode);
    }

    /**
     * Loads the application's module (unless it is loaded) and launches it with the mode kept in
     * its context.
     */
    public void loadDynamicModule(ApplicationDataIF appData)
    {
        Application application = find(appData);
        if(application == null)
        {
            Module module = appData.getClassName().length() > 0 ? SystemManager.loadModule(appData.getClassName()) : null;
            if(!(module instanceof Application))
            {
                if(module != null)
                    SystemManager.unloadModule(module);
                unavailable(appData);
                return;
            }
            application = (Application)module;
            loaded.put(appData.getApplicationId().toLowerCase(), module);
        }
        launch(application, appData.getLabel(), appData.getContext(), launchData(appData));
    }

    /**
     * Unloads an application this manager loaded.
     */
    public void unloadDynamicModule(ApplicationDataIF appData)
    {
        Module module = (Module)loaded.remove(appData.getApplicationId().toLowerCase());
        if(module == null)
            return;
        if(module instanceof Application)
        {
            lower((Application)module);
            unregister((Application)module);
        }
        SystemManager.unloadModule(module);
    }

    private void unavailable(ApplicationDataIF appData)
    {
        String name = appData.getLabel().length() > 0 ? appData.getLabel() : appData.getApplicationId();
        if(TraceDefaults.checkLevel(Level.WARN))
            TraceDefaults.traceInterface.warn(getClass().getName(), "loadDynamicModule", "application unavailable: " + appData.getApplicationId() + " (" + appData.getClassName() + ")");
        Service service = SystemManager.getService(INotifier.class);
        if(service != null)
            ((INotifier)service.getInterface(INotifier.class)).startToastNotification(new SLNotification(1, 3000, name + " is not available", "", 5));
    }

    public void enablePacifier()
    {
        QtProvider.startNotification(PACIFIER, 0, 0, 0, 0, 0);
    }

    public void disablePacifier()
    {
        QtProvider.stopNotification(PACIFIER, 0, 0);
    }
}
