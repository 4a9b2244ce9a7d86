package cip.srvc;

import cip.app.ApplicationManager;
import cip.app.SLApplicationManager;
import cip.callagent.CallAgent;
import cip.props.IPropertyListener;
import cip.props.Property;
import cip.sys.ITimerListener;
import cip.sys.SystemManager;
import cip.sys.Timer;

/**
 * The idle URLs of the services application. A URL pushed with priority 1 is shown once the
 * phone is idle (at once if it is). The config file's idle URL (device.settings.config.idleurl)
 * is shown after the phone has been idle for device.settings.config.idletimeout seconds, once
 * per idle period. The phone is idle while the idle application (the call screen) has the focus
 * and no call is active. Idleness is checked every second while there is something to show.
 */
public class IdleUrl
    implements ITimerListener
{
    public static final String IDLE_URL = "device.settings.config.idleurl";
    public static final String IDLE_TIMEOUT = "device.settings.config.idletimeout";
    private static final int CHECK_INTERVAL = 1000;
    private final Services services;
    private final ITimerListener.Proxy timerProxy;
    private final Timer timer;
    private String pushedUrl;
    private int idleSeconds;
    private boolean shown;
    /**
     * A config file that sets the idle URL or timeout starts the check.
     */
    private final IPropertyListener configListener = new IPropertyListener() {

        public void propertyChanged(Property property)
        {
            checkTimer();
        }

        public void propertyAdded(Property property)
        {
            checkTimer();
        }

        public void propertyRemoved(Property property)
        {
            checkTimer();
        }
    };

    public IdleUrl(Services services)
    {
        this.services = services;
        timerProxy = (ITimerListener.Proxy)services.getQueueManager().createProxy(new ITimerListener.Dispatcher(this), ITimerListener.FAMILY);
        timer = new Timer(timerProxy, "IdleUrlTimer");
        SystemManager.getPropertyManager().addListener(configListener, IDLE_URL);
        SystemManager.getPropertyManager().addListener(configListener, IDLE_TIMEOUT);
        checkTimer();
    }

    public void dispose()
    {
        SystemManager.getPropertyManager().removeListener(configListener);
        timer.cancel();
        services.getQueueManager().removeProxy(timerProxy);
    }

    /**
     * A URI was run: the idle period ends, the config idle URL may show again after the next one.
     */
    public void closingIdleUrl()
    {
        idleSeconds = 0;
        shown = false;
    }

    /**
     * Keeps the URL to show once the phone is idle; shows it now if it is.
     */
    public void pushIdleUrl(String url)
    {
        pushedUrl = url;
        if(isPhoneIdle())
            showPushed();
        checkTimer();
    }

    public boolean isPhoneIdle()
    {
        ApplicationManager manager = SystemManager.getApplicationManager();
        if(!(manager instanceof SLApplicationManager) || !((SLApplicationManager)manager).isIdleAppInFocus())
            return false;
        return CallAgent.getInstance() == null || CallAgent.getInstance().getNumActiveCallsOnAllLines() == 0;
    }

    private void showPushed()
    {
        Uri uri = Uri.createUri(pushedUrl);
        pushedUrl = null;
        if(uri instanceof Url)
            services.idlePush((Url)uri);
    }

    private String configUrl()
    {
        return Property.propertyExists(IDLE_URL) ? String.valueOf(Property.getProperty(IDLE_URL).getPersistentValue()).trim() : "";
    }

    private int configTimeout()
    {
        try
        {
            return Property.propertyExists(IDLE_TIMEOUT) ? Integer.parseInt(String.valueOf(Property.getProperty(IDLE_TIMEOUT).getPersistentValue()).trim()) : 0;
        }
        catch(NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * The check runs while a pushed URL waits or an idle URL is configured.
     */
    private void checkTimer()
    {
        boolean needed = pushedUrl != null || configUrl().length() > 0 && configTimeout() > 0;
        if(needed && !timer.getIsRunning())
            timer.setInterval(CHECK_INTERVAL, 0);
        else
        if(!needed && timer.getIsRunning())
            timer.cancel();
    }

    public void timerFired(Timer firedTimer)
    {
        if(!isPhoneIdle())
        {
            closingIdleUrl();
        } else
        if(pushedUrl != null)
        {
            showPushed();
        } else
        if(!shown && ++idleSeconds >= configTimeout() && configUrl().length() > 0)
        {
            shown = true;
            Uri uri = Uri.createUri(configUrl());
            if(uri instanceof Url)
                services.idleUrl((Url)uri);
        }
        checkTimer();
    }

    public void timerCanceled(Timer canceledTimer)
    {
    }
}
