package cip.go4;

import cip.comp.SLComponentModel;
import cip.comp.SLTaskModel;

/**
 * The task of an application with one top page, from which the other pages open.
 */
public class OverviewModel extends SLTaskModel
{

    public OverviewModel(SLApplication app, SLComponentModel component)
    {
        super(app);
        topComponent = component;
        if(component != null)
            attach(component);
    }

    public SLTaskModel.ApplicationProxy getApplicationProxy()
    {
        return proxy;
    }

    public boolean hasTopMenuItemSet()
    {
        return topComponent != null;
    }

    /**
     * Makes the page the top one, closing the pages of the one before, and opens it.
     */
    public void setTopComponent(SLComponentModel component)
    {
        if(topComponent != null && topComponent != component)
            closeApp();
        topComponent = component;
        if(component == null)
            return;
        attach(component);
        component.openMe();
    }

    /**
     * Shows the page on screen again, or opens the top page.
     */
    public void activate()
    {
        if(theFocusModel != null)
            activateFocusModel();
        else
        if(topComponent != null)
        {
            attach(topComponent);
            topComponent.openMe();
        }
    }

    /**
     * The application becomes active; foreground: it also comes to the front.
     */
    public void activateInForeground(boolean foreground)
    {
        application.setActive(true, null);
        if(foreground)
            application.raise();
    }

    /**
     * The application closed: the pages are gone.
     */
    public void deactivated()
    {
        theFocusModel = null;
    }
}
