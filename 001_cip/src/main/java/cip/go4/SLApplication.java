package cip.go4;

import cip.app.Application;
import cip.app.ApplicationDataIF;
import cip.app.ApplicationEnvironment;
import cip.app.ApplicationManager;
import cip.app.Feature;
import cip.app.IApplicationListener;
import cip.app.SLApplicationFeature;
import cip.comp.SLTaskModel;

/**
 * An application made of pages: its task (theTaskContainer, usually an OverviewModel) holds
 * them. Loading runs myAppLoad, unloading myAppUnload. Getting focus shows the pages; losing it
 * pauses them, or, when the application is lowered to close, closes them and makes it inactive.
 */
public abstract class SLApplication extends Application
{
    protected SLTaskModel theTaskContainer;
    protected OverviewView overviewView;
    protected OverviewModel overviewModel;
    protected IApplicationListener.ActiveStateChangeCause closeCause;
    private ApplicationDataIF appData;

    protected abstract boolean myAppLoad();

    protected abstract void myAppUnload();

    protected abstract SLApplicationFeature getApplicationFeature();

    protected abstract String getResourceName();

    protected abstract void setHelpIds();

    /**
     * An application given the focus while it loaded (the idle application) shows its pages once
     * they exist.
     */
    protected boolean onApplicationLoad()
    {
        setHelpIds();
        boolean loaded = myAppLoad();
        if(loaded && isInFocus())
            getQueueManager().post(new Runnable() {

                public void run()
                {
                    onGotFocus(getEnvironment());
                }
            });
        return loaded;
    }

    protected void onApplicationUnload()
    {
        if(theTaskContainer != null)
            theTaskContainer.closeApp();
        myAppUnload();
        super.onApplicationUnload();
    }

    public ApplicationDataIF getAppData()
    {
        return appData;
    }

    public void setAppData(ApplicationDataIF appData)
    {
        this.appData = appData;
    }

    /**
     * A launch: the application comes to the front.
     */
    protected void featureInvoked(Feature feature, int key)
    {
        super.featureInvoked(feature, key);
        raise();
    }

    protected void refreshUI()
    {
    }

    protected void gotFocus(ApplicationEnvironment environment)
    {
        super.gotFocus(environment);
        onGotFocus(environment);
    }

    protected void lostFocus(ApplicationEnvironment environment, int reason)
    {
        onLostFocus(environment, reason == ApplicationManager.LOST_FOCUS_CLOSED);
        super.lostFocus(environment, reason);
    }

    protected void onGotFocus(ApplicationEnvironment environment)
    {
        if(theTaskContainer != null)
            theTaskContainer.resumeApp();
    }

    /**
     * nowSilent: the application was lowered to close, so its pages close and it becomes
     * inactive; otherwise they pause behind the application on top.
     */
    protected void onLostFocus(ApplicationEnvironment environment, boolean nowSilent)
    {
        if(theTaskContainer == null)
            return;
        theTaskContainer.disableFeatures();
        if(nowSilent)
        {
            lowerFully();
            setActive(false, closeCause);
            theTaskContainer.closeApp();
        } else
        {
            theTaskContainer.pauseApp();
        }
    }

    /**
     * Closes the application: it goes from the screen and its pages close.
     */
    public void requestToClose(IApplicationListener.ActiveStateChangeCause cause)
    {
        closeCause = cause;
        lower();
    }

    /**
     * Puts the application behind the others; its pages pause.
     */
    public void requestToLoseFocus(IApplicationListener.ActiveStateChangeCause cause)
    {
        minimize();
    }

    /**
     * A key for the page on screen, handled on the application's queue: a KeypadKey, a
     * NavigationKey or one of the call keys of InputManager.
     */
    public void keyEvent(final Object key, final boolean down)
    {
        getQueueManager().post(new Runnable() {

            public void run()
            {
                if(theTaskContainer != null)
                    theTaskContainer.keyEvent(key, down);
            }
        });
    }
}
