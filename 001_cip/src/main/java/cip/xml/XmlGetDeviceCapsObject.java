package cip.xml;

import org.w3c.dom.Document;

/**
 * A pushed request for the phone's capabilities (root element getDeviceCaps).
 */
public class XmlGetDeviceCapsObject extends XmlDocument
{
    public static final String ROOT = "getDeviceCaps";

    public XmlGetDeviceCapsObject(Document document)
    {
        super(document);
    }
}
