package cip.callagent;

import cip.app.Feature;

/**
 * A key that runs a URI, such as "Key:Services".
 */
public class UriFeature extends Feature
{
    public static final Integer URI_FEATURE_ID = Integer.valueOf(200);
    private final int instance;
    private final String uri;

    public UriFeature(int instance, String uri, String label)
    {
        super(label, true, 0, URI_FEATURE_ID);
        this.instance = instance;
        this.uri = uri;
    }

    public int getInstance()
    {
        return instance;
    }

    public String getUri()
    {
        return uri;
    }

    /**
     * The key's state: a URI key has none.
     */
    public int getState()
    {
        return 0;
    }
}
