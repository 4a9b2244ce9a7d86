package cip.util;

/**
 * Base of enumerations with an int id. The no-arg constructor hands out ids no other
 * constant of any IntEnum got from it.
 */
public abstract class IntEnum
{
    private static int nextId = Integer.MIN_VALUE;
    private final int id;

    protected IntEnum(int id)
    {
        this.id = id;
    }

    protected IntEnum()
    {
        synchronized(IntEnum.class)
        {
            id = nextId++;
        }
    }

    public int getId()
    {
        return id;
    }
}
