package cip.app;

/**
 * An application's status line text.
 */
public class Status
{
    private final String text;

    public Status(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }
}
