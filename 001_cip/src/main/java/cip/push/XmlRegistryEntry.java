package cip.push;

/**
 * A listener's registration for pushed XML objects of a class, from construction until dispose.
 */
public class XmlRegistryEntry
{
    private final IXmlListener listener;
    private final Class xmlClass;

    public XmlRegistryEntry(IXmlListener listener, Class xmlClass)
    {
        this.listener = listener;
        this.xmlClass = xmlClass;
        UriRegistry.add(this);
    }

    Class getXmlClass()
    {
        return xmlClass;
    }

    IXmlListener getListener()
    {
        return listener;
    }

    public void dispose()
    {
        UriRegistry.remove(this);
    }
}
