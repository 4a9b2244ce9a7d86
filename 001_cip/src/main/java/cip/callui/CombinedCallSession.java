package cip.callui;

/**
 * The sessions of one call (one GCID) seen on several lines (the first one given): the one the
 * session list shows.
 */
public class CombinedCallSession
{
    private SessionItemModel displayableSession;
    private boolean combined;

    public CombinedCallSession(SessionItemModel sessionitemmodel, SessionItemModel sessionitemmodel1)
    {
        displayableSession = sessionitemmodel1;
    }

    public void setCombined(boolean flag)
    {
        combined = flag;
    }

    public SessionItemModel getDisplayableSession()
    {
        return displayableSession;
    }

    public void setDisplayableSession(SessionItemModel sessionitemmodel)
    {
        displayableSession = sessionitemmodel;
    }
}
