package cip.callui;

import cip.callagent.CallType;
import cip.comp.ListItemModel;
import cip.comp.ListItemType;
import cip.comp.QtProvider;
import cip.util.TimeFormat;
import java.util.Date;

/**
 * The row of the call details page: the call's direction, when it connected and how long it runs.
 */
public class CallDetailItemModel extends ListItemModel
{
    private final CallType callType;
    private final Date connectedTime;
    private String duration;

    public CallDetailItemModel(int i, CallType calltype, Date date, String s)
    {
        super(String.valueOf(i), i, null, null, null, true, false);
        type = ListItemType.TYPE_CALLDETAIL;
        callType = calltype;
        connectedTime = date;
        duration = s;
    }

    public void updateCallDuration(String s)
    {
        duration = s;
    }

    protected java.util.List getAllAttrsInJson()
    {
        java.util.List list = super.getAllAttrsInJson();
        list.add(QtProvider.makeJsonAttribute("callType", String.valueOf(callType.getId())));
        list.add(QtProvider.makeJsonAttribute("callTime", TimeFormat.formatTimeString(connectedTime, false, true, " ")));
        list.add(QtProvider.makeJsonAttribute("callDuration", duration == null ? "" : duration));
        return list;
    }
}
