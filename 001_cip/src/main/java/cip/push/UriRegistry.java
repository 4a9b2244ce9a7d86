package cip.push;

import cip.logger.Level;
import cip.xml.XmlDocument;
import java.util.Vector;

/**
 * Where URIs and pushed XML objects go: each UriRegistryEntry names a URI prefix and its
 * listener, each XmlRegistryEntry an XML object class and its listener. A URI goes to the entry
 * with the longest prefix it starts with.
 */
public final class UriRegistry
{
    private static final Vector uriEntries = new Vector();
    private static final Vector xmlEntries = new Vector();

    private UriRegistry()
    {
    }

    static void add(UriRegistryEntry entry)
    {
        uriEntries.addElement(entry);
    }

    static void remove(UriRegistryEntry entry)
    {
        uriEntries.removeElement(entry);
    }

    static void add(XmlRegistryEntry entry)
    {
        xmlEntries.addElement(entry);
    }

    static void remove(XmlRegistryEntry entry)
    {
        xmlEntries.removeElement(entry);
    }

    /**
     * Runs a URI on the phone itself (a URI softkey, a key URI); the answer is only traced.
     */
    public static void executeUri(String uri)
    {
        PendingElement pendingElement = new PendingElement();
        if(!executeUri(uri, 0, pendingElement) && TraceDefaults.checkLevel(Level.WARN))
            TraceDefaults.traceInterface.warn(UriRegistry.class.getName(), "executeUri", "no listener for " + uri);
        if(TraceDefaults.checkLevel(Level.INFO))
            TraceDefaults.traceInterface.info(UriRegistry.class.getName(), "executeUri", uri + ": " + pendingElement.getUriResponses());
    }

    /**
     * Hands the URI to its listener, which answers in pendingElement before this returns. A
     * priority other than 0 reaches listeners that take priorities with it; one that leaves it
     * unanswered takes none (as Init:CallHistory), so it then gets the URI without. False when no
     * entry takes the URI.
     */
    public static boolean executeUri(String uri, int priority, PendingElement pendingElement)
    {
        UriRegistryEntry found = null;
        synchronized(uriEntries)
        {
            for(int i = 0; i < uriEntries.size(); i++)
            {
                UriRegistryEntry entry = (UriRegistryEntry)uriEntries.elementAt(i);
                if(uri.startsWith(entry.getUriName()) && (found == null || entry.getUriName().length() > found.getUriName().length()))
                    found = entry;
            }
        }
        if(found == null)
            return false;
        boolean unanswered = true;
        if(priority != 0 && found.takesPriority())
        {
            int answers = pendingElement.getUriResponses().size();
            XmlDocument xml = pendingElement.getXmlResponse();
            found.getListener().uriFired(uri, priority, pendingElement);
            unanswered = pendingElement.getUriResponses().size() == answers && pendingElement.getXmlResponse() == xml;
        }
        if(unanswered)
            found.getListener().uriFired(uri, pendingElement);
        return true;
    }

    /**
     * Hands a pushed XML object to the listener registered for its class, which answers in
     * pendingElement before this returns. False when none is.
     */
    public static boolean executeXml(XmlDocument document, PendingElement pendingElement)
    {
        XmlRegistryEntry found = null;
        synchronized(xmlEntries)
        {
            for(int i = 0; i < xmlEntries.size() && found == null; i++)
            {
                XmlRegistryEntry entry = (XmlRegistryEntry)xmlEntries.elementAt(i);
                if(entry.getXmlClass().isInstance(document))
                    found = entry;
            }
        }
        if(found == null)
            return false;
        found.getListener().xmlPushed(document, pendingElement);
        return true;
    }
}
