package cip.mmgr;

/**
 * Where a DTMF tone goes: played locally and sent to the far end in band or as RFC 2833 events,
 * as the call's media negotiated.
 */
public final class ToneDirection
{
    public static final ToneDirection PCM_RFC2833_AUTO_SELECT = new ToneDirection();

    private ToneDirection()
    {
    }
}
