package cip.video;

import cip.comp.SLFullDisplay;

/**
 * The full-screen video page of a call (VideoFullScreenModel).
 */
public class VideoFullScreenDisplay extends SLFullDisplay
{

    public VideoFullScreenDisplay(String name)
    {
        super(name);
    }
}
