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

    public BLFListItemModel(String id, int index, String label, String value)
    {
        super(id, index, label, value, null, true, false);
        type = ListItemType.TYPE_BLFITEM;
    }

    public boolean isBlfEnabled()
    {
        return blfEnabled;
    }

    public void setBlfEnabled(boolean blfEnabled)
    {
        this.blfEnabled = blfEnabled;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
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
    public int getBlfIconState(int presenceState)
    {
        return blfEnabled ? presenceState : 0;
    }
}
