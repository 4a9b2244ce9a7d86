package cip.app;

import cip.logger.Level;
import java.util.Vector;

/**
 * Keeps the registered applications and which one has the input focus. The applications that
 * want to be seen form a stack; the top one gets the focus. Focus moves by asking the application
 * that has it: it gets lostFocus and answers with focusYielded (then the new top one gets
 * gettingFocus and gotFocus) or focusNotYielded (it keeps focus and the other gets noGotFocus).
 */
public abstract class ApplicationManager extends cip.sys.Module
{
    /**
     * The reason lostFocus gives: another application came on top, or the application was lowered
     * to close.
     */
    public static final int LOST_FOCUS_COVERED = 0;
    public static final int LOST_FOCUS_CLOSED = 1;
    private final Vector registered = new Vector();
    private final Vector stack = new Vector();
    private ApplicationEnvironment focused;
    private boolean asking;
    /**
     * What the application in focus was asked for: to close (lower) rather than to be covered.
     */
    private boolean askedToClose;

    public void register(Application application, IInputFocusListener focusListener, IFeatureListener featureListener)
    {
        ApplicationEnvironment environment = new ApplicationEnvironment(this, application, focusListener, featureListener);
        application.setApplicationEnvironment(environment);
        synchronized(this)
        {
            registered.addElement(environment);
        }
        registered(environment);
    }

    /**
     * Forgets an application that unloads.
     */
    public synchronized void unregister(Application application)
    {
        ApplicationEnvironment environment = application.getEnvironment();
        registered.removeElement(environment);
        stack.removeElement(environment);
        if(environment == focused)
        {
            focused = null;
            asking = false;
            updateFocus(LOST_FOCUS_CLOSED);
        }
    }

    /**
     * A new application registered.
     */
    protected void registered(ApplicationEnvironment environment)
    {
    }

    public synchronized Application[] getApplications()
    {
        Application[] applications = new Application[registered.size()];
        for(int i = 0; i < applications.length; i++)
            applications[i] = ((ApplicationEnvironment)registered.elementAt(i)).getApplication();
        return applications;
    }

    public synchronized Application getApplicationInFocus()
    {
        return focused != null ? focused.getApplication() : null;
    }

    /**
     * Brings the application to the top, so it gets the focus; activate: it becomes active too.
     * mode is Application.DEMAND_FOCUS or REQUEST_FOCUS.
     */
    public synchronized void raise(Application application, boolean activate, int mode)
    {
        ApplicationEnvironment environment = application.getEnvironment();
        if(environment == null)
            return;
        if(activate)
            environment.setActive(true, null);
        stack.removeElement(environment);
        stack.addElement(environment);
        updateFocus(LOST_FOCUS_COVERED);
    }

    /**
     * Puts the application at the bottom; it is told it was minimized.
     */
    public synchronized void minimize(Application application)
    {
        ApplicationEnvironment environment = application.getEnvironment();
        if(environment == null || !stack.removeElement(environment))
            return;
        stack.insertElementAt(environment, 0);
        environment.getFocusListener().minimized(environment);
        updateFocus(LOST_FOCUS_COVERED);
    }

    /**
     * Takes the application off the stack to close: it gets lostFocus(LOST_FOCUS_CLOSED), and the
     * focus passes to the application below.
     */
    public synchronized void lower(Application application)
    {
        ApplicationEnvironment environment = application.getEnvironment();
        if(environment == null)
            return;
        stack.removeElement(environment);
        if(environment == focused)
        {
            if(!asking || !askedToClose)
            {
                asking = true;
                askedToClose = true;
                environment.getFocusListener().lostFocus(environment, LOST_FOCUS_CLOSED);
            }
        } else
        {
            environment.getFocusListener().lostFocus(environment, LOST_FOCUS_CLOSED);
        }
    }

    /**
     * Takes the application off the stack without telling it.
     */
    public synchronized void lowerFully(Application application)
    {
        stack.removeElement(application.getEnvironment());
    }

    public synchronized void focusYielded(ApplicationEnvironment environment)
    {
        if(environment != focused || !asking)
            return;
        asking = false;
        focused = null;
        updateFocus(LOST_FOCUS_COVERED);
    }

    public synchronized void focusNotYielded(ApplicationEnvironment environment)
    {
        if(environment != focused || !asking)
            return;
        asking = false;
        ApplicationEnvironment wanted = top();
        stack.removeElement(focused);
        stack.addElement(focused);
        if(wanted != null && wanted != focused)
            wanted.getFocusListener().noGotFocus(wanted);
    }

    /**
     * A feature of an inactive application was invoked: it becomes active and comes to the front.
     */
    public void featureInvokedApplicationInactive(Application application)
    {
        raise(application, true, Application.DEMAND_FOCUS);
    }

    /**
     * The id of the application in focus, as its application data names it; "" when it has none.
     */
    public synchronized String getCurrentActiveExternalAppId()
    {
        Application application = getApplicationInFocus();
        ApplicationDataIF appData = application != null ? application.getAppData() : null;
        return appData != null ? appData.getApplicationId() : "";
    }

    private ApplicationEnvironment top()
    {
        return stack.isEmpty() ? null : (ApplicationEnvironment)stack.lastElement();
    }

    /**
     * Moves the focus towards the top of the stack: asks the application in focus to yield it, or
     * gives it.
     */
    private void updateFocus(int reason)
    {
        ApplicationEnvironment environment = top();
        if(environment == focused)
            return;
        if(focused != null)
        {
            if(!asking)
            {
                asking = true;
                askedToClose = false;
                focused.getFocusListener().lostFocus(focused, reason);
            }
            return;
        }
        focused = environment;
        if(TraceDefaults.checkLevel(Level.INFO))
            TraceDefaults.traceInterface.info(getClass().getName(), "updateFocus", "focus to " + (environment != null ? environment.getApplication().getShortName() : "none"));
        if(environment != null)
        {
            environment.getFocusListener().gettingFocus(environment);
            environment.getFocusListener().gotFocus(environment);
        }
        focusChanged(environment);
    }

    /**
     * The application (null: none) got the focus: show what it shows around its pages.
     */
    protected abstract void focusChanged(ApplicationEnvironment environment);

    /**
     * An application changed its softkeys.
     */
    void featuresChanged(ApplicationEnvironment environment)
    {
        synchronized(this)
        {
            if(environment != focused)
                return;
        }
        focusChanged(environment);
    }
}
