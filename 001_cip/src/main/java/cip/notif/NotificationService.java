package cip.notif;

import cip.app.INotifier;
import cip.app.Notification;
import cip.comp.QtProvider;
import cip.sys.ITimerListener;
import cip.sys.Interface;
import cip.sys.Module;
import cip.sys.Service;
import cip.sys.SystemManager;
import cip.sys.Timer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The notification service (INotifier), a module of the module list. Notifications of the
 * notification area and toasts are drawn through QtProvider, each under its own id, and taken
 * down when cancelled or when their time is up.
 */
public class NotificationService extends Module
    implements Service, INotifier, ITimerListener
{
    /**
     * Notifications shown, newest last.
     */
    private final Vector shown = new Vector();
    /**
     * Notification or toast -> Integer id; -> Timer while it has a time.
     */
    private final Hashtable ids = new Hashtable();
    private final Hashtable types = new Hashtable();
    private final Hashtable timers = new Hashtable();
    private int nextId = 1;

    protected boolean onPreload()
    {
        SystemManager.registerService(INotifier.class, this);
        return super.onPreload();
    }

    protected void onUnload()
    {
        SystemManager.unregisterService(INotifier.class);
    }

    public Interface getInterface(Class class1)
    {
        return class1 == INotifier.class ? this : null;
    }

    public void startNotification(Notification notification)
    {
        startNotification(notification, 0);
    }

    /**
     * durationMs 0 or less: until cancelled.
     */
    public synchronized void startNotification(Notification notification, int durationMs)
    {
        show(notification, notification.getStyle(), "", notification.getText(), durationMs);
        shown.addElement(notification);
    }

    public void cancelNotification(Notification notification)
    {
        hide(notification);
    }

    /**
     * Index 0 is the prompt, the newest notification of priority 0 (or null); the others follow,
     * newest first.
     */
    public synchronized Notification[] getNotifications()
    {
        Vector others = new Vector();
        Notification prompt = null;
        for(int i = shown.size() - 1; i >= 0; i--)
        {
            Notification notification = (Notification)shown.elementAt(i);
            if(notification.getPriority() == 0 && prompt == null)
                prompt = notification;
            else
                others.addElement(notification);
        }
        Notification[] anotification = new Notification[others.size() + 1];
        anotification[0] = prompt;
        for(int i = 0; i < others.size(); i++)
            anotification[i + 1] = (Notification)others.elementAt(i);
        return anotification;
    }

    public void startToastNotification(SLNotification slnotification)
    {
        show(slnotification, slnotification.getType(), slnotification.getTitle(), slnotification.getText(), slnotification.getTimeout());
    }

    public void hideToastNotification(SLNotification slnotification)
    {
        hide(slnotification);
    }

    /**
     * Draws it under a new id; a time other than Integer.MAX_VALUE takes it down when up.
     */
    private synchronized void show(Object obj, int type, String title, String text, int ms)
    {
        hide(obj);
        Integer id = Integer.valueOf(nextId++);
        ids.put(obj, id);
        types.put(obj, Integer.valueOf(type));
        QtProvider.startNotification(type, id.intValue(), title, text, ms);
        if(ms > 0 && ms != Integer.MAX_VALUE)
            timers.put(obj, new Timer(this, ms, 1, "notification " + id));
    }

    private synchronized void hide(Object obj)
    {
        Integer id = (Integer)ids.remove(obj);
        if(id == null)
            return;
        Timer timer = (Timer)timers.remove(obj);
        if(timer != null)
            timer.cancel();
        shown.removeElement(obj);
        QtProvider.stopNotification(((Integer)types.remove(obj)).intValue(), id.intValue(), 0);
    }

    public synchronized void timerFired(Timer timer)
    {
        for(Enumeration enumeration = timers.keys(); enumeration.hasMoreElements();)
        {
            Object obj = enumeration.nextElement();
            if(timers.get(obj) == timer)
            {
                timers.remove(obj);
                hide(obj);
                return;
            }
        }
    }

    public void timerCanceled(Timer timer)
    {
    }
}
