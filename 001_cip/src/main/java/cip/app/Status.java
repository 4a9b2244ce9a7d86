package cip.app;

/**
 * An application's status line text.
 */
public class Status
{
    private final String text;

    public Status(String s)
    {
        text = s;
    }

    public String getText()
    {
        return text;
    }
}
