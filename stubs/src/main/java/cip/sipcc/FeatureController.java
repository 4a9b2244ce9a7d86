package cip.sipcc;

/**
 * Stand-in for the native stack's feature switches from the call server. The stand-in server is
 * not a branch-office call manager (CME); it enables abbreviated dial (the speed dials' indices)
 * but neither forward-all on any line nor swap.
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
        return false;
    }
}
