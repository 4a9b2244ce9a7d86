package cip.callagent;

/**
 * A feature the call server assigns to a key.
 */
public class DynamicFeature
{
    public static final Integer PRIVACY = Integer.valueOf(29);
}
