package cip.go4;

import cip.app.Feature;

/**
 * Asks for the Edit Dial page with a number to edit; the number is the data.
 */
public class EditDialFeature extends Feature
{

    public EditDialFeature(String number)
    {
        super("Edit dial", true, 0, number);
    }
}
