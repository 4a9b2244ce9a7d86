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
    private final StringBuffer index = new StringBuffer();

    public SpeedDialModel(Feature feature1, ICall icall, int i)
    {
        super("SpeedDial");
        feature = feature1;
        call = icall;
        callNumber = i;
        focusElement = FOCUS_HEADER;
    }

    protected void initialize()
    {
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

    protected void processKeyDownEvent(KeypadKey keypadkey)
    {
        if(Character.isDigit(keypadkey.value))
        {
            index.append(keypadkey.value);
            setPrompt(index.toString());
        }
    }

    protected void featureInvoked(Feature feature1, int i)
    {
        if(feature1.getData().equals(Features.CALL))
            performDefaultAction();
        else
            removeMe();
    }

    public void performDefaultAction()
    {
        if(index.length() > 0 && call != null)
            call.featureInvoked(new AbbreviatedDialFeature(Integer.parseInt(index.toString())), callNumber);
        removeMe();
    }

    protected SLComponentModel createChildModel(ListItemModel listitemmodel)
    {
        return null;
    }
}
