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
        Object obj = getParameter("idleApp");
        if(obj != null)
            idleApp = obj.toString();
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

    protected void registered(ApplicationEnvironment applicationenvironment)
    {
        if(applicationenvironment.getApplication().getClass().getName().equals(idleApp))
            raise(applicationenvironment.getApplication(), true, Application.DEMAND_FOCUS);
    }

    public boolean isIdleAppInFocus()
    {
        Application application = getApplicationInFocus();
        return application != null && application.getClass().getName().equals(idleApp);
    }

    protected void focusChanged(ApplicationEnvironment applicationenvironment)
    {
        if(applicationenvironment == null)
            frame.getSoftKeyBar().setSoftKeys(null, null);
        else
            frame.getSoftKeyBar().setSoftKeys(applicationenvironment.getDynamicFeatures(), applicationenvironment.getDynamicFeatureListener());
    }

    /**
     * Launches the application with this id; arg is what its launch feature carries (a URL, a
     * pushed XML object or null).
     */
    public void appLaunchRequest(String s, int mode, Object arg)
    {
        Application[] aapplication = getApplications();
        for(int i = 0; i < aapplication.length; i++)
        {
            ApplicationDataIF applicationdataif = aapplication[i].getAppData();
            if(applicationdataif != null && applicationdataif.getApplicationId().equalsIgnoreCase(s))
            {
                launch(aapplication[i], applicationdataif.getLabel(), mode, arg);
                return;
            }
        }
        BuiltInAppData builtinappdata = (BuiltInAppData)BuiltInAppFactory.createAppData(s);
        builtinappdata.setLaunchData(arg);
        appLaunchRequest(((ApplicationDataIF) (builtinappdata)), mode);
    }

    public void appLaunchRequest(ApplicationDataIF applicationdataif, int mode)
    {
        Application application = find(applicationdataif);
        if(application != null)
        {
            launch(application, applicationdataif.getLabel(), mode, launchData(applicationdataif));
        } else
        {
            applicationdataif.setContext(mode);
            loader.loadDynamicModule(applicationdataif);
        }
    }

    private static Object launchData(ApplicationDataIF applicationdataif)
    {
        return applicationdataif instanceof BuiltInAppData ? ((BuiltInAppData)applicationdataif).getLaunchData() : null;
    }

    /**
     * The loaded application of this data: a registered one of its class.
     */
    private Application find(ApplicationDataIF applicationdataif)
    {
        Application[] aapplication = getApplications();
        for(int i = 0; i < aapplication.length; i++)
            if(aapplication[i].getClass().getName().equals(applicationdataif.getClassName()))
                return aapplication[i];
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
    public void loadDynamicModule(ApplicationDataIF applicationdataif)
    {
        Application application = find(applicationdataif);
        if(application == null)
        {
            Module module = applicationdataif.getClassName().length() > 0 ? SystemManager.loadModule(applicationdataif.getClassName()) : null;
            if(!(module instanceof Application))
            {
                if(module != null)
                    SystemManager.unloadModule(module);
                unavailable(applicationdataif);
                return;
            }
            application = (Application)module;
            loaded.put(applicationdataif.getApplicationId().toLowerCase(), module);
        }
        launch(application, applicationdataif.getLabel(), applicationdataif.getContext(), launchData(applicationdataif));
    }

    /**
     * Unloads an application this manager loaded.
     */
    public void unloadDynamicModule(ApplicationDataIF applicationdataif)
    {
        Module module = (Module)loaded.remove(applicationdataif.getApplicationId().toLowerCase());
        if(module == null)
            return;
        if(module instanceof Application)
        {
            lower((Application)module);
            unregister((Application)module);
        }
        SystemManager.unloadModule(module);
    }

    private void unavailable(ApplicationDataIF applicationdataif)
    {
        String name = applicationdataif.getLabel().length() > 0 ? applicationdataif.getLabel() : applicationdataif.getApplicationId();
        if(TraceDefaults.checkLevel(Level.WARN))
            TraceDefaults.traceInterface.warn(getClass().getName(), "loadDynamicModule", "application unavailable: " + applicationdataif.getApplicationId() + " (" + applicationdataif.getClassName() + ")");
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
