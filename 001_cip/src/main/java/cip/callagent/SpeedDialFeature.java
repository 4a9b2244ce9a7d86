package cip.callagent;

/**
 * The feature of a speed-dial key.
 */
public class SpeedDialFeature
{
    public static final Integer SPEED_DIAL_FEATURE_ID = Integer.valueOf(2);
}
