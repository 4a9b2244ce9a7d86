/*
 * Shows a detail page for one call session: a title, the line label, one detail row with call
 * type, connect time and running duration, and name, number, alternate number and hunt pilot
 * labels. initialize must run first, because processCustomPrompt fills the party and hunt fields
 * from the session's call feature and the remote party number is saved in _partyNumber.
 * oneSecondTick refreshes the duration each second and closes the page if that remote number
 * changes. The call going inactive, a key for another session, or any call control key also closes
 * the page. Only an Exit feature is offered, and Exit or Back removes the page.
 */
package cip.callui;

import cip.app.Feature;
import cip.callagent.CallControlState;
import cip.callagent.CallFeature;
import cip.callagent.CallType;
import cip.comp.ListItemModel;
import cip.comp.SLComponentModel;
import cip.comp.SLFullDisplay;
import cip.go4.Features;
import cip.l10n.PhraseTags;

import java.util.Date;

public class CallDetailModel extends SLComponentModel implements CallUiChildIF
{
	public static final String pageId = "CallDetail";
	private Feature [] newFeatureSet = new Feature[1];
	private SessionItemModel sessionItem ;
	private LineItemModel lineItem ;
	CallDetailItemModel detailItemModel;
	/**
	 * Remote party number saved by initialize; oneSecondTick compares the current number against
	 * it to detect that the far end changed.
	 */
	private String _partyNumber = null;
	private String callName;
	private String callNumber ;
    private String callUri ;
	private String alternateNumber ;
	private String huntName;
	private String huntNumber ;
	private String huntUri ;
	private boolean isHunt = false;
	public CallDetailModel(SessionItemModel session, LineListModel lines)
	{
		super(pageId);
		this.sessionItem = session;
		// The line is looked up once from the session's line instance, and its label becomes the
		// subtitle.
		this.lineItem = lines.getLine(session.getLineInstance());
	}
	
	protected void initialize()
	{
		this.setTitle(PhraseTags.getPhraseText(876));
		this.setSubTitle(PhraseTags.LINE_COLON.toString(this.lineItem.getLabel()));
		
		// Must run before any label is read, since it fills the name, number and hunt fields that
		// the getters and getPromptText use.
		this.processCustomPrompt();
		
		Date connectedTime =new Date(sessionItem.getCallFeature().getCallDuration().getConnectedTime());
        String duration = this.sessionItem.getDuration(true);
		CallType callType = sessionItem.getCallFeature().getCallInfo().callType;
		
		// The single detail row holds call type, connect time and formatted duration; later ticks
		// update only its duration.
		this.detailItemModel = new CallDetailItemModel(-1,callType,connectedTime,duration);
		this.addListItem(this.detailItemModel);
		// Outbound calls track the called party and every other type tracks the calling party,
		// matching the comparison in oneSecondTick.
		if(callType.equals( CallType.OUTBOUND ))
		{
			this._partyNumber = sessionItem.getCallFeature().getCalledParty().partyNumber;
		}
		else
		{
			this._partyNumber = sessionItem.getCallFeature().getCallingParty().partyNumber;
		}
		this.setDynamicFeatures(this.getFeatures());
	}
	
	protected void featureInvoked( Feature feature, int data ) {
		// Both EXIT and BACK remove the page, although getFeatures offers only EXIT.
		if(feature.getData().equals( Features.EXIT) || feature.getData().equals( Features.BACK))
			this.removeMe();
	}
	protected SLComponentModel createChildModel(ListItemModel listItem) {
		return null;
	}
	
	protected Feature[] getFeatures()
	{
		
		// Rebuilt on every call, so the array always holds a new, enabled Exit feature.
		this.newFeatureSet[0] = Features.createApplicationFeature( Features.EXIT, 0 );
		this.newFeatureSet[0].setEnabled( true );
		return this.newFeatureSet;
	}
	
	public String getNameLabel()
	{
		return this.callName ;
	}
	public String getNumberLabel()
	{
		// Combines URI and number: URI "X" with number "100" gives "X(100)", an empty number gives
		// just the URI, and an empty URI gives the number alone.
		String label = this.callNumber;
		if(this.callUri.length()>0)
		{
			if(this.callNumber.length()>0)
				label = this.callUri+"("+this.callNumber+")";
			else
				label = this.callUri;
		}
		return label;
	}
    public String getAlternateNumLabel()
    {
    	String label = this.alternateNumber;
		// An empty alternate number returns the empty string, so getPromptText leaves it out.
		if(this.alternateNumber.length() > 0)
		{
			label = PhraseTags.ALTERNATE_NUMBER.toString(alternateNumber);
		}
		return label ;
    }
	public String getHuntNameLabel()
	{
		// Puts the name before the number when a name exists, e.g. "Sales" and "200" become "Sales
		// 200" before formatting; without hunt data it returns the cleared, empty huntName.
		if(this.isHunt)
		{
			String hunt = this.huntNumber;
			if(this.huntName.length()>0)
			{
				hunt = this.huntName + " "+ this.huntNumber;
			}
			return PhraseTags.Fors.toString(hunt);
		}
		return this.huntName;
	}
	public String getCalLabel()
	{
		return this.sessionItem.getCallFeature().getCalDisplayText();
	}
	private void processCustomPrompt()
	{
		if(this.sessionItem != null)
		{
			CallType callType = sessionItem.getCallFeature().getCallInfo().callType;
	
			// Inbound reads the calling party, unknown uses phrase 879 for name, number and URI,
			// and any other type reads the called party; only inbound calls keep an alternate
			// number.
			if(callType.equals( CallType.INBOUND ))
			{
				this.callName = sessionItem.getCallFeature().getCallingParty().partyName;
				this.callNumber = sessionItem.getCallFeature().getCallingParty().partyNumber;
				this.callUri = sessionItem.getCallFeature().getCallingParty().partyUri ;
				this.alternateNumber = sessionItem.getCallFeature().getCallingParty().alternatePartyNumber;
			}
			else if(callType.equals( CallType.UNKNOWN ))
			{
				this.callName = PhraseTags.getPhraseText(879);
				this.callNumber = PhraseTags.getPhraseText(879);
				this.callUri = PhraseTags.getPhraseText(879);
				this.alternateNumber = "";
			}
			else
			{
				this.callName = sessionItem.getCallFeature().getCalledParty().partyName;
				this.callNumber = sessionItem.getCallFeature().getCalledParty().partyNumber;
				this.callUri = sessionItem.getCallFeature().getCalledParty().partyUri;
				this.alternateNumber = "";
			}
			// An empty name is replaced with phrase 879, so the name label is never empty.
			if(this.callName.length() == 0)
				this.callName = PhraseTags.getPhraseText(879);
	
			this.huntName = sessionItem.getCallFeature().getHuntPilotParty().partyName;
			this.huntNumber = sessionItem.getCallFeature().getHuntPilotParty().partyNumber;
			this.huntUri = sessionItem.getCallFeature().getHuntPilotParty().partyUri;
			// Hunt applies when either name or number is non-empty; otherwise all three hunt
			// fields are cleared, so a URI on its own is dropped.
			this.isHunt = !this.huntName.equals( "" ) ||
						  !this.huntNumber.equals( "" );
			this.huntName = this.isHunt ? this.huntName : "" ;
			this.huntNumber = this.isHunt ? this.huntNumber : "" ;
			this.huntUri = this.isHunt ? this.huntUri : "" ;
		}else
		{
			// Without a session no fields are filled and the page removes itself.
			this.closeFeature(false);
		}
	}
	protected String getPromptText()
	{
		// Joins labels with ", " and adds alternate and hunt parts only when they are non-empty;
		// e.g. name "A", number "100" and no extras give "A, 100".
		String result = this.getNameLabel()+", "+this.getNumberLabel();
		if(this.getAlternateNumLabel().length()>0)
			result = result +", "+this.getAlternateNumLabel();
		if(this.getHuntNameLabel().length()>0)
			result = result+", "+this.getHuntNameLabel();
		return result;
	}
	public void callFeatureChanged(int callNumber, CallFeature callFeature) 
	{
		int state = callFeature.getState();
		// Closes only when this session's call goes inactive; updates for other calls are ignored.
		if(state == CallControlState.INACTIVE.getId() && callNumber== this.sessionItem.getCallNumber()){
			this.closeFeature( false);
		}
	}
	public void selectFeatureSet(int callNumber, Feature[] fs) 
	{
		
	}
	public void closeFeature(boolean SetToCPH)
	{
		this.removeMe();
	}
	public void sessionListFiltered()
	{}
	public boolean sessionKeyEvent( int globalSessionNumber, int keyEvent)
	{
		// Returns true for a key from this session; a key from any other session closes the page
		// and returns false.
		if(globalSessionNumber == this.sessionItem.getCallNumber())
			return true;
		this.closeFeature(true);
		return false;
	}


	/**
	 *	update call duration every second
	 */
	public void oneSecondTick()
	{
		// Each tick either closes the page because the remote number differs from _partyNumber, or
		// pushes the new duration into the row and refreshes the rows.
		boolean changed = false;
		if(this.sessionItem.getCallFeature().getCallInfo().callType.equals(CallType.OUTBOUND)){
			changed = !this.sessionItem.getCallFeature().getCalledParty().partyNumber.equals(this._partyNumber);
		}else{
			changed = !this.sessionItem.getCallFeature().getCallingParty().partyNumber.equals(this._partyNumber);
		}

		if(changed){
			this.closeFeature(false);
		}else{
			this.detailItemModel.updateCallDuration(this.sessionItem.getDuration(true));
			this.notifyUpdateToView(SLFullDisplay.UPDATE_ROWS);
		}
		
	}


	/**
	 * @see cip.callui.CallUiChildIF#alertShowing(boolean)
	 */
	public void alertShowing(boolean showing)
	{
		// highlited is the opposite of showing: while an alert is on screen this page is not
		// highlighted.
		if(showing){
			highlited = false;
		}else{
			highlited = true;
		}
	}
	/**
	 * @see cip.callui.CallUiChildIF#callControlKeyEvent(int)
	 */
	public boolean callControlKeyEvent( int keyEvent)
	{
		// Any call control key closes the page with SetToCPH true and returns false.
		this.closeFeature(true);
		return false;
	}

}
