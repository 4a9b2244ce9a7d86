package cip.sipcc;

/**
 * Stand-in for the native stack's feature switches from the call server. The stand-in server is
 * not a branch-office call manager (CME); it enables abbreviated dial (the speed dials' indices)
 * and swap in a conference, but not forward-all on any line.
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
        return true;
    }

    public static boolean isSwapEnabled()
    {
        return true;
    }
}
