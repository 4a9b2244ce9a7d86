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

    public Interface getInterface(Class type)
    {
        return type == INotifier.class ? this : null;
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
        Notification[] notifications = new Notification[others.size() + 1];
        notifications[0] = prompt;
        for(int i = 0; i < others.size(); i++)
            notifications[i + 1] = (Notification)others.elementAt(i);
        return notifications;
    }

    public void startToastNotification(SLNotification toast)
    {
        show(toast, toast.getType(), toast.getTitle(), toast.getText(), toast.getTimeout());
    }

    public void hideToastNotification(SLNotification toast)
    {
        hide(toast);
    }

    /**
     * Draws it under a new id; a time other than Integer.MAX_VALUE takes it down when up.
     */
    private synchronized void show(Object item, int type, String title, String text, int ms)
    {
        hide(item);
        Integer id = Integer.valueOf(nextId++);
        ids.put(item, id);
        types.put(item, Integer.valueOf(type));
        QtProvider.startNotification(type, id.intValue(), title, text, ms);
        if(ms > 0 && ms != Integer.MAX_VALUE)
            timers.put(item, new Timer(this, ms, 1, "notification " + id));
    }

    private synchronized void hide(Object item)
    {
        Integer id = (Integer)ids.remove(item);
        if(id == null)
            return;
        Timer timer = (Timer)timers.remove(item);
        if(timer != null)
            timer.cancel();
        shown.removeElement(item);
        QtProvider.stopNotification(((Integer)types.remove(item)).intValue(), id.intValue(), 0);
    }

    public synchronized void timerFired(Timer timer)
    {
        for(Enumeration e = timers.keys(); e.hasMoreElements();)
        {
            Object item = e.nextElement();
            if(timers.get(item) == timer)
            {
                timers.remove(item);
                hide(item);
                return;
            }
        }
    }

    public void timerCanceled(Timer timer)
    {
    }
}
