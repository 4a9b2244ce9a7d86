package cip.accessories.kem;

/**
 * Stand-in for a key of a key expansion module. No module is attached, so there are none.
 */
public class KEMFeatureKey
{

    public boolean isIntercom()
    {
        return false;
    }

    public void setFeatureState(int i)
    {
    }

    public void setSecureIntercom(boolean flag)
    {
    }
}
