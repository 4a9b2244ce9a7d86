package cip.xsi;

import cip.xml.XmlDocument;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML service object the phone shows: a menu, text, input form or directory. Its kind is the
 * end of the root element's name, after "IPPhone" (e.g. IPPhoneMenu is a menu). It has a title,
 * a prompt, softkeys (SoftKeyItem: Name, URL, Position) and, through the appId attribute of the
 * root, may belong to an external application.
 */
public class XmlDisplayableObject extends XmlDocument
{
    public static final String MENU = "Menu";
    public static final String TEXT = "Text";
    public static final String INPUT = "Input";
    public static final String DIRECTORY = "Directory";
    private static final String[] KINDS = {MENU, TEXT, INPUT, DIRECTORY};
    private boolean appFocusGained;

    public XmlDisplayableObject(Document document)
    {
        super(document);
    }

    /**
     * The kind of object a root element names, or null when it is none the phone shows.
     */
    public static String kindOf(String rootName)
    {
        int at = rootName.lastIndexOf("IPPhone");
        String kind = at >= 0 ? rootName.substring(at + "IPPhone".length()) : rootName;
        for(int j = 0; j < KINDS.length; j++)
            if(KINDS[j].equals(kind))
                return kind;
        return null;
    }

    public String getKind()
    {
        return kindOf(getRootElement().getTagName());
    }

    public String getAppId()
    {
        return getRootElement().getAttribute("appId");
    }

    public boolean getAppFocusGained()
    {
        return appFocusGained;
    }

    public void setAppFocusGained(boolean gained)
    {
        appFocusGained = gained;
    }

    public String getTitle()
    {
        return childText(getRootElement(), "Title");
    }

    public String getPrompt()
    {
        return childText(getRootElement(), "Prompt");
    }

    /**
     * The root's direct children of that name, each an Element.
     */
    public Vector getElements(String name)
    {
        Vector elements = new Vector();
        NodeList children = getRootElement().getChildNodes();
        for(int i = 0; i < children.getLength(); i++)
        {
            Node node = children.item(i);
            if(node instanceof Element && ((Element)node).getTagName().equals(name))
                elements.addElement(node);
        }
        return elements;
    }

    /**
     * The text of the element's first child of that name, "" when there is none.
     */
    public static String childText(Element element, String name)
    {
        NodeList children = element.getChildNodes();
        for(int i = 0; i < children.getLength(); i++)
        {
            Node node = children.item(i);
            if(node instanceof Element && ((Element)node).getTagName().equals(name))
                return node.getTextContent().trim();
        }
        return "";
    }

    public XmlSoftKeyElement[] getSoftKeys()
    {
        Vector items = getElements("SoftKeyItem");
        XmlSoftKeyElement[] keys = new XmlSoftKeyElement[items.size()];
        for(int i = 0; i < keys.length; i++)
        {
            Element element = (Element)items.elementAt(i);
            int position = 0;
            try
            {
                position = Integer.parseInt(childText(element, "Position"));
            }
            catch(NumberFormatException e)
            {
                // no slot given: the next free one
            }
            keys[i] = new XmlSoftKeyElement(childText(element, "Name"), childText(element, "URL"), position);
        }
        return keys;
    }
}
