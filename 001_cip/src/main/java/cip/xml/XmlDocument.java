package cip.xml;

import java.io.IOException;
import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * An XML document the phone received: a config file, or an object pushed to it. Parsed with the
 * JDK's XML parser.
 */
public class XmlDocument
{
    private Document document;

    public XmlDocument()
    {
    }

    public XmlDocument(Document document1)
    {
        document = document1;
    }

    /**
     * Reads a whole document; text that is not well-formed XML throws an IOException.
     */
    public static XmlDocument parse(InputStream inputstream)
        throws IOException
    {
        try
        {
            return new XmlDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputstream));
        }
        catch(SAXException saxexception)
        {
            throw new IOException("not well-formed XML: " + saxexception.getMessage());
        }
        catch(ParserConfigurationException parserconfigurationexception)
        {
            throw new IOException(parserconfigurationexception.toString());
        }
    }

    /**
     * The document element, or null for an empty document.
     */
    public Element getRootElement()
    {
        return document == null ? null : document.getDocumentElement();
    }
}
