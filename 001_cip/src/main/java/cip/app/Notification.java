package cip.app;

/**
 * A message shown in the screen's notification area, with its style and priority.
 */
public class Notification
{
    private final String text;
    private final int style;
    private final int priority;

    public Notification(String text, int style, int priority)
    {
        this.text = text;
        this.style = style;
        this.priority = priority;
    }

    public String getText()
    {
        return text;
    }

    public int getStyle()
    {
        return style;
    }

    public int getPriority()
    {
        return priority;
    }

    public String toString()
    {
        return text;
    }
}
