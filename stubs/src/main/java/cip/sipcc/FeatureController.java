package cip.sipcc;

/**
 * Stand-in for the native stack's feature switches from the call server. The stand-in server is
 * not a branch-office call manager (CME) and enables forward-all on any line, abbreviated dial
 * and swap for none.
 */
public class FeatureController
{

    public static boolean isCME()
    {
        return false;
    }

    public static boolean isCFwdAnyLineEnabled()
    {
        return false;
    }

    public static boolean isAbbrDialEnabled()
    {
        return false;
    }

    public static boolean isSwapEnabled()
    {
        return false;
    }
}
