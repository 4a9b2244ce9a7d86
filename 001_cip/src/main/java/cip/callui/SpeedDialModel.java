/*
 * Collects a speed-dial index from keypad digits and hands it to the call it was opened for. Each
 * digit is appended to a buffer that is shown as the prompt. Call, or the default action, sends
 * the index as an AbbreviatedDialFeature with the stored call number; every path ends with the
 * page closing.
 */
package cip.callui;

import cip.app.Feature;
import cip.app.KeypadKey;
import cip.callagent.AbbreviatedDialFeature;
import cip.callagent.ICall;
import cip.comp.ListItemModel;
import cip.comp.SLComponentModel;
import cip.go4.Features;
import cip.l10n.PhraseTags;

/**
 * Abbreviated dial on a call being dialled: the digits typed are the speed-dial index; Call
 * dials that speed dial on the call, Cancel closes.
 */
public class SpeedDialModel extends SLComponentModel
{
    private final Feature feature;
    private final ICall call;
    private final int callNumber;
    /**
     * Holds only digits, because processKeyDownEvent appends nothing else, so parseInt gets a
     * digit string.
     */
    private final StringBuffer index = new StringBuffer();

    public SpeedDialModel(Feature feature, ICall call, int callNumber)
    {
        super("SpeedDial");
        this.feature = feature;
        this.call = call;
        this.callNumber = callNumber;
        focusElement = FOCUS_HEADER;
    }

    protected void initialize()
    {
        // The title is the label of the feature that opened this page.
        setTitle(feature.getLabel(), false);
        setPrompt(PhraseTags.getPhraseText(3924), false);
        setDynamicFeatures(getFeatures());
    }

    protected Feature[] getFeatures()
    {
        return new Feature[] {
            Features.createApplicationFeature(Features.CALL), Features.createApplicationFeature(Features.CANCEL)
        };
    }

    protected void processKeyDownEvent(KeypadKey key)
    {
        // Keys such as '*' or '#' are ignored.
        if(Character.isDigit(key.value))
        {
            index.append(key.value);
            setPrompt(index.toString());
        }
    }

    protected void featureInvoked(Feature invoked, int key)
    {
        // Every feature other than Call closes the page, not only Cancel.
        if(invoked.getData().equals(Features.CALL))
            performDefaultAction();
        else
            removeMe();
    }

    public void performDefaultAction()
    {
        // Typing 1 then 2 sends AbbreviatedDialFeature(12); with no digits or no call nothing is
        // dialled, but the page still closes.
        if(index.length() > 0 && call != null)
            call.featureInvoked(new AbbreviatedDialFeature(Integer.parseInt(index.toString())), callNumber);
        removeMe();
    }

    protected SLComponentModel createChildModel(ListItemModel selectedItem)
    {
        return null;
    }
}
