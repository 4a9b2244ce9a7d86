package cip.callagent;

import cip.app.Feature;

/**
 * Dials the speed dial of the given index.
 */
public class AbbreviatedDialFeature extends Feature
{
    private final int speedDialNumber;

    public AbbreviatedDialFeature(int i)
    {
        super("", true, 0, null);
        speedDialNumber = i;
    }

    public int getSpeedDialNumber()
    {
        return speedDialNumber;
    }
}
