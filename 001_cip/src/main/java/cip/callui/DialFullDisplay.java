package cip.callui;

import cip.comp.SLListFullDisplay;

/**
 * The dial page: the number being entered and the matching call history of its DialModel.
 */
public class DialFullDisplay extends SLListFullDisplay
{

    public DialFullDisplay(DialModel model)
    {
        super(model.getName());
    }
}
