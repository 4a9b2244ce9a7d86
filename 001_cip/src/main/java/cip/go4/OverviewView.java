package cip.go4;

import cip.comp.SLFullDisplay;

/**
 * Draws an application's overview: the display its task uses while no page is on screen.
 */
public class OverviewView
{
    private final OverviewModel model;
    private final SLFullDisplay fullDisplay;

    public OverviewView(OverviewModel model, SLFullDisplay fullDisplay)
    {
        this.model = model;
        this.fullDisplay = fullDisplay;
    }

    public OverviewModel getModel()
    {
        return model;
    }

    public SLFullDisplay getFullDisplay()
    {
        return fullDisplay;
    }

    /**
     * The application closed: the overview's page goes.
     */
    public void deactivated()
    {
        fullDisplay.dispose(false);
    }
}
