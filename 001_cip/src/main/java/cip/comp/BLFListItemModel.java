package cip.comp;

import cip.snf.BLFSubscriptionData;

/**
 * A row that shows the presence (busy lamp field) of its number. The state is a presence state id;
 * 0 while unknown.
 */
public class BLFListItemModel extends ListItemModel
{
    private boolean blfEnabled;
    private int state;

    public BLFListItemModel(String s, int i, String s1, String s2)
    {
        super(s, i, s1, s2, null, true, false);
        type = ListItemType.TYPE_BLFITEM;
    }

    public boolean isBlfEnabled()
    {
        return blfEnabled;
    }

    public void setBlfEnabled(boolean flag)
    {
        blfEnabled = flag;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int i)
    {
        state = i;
    }

    /**
     * The number whose presence the row shows: its value.
     */
    public BLFSubscriptionData getSubscriptionData()
    {
        return new BLFSubscriptionData("", getLabelValue());
    }

    /**
     * The icon of a presence state: the state while presence is shown, 0 (none) otherwise.
     */
    public int getBlfIconState(int i)
    {
        return blfEnabled ? i : 0;
    }
}
