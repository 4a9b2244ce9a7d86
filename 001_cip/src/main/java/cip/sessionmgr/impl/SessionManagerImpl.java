package cip.sessionmgr.impl;

/**
 * The media session manager. So far only what the problem report asks of it: no media stream
 * is kept here yet, so there is no active stream to describe.
 */
public class SessionManagerImpl
{
    private static final SessionManagerImpl instance = new SessionManagerImpl();

    public static SessionManagerImpl getInstance()
    {
        return instance;
    }

    /**
     * A description of every active media stream, one a line.
     */
    public String getActiveStreamAll()
    {
        return "";
    }
}
