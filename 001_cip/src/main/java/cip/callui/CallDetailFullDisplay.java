package cip.callui;

import cip.comp.SLListFullDisplay;

/**
 * The page of a call's details (CallDetailModel): its row ticks with the call's duration.
 */
public class CallDetailFullDisplay extends SLListFullDisplay
{

    public CallDetailFullDisplay(String pageName)
    {
        super(pageName);
    }
}
