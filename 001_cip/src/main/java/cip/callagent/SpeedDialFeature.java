package cip.callagent;

import cip.app.Feature;

/**
 * The feature of a speed-dial key: its key instance and position, the number it dials and its
 * index for abbreviated dialing (0: none).
 */
public class SpeedDialFeature extends Feature
{
    public static final Integer SPEED_DIAL_FEATURE_ID = Integer.valueOf(2);
    private final int instance;
    private final int speedIndx;
    private final String destinationAddress;

    public SpeedDialFeature(int instance, int speedIndx, String destinationAddress, String label)
    {
        super(label, true, 0, SPEED_DIAL_FEATURE_ID);
        this.instance = instance;
        this.speedIndx = speedIndx;
        this.destinationAddress = destinationAddress;
    }

    public int getInstance()
    {
        return instance;
    }

    public int getPosition()
    {
        return instance - 1;
    }

    public int getSpeedIndx()
    {
        return speedIndx;
    }

    public String getDestinationAddress()
    {
        return destinationAddress;
    }

    /**
     * The key's lamp state; speed dials of the stand-in server carry no presence.
     */
    public int getState()
    {
        return 0;
    }
}
