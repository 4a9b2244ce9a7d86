package cip.video;

import cip.app.Feature;
import cip.callagent.CallControlState;
import cip.callagent.CallFeature;
import cip.callagent.CallSecurity;
import cip.callui.CallUiChildIF;
import cip.comp.ListItemModel;
import cip.comp.SLComponentModel;
import cip.go4.Features;

/**
 * The video of a call on the whole screen, locked while the call is encrypted. Back closes it
 * (the video goes on behind the call screen); it goes when the call stops being connected or
 * drops its video.
 */
public class VideoFullScreenModel extends SLComponentModel
    implements CallUiChildIF
{
    private final int callNumber;

    public VideoFullScreenModel(int i)
    {
        super("VideoFullScreen");
        callNumber = i;
        focusElement = FOCUS_HEADER;
    }

    public void setVideoSecured(CallSecurity callsecurity)
    {
        setLockState(CallSecurity.ENCRYPTED_CALL_SECURITY.equals(callsecurity));
    }

    protected void initialize()
    {
        setDynamicFeatures(getFeatures());
    }

    protected Feature[] getFeatures()
    {
        return new Feature[] {Features.createApplicationFeature(Features.BACK)};
    }

    protected void featureInvoked(Feature feature, int i)
    {
        removeMe();
    }

    protected SLComponentModel createChildModel(ListItemModel listitemmodel)
    {
        return null;
    }

    public void callFeatureChanged(int i, CallFeature callfeature)
    {
        if(i == callNumber && (callfeature.getState() != CallControlState.CONNECTED.getId() || callfeature.getVideoAvail() == 0))
            removeMe();
    }

    public void selectFeatureSet(int i, Feature[] afeature)
    {
    }

    public void closeFeature(boolean flag)
    {
        removeMe();
    }

    public void sessionListFiltered()
    {
    }

    public boolean sessionKeyEvent(int i, int j)
    {
        return false;
    }

    public boolean callControlKeyEvent(int i)
    {
        return false;
    }

    public void oneSecondTick()
    {
    }

    public void alertShowing(boolean flag)
    {
    }
}
