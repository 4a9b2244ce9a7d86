package cip.srvc;

import cip.comp.SLFullDisplay;
import cip.comp.SLTaskModel;

/**
 * Makes the display of an XML service page, for what it shows first (a URI, an object or a
 * response): every page is drawn as a list page named after its model.
 */
public final class FullDisplayFactory
{

    private FullDisplayFactory()
    {
    }

    public static SLFullDisplay createFullDisplay(Object content, XsiModel model, SLTaskModel.ApplicationProxy appProxy)
    {
        return new XsiFullDisplay(model.getName());
    }
}
