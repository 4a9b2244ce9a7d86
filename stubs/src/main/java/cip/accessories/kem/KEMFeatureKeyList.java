package cip.accessories.kem;

/**
 * Stand-in for the keys of the key expansion modules: no module is attached.
 */
public class KEMFeatureKeyList
{

    /**
     * The key of the line instance, or null.
     */
    public static KEMFeatureKey getKEMFeatureKey(int instance)
    {
        return null;
    }
}
