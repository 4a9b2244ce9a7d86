package cip.notif;

/**
 * A toast: a short message over the screen with a title, shown for timeoutMs milliseconds
 * (Integer.MAX_VALUE: until hidden). type is the toast's kind (its icon and style in the native
 * UI); icon is the icon of its text.
 */
public class SLNotification
{
    private final int icon;
    private final int timeout;
    private final String text;
    private final String title;
    private final int type;

    public SLNotification(int icon, int timeoutMs, String text, String title, int type)
    {
        this.icon = icon;
        timeout = timeoutMs;
        this.text = text;
        this.title = title;
        this.type = type;
    }

    public int getIcon()
    {
        return icon;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public String getText()
    {
        return text;
    }

    public String getTitle()
    {
        return title;
    }

    public int getType()
    {
        return type;
    }

    public String toString()
    {
        return title + ": " + text;
    }
}
