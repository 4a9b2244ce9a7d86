package cip.app;

/**
 * The screen around the applications' pages: its softkey bar.
 */
public class Frame
{
    private final SoftKeyBar softKeyBar = new SoftKeyBar();

    public SoftKeyBar getSoftKeyBar()
    {
        return softKeyBar;
    }
}
