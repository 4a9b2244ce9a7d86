package cip.callhist;

/**
 * A page opened from the call history that closes itself (and its children) when the history's
 * lists are closed.
 */
public interface CallHistoryExitIf
{
    void performExitAction();
}
