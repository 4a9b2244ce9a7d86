package cip.callui;

/**
 * The sessions of one call (one GCID) seen on several lines (the first one given): the one the
 * session list shows.
 */
public class CombinedCallSession
{
    private SessionItemModel displayableSession;
    private boolean combined;

    public CombinedCallSession(SessionItemModel firstSession, SessionItemModel displayableSession)
    {
        this.displayableSession = displayableSession;
    }

    public void setCombined(boolean combined)
    {
        this.combined = combined;
    }

    public SessionItemModel getDisplayableSession()
    {
        return displayableSession;
    }

    public void setDisplayableSession(SessionItemModel displayableSession)
    {
        this.displayableSession = displayableSession;
    }
}
