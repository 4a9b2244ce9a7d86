package cip.srvc;

import cip.app.Feature;
import cip.comp.ListItemModel;
import cip.comp.ListItemType;
import cip.util.DoublyLinkedList;
import cip.util.List;
import cip.xsi.XmlDisplayableObject;
import cip.xsi.XmlSoftKeyElement;
import java.util.Vector;
import org.w3c.dom.Element;

/**
 * Shows a menu (MenuItem rows: Name, URL; a row runs its URL when selected) or a text object
 * (its Text, one row per line).
 */
public class XsiResponseAdapter extends XsiResponse
    implements MenuIF
{
    /**
     * The URLs of the menu rows, by row.
     */
    protected final Vector urls = new Vector();
    private ListItemModel activatedItem;

    public int getResponseType()
    {
        return TYPE_ADAPTER;
    }

    protected boolean isMenu()
    {
        return XmlDisplayableObject.MENU.equals(xsiDispObject.getKind());
    }

    public List getModeInfoItemsList()
    {
        return componentProxy != null && componentProxy.getList() != null ? componentProxy.getList().get() : null;
    }

    protected List createRows()
    {
        if(!isMenu())
            return super.createRows();
        List list = new DoublyLinkedList();
        urls.removeAllElements();
        Vector items = xsiDispObject.getElements("MenuItem");
        for(int i = 0; i < items.size(); i++)
        {
            Element element = (Element)items.elementAt(i);
            ListItemModel listItem = new ListItemModel("item" + i, i, text(element, "Name"), "", null, true, false);
            listItem.setType(ListItemType.TYPE_XSIMENU);
            list.add(listItem);
            urls.addElement(text(element, "URL"));
        }
        return list;
    }

    protected XmlSoftKeyElement[] getDefaultSoftkeys()
    {
        if(!isMenu())
            return super.getDefaultSoftkeys();
        return new XmlSoftKeyElement[] {new XmlSoftKeyElement("Select", "SoftKey:Select", 1), new XmlSoftKeyElement("Exit", "SoftKey:Exit", 2)};
    }

    /**
     * SoftKey:Select activates the selected row.
     */
    public boolean menuFeatureInvoked(Feature feature, int eventType)
    {
        Object data = feature.getData();
        if(data instanceof XmlSoftKeyElement && "SoftKey:Select".equals(((XmlSoftKeyElement)data).getUrl()))
        {
            activate(componentProxy.getSelectedIndex());
            return true;
        }
        return false;
    }

    /**
     * Runs the URL of the menu row of that index.
     */
    public void activate(int index)
    {
        if(index < 0 || index >= urls.size())
            return;
        activatedItem = componentProxy.getListItem(index);
        runUrl((String)urls.elementAt(index));
    }

    /**
     * The highlight moved: a row runs only when activated (select, its digit, SoftKey:Select).
     */
    public void onItemSelected(ListItemModel listItem)
    {
    }

    public ListItemModel getActivatedItem()
    {
        return activatedItem;
    }
}
