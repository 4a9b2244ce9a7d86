/*
 * Parses a dial URI into a decoded number and optional external-application parameters. parseUri
 * has to run before the getters; until then they give the defaults: an empty number and app id,
 * useExternalAppUI 0 and audibleFeedback 1.
 */
package cip.srvc;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A "Dial:" URI: "Dial:<number>" with the number URL-encoded (e.g. %40 for @), optionally
 * followed by "?appId=<id>&useExternalAppUI=<0|1>&audibleFeedback=<0|1>" for an external
 * application's call.
 */
public class DialUri
{
    protected final String uri;
    protected String sequence = "";
    protected String externalAppId = "";
    protected int useExternalAppUI;
    protected int audibleFeedback = 1;

    public DialUri(String uri)
    {
        this.uri = uri;
    }

    /**
     * False when the URI carries no number, or the number holds a space or a bad escape.
     */
    public boolean parseUri()
    {
        // With no colon, indexOf gives -1, so start is 0 and the whole URI is taken as the number.
        int start = uri.indexOf(':') + 1;
        int query = uri.indexOf('?', start);
        try
        {
            // URLDecoder also turns '+' into a space, so a number with a plus sign is rejected
            // below; for example, "Dial:12%4034?appId=x" gives the number 12@34 and the app id x.
            sequence = URLDecoder.decode(query >= 0 ? uri.substring(start, query) : uri.substring(start), "UTF-8");
            if(query >= 0)
                parseQuery(uri.substring(query + 1));
        }
        catch(UnsupportedEncodingException e)
        {
            return false;
        }
        catch(IllegalArgumentException e)
        {
            // A bad escape, or a non-numeric useExternalAppUI or audibleFeedback value
            // (NumberFormatException is an IllegalArgumentException), ends the parse with false.
            return false;
        }
        return sequence.length() > 0 && sequence.indexOf(' ') < 0;
    }

    private void parseQuery(String query)
    {
        String[] pairs = query.split("&");
        for(int i = 0; i < pairs.length; i++)
        {
            int eq = pairs[i].indexOf('=');
            // Pairs without '=' are skipped, and names other than the three known ones are
            // ignored.
            if(eq < 0)
                continue;
            String name = pairs[i].substring(0, eq);
            String value = pairs[i].substring(eq + 1);
            if(name.equals("appId"))
                externalAppId = value;
            else
            if(name.equals("useExternalAppUI"))
                useExternalAppUI = Integer.parseInt(value);
            else
            if(name.equals("audibleFeedback"))
                audibleFeedback = Integer.parseInt(value);
        }
    }

    public String getDialSequence()
    {
        return sequence;
    }

    public String getExternalAppId()
    {
        return externalAppId;
    }

    public int getUseExternalAppUI()
    {
        return useExternalAppUI;
    }

    public int getAudibleFeedback()
    {
        return audibleFeedback;
    }
}
