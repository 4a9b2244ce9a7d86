package cip.cfg;

/**
 * One phone service of the config file: its URL and service type.
 */
public class XmlServiceObject
{
    private final String url;
    private final String serviceType;

    public XmlServiceObject(String url, String serviceType)
    {
        this.url = url;
        this.serviceType = serviceType;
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
