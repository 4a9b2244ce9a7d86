package cip.app;

/**
 * A key of the navigation cluster. Each key is a single instance.
 */
public final class NavigationKey
{
    public static final NavigationKey UP = new NavigationKey("up");
    public static final NavigationKey DOWN = new NavigationKey("down");
    public static final NavigationKey LEFT = new NavigationKey("left");
    public static final NavigationKey RIGHT = new NavigationKey("right");
    public static final NavigationKey SELECT = new NavigationKey("select");
    private static final NavigationKey[] keys = {UP, DOWN, LEFT, RIGHT, SELECT};
    private final String name;

    private NavigationKey(String name)
    {
        this.name = name;
    }

    /**
     * The key of that name, or null.
     */
    public static NavigationKey getKey(String name)
    {
        for(int i = 0; i < keys.length; i++)
            if(keys[i].name.equals(name))
                return keys[i];
        return null;
    }

    public String toString()
    {
        return name;
    }
}
