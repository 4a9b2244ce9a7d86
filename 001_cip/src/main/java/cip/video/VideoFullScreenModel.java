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

    public VideoFullScreenModel(int callNumber)
    {
        super("VideoFullScreen");
        this.callNumber = callNumber;
        focusElement = FOCUS_HEADER;
    }

    public void setVideoSecured(CallSecurity security)
    {
        setLockState(CallSecurity.ENCRYPTED_CALL_SECURITY.equals(security));
    }

    protected void initialize()
    {
        setDynamicFeatures(getFeatures());
    }

    protected Feature[] getFeatures()
    {
        return new Feature[] {Features.createApplicationFeature(Features.BACK)};
    }

    protected void featureInvoked(Feature feature, int key)
    {
        removeMe();
    }

    protected SLComponentModel createChildModel(ListItemModel item)
    {
        return null;
    }

    public void callFeatureChanged(int number, CallFeature feature)
    {
        if(number == callNumber && (feature.getState() != CallControlState.CONNECTED.getId() || feature.getVideoAvail() == 0))
            removeMe();
    }

    public void selectFeatureSet(int number, Feature[] features)
    {
    }

    public void closeFeature(boolean setToCPH)
    {
        removeMe();
    }

    public void sessionListFiltered()
    {
    }

    public boolean sessionKeyEvent(int sessionId, int callState)
    {
        return false;
    }

    public boolean callControlKeyEvent(int key)
    {
        return false;
    }

    public void oneSecondTick()
    {
    }

    public void alertShowing(boolean showing)
    {
    }
}
