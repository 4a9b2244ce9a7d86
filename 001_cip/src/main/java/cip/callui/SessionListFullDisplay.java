package cip.callui;

import cip.comp.SLListFullDisplay;

/**
 * The page of the sessions of a transfer or conference being completed (TransferCompleteModel,
 * ConferenceCompleteModel).
 */
public class SessionListFullDisplay extends SLListFullDisplay
{

    public SessionListFullDisplay(String pageName)
    {
        super(pageName);
    }
}
