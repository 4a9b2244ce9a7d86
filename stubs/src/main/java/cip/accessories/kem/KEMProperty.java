package cip.accessories.kem;

/**
 * Stand-in for the state of a key expansion module: no module is attached.
 */
public class KEMProperty
{

    public static KEMProperty getInstance(int module)
    {
        return new KEMProperty();
    }

    /**
     * 1 when the module is attached.
     */
    public int getStatus()
    {
        return 0;
    }
}
