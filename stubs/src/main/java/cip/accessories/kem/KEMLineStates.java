package cip.accessories.kem;

/**
 * Stand-in for the key expansion module's lamp states.
 */
public class KEMLineStates
{

    /**
     * The module's state for a line of the filter priority (1 connected to 7 idle).
     */
    public static int mapToKEMFilterState(int priority, boolean intercom)
    {
        return priority;
    }
}
