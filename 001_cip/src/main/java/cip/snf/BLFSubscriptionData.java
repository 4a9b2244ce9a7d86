package cip.snf;

/**
 * What a presence (busy lamp field) subscription watches: a number, seen from a line (dn).
 */
public class BLFSubscriptionData
{
    private final String dn;
    private final String destination;

    public BLFSubscriptionData(String s, String s1)
    {
        dn = s;
        destination = s1;
    }

    public String getDn()
    {
        return dn;
    }

    public String getDestination()
    {
        return destination;
    }
}
