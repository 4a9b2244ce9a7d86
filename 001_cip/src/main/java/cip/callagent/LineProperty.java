package cip.callagent;

/**
 * A provisioned line, kept as the property "device.callagent.lines.<n>".
 */
public class LineProperty
{

    public static String createPropertyName(int i)
    {
        return "device.callagent.lines." + i;
    }
}
