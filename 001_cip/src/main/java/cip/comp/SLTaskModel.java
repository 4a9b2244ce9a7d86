package cip.comp;

import cip.app.ApplicationEnvironment;
import cip.app.Feature;
import cip.app.IApplicationListener;
import cip.app.IFeatureListener;
import cip.app.INotifier;
import cip.app.KeypadKey;
import cip.app.NavigationKey;
import cip.app.Notification;
import cip.go4.SLApplication;
import cip.logger.Level;
import cip.sys.InterfaceProxy;
import cip.sys.MessageFamily;
import cip.sys.MessageQueueManager;
import cip.sys.MessageSink;
import cip.sys.Service;
import cip.sys.SystemManager;
import cip.userio.InputManager;

/**
 * The pages of one application while it runs: the top page, the page on screen (theFocusModel)
 * and the softkeys that page shows. Softkey presses and keys reach the page on screen on the
 * application's queue. Pages reach the application through the ApplicationProxy.
 */
public class SLTaskModel
{
    public SLComponentModel theFocusModel;
    public ApplicationProxy proxy;
    protected final SLApplication application;
    protected SLComponentModel topComponent;
    private IFeatureListener featureProxy;
    private String lastAction = "";

    public SLTaskModel(SLApplication application)
    {
        this.application = application;
        proxy = new ApplicationProxy();
    }

    /**
     * Softkey presses come in through a feature listener on the application's queue.
     */
    public void initialize()
    {
        if(featureProxy == null)
            featureProxy = (IFeatureListener)proxy.subscribe(IFeatureListener.FAMILY, new IFeatureListener.Dispatcher(new IFeatureListener() {

                public void featureInvoked(Feature feature, int key)
                {
                    softkeyPressed(feature, key);
                }
            }));
    }

    /**
     * Whether the pages are on screen: the application has focus.
     */
    boolean isShowing()
    {
        return application.isInFocus();
    }

    /**
     * The page works in this task.
     */
    protected void attach(SLComponentModel model)
    {
        model.proxy = proxy;
    }

    /**
     * Shows the page on screen again.
     */
    protected void activateFocusModel()
    {
        if(theFocusModel != null)
            theFocusModel.activate();
    }

    void setFocusModel(SLComponentModel model)
    {
        theFocusModel = model;
        featuresChanged(model);
    }

    void featuresChanged(SLComponentModel model)
    {
        ApplicationEnvironment environment = application.getEnvironment();
        if(model == theFocusModel && environment != null && featureProxy != null)
            environment.setDynamicFeatures(model.getDynamicFeatures(), featureProxy);
    }

    void topRemoved(SLComponentModel model)
    {
        if(topComponent == model)
            topComponent = null;
        theFocusModel = null;
    }

    private void softkeyPressed(Feature feature, int key)
    {
        lastAction = String.valueOf(feature.getData());
        if(theFocusModel != null)
            theFocusModel.featureInvoked(feature, key);
    }

    void deferFeature(final SLComponentModel model, final Feature feature, final int key)
    {
        proxy.getQueueManager().post(new Runnable() {

            public void run()
            {
                SLComponentModel parent = model.getParent();
                if(parent != null && parent.opened)
                    parent.featureInvoked(feature, key);
            }
        });
    }

    /**
     * A key on the page on screen: a KeypadKey (down or up), a NavigationKey, or one of the call
     * keys InputManager.HOLD, TRANSFER, CONFERENCE, RELEASE; the call keys go to the top page,
     * which hands them to its children.
     */
    public void keyEvent(Object key, boolean down)
    {
        SLComponentModel model = theFocusModel;
        if(model == null || model.getView() == null || model.getView().getFullDisplay() == null)
            return;
        SLFullDisplay display = model.getView().getFullDisplay();
        if(key instanceof KeypadKey)
        {
            if(down)
                display.processKeyDown((KeypadKey)key);
            else
                display.processKeyUp((KeypadKey)key);
        } else
        if(!down)
            return;
        else
        if(key instanceof NavigationKey)
            display.processNavigationKey((NavigationKey)key);
        else
            callKey(topComponent != null ? topComponent : model, key);
    }

    private static void callKey(SLComponentModel model, Object key)
    {
        if(InputManager.HOLD.equals(key))
            model.processHoldKey();
        else
        if(InputManager.TRANSFER.equals(key))
            model.processXferKey();
        else
        if(InputManager.CONFERENCE.equals(key))
            model.processConfKey();
        else
        if(InputManager.RELEASE.equals(key))
            model.processReleaseKey();
    }

    /**
     * Takes the softkeys off the screen.
     */
    public void disableFeatures()
    {
        ApplicationEnvironment environment = application.getEnvironment();
        if(environment != null)
            environment.setDynamicFeatures(new Feature[0], featureProxy);
    }

    /**
     * The application lost focus: every open page pauses.
     */
    public void pauseApp()
    {
        if(topComponent != null)
            pause(topComponent, true);
    }

    /**
     * The application regained focus: the pages resume and the page on screen shows again, or the
     * top page opens.
     */
    public void resumeApp()
    {
        if(topComponent == null)
            return;
        pause(topComponent, false);
        if(theFocusModel == null || !theFocusModel.opened)
        {
            attach(topComponent);
            topComponent.openMe();
        }
        else
        {
            setFocusModel(theFocusModel);
            if(theFocusModel.getView() != null)
                theFocusModel.getView().show(isShowing());
        }
    }

    private void pause(SLComponentModel model, boolean paused)
    {
        if(!model.opened)
            return;
        if(paused)
            model.pauseMe();
        else
            model.resumeMe();
        Object[] kids = model.getChildrenObjects();
        for(int i = 0; i < kids.length; i++)
            pause((SLComponentModel)kids[i], paused);
    }

    /**
     * Closes every page.
     */
    public void closeApp()
    {
        SLComponentModel top = topComponent;
        topComponent = null;
        theFocusModel = null;
        if(top != null)
            top.close();
        disableFeatures();
    }

    /**
     * What a page may ask of its application. Calls that change the application's focus go to
     * the application manager.
     */
    public class ApplicationProxy
    {

        SLTaskModel getTask()
        {
            return SLTaskModel.this;
        }

        public String getAppName()
        {
            return application.getShortName();
        }

        public String getModuleName()
        {
            return application.getShortName();
        }

        public MessageQueueManager getQueueManager()
        {
            return application.getQueueManager();
        }

        /**
         * A proxy of the family whose calls run the sink on the application's queue.
         */
        public InterfaceProxy subscribe(MessageFamily family, MessageSink sink)
        {
            return getQueueManager().createProxy(sink, family);
        }

        public void unsubscribe(InterfaceProxy subscription)
        {
            getQueueManager().removeProxy(subscription);
        }

        public void requestCloseApp(IApplicationListener.ActiveStateChangeCause cause)
        {
            application.requestToClose(cause);
        }

        public void requestLoseAppFocus(IApplicationListener.ActiveStateChangeCause cause)
        {
            application.requestToLoseFocus(cause);
        }

        public void requestAppFocus()
        {
            application.raise();
        }

        public boolean isAppInFocus()
        {
            return application.isInFocus();
        }

        public boolean isApplicationActive()
        {
            return application.isActive();
        }

        public void reserveIdleToken(boolean reserve)
        {
            application.reserveIdleToken(reserve);
        }

        public Object getTheFocusComponent()
        {
            return theFocusModel;
        }

        /**
         * The data of the last softkey pressed, as text.
         */
        public String getLastAction()
        {
            return lastAction;
        }

        /**
         * Shows text in the notification area for durationMs.
         */
        public void startNotification(String text, int durationMs, int priority)
        {
            Service service = SystemManager.getService(INotifier.class);
            if(service != null)
                ((INotifier)service.getInterface(INotifier.class)).startNotification(new Notification(text, 0, priority), durationMs);
            else
            if(TraceDefaults.checkLevel(Level.WARN))
                TraceDefaults.traceInterface.warn(getClass().getName(), "startNotification", "no notifier: " + text);
        }
    }
}
