package cip.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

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

    public XmlDocument(Document document)
    {
        this.document = document;
    }

    /**
     * Reads a whole document; text that is not well-formed XML throws an IOException.
     */
    public static XmlDocument parse(InputStream in)
        throws IOException
    {
        try
        {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // errors are thrown, not printed
            builder.setErrorHandler(new DefaultHandler());
            return new XmlDocument(builder.parse(in));
        }
        catch(SAXException e)
        {
            throw new IOException("not well-formed XML: " + e.getMessage());
        }
        catch(ParserConfigurationException e)
        {
            throw new IOException(e.toString());
        }
    }

    /**
     * The document element, or null for an empty document.
     */
    public Element getRootElement()
    {
        return document == null ? null : document.getDocumentElement();
    }

    /**
     * The document as text (what the phone sends back for an object); "" for an empty one.
     */
    public String toXmlString()
    {
        if(document == null)
            return "";
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        }
        catch(TransformerException e)
        {
            return "";
        }
    }

    /**
     * Text made safe for element content and attribute values.
     */
    public static String escape(String text)
    {
        if(text == null)
            return "";
        StringBuffer escaped = new StringBuffer();
        for(int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if(c == '&')
                escaped.append("&amp;");
            else
            if(c == '<')
                escaped.append("&lt;");
            else
            if(c == '>')
                escaped.append("&gt;");
            else
            if(c == '"')
                escaped.append("&quot;");
            else
                escaped.append(c);
        }
        return escaped.toString();
    }
}
