package cip.mmgr;

import cip.sys.Interface;

/**
 * The phone's audio path.
 */
public interface IMediaManager extends Interface
{
    boolean isHeadsetOn();

    boolean isSpeakerOn();
}
