/*
 * Represents one call-history row: it holds the call's name, number, URI, disposition, time and
 * line together with its backing CallHistoryItem. From these it derives the display text, a
 * direction phrase chosen by disposition and the remote flag, and a line subtitle shown only under
 * the all-calls or alerting filters. getAllAttrsInJson packs these into JSON attributes for the Qt
 * view. compareTo orders rows newest first, and matchGroupingCriteria decides whether two rows may
 * be combined, with setCombinedCallCount supplying the shown count.
 */
package cip.callhist;

import cip.callagent.CallHistoryProperty;
import cip.callagent.CallPartyId;
import cip.callui.CallUi;
import cip.comp.ListItemType;
import cip.comp.QtProvider;
import cip.l10n.PhraseTags;
import cip.snf.BLFSubscriptionData;
import cip.srch.SearchListItemModel;
import cip.util.TimeFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallHistoryItemModel extends SearchListItemModel
{
    private final String callName;
    private final String callNumber;
    private final String callUri;
    private final int disposition;
    private final Date callTime;
    private final int lineInstance;
    private final CallHistoryProperty.CallHistoryItem callHistoryItem;
    /**
     * Set from outside after grouping; getCombinedCallCount turns it into a suffix.
     */
    private int combinedCallCount;
    private int callType;

    /**
     * The first constructor always stores CALLTYPE_NORMAL; the second stores its callType
     * argument.
     */
    static final int CALLTYPE_NORMAL = 1;
    static final int CALLTYPE_EMBRACE = 3;

	public CallHistoryItemModel(final String name,
							final String callnum,
							final String calluri,
							final int dir,
							final Date time,
							final int line,
							final CallHistoryProperty.CallHistoryItem callHistoryItem,
							final BLFSubscriptionData blfSubscriptionData)
	{
		super(name, blfSubscriptionData);
		this.type = ListItemType.TYPE_CALLHISTORY;
		this.callType = CALLTYPE_NORMAL;
		this.callName = name;
		this.callNumber = callnum;
		this.callUri = calluri;
		this.disposition = dir;
		this.callTime = time;
		this.lineInstance = line;
		this.callHistoryItem = callHistoryItem;
	}

    public CallHistoryItemModel(final String name,
                            final String callnum,
                            final String calluri,
                            final int dir,
                            final Date time,
                            final int line,
                            final CallHistoryProperty.CallHistoryItem callHistoryItem,
                            final BLFSubscriptionData blfSubscriptionData,
                            final int callType)
    {
        super(name, blfSubscriptionData);
        this.type = ListItemType.TYPE_CALLHISTORY;
        // Set to normal first, then overwritten by the argument at the end of the constructor.
        this.callType = CALLTYPE_NORMAL;
        this.callName = name;
        this.callNumber = callnum;
        this.callUri = calluri;
        this.disposition = dir;
        this.callTime = time;
        this.lineInstance = line;
        this.callHistoryItem = callHistoryItem;
        this.callType = callType;
    }
    public int getCallType()
    {
        return callType;
    }
    public String getCallDuration()
    {
        return callHistoryItem.getCallDuration();
    }
    /**
     * A null or empty name falls back to phrase 879, so grouping and display never see an empty
     * name.
     */
    public String getName()
    {
        return ((callName == null) || (callName.length() == 0)) ?
                PhraseTags.getPhraseText(879) : callName;
    }

    public String getDn()
    {
       return callNumber;
    }
    public String getUri()
    {
       return callUri;
    }

	/**
	 * The branch uses the backing item's disposition, not the disposition field. Value 2 shows the
	 * URI when the call was dialed by URI and the URI is non-empty, otherwise the number. Other
	 * values combine name, number and URI through CallPartyId.
	 */
	public final String getDisplayString()
	{
		if(callHistoryItem.getCallDisposition() == 2)
		{
			if (callHistoryItem.isDialByUri() && callUri.length() > 0)
				return callUri;
			else
				return callNumber;
		}
		else{
			CallPartyId callPartyId = new CallPartyId(getName(), callNumber, "", callUri);
			return callPartyId.getCallPartyDisplay();
		}
	}

    public int getDisposition()
    {
       return disposition;
    }

    /**
     * Disposition 0 always gives phrase 1342. Disposition 1 gives 1345 for remote calls or 1343
     * otherwise. Any other value gives 1344 for remote calls or 1341 otherwise.
     */
    public String getDescription()
    {
        boolean remote = callHistoryItem.isRemote();
	    
        if(disposition == 0)
        {
            return PhraseTags.getPhraseText(1342);
        }
        else if(disposition == 1)
        {
            return remote ? PhraseTags.getPhraseText(1345) : PhraseTags.getPhraseText(1343);
        }
        else
        {
            return remote ? PhraseTags.getPhraseText(1344) : PhraseTags.getPhraseText(1341);
        }
    }
	
    /**
     * Both sides of the ternary read the same DN; only the phrase differs, FROM_LINE for
     * disposition 2 and ON_LINE otherwise. With neither filter active it returns "".
     */
    public String getSubDescription()
    {
		String dn = "";
		if(CallUi.getCallUIModel().isActiveFilterAllCalls() || CallUi.getCallUIModel().isActiveFilterAlertingCalls())
		{
			dn = (disposition == 2) ? callHistoryItem.getDn() : callHistoryItem.getDn();
            return (disposition == 2) ? 
                PhraseTags.FROM_LINE.toString(dn) : 
                PhraseTags.ON_LINE.toString(dn);
		}
		else
		{
	        return "";
		}
    }

    public Date getCallTime()
    {
       return callTime;
    }
    public int getLineInstance()
    {
       return lineInstance;
    }
	public CallHistoryProperty.CallHistoryItem getCallHistoryItem()
    { return callHistoryItem; }


	/**
	 * Multi-leg rows, with a caller-ID count of 2, show no count. Otherwise counts 0 and 1 give
	 * "", 5 gives "(5)", 99 gives "(99)" and 100 or more gives "(99+)".
	 */
	public String getCombinedCallCount(){
		String count = "";
        if(callHistoryItem.getCallerIdCount() != 2)
        {
		    if(combinedCallCount > 1 && combinedCallCount < 100)
		    {
			    count = "(" + combinedCallCount + ")";
		    }
		    else if(combinedCallCount >= 100)
		    {
			    count = "(99+)";
		    }
        }
		return count;
	}

	public void setCombinedCallCount(int combinedCallCount)
    {
        this.combinedCallCount=combinedCallCount;
    }

    /**
     * callTime must be non-null because its getTime is called here; a null duration is sent as "".
     */
    protected List getAllAttrsInJson()
    {
        List attrs = new ArrayList();
        attrs.add(QtProvider.makeJsonAttribute("type", this.type));
        attrs.add(QtProvider.makeJsonAttribute("callName", this.getName()));
        attrs.add(QtProvider.makeJsonAttribute("callNumber", this.getDisplayString()));
        attrs.add(QtProvider.makeJsonAttribute("callDisposition", this.disposition));
        attrs.add(QtProvider.makeJsonAttribute("callDescription", this.getDescription()));
        attrs.add(QtProvider.makeJsonAttribute("callSubDescription", this.getSubDescription()));
        attrs.add(QtProvider.makeJsonAttribute("callTime", TimeFormat.formatRelativeDateString(this.callTime.getTime(), true, true)));
        attrs.add(QtProvider.makeJsonAttribute("callDuration", this.getCallDuration() == null ? "" : this.getCallDuration()));
        attrs.add(QtProvider.makeJsonAttribute("callCount", this.getCombinedCallCount()));
        attrs.add(QtProvider.makeJsonAttribute("multilegCallHistory", this.callHistoryItem.getCallerIdCount() == 2));
        attrs.add(QtProvider.makeJsonAttribute("blfEnabled", this.isBlfEnabled()));
        attrs.add(QtProvider.makeJsonAttribute("blfState", this.getBlfIconState(this.getState())));
        return attrs;
    }

	/**
	 * The argument is compared against this row, which reverses the natural order. Example: this
	 * row at 10:00 against another at 11:00 yields a positive result, so the newer row sorts
	 * first.
	 */
	public int compareTo(final Object o)
	{
        return ((CallHistoryItemModel)o).getCallTime().compareTo(getCallTime());
	}	
    
    /**
     * Grouping needs both rows to be single-leg with no hunt pilot, and at least one of number or
     * URI must be non-empty. Number, name and URI must all be equal. If either disposition is 0,
     * both must be 0; otherwise the two display strings must match.
     */
    public boolean matchGroupingCriteria(CallHistoryItemModel item)
    {
        //check for hunt pilot number to differentiate a call on hunt pilot number and 
        //the DN individually.
        if(callHistoryItem.getCallerIdCount() != 2 
            && callHistoryItem.getHuntPilotNumber().equalsIgnoreCase("") 
            && item.getCallHistoryItem().getCallerIdCount() != 2
            && item.getCallHistoryItem().getHuntPilotNumber().equalsIgnoreCase("")) 
        {
            if(!callNumber.equalsIgnoreCase("") || !callUri.equalsIgnoreCase(""))
            {
        		if(callNumber.equals(item.getDn()) &&  //compare dn 
                   getName().equals(item.getName()) && //compare display name
                   callUri.equals(item.getUri()))		//compare uri
                {
					//compare call direction
					if(disposition == 0 || item.getDisposition() == 0)
					{
					    if(disposition == item.getDisposition())
                        {
					        return true;
                        }
					}
					else
					{
                        if(getDisplayString().equals(item.getDisplayString()))
                        {
                            return true;
                        }
					}
				}
			}
        }
        return false;
    }
}
