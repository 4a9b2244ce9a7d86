package cip.comp;

import cip.l10n.KateProperty;
import cip.props.Property;

/**
 * An edit field for an IPv4 address: digits only.
 */
public class IPv4ItemModel extends InputItemModel
{

    public IPv4ItemModel(String s, int i, Property property)
    {
        super(s, i, KateProperty.KATE_IPV4ADDR, property);
        type = ListItemType.TYPE_IPV4_ADDR;
    }
}
