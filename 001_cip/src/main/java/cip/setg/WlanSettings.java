/*
 * Runs the WLAN settings as an application whose task container is an overview model; each launch
 * replaces its top component with a fresh setup page.
 */
package cip.setg;

import cip.app.Feature;
import cip.app.SLApplicationFeature;
import cip.comp.SLComponentView;
import cip.comp.SLFullDisplay;
import cip.go4.OverviewModel;
import cip.go4.OverviewView;
import cip.go4.SLApplication;
import cip.l10n.PhraseTags;

/**
 * The WLAN settings application (launched by its built-in key): its page is the WLAN setup page
 * (WlanSetupModel), opened anew on each launch.
 */
public class WlanSettings extends SLApplication
{
    private final SLApplicationFeature feature = new SLApplicationFeature(PhraseTags.getPhraseText(4043), 2, true, 0, null, 0);

    protected boolean myAppLoad()
    {
        // The overview model serves as both the stored overview and the task container, and it is
        // initialized only after its full-display view is built.
        overviewModel = new OverviewModel(this, null);
        theTaskContainer = overviewModel;
        overviewView = new OverviewView(overviewModel, new SLFullDisplay(""));
        theTaskContainer.initialize();
        return true;
    }

    protected void myAppUnload()
    {
    }

    protected void featureInvoked(Feature invoked, int key)
    {
        overviewModel.activateInForeground(false);
        // Each launch gets a new setup page, titled with this application's feature label and
        // given its own full-display view, before it becomes the top component and the base class
        // handles the feature.
        WlanSetupModel setupModel = new WlanSetupModel();
        setupModel.setTitle(feature.getLabel(), false);
        new SLComponentView(setupModel, new SLFullDisplay(""));
        overviewModel.setTopComponent(setupModel);
        super.featureInvoked(invoked, key);
    }

    protected SLApplicationFeature getApplicationFeature()
    {
        return feature;
    }

    protected String getResourceName()
    {
        return null;
    }

    protected void setHelpIds()
    {
    }

    protected Object getDynamicFeatureBundle()
    {
        return null;
    }

    public int getBundleId()
    {
        return 0;
    }
}
