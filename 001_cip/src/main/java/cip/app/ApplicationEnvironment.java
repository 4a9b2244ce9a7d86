/*
 * Holds the per-application state the application manager reads when it decides focus and draws
 * the frame. ApplicationManager.register creates one environment for each registered application
 * and hands it to that application. Both the manager and the application read and change it from
 * their own calls, so the mutable fields are read and written under this object's lock. A change
 * of softkeys is reported back to the manager, which redraws them only when this application has
 * the focus. The status timer brings back the lasting status after a timed one.
 */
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
    /**
     * Never null: it starts empty and setDynamicFeatures replaces null with an empty array, so the
     * softkey bar always gets an array.
     */
    private Feature[] dynamicFeatures = new Feature[0];
    /**
     * Keys are looked up by identity, which works because each KeypadKey and NavigationKey exists
     * once and neither overrides equals.
     */
    private final Hashtable keypadFeatures = new Hashtable();
    private final Hashtable navigationFeatures = new Hashtable();
    private Status status;
    private Status lastingStatus;
    private TaskBar taskBar;
    private final Timer statusTimer = new Timer(this, "status");

    ApplicationEnvironment(ApplicationManager manager, Application application, IInputFocusListener focusListener, IFeatureListener featureListener)
    {
        this.manager = manager;
        this.application = application;
        this.focusListener = focusListener;
        this.featureListener = featureListener;
        // Until setDynamicFeatures names another listener, softkey presses go to the application's
        // own feature listener.
        dynamicFeatureListener = featureListener;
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

    public synchronized void setActive(boolean active, IApplicationListener.ActiveStateChangeCause cause)
    {
        this.active = active;
    }

    public synchronized boolean isBeingClosed()
    {
        return beingClosed;
    }

    public synchronized void setBeingClosed(boolean beingClosed)
    {
        this.beingClosed = beingClosed;
    }

    public synchronized int getApplicationState()
    {
        return applicationState;
    }

    public synchronized void setApplicationState(int state)
    {
        applicationState = state;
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
    public void setDynamicFeatures(Feature[] features)
    {
        setDynamicFeatures(features, featureListener);
    }

    /**
     * The softkeys and the listener their presses go to.
     */
    public void setDynamicFeatures(Feature[] features, IFeatureListener listener)
    {
        synchronized(this)
        {
            dynamicFeatures = features != null ? features : new Feature[0];
            dynamicFeatureListener = listener != null ? listener : featureListener;
        }
        // The manager is called after this object's lock is released. Manager methods such as
        // raise hold the manager's lock and then take this one, so taking the manager's lock from
        // inside the block would reverse that order.
        manager.featuresChanged(this);
    }

    public synchronized Feature getKeypadFeature(KeypadKey key)
    {
        return (Feature)keypadFeatures.get(key);
    }

    public synchronized void setKeypadFeature(KeypadKey key, Feature feature)
    {
        if(feature == null)
            keypadFeatures.remove(key);
        else
            keypadFeatures.put(key, feature);
    }

    public synchronized Feature getNavigationFeature(NavigationKey key)
    {
        return (Feature)navigationFeatures.get(key);
    }

    public synchronized void setNavigationFeature(NavigationKey key, Feature feature)
    {
        if(feature == null)
            navigationFeatures.remove(key);
        else
            navigationFeatures.put(key, feature);
    }

    public synchronized Status getStatus()
    {
        return status;
    }

    public synchronized void setStatus(Status status)
    {
        // Cancels any pending timed status, so its timer cannot later replace this one.
        statusTimer.cancel();
        this.status = status;
        lastingStatus = status;
    }

    /**
     * Shows the status for ms milliseconds; then the status set before comes back.
     */
    public synchronized void setStatus(Status status, long ms)
    {
        // lastingStatus is left as it was. For example, setStatus(A) then setStatus(B, 2000) shows
        // B, and when the timer fires it shows A again.
        this.status = status;
        statusTimer.setInterval(ms, 1);
    }

    public synchronized void timerFired(Timer timer)
    {
        status = lastingStatus;
    }

    public void timerCanceled(Timer timer)
    {
    }

    public synchronized void setTaskBar(TaskBar taskBar)
    {
        this.taskBar = taskBar;
    }
}
