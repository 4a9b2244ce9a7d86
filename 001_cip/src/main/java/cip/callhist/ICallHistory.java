package cip.callhist;

import cip.sys.Interface;

/**
 * The call agent's count of missed calls per line, told to the listeners whenever it changes.
 */
public interface ICallHistory extends Interface
{
    void addCallHistoryListener(ICallHistoryListener.Proxy proxy);

    void removeCallHistoryListener(ICallHistoryListener.Proxy proxy);

    /**
     * Tells the listeners the count of every line again.
     */
    void missedCallNotify();

    /**
     * The missed calls of the line have been seen.
     */
    void clearMissedCallCount(int line);
}
