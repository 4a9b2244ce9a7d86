package cip.callagent;

import cip.app.Feature;

/**
 * Dials the speed dial of the given index.
 */
public class AbbreviatedDialFeature extends Feature
{
    private final int speedDialNumber;

    public AbbreviatedDialFeature(int speedDialNumber)
    {
        super("", true, 0, null);
        this.speedDialNumber = speedDialNumber;
    }

    public int getSpeedDialNumber()
    {
        return speedDialNumber;
    }
}
