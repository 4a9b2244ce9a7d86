package cip.snf;

/**
 * What a presence (busy lamp field) subscription watches: a number, seen from a line (dn).
 */
public class BLFSubscriptionData
{
    private final String dn;
    private final String destination;

    public BLFSubscriptionData(String dn, String destination)
    {
        this.dn = dn;
        this.destination = destination;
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
