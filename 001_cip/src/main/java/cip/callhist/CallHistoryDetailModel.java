/*
 * Shows the detail page for one call-history entry, or for a group of combined entries passed in
 * as a vector of item models, and lets the user call back or delete it. initialize adds the list
 * items and reads the selected call from CallHistoryModel into the name, number, URI,
 * alternate-number and hunt-pilot fields. The dial string, soft keys and subtitle are then built
 * from those fields. Dialing goes through a DialReservationProxy: it is created in initialize,
 * registered and resumed on activation or resume, paused on pause, and disposed in dispose. Delete
 * opens a nested confirmation alert, and the deleteCall flag decides what childRemoved does once
 * that alert goes away.
 */
package cip.callhist;

import cip.app.Feature;
import cip.app.IApplicationListener;
import cip.callagent.CallFeaturesProperty;
import cip.callagent.CallHistoryProperty;
import cip.callagent.CallPartyId;
import cip.callagent.LineProperty;
import cip.callui.CallUi;
import cip.comp.Component;
import cip.comp.ListItemModel;
import cip.comp.SLAlertModel;
import cip.comp.SLComponentModel;
import cip.comp.SLComponentView;
import cip.comp.SLFullDisplay;
import cip.dir.DialReservationIF;
import cip.dir.DialReservationProxy;
import cip.go4.Features;
import cip.l10n.PhraseTags;
import cip.logger.Level;
import cip.props.IPropertyListener;
import cip.props.Property;
import cip.sipcc.FeatureKeyHandler;
import cip.sys.InterfaceProxy;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.SystemManager;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Besides being a page model, it receives dial-reservation callbacks (callBusy, callComplete,
 * callError) and lends the application proxy's subscribe and unsubscribe to the reservation.
 */
public class CallHistoryDetailModel extends SLComponentModel implements IPropertyListener,CallHistoryExitIf,DialReservationIF
{
    private static final String pageId = "CallHistoryDetail";
    private ListItemModel firstItem;
    private boolean deleteCall;
    /**
     * Selected call read in processCustomPrompt and later used by getDialString; it stays null
     * when nothing is selected.
     */
    CallHistoryProperty.CallHistoryItem call;
    /**
     * A value of 2 makes processCustomPrompt read the called-party fields; any other value reads
     * the calling-party fields.
     */
    private int callDisposition;
    
    /**
     * Reused on every getFeatures call: slots 0 and 1 are always replaced, and slot 2 is left null
     * for lines of type 3.
     */
    private Feature newFeatureSet[] = new Feature[3];
    private CallFeaturesProperty callFeaturesProp = null;
    
    /**
     * Copy of the constructor's vector; element 0 stands for the whole group in getCallData.
     */
    private Vector combinedCallDetailsList;
    
    /**
     * Holds the first non-empty alternate number in the group, found by getCallData; dispose sets
     * it to null.
     */
    private String altNumForGrpCall = "";
    private int lineIndex = 0;
    /**
     * Once set by openCall it blocks any further dial from this page; only dispose clears it.
     */
    private boolean isDialingInProgress = false;
    protected DialReservationProxy dialerReservation;
    
    String call_name;
    String call_number;
    String call_uri;
    private boolean isHunt = false;
    private String alternateNumber;
    private String huntName;
    private String huntNumber;
    /**
     * Refreshed in getFeatures from the dial line's property; type 3 blanks the alternate and hunt
     * labels and removes the Delete key.
     */
    private int selectedLineType = 0;
    /**
     * Stays 0 in this class; Delete is offered and handled only while the multi-leg index equals
     * it.
     */
    private int nonMultiLegIndex = 0;
    
    /**
     * Cached result of isCallAvailable from the last getFeatures run, read by
     * performDefaultAction.
     */
    private boolean currentCallEnable = true;   //check if the call feature should be disabled or not

    public CallHistoryDetailModel()
    {
        super(pageId);
        setTitle(PhraseTags.getPhraseText(861));
    }

    /**
     * The cast at element 0 means the vector must hold CallHistoryItemModel objects.
     * Collections.copy needs a destination at least as large as the source, and the sized copy
     * made just above meets that.
     */
    public CallHistoryDetailModel(Vector calls)
    {
        super(pageId);
        setTitle(PhraseTags.getPhraseText(861));
        if(combinedCallDetailsList == null)
        {
            combinedCallDetailsList = new Vector(calls);
            Collections.copy(combinedCallDetailsList,calls);
            if(combinedCallDetailsList.size() > 0)
            {
                // An empty vector leaves firstItem null, which makes isCallAvailable skip the number
                // checks.
                firstItem = (CallHistoryItemModel)combinedCallDetailsList.get(0);
            }
        }
    }
    
    /**
     * deleteCall is true only after the alert's Delete path has run; a cancelled alert leaves it
     * false and this page is reactivated instead.
     */
    public void childRemoved(String childName)
    {
        if(deleteCall)
        {
            // Under a multi-leg parent, a BACK feature is sent to that parent so it handles the
            // navigation, rather than this page simply removing itself.
            if(getParent() instanceof CallHistoryMultiLegModel)
            {
                ((CallHistoryMultiLegModel)getParent()).featureInvoked(Features.createApplicationFeature(Features.BACK),0);
            }
            else
            {
                removeMe();
            }
        }
        else
        {
            activate();
        }
    }
    
    /**
     * Only the call-features property triggers a soft-key rebuild, which re-evaluates whether Call
     * is enabled.
     */
    public void propertyChanged(Property prop)
    {
        if(prop.getName().equals("device.callagent.callfeaturesenabled"))
        {
            setDynamicFeatures(getFeatures());
        }
    }
    
    public void propertyAdded(Property prop)
    {
        // Treats an added property the same as a changed one, so the first value also updates the
        // soft keys.
        propertyChanged(prop);
    }
    public void propertyRemoved(Property prop)
    {
    }

    public String getNameLabel()
    { return call_name; }
    /**
     * Example: URI "u" and number "5001" give "u(5001)"; an empty URI gives just "5001".
     */
    public String getNumLabel()
    {
        if(call_uri.length() > 0)
        {
            return (call_number.length() > 0 ? call_uri + "(" + call_number +")" : call_uri);
        }
        else
        {
            return call_number;
        }
    }
    /**
     * A non-empty number is wrapped in the ALTERNATE_NUMBER phrase; an empty number is returned as
     * it is.
     */
    public String getAlternateNumLabel()
    {
        if(selectedLineType == 3)
            return "";
        
        if(alternateNumber.length() > 0)
            return PhraseTags.ALTERNATE_NUMBER.toString(alternateNumber);
        else
            return alternateNumber;
    }
        
    /**
     * For a hunt call the name and number are joined by a space, or the number alone is used when
     * the name is empty. For other calls huntName holds "", so the label is empty.
     */
    public String getHuntNameLabel()
    {
        if(selectedLineType == 3)
            return "";

        if(isHunt)
            return PhraseTags.Fors.toString(huntName.length() > 0 ? huntName + " " + huntNumber :huntNumber);
        else
            return huntName;
    }
    
    /**
     * The order matters here. processCustomPrompt must set call, call_number and call_uri before
     * getDialString and getFeatures read them, and the list must already be filled because
     * getCallData reads element 0.
     */
    protected void initialize()
    {
        callFeaturesProp = (CallFeaturesProperty)SystemManager.getPropertyManager().getProperty("device.callagent.callfeaturesenabled");
        callFeaturesProp.addListener(this);
    	dialerReservation = new DialReservationProxy(this, getApplicationProxy());
    	dialerReservation.initialize();   

        for(int i = 0; i < combinedCallDetailsList.size(); i++)
		{
			addListItem((CallHistoryItemModel)combinedCallDetailsList.get(i));
		}
        processCustomPrompt();
        if (dialerReservation != null)
        {
        	if(dialerReservation.isPaused()){
                dialerReservation.register();
                dialerReservation.resume();
            }
            dialerReservation.setDialString(getDialString());
        }        
        setDynamicFeatures(getFeatures());
        // Reset so that a child closing without a confirmed delete reactivates this page.
        deleteCall = false;
		lineIndex = CallUi.getCallUIModel().getLineIndexToDialWith();
        String lineLab = "";
        // The subtitle is empty when not registered or when the alerting filter is on. The
        // all-calls filter shows phrase 1348. Otherwise it shows the dial line's label, falling
        // back to its DN when the label is empty.
        if(!CallHistoryModel.getisReg())
        {
            setSubTitle(lineLab);
        }
        else
        {
            if(CallUi.getCallUIModel().isActiveFilterAllCalls())
            {
                setSubTitle(PhraseTags.LINE_COLON.toString(PhraseTags.getPhraseText(1348)));
            }
            else if(CallUi.getCallUIModel().isActiveFilterAlertingCalls())
            {
                setSubTitle(lineLab);
            }
            else
            {
                String line = "";
                line = LineProperty.createPropertyName(lineIndex);
                LineProperty lineProperty = (LineProperty)Property.getProperty(line);
                lineLab = lineProperty.getLabel();
                String title = (lineLab.length() > 0 ? lineLab : lineProperty.getDn());
                setSubTitle(PhraseTags.LINE_COLON.toString(title));
            }
        }
    }
 
    /**
     * For disposition 2 the called-party fields are used. Otherwise, multi-leg index 2 uses the
     * default calling-party getters and any other index uses leg 0. When there is no call, every
     * display field is set to "".
     */
    private void processCustomPrompt()
	{
        call = CallHistoryModel.getSelectedCall();
		callDisposition = CallHistoryModel.getSelectedCallHistory();
		if(call != null)
		{
			if(callDisposition == 2)
        	{
            	call_name = call.getCalledPartyName();
            	call_number = call.getCalledPartyNumber();
            	call_uri = call.getCalledPartyUri();
        	}
        	else
        	{
			    if(CallHistoryMultiLegModel.getMutliLegIndex()== 2)
        		{
            		call_name = call.getCallingPartyName();
            		call_number = call.getCallingPartyNumber();
                	call_uri = call.getCallingPartyUri();
        		}
        		else
        		{
            		call_name = call.getCallingPartyName(0);
            		call_number = call.getCallingPartyNumber(0);
            		call_uri = call.getCallingPartyUri(0);
        		}
        	}
        	// An empty name is replaced by phrase 879 so the name label is never blank.
        	if(call_name.length() == 0)
        	{
            	call_name = PhraseTags.getPhraseText(879);
        	}
            //Get the CallHistoryItem from the combined call list
            CallHistoryItemModel temp = getCallData();
            String tempHuntPilotName = temp.getCallHistoryItem().getHuntPilotName();
            String tempHuntPilotNumber = temp.getCallHistoryItem().getHuntPilotNumber();
            isHunt = (!tempHuntPilotName.equals("") || !tempHuntPilotNumber.equals("")) ? true : false;
            debug("processCustomPrompt::huntPilotNumber=" + tempHuntPilotNumber);

            //Alternate Number
            debug("processCustomPrompt::callId=" + temp.getCallHistoryItem().getCallerIdCount() + " index=" + CallHistoryMultiLegModel.getMutliLegIndex());
            // A caller-ID count other than 2 is treated as a single-leg entry and takes the
            // group-wide alternate number. A count of 2 picks the alternate number from
            // callerId[1] when the leg index is 2, and from callerId[0] otherwise.
            if (temp.getCallHistoryItem().getCallerIdCount() != 2)
            {
                alternateNumber = getAlternateNumberForGroupedCall();
            }
            else
            {
                if(CallHistoryMultiLegModel.getMutliLegIndex() == 2)
                {
                    alternateNumber = temp.getCallHistoryItem().callerId[1].alternateCallingPartyNumber;
                }
                else
                {
                    alternateNumber = temp.getCallHistoryItem().callerId[0].alternateCallingPartyNumber;
                }
            }
            //Hunt Pilot
            huntName = (isHunt)?tempHuntPilotName:"";
            huntNumber = (isHunt)?tempHuntPilotNumber:"";
		}
		else
		{
			call_name = "";
        	call_number = "";
        	call_uri = "";
            alternateNumber = "";
            huntName = "";
            huntNumber = "";
		}
	}  
	    /**
	     * Scans every entry and stores the first non-empty alternate number, but always returns
	     * element 0. Example: alternate numbers "", "2002", "3003" store "2002". On an empty list,
	     * Vector.get(0) throws ArrayIndexOutOfBoundsException.
	     */
	    public CallHistoryItemModel getCallData(){
	        int count = combinedCallDetailsList.size();
	        for (int k = 0; k < count; k++)
	        {
	            String altNumber =((CallHistoryItemModel)combinedCallDetailsList.get(k)).getCallHistoryItem().getAlternateCallingPartyNumber();
	            if(!altNumber.equalsIgnoreCase("")){
	                setAlternateNumberForGroupedCall(altNumber);
	                break;
	            }
	            
	        }
	        return(CallHistoryItemModel)combinedCallDetailsList.get(0);
	    }

	    private void setAlternateNumberForGroupedCall(String altNumber) {
	        altNumForGrpCall=altNumber;
	    }

	    protected  String getAlternateNumberForGroupedCall(){
	        return altNumForGrpCall;
	    }
	        
    /**
     * Removes the property listener before nulling the reference, so the callback cannot reach a
     * null field through this listener afterwards.
     */
    protected void dispose()
    {
        isDialingInProgress = false;
        callFeaturesProp.removeListener(this);
        callFeaturesProp = null;
        altNumForGrpCall = null;
        dialerReservation.dispose();
        super.dispose();
    }
    
    protected void pauseMe()
	{
    	if (dialerReservation != null)
    	{
            dialerReservation.pause();
        }
    }
    public void updateMe()
    {
            dialerReservation.pause();
    }
	/**
	 * The reservation is registered and resumed only when no child page, such as the delete alert,
	 * is open on top of this page.
	 */
	protected void resumeMe()
	{
    	if (!hasChildren())
    	{
        	if (dialerReservation != null)
        	{
            	dialerReservation.register();
    			dialerReservation.resume();
			}
		}
		super.resumeMe();
	}
    
    protected void activated(int reason)
    {
        if (dialerReservation != null)
        {
            dialerReservation.register();
            dialerReservation.resume();
        }
        super.activated(reason);
    }
 
    /**
     * Passes the exit action to every child that implements CallHistoryExitIf, stopping at the
     * first null element, and then removes this page.
     */
    public void performExitAction()
    {
        Enumeration e = getChildren();
        while (e.hasMoreElements()) {
            SLComponentModel m = (SLComponentModel)e.nextElement();
            if (m == null) break;
            if (m instanceof CallHistoryExitIf) {
                CallHistoryExitIf exitActionInterface = (CallHistoryExitIf)m;
                exitActionInterface.performExitAction();
            }
        }
        removeMe();
    }

    /**
     * A confirmation alert owned by the outer page. Delete calls deleteCallRecord before removing
     * the alert, so deleteCall is already true when the outer childRemoved tests it.
     */
    public class CallHistoryDetailAlertModel extends SLAlertModel implements CallHistoryExitIf
    {
    	public CallHistoryDetailAlertModel(String title, String text)
        {
            super(title, text);
        }

		protected void featureInvoked(Feature feature, int index)
    	{
        	if (feature.getData().equals(Features.CANCEL)) {
            	// remove alert model and return to detailed view
            	removeMe();
        	}
            else if (feature.getData().equals(Features.DELETE))
        	{
        	   deleteCallRecord();
               removeMe();
      	    }	
    	}

    	public void performExitAction()
        {
            removeMe();
        }

  		/**
  		 * Slot 0 is left empty, Cancel is placed in slot 1 with mode 0, and Delete is placed in
  		 * slot 2.
  		 */
  		protected Feature[] getFeatures()
        {
            Feature features[] = new Feature[3];
            features[0] = null;
            features[1] = Features.createApplicationFeature(Features.CANCEL);
            features[1].setMode(0);
		
            features[2] = Features.createApplicationFeature(Features.DELETE);
		
  
            return features;
        }
	}

    /**
     * A group of more than one entry gets phrase 4317 and a single entry gets 3997. The alert is
     * paired with a full-display view before it is added as a child and opened by name.
     */
    public void deleteRecord()
	{
		String ptText, alertTitle;
        if(combinedCallDetailsList.size() > 1)
        {
            ptText = PhraseTags.getPhraseText(4317);
        }
        else
    		ptText = PhraseTags.getPhraseText(3997);
		alertTitle = PhraseTags.getPhraseText(4389);
    	CallHistoryDetailAlertModel alertModel = new CallHistoryDetailAlertModel(alertTitle, ptText);
		SLComponentView alertView = new SLComponentView(alertModel, new SLFullDisplay(""));    
    	addChild(alertModel);
    	openChild(alertModel.getName());
    }
	
	
	/**
	 * The flag is set before the selected call is deleted in CallHistoryModel.
	 */
	private void deleteCallRecord(){
		deleteCall = true;
		CallHistoryModel.deleteSelectedCall();
	}
   
    /**
     * For disposition 2, the URI is used when the call was dialed by URI and the URI is non-empty;
     * otherwise the number is used. For other dispositions the alternate number takes precedence
     * over the calling number and is combined with the URI through CallPartyId. In CCM mode 0 the
     * combined string is returned; in any other mode only the DN is returned.
     */
    private String getDialString() {
        String dialString = "";
        String dialDn = "";
        String dialUri = "";
        if (CallHistoryModel.getSelectedCallHistory() == 2)
        {
            dialDn  = call.getCalledPartyNumber();
            dialUri = call.getCalledPartyUri();
            if (call.isDialByUri() && dialUri.length() > 0) {
                dialString = dialUri;
            } else {
                dialString = dialDn;
            }
        }
        else
        {
            if(CallHistoryMultiLegModel.getMutliLegIndex()== 2)
            {
                dialDn = (call.getAlternateCallingPartyNumber().length() > 0 ? call.getAlternateCallingPartyNumber() : call.getCallingPartyNumber());
                dialUri = call.getCallingPartyUri();
            }
            else
            {
                dialDn = (call.callerId[0].alternateCallingPartyNumber.length() > 0 ? call.callerId[0].alternateCallingPartyNumber : call.callerId[0].callingPartyNumber);
                dialUri = call.callerId[0].callingPartyUri;
            }
            dialString = new CallPartyId("", dialDn, "", dialUri).getCallPartyDisplay();
        }
        debug("CallHistoryDetailModel::getDialString &&&&  dialDn=" + dialDn + " dialUri=" + dialUri);
        debug("CallHistoryDetailModel::getDialString &&&&  dialString=" + dialString + " isRemote=" + call.isRemote());
        if(FeatureKeyHandler.getInstance().getCcmMode()== 0){
            return dialString;
        }else{
            return dialDn;
        }
    }
    /**
     * The dial line is looked up fresh on each call. The flag is set after dialing, so a second
     * Call press cannot dial again.
     */
    private void openCall() {
        if(!isDialingInProgress)
            {
                int lineIndex = CallUi.getCallUIModel().getLineIndexToDialWith();
                dialerReservation.dialEnblocOnLine(lineIndex,getDialString());
                isDialingInProgress = true;
            }
            
       }
    public void performDefaultAction() {
        if(currentCallEnable){
    	    openCall();
        }else{
            debug("CallFeature is disabled on purpose");   
        }
     
     }
    /**
     * Delete is ignored when a multi-leg entry is selected, matching the disabled key set in
     * getFeatures.
     */
    protected void featureInvoked(Feature feature, int index) {
    	if (feature.getData().equals(Features.EXIT)) {
        	getApplicationProxy().requestCloseApp(IApplicationListener.ActiveStateChangeCause.EXIT_INACTIVE);
    	}
        else if (feature.getData().equals(Features.BACK)) {
        	removeMe();
    	} else if(feature.getData().equals(Features.CALL)) {
            openCall();
        }
        else if(feature.getData().equals(Features.DELETE))
        {
            if(CallHistoryMultiLegModel.getMutliLegIndex() == nonMultiLegIndex)
            {
                deleteRecord();
            }
        }

    }
     /**
      * Exit and Call are built with phrase 1016. Call is enabled from isCallAvailable, and that
      * result is also kept for performDefaultAction.
      */
     protected Feature[] getFeatures() {
        
        newFeatureSet[0] = Features.createApplicationFeature(Features.EXIT,1016);
  	    newFeatureSet[1] = Features.createApplicationFeature(Features.CALL,1016);
        newFeatureSet[2] = Features.createApplicationFeature(Features.DELETE);
        debug(" call_number= " + call_number +" getMutliLegIndex= " + CallHistoryMultiLegModel.getMutliLegIndex()); 
        currentCallEnable = isCallAvailable();
        newFeatureSet[1].setEnabled(currentCallEnable);

        
        // An index of 0 skips the lookup and keeps the earlier selectedLineType, which starts at
        // 0.
        int idx = CallUi.getCallUIModel().getLineIndexToDialWith();
        if(idx > 0)
        {
            String line = LineProperty.createPropertyName(idx);
            LineProperty lineProperty = (LineProperty)Property.getProperty(line);
            selectedLineType = lineProperty.getLineType();
        }
        if(selectedLineType != 3)
        {
            newFeatureSet[2].setEnabled(CallHistoryMultiLegModel.getMutliLegIndex() == nonMultiLegIndex);
        }
        else
        {
            newFeatureSet[2] = null;
        }

       return newFeatureSet;
        
    }
    /**
     * Returns false whenever call features are disabled. With an entry present, CCM mode 0 and a
     * URI containing '@' is enough to call. Otherwise a non-empty number is required, so an empty
     * number with a URI lacking '@' returns false.
     */
    private boolean isCallAvailable(){   
        if(!callFeaturesProp.getValue()){
            return false;
        }
    if(firstItem != null)
    {
            if( FeatureKeyHandler.getInstance().getCcmMode()== 0 && call_uri.indexOf('@')>=0 )
            {
                return true;
            }else{
                 return (call_number.length() > 0);
            }
        }else{
            return true;
        }
        
   }
    
    /**
     * List items here never open a child page.
     */
    protected SLComponentModel createChildModel(ListItemModel listItem) {
        return null;
    }

    public InterfaceProxy subscribe(MessageFamily theFamily, MessageSink theSubscriber) {
        return getApplicationProxy().subscribe(theFamily, theSubscriber);
    }
    public void unsubscribe(InterfaceProxy theSubscription) {
        getApplicationProxy().unsubscribe(theSubscription);
    }

    /**
     * A busy or failed dial closes only this page, while a completed call closes the whole
     * application.
     */
    public void callBusy(Component model) {
        removeMe();
    }
    public void callComplete() {
        getApplicationProxy().requestCloseApp(IApplicationListener.ActiveStateChangeCause.FEATURE_INACTIVE );
    }
    public void callError() {
        removeMe();
    }
    /**
     * The message text is built by the caller, but it is only sent to the trace interface when
     * DEBUG is enabled.
     */
    private void debug(String text)
    {
        if (TraceDefaults.checkLevel(Level.DEBUG))
        {
            TraceDefaults.traceInterface.debug(getClass().getName(), "?", text);
        }
    }

}
