package cip.srvc;

import cip.props.Property;

/**
 * A URI an XML service page is asked to open. "Init:Services" stands for the services URL of
 * the config file (device.settings.config.servicesurl); an http(s) URI is a Url that can be
 * fetched.
 */
public class Uri
{
    public static final String INIT_SERVICES = "Init:Services";
    public static final String SERVICES_URL = "device.settings.config.servicesurl";
    private final String uri;

    protected Uri(String s)
    {
        uri = s;
    }

    public String getUri()
    {
        return uri;
    }

    /**
     * The Uri of the text, with "Init:Services" replaced by the configured services URL (a plain
     * Uri, that can't be fetched, while none is configured).
     */
    public static Uri createUri(String s)
    {
        if(INIT_SERVICES.equals(s) && Property.propertyExists(SERVICES_URL))
        {
            String url = String.valueOf(Property.getProperty(SERVICES_URL).getPersistentValue()).trim();
            if(url.length() > 0)
                s = url;
        }
        if(s.startsWith("http:") || s.startsWith("https:"))
            return new Url(s);
        return new Uri(s);
    }
}
