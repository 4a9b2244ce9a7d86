package cip.app;

/**
 * Finds the built-in application behind an "Application:" URL.
 */
public final class AppDataRepository
{
    public static String genericIcon = "generic_app";
    private static final String PREFIX = "Application:";
    /**
     * The URLs that open the call history on one of its lists.
     */
    private static final String[] CALL_LISTS = {"/MissedCalls", "/PlacedCalls", "/ReceivedCalls", "/AllCalls", "/IntercomCalls"};

    private AppDataRepository()
    {
    }

    /**
     * The application of an "Application:<key>" URL, carrying the URL as its launch data; a call
     * list URL gives the call history. Null for another URL or a key no class implements.
     */
    public static ApplicationDataIF getInternalAppFromUrl(String url)
    {
        if(url == null || !url.startsWith(PREFIX))
            return null;
        String key = url.substring(PREFIX.length());
        for(int i = 0; i < CALL_LISTS.length; i++)
            if(key.endsWith(CALL_LISTS[i]))
                key = key.substring(0, key.length() - CALL_LISTS[i].length()) + "/CallHistory";
        BuiltInAppData data = (BuiltInAppData)BuiltInAppFactory.createAppData(key);
        if(data.getClassName().length() == 0)
            return null;
        data.setLaunchData(url);
        return data;
    }
}
