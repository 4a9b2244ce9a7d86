package cip.callui;

/**
 * The dial page of a conference's consultation call: the number to add to the conference. Its
 * list holds the call history to dial from; it offers no list of the active calls to pick.
 */
public class ConferenceDialModel extends DialModel
{

    public ConferenceDialModel()
    {
        super(false);
    }

    /**
     * Whether the list of the active calls is shown instead of the dial list.
     */
    public boolean isActiveCallsActive()
    {
        return false;
    }
}
