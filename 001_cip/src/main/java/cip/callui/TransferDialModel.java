package cip.callui;

/**
 * The dial page of a transfer's consultation call: the number to transfer to. Its
 * list holds the call history to dial from; it offers no list of the active calls to pick.
 */
public class TransferDialModel extends DialModel
{

    public TransferDialModel()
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
