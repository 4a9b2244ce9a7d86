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

    protected Uri(String uri)
    {
        this.uri = uri;
    }

    public String getUri()
    {
        return uri;
    }

    /**
     * The Uri of the text, with "Init:Services" replaced by the configured services URL (a plain
     * Uri, that can't be fetched, while none is configured).
     */
    public static Uri createUri(String uri)
    {
        if(INIT_SERVICES.equals(uri) && Property.propertyExists(SERVICES_URL))
        {
            String url = String.valueOf(Property.getProperty(SERVICES_URL).getPersistentValue()).trim();
            if(url.length() > 0)
                uri = url;
        }
        if(uri.startsWith("http:") || uri.startsWith("https:"))
            return new Url(uri);
        return new Uri(uri);
    }
}
