package cip.app;

import cip.sys.ITimerListener;
import cip.sys.Timer;
import java.util.Hashtable;

/**
 * What the application manager keeps of one application: its focus and feature listeners, its
 * active state, and what it shows around its pages: softkeys (dynamic features, with the listener
 * their presses go to), key features and its status.
 */
public class ApplicationEnvironment
    implements ITimerListener
{
    private final Application application;
    private final ApplicationManager manager;
    private final IInputFocusListener focusListener;
    private final IFeatureListener featureListener;
    private IFeatureListener dynamicFeatureListener;
    private boolean active;
    private boolean beingClosed;
    private int applicationState;
    private Feature[] dynamicFeatures = new Feature[0];
    private final Hashtable keypadFeatures = new Hashtable();
    private final Hashtable navigationFeatures = new Hashtable();
    private Status status;
    private Status lastingStatus;
    private TaskBar taskBar;
    private final Timer statusTimer = new Timer(this, "status");

    ApplicationEnvironment(ApplicationManager applicationmanager, Application application1, IInputFocusListener iinputfocuslistener, IFeatureListener ifeaturelistener)
    {
        manager = applicationmanager;
        application = application1;
        focusListener = iinputfocuslistener;
        featureListener = ifeaturelistener;
        dynamicFeatureListener = ifeaturelistener;
    }

    public Application getApplication()
    {
        return application;
    }

    public IInputFocusListener getFocusListener()
    {
        return focusListener;
    }

    public IFeatureListener getFeatureListener()
    {
        return featureListener;
    }

    public synchronized boolean isActive()
    {
        return active;
    }

    public synchronized void setActive(boolean flag, IApplicationListener.ActiveStateChangeCause activestatechangecause)
    {
        active = flag;
    }

    public synchronized boolean isBeingClosed()
    {
        return beingClosed;
    }

    public synchronized void setBeingClosed(boolean flag)
    {
        beingClosed = flag;
    }

    public synchronized int getApplicationState()
    {
        return applicationState;
    }

    public synchronized void setApplicationState(int i)
    {
        applicationState = i;
    }

    public synchronized Feature[] getDynamicFeatures()
    {
        return dynamicFeatures;
    }

    public synchronized IFeatureListener getDynamicFeatureListener()
    {
        return dynamicFeatureListener;
    }

    /**
     * The softkeys; a press goes to the application's feature listener.
     */
    public void setDynamicFeatures(Feature[] afeature)
    {
        setDynamicFeatures(afeature, featureListener);
    }

    /**
     * The softkeys and the listener their presses go to.
     */
    public void setDynamicFeatures(Feature[] afeature, IFeatureListener ifeaturelistener)
    {
        synchronized(this)
        {
            dynamicFeatures = afeature != null ? afeature : new Feature[0];
            dynamicFeatureListener = ifeaturelistener != null ? ifeaturelistener : featureListener;
        }
        manager.featuresChanged(this);
    }

    public synchronized Feature getKeypadFeature(KeypadKey keypadkey)
    {
        return (Feature)keypadFeatures.get(keypadkey);
    }

    public synchronized void setKeypadFeature(KeypadKey keypadkey, Feature feature)
    {
        if(feature == null)
            keypadFeatures.remove(keypadkey);
        else
            keypadFeatures.put(keypadkey, feature);
    }

    public synchronized Feature getNavigationFeature(NavigationKey navigationkey)
    {
        return (Feature)navigationFeatures.get(navigationkey);
    }

    public synchronized void setNavigationFeature(NavigationKey navigationkey, Feature feature)
    {
        if(feature == null)
            navigationFeatures.remove(navigationkey);
        else
            navigationFeatures.put(navigationkey, feature);
    }

    public synchronized Status getStatus()
    {
        return status;
    }

    public synchronized void setStatus(Status status1)
    {
        statusTimer.cancel();
        status = status1;
        lastingStatus = status1;
    }

    /**
     * Shows the status for ms milliseconds; then the status set before comes back.
     */
    public synchronized void setStatus(Status status1, long ms)
    {
        status = status1;
        statusTimer.setInterval(ms, 1);
    }

    public synchronized void timerFired(Timer timer)
    {
        status = lastingStatus;
    }

    public void timerCanceled(Timer timer)
    {
    }

    public synchronized void setTaskBar(TaskBar taskbar)
    {
        taskBar = taskbar;
    }
}
