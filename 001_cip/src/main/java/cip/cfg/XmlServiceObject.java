package cip.cfg;

/**
 * One phone service of the config file: its URL and service type.
 */
public class XmlServiceObject
{
    private final String url;
    private final String serviceType;

    public XmlServiceObject(String s, String s1)
    {
        url = s;
        serviceType = s1;
    }

    public String getUrl()
    {
        return url;
    }

    public String getServiceType()
    {
        return serviceType;
    }
}
