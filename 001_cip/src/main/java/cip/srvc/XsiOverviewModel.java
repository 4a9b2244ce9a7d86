package cip.srvc;

import cip.comp.SLComponentModel;
import cip.go4.OverviewModel;

/**
 * The task of the services application: its top page is the XML service page shown.
 */
public class XsiOverviewModel extends OverviewModel
{

    public XsiOverviewModel(Services services, SLComponentModel topComponent)
    {
        super(services, topComponent);
    }
}
