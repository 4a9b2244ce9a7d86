package cip.setg;

import cip.app.Feature;
import cip.comp.ListItemModel;
import cip.comp.ListItemType;
import cip.comp.SLComponentModel;
import cip.go4.Features;
import cip.props.Property;
import cip.util.DoublyLinkedList;
import cip.util.List;

/**
 * A page showing the WLAN addresses of one IP version, as the network stack set them
 * (device.settings.wlan.network.*), one row per setting; Back closes it.
 */
public abstract class WlanAddressModel extends SLComponentModel
{

    protected WlanAddressModel(String name)
    {
        super(name);
    }

    protected abstract String getTitleLabel();

    /**
     * Pairs of row label and property name.
     */
    protected abstract String[][] getRows();

    protected void initialize()
    {
        setTitle(getTitleLabel());
        String[][] rows = getRows();
        List list = new DoublyLinkedList();
        for(int i = 0; i < rows.length; i++)
        {
            Property property = Property.propertyExists(rows[i][1]) ? Property.getProperty(rows[i][1]) : null;
            ListItemModel item = new ListItemModel(rows[i][1], i, rows[i][0], "", property, true, false);
            item.setType(ListItemType.TYPE_VALUE);
            list.add(item);
        }
        setList(list);
        setDynamicFeatures(new Feature[] {Features.createApplicationFeature(Features.BACK)});
    }

    protected SLComponentModel createChildModel(ListItemModel item)
    {
        return null;
    }

    protected void featureInvoked(Feature feature, int key)
    {
        if(Features.BACK.equals(feature.getData()))
            removeMe();
    }
}
