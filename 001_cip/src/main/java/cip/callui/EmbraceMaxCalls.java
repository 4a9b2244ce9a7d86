/*
 * Opens over the call screen for one session: its title is the session's caller name, its prompt a
 * fixed phrase, and its single softkey leads to the page closing itself.
 */
package cip.callui;

import cip.app.Feature;
import cip.comp.ListItemModel;
import cip.comp.SLComponentModel;
import cip.go4.Features;
import cip.l10n.PhraseTags;

/**
 * Tells that the mobile (Bluetooth) line holds its most calls, so the ringing call cannot be
 * answered; Exit closes it.
 */
public class EmbraceMaxCalls extends SLComponentModel
{
    private final SessionItemModel session;

    public EmbraceMaxCalls(SessionItemModel session)
    {
        super("EmbraceMaxCalls");
        this.session = session;
        // Focus starts on the header because the page adds no list rows and createChildModel opens
        // nothing.
        focusElement = FOCUS_HEADER;
    }

    protected void initialize()
    {
        // A null session gives an empty title rather than failing.
        setTitle(session != null ? session.getDisplayName() : "", false);
        setPrompt(PhraseTags.getPhraseText(1056), false);
        setDynamicFeatures(getFeatures());
    }

    protected Feature[] getFeatures()
    {
        return new Feature[] {Features.createApplicationFeature(Features.EXIT)};
    }

    protected void featureInvoked(Feature feature, int key)
    {
        // Any invoked feature closes the page, since Exit is the only one offered.
        removeMe();
    }

    protected SLComponentModel createChildModel(ListItemModel selectedItem)
    {
        return null;
    }
}
