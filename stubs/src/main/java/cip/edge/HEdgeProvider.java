package cip.edge;

/**
 * Stand-in for the off-premises cloud provider (the phone's native Edge/Huron client). There is
 * no cloud service here: it has no service domain or user, and only remembers whether the cloud
 * credentials were made persistent.
 */
public final class HEdgeProvider
{
    private static int credentialsPersistent;

    private HEdgeProvider()
    {
    }

    public static String getServiceDomain()
    {
        return "";
    }

    public static String getUserName()
    {
        return "";
    }

    public static void setCECredentialsPersistent(int i)
    {
        credentialsPersistent = i;
    }

    public static int getCECredentialsPersistent()
    {
        return credentialsPersistent;
    }
}
