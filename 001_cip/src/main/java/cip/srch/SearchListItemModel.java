package cip.srch;

import cip.comp.BLFListItemModel;
import cip.snf.BLFSubscriptionData;

/**
 * A row of a searchable list (SearchListModel): labelled with a name, showing the presence of a
 * number (the subscription data names it; the presence proxy, BLFSubscribeProxy, subscribes the
 * row itself). Rows sort by name.
 */
public class SearchListItemModel extends BLFListItemModel
    implements Comparable
{
    private final BLFSubscriptionData subscriptionData;

    public SearchListItemModel(String name, BLFSubscriptionData data)
    {
        super(name, 0, name, "");
        subscriptionData = data;
    }

    public BLFSubscriptionData getSubscriptionData()
    {
        return subscriptionData;
    }

    public int compareTo(Object other)
    {
        return String.valueOf(getLabel()).compareToIgnoreCase(String.valueOf(((SearchListItemModel)other).getLabel()));
    }
}
