/*
 * Builds the JSON for the row of a call details page: the list-item attributes from ListItemModel
 * plus the call type's id, the connect time formatted by TimeFormat, and the duration text. Only
 * the duration changes after construction; updateCallDuration replaces it, and the next JSON build
 * sends the new value.
 */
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

    public CallDetailItemModel(int index, CallType callType, Date connectedTime, String duration)
    {
        // The index serves both as the item's text and as its index.
        super(String.valueOf(index), index, null, null, null, true, false);
        type = ListItemType.TYPE_CALLDETAIL;
        this.callType = callType;
        this.connectedTime = connectedTime;
        this.duration = duration;
    }

    public void updateCallDuration(String duration)
    {
        this.duration = duration;
    }

    protected java.util.List getAllAttrsInJson()
    {
        java.util.List list = super.getAllAttrsInJson();
        list.add(QtProvider.makeJsonAttribute("callType", String.valueOf(callType.getId())));
        list.add(QtProvider.makeJsonAttribute("callTime", TimeFormat.formatTimeString(connectedTime, false, true, " ")));
        // A null duration is sent as an empty string.
        list.add(QtProvider.makeJsonAttribute("callDuration", duration == null ? "" : duration));
        return list;
    }
}
