/*
 * Turns a directory object into list rows, one per DirectoryEntry element. Row activation and the
 * Dial and EditDial softkeys become dialer features, which are passed back through the base
 * response's featureInvoked. Any other softkey URI goes to the base handling.
 */
package cip.srvc;

import cip.comp.BLFListItemModel;
import cip.comp.ListItemModel;
import cip.go4.DialerFeature;
import cip.go4.EditDialFeature;
import cip.util.DoublyLinkedList;
import cip.util.List;
import cip.xsi.XmlSoftKeyElement;
import java.util.Vector;
import org.w3c.dom.Element;

/**
 * Shows a directory: one row per DirectoryEntry (Name, Telephone), with the presence of the
 * number. Selecting an entry (or SoftKey:Dial) dials its number; SoftKey:EditDial opens it in
 * Edit Dial.
 */
public class XsiDirectoryResponse extends XsiResponseAdapter
{

    public int getResponseType()
    {
        return TYPE_DIRECTORY;
    }

    protected boolean isMenu()
    {
        return false;
    }

    protected List createRows()
    {
        List list = new DoublyLinkedList();
        Vector entries = xsiDispObject.getElements("DirectoryEntry");
        for(int i = 0; i < entries.size(); i++)
        {
            Element element = (Element)entries.elementAt(i);
            // Each row's id is entry plus its position and its index is i, so ids follow document
            // order; for example, the third entry is entry2 at index 2.
            list.add(new BLFListItemModel("entry" + i, i, text(element, "Name"), text(element, "Telephone")));
        }
        return list;
    }

    protected XmlSoftKeyElement[] getDefaultSoftkeys()
    {
        return new XmlSoftKeyElement[] {new XmlSoftKeyElement("Dial", "SoftKey:Dial", 1), new XmlSoftKeyElement("EditDial", "SoftKey:EditDial", 2), new XmlSoftKeyElement("Exit", "SoftKey:Exit", 3)};
    }

    /**
     * Dials the number of the entry of that index.
     */
    public void activate(int index)
    {
        ListItemModel listItem = componentProxy.getListItem(index);
        // A missing row or an empty label value dials nothing, so a blank entry is never sent to
        // the dial service.
        if(listItem != null && listItem.getLabelValue().length() > 0)
            featureInvoked(new DialerFeature(listItem.getLabelValue()), 0);
    }

    public void processSoftkeyUri(String softkeyUri)
    {
        // SoftKey:EditDial with no selected entry is ignored; SoftKey:Dial goes through activate
        // with the selected index.
        ListItemModel listItem = componentProxy.getSelectedEntry();
        if(softkeyUri.equals("SoftKey:Dial"))
            activate(componentProxy.getSelectedIndex());
        else
        if(softkeyUri.equals("SoftKey:EditDial"))
        {
            if(listItem != null)
                featureInvoked(new EditDialFeature(listItem.getLabelValue()), 0);
        } else
            super.processSoftkeyUri(softkeyUri);
    }
}
