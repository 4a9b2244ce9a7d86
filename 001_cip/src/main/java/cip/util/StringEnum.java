package cip.util;

/**
 * Base of enumerations named by a string id. Each constant is a single instance.
 */
public abstract class StringEnum
{
    private final String id;

    protected StringEnum(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public String toString()
    {
        return id;
    }
}
