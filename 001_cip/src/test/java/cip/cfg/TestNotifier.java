package cip.cfg;

import cip.app.INotifier;
import cip.app.Notification;
import cip.sys.Interface;
import cip.sys.Service;
import cip.sys.SystemManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test-only notifier service until the framework's toast service joins: prints and keeps each
 * notification shown. main registers it, then starts the phone.
 */
public final class TestNotifier implements INotifier, Service
{
    public static final TestNotifier INSTANCE = new TestNotifier();
    public static final List<String> shown = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception
    {
        SystemManager.registerService(INotifier.class, INSTANCE);
        SystemManager.main(args);
    }

    public Interface getInterface(Class c)
    {
        return this;
    }

    public void startNotification(Notification n)
    {
        shown.add(n.getText());
        System.out.println("notification " + n.getText());
    }

    public void startNotification(Notification n, int durationMs)
    {
        startNotification(n);
    }

    public void cancelNotification(Notification n)
    {
        shown.add("cancel " + n.getText());
    }

    public void startToastNotification(cip.notif.SLNotification n)
    {
    }

    public void hideToastNotification(cip.notif.SLNotification n)
    {
    }

    public Notification[] getNotifications()
    {
        return new Notification[0];
    }
}
