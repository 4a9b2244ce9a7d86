package cip.video;

import cip.callagent.CallControlState;
import cip.callagent.CallFeature;
import cip.callui.CallUiConstants;
import cip.callui.CallUiModel;
import cip.callui.SessionItemModel;

/**
 * The video of a connected video call played behind the call screen (with the self view as a
 * picture in picture) while its full-screen window is closed. The call screen draws it from this
 * state (update 1016); the decoded sizes stay 0 while the video pipeline reports none.
 */
public class BackgroundVideoModel
{
    private final CallUiModel callUiModel;
    private boolean videoVisible;
    private int callNumber;

    public BackgroundVideoModel(CallUiModel callUiModel)
    {
        this.callUiModel = callUiModel;
    }

    public void initialize()
    {
        videoVisible = false;
        callNumber = 0;
    }

    public void dispose()
    {
        videoVisible = false;
    }

    /**
     * The video goes when its call ends, stops being connected or drops its video.
     */
    public void callFeatureChanged(int number, CallFeature feature)
    {
        if(videoVisible && number == callNumber && (feature.getState() != CallControlState.CONNECTED.getId() || feature.getVideoAvail() == 0))
            closeBackgroundVideo();
    }

    public void openBackgroundVideo(SessionItemModel session)
    {
        if(videoVisible && callNumber == session.getCallNumber())
            return;
        callNumber = session.getCallNumber();
        videoVisible = true;
        callUiModel.notifyUpdateToView(CallUiConstants.FIELD_VIDEO);
    }

    public void closeBackgroundVideo()
    {
        if(!videoVisible)
            return;
        videoVisible = false;
        callUiModel.notifyUpdateToView(CallUiConstants.FIELD_VIDEO);
    }

    public boolean isVideoVisible()
    {
        return videoVisible;
    }

    public boolean isPipVisible()
    {
        return videoVisible;
    }

    public int getPipX()
    {
        return 0;
    }

    public int getPipY()
    {
        return 0;
    }

    public boolean isVideoMute()
    {
        return false;
    }

    public boolean isVideoToggled()
    {
        return false;
    }

    public boolean isDecodeMute()
    {
        return false;
    }

    public int getDecodeResolutionWidth()
    {
        return 0;
    }

    public int getDecodeResolutionHeight()
    {
        return 0;
    }

    public int getSelfviewResolutionWidth()
    {
        return 0;
    }

    public int getSelfviewResolutionHeight()
    {
        return 0;
    }
}
