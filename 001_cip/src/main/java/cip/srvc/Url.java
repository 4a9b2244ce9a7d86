package cip.srvc;

/**
 * An http(s) URL of an XML service object.
 */
public class Url extends Uri
{

    public Url(String url)
    {
        super(url);
    }

    /**
     * The URL with name=value pairs appended to its query.
     */
    public Url withQuery(String query)
    {
        if(query.length() == 0)
            return this;
        return new Url(getUri() + (getUri().indexOf('?') >= 0 ? "&" : "?") + query);
    }
}
