package cip.comp;

import cip.l10n.KateProperty;
import cip.props.Property;

/**
 * An edit field for an IPv4 address: digits only.
 */
public class IPv4ItemModel extends InputItemModel
{

    public IPv4ItemModel(String id, int index, Property property)
    {
        super(id, index, KateProperty.KATE_IPV4ADDR, property);
        type = ListItemType.TYPE_IPV4_ADDR;
    }
}
