package cip.userio;

/**
 * A key going down or coming up. Each is a single instance.
 */
public final class KeyAction
{
    public static final KeyAction DOWN = new KeyAction("down");
    public static final KeyAction UP = new KeyAction("up");
    private final String name;

    private KeyAction(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }
}
