package cip.cfg;

import java.util.Iterator;
import java.util.Vector;

/**
 * The phone services of the config file: the provisioning type ("1": the phone's own services are
 * off) and the services in file order.
 */
public class XmlServicesObject
{
    private final String provisioningType;
    private final Vector services;

    public XmlServicesObject(String provisioningType, Vector services)
    {
        this.provisioningType = provisioningType;
        this.services = services;
    }

    public String getProvisioningType()
    {
        return provisioningType;
    }

    public Iterator getServiceIter()
    {
        return services.iterator();
    }
}
