package cip.comp;

import cip.app.Feature;
import cip.go4.Features;

/**
 * A page that tells the user something: a title, a text and its softkeys (OK by default). A
 * softkey or the select key closes it unless a subclass does otherwise.
 */
public class SLAlertModel extends SLComponentModel
{
    private final String alertTitle;
    private final String alertText;

    public SLAlertModel(String title, String text)
    {
        super("AlertModel");
        alertTitle = title;
        alertText = text;
        focusElement = FOCUS_HEADER;
    }

    protected void initialize()
    {
        setTitle(alertTitle, false);
        setPrompt(alertText, false);
        setDynamicFeatures(getFeatures());
    }

    protected Feature[] getFeatures()
    {
        return new Feature[] {Features.createApplicationFeature(Features.OK)};
    }

    protected void featureInvoked(Feature feature, int key)
    {
        removeMe();
    }

    public void performDefaultAction()
    {
        removeMe();
    }

    protected SLComponentModel createChildModel(ListItemModel item)
    {
        return null;
    }
}
