package cip.callhist;

import java.util.List;
import java.util.Vector;

/**
 * One row of the call history list: consecutive calls that match (same party, same direction;
 * CallHistoryItemModel.matchGroupingCriteria) shown as one, the newest of them standing for the
 * group with the group's size as its count.
 */
public class CallHistoryCombinedCall
{
    public CallHistoryItemModel call;
    public Vector combinedCallsList = new Vector();

    /**
     * Groups the rows, newest first, into a list of CallHistoryCombinedCall in row order.
     */
    public List createCombinedCallHistoryList(Vector items)
    {
        Vector groups = new Vector();
        CallHistoryCombinedCall group = null;
        for(int i = 0; i < items.size(); i++)
        {
            CallHistoryItemModel item = (CallHistoryItemModel)items.elementAt(i);
            if(group == null || !group.call.matchGroupingCriteria(item))
            {
                group = new CallHistoryCombinedCall();
                group.call = item;
                groups.addElement(group);
            }
            group.combinedCallsList.addElement(item);
            group.call.setCombinedCallCount(group.combinedCallsList.size());
        }
        return groups;
    }
}
