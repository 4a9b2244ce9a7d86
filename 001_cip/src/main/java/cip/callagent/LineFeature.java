package cip.callagent;

/**
 * The feature of a line key.
 */
public class LineFeature
{
    public static final Integer LINE_FEATURE_ID = Integer.valueOf(9);
}
