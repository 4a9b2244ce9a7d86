package cip.help;

import cip.app.ModeInfoIF;
import cip.sys.EventSource;

/**
 * Asked by the help system what an application is doing and which help goes with it.
 */
public interface IInfoListener
{
    void getModeInfo(ModeInfoIF modeInfo);

    void selectedInfo();

    int getMoreHelpId();

    /**
     * The help system, as the applications attach to it.
     */
    public static interface Source extends EventSource
    {

        void addListener(IInfoListener listener);

        void removeListener(IInfoListener listener);
    }
}
