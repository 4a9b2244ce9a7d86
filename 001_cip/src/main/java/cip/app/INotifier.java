package cip.app;

import cip.notif.SLNotification;
import cip.sys.Interface;

/**
 * The notification service: shows notifications on the screen until cancelled or for a time, and
 * toasts over the screen.
 */
public interface INotifier extends Interface
{
    void startNotification(Notification notification);

    void startNotification(Notification notification, int durationMs);

    void cancelNotification(Notification notification);

    /**
     * What is shown now; index 0 is the prompt. Entries may be null.
     */
    Notification[] getNotifications();

    /**
     * Shows the toast for its time.
     */
    void startToastNotification(SLNotification toast);

    void hideToastNotification(SLNotification toast);
}
