package cip.callui;

import cip.callagent.CallControlState;
import cip.callagent.CallFeature;
import cip.callagent.CallFeaturesProperty;
import cip.callagent.CallInfo;
import cip.callagent.CallType;
import cip.callagent.LineProperty;
import cip.callagent.PrivacySetting;
import cip.cfg.DeviceLines;
import cip.l10n.PhraseTags;
import cip.logger.Level;
import cip.props.BooleanProperty;
import cip.sipcc.FeatureKeyHandler;
import cip.sys.SystemManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the displayed session list for one filter and picks the entry to select. All state lives
 * in static fields that every filterSessionList call overwrites. Results are read back through
 * itemToSelect, sizeBeforeIdleSessions, currentFilter and filterPrority.
 */
public class CallSessionFilter {
    
    /**
     * Position in the filtered map's iteration order. -1 means nothing is selected.
     */
    protected static int itemToSelect = -1;
    /**
     * Number of entries before idle entries were appended. 0 means no real call is listed, and
     * selectSession then selects nothing.
     */
    protected static int sizeBeforeIdleSessions = 0;
    protected static int currentFilter = 0;
    /**
     * Starts at COMBINED_SESSION_MIN and only ever decreases, so a lower value means a more urgent
     * call on this filter.
     */
    protected static int filterPrority = CallSessionState.COMBINED_SESSION_MIN;
    /**
     * These four indices are candidates that addSessions records and selectSession ranks. Each is
     * -1 when not found.
     */
    private static int newConnectedIndex = -1;
    private static int newUserIndex = -1;  //session invoked by the user: like parked/redial etc..
    private static int newSelSessionIndex = -1;
    private static int newFirstSessionIndex = -1;
    private static int prevSelectedCallNumber = 0;
    private static String prevSelectedGCID = "";
    /**
     * Kept across runs. It is set when a consultation call is hidden, so that the call is selected
     * once it shows up connected. It is then reset to 0.
     */
    private static int consultationCallNumber = 0;
    /**
     * Keyed by GCID in first-seen order, so the list follows the order of sessionList.
     */
    protected static LinkedHashMap combinedCallMap = new LinkedHashMap();

    /**
     * Filter -2 is the alerting calls filter and 0 shows all lines. -1 adds only idle entries. Any
     * other value is a line instance.
     */
    protected static void filterSessionList(int filter,
                                   int selectedIndex,
                                   int userCreateSessionNum,
                                   boolean selectSessionIfOneFound,
                                   List sessionList,
                                   Map filteredSessionList) {
        int filteredSessionListSize = filteredSessionList.size();
        prevSelectedCallNumber = 0; // reset previously selected call, we will try to find a corresponding session below.
        prevSelectedGCID = "";
        // ok.. we already have a session item list in focus, lets get the last selected call number so we can find the same in the newly
        // created filtered list later on.
        
        // minimize risk of crash, prevSelectedCallNumber might not be filled
        if ((selectedIndex >= 0)){
            SessionItemModel item = null;
            if (selectedIndex < filteredSessionListSize) {
                // The index counts entries in the map's iteration order, which is the order
                // addSessions put them in.
                item =  (SessionItemModel)filteredSessionList.values().toArray()[selectedIndex];                
            } else if (filteredSessionListSize > 0){
                 // The list shrank below the old selection, so fall back to its last entry.
                 item =  (SessionItemModel)filteredSessionList.values().toArray()[filteredSessionListSize-1];
            }
            if (item != null) {
               prevSelectedCallNumber = item.getCallNumber();
               // The GCID lets the same call be found again even if the displayed session of its
               // combined call changed.
               prevSelectedGCID = getGCID(item);
            }
        }

        // The old selection must be read above before the list is cleared.
        filteredSessionList.clear();
        filterPrority = CallSessionState.COMBINED_SESSION_MIN;
        itemToSelect = -1;
        newConnectedIndex = -1;
        newUserIndex = -1;
        newSelSessionIndex = -1;
        newFirstSessionIndex = -1;
        combinedCallMap.clear();
        // if call preservation is active, we will show only the preservationSession now with first index
        if (((BooleanProperty) SystemManager.getPropertyManager().getProperty("device.callagent.callpreservationisactive")).getValue()) {
            // This replaces normal filtering entirely. selectSession is not run, and currentFilter
            // becomes the preserved session's line.
            addPreservationSession(sessionList, filteredSessionList);
        } else {
             addCallSessions(filter, userCreateSessionNum, sessionList, filteredSessionList);
             // Recorded before idle entries are added, so 0 means only idle entries are listed.
             sizeBeforeIdleSessions = filteredSessionList.size();
             addIdleSessions(filter, filteredSessionList);             

            // PLAR line key pressed: create a new call if there is no call session yet
            LineItemModel model = CallUi.getCallUIModel().getLine(filter);
            if (LineKeyManager.getInstance().isPlar(filter) && model != null && model.isKeyPressed()){
                if (sizeBeforeIdleSessions == 0){
                     CallUi.getCallUIModel().invokeCreateNewCall(model);
                }
                if ((CallUi.getCallUIModel().getApplicationProxy().isAppInFocus())
                    && (CallUi.getCallUIModel().isPaused() == false)
                    && (currentFilter == filter)
                    && (model.isFilterNotChanged())
                    && (model.isFeatureCanceled() == false)) {
                    // currentFilter equals filter here, so clearing these sends selectSession into
                    // its same-filter branch.
                    newUserIndex = -1;
                    newSelSessionIndex = -1;
                }
               // A key press is handled by one filter run only.
               model.setKeyPressed(false);
            }
            selectSession(filter, selectedIndex, selectSessionIfOneFound, sessionList, filteredSessionList);
            // Updated only after selectSession, which compares against the previous filter.
            currentFilter = filter;
        }
    }

    /**
     * Fills the list with the call preservation session.
     *
     * @param sessionList session info
     * @param filteredSessionList list to fill
     */
    private static void addPreservationSession(List sessionList, Map filteredSessionList) {

        SessionItemModel preservationSession = null;

        // fetch preservation-session; without a preserved call the last session is used
        synchronized (sessionList) {
            // If no session is preserved, the loop leaves the last one. The result is null only
            // for an empty list.
            for (Iterator it = sessionList.iterator(); it.hasNext(); ) {
                preservationSession = (SessionItemModel) it.next();
                if (preservationSession.isPreservedCall()) {
                    break;
                }
            }
        }

        // if that call (preservationsession) should not be showed:
        if (preservationSession != null) {
        	// A session on a type 3 line is not shown while that line is not connected.
        	if (SystemManager.getPropertyManager().propertyExists(LineProperty.createPropertyName(preservationSession.getLineInstance()))
        	    && ((LineProperty)SystemManager.getPropertyManager().getProperty(LineProperty.createPropertyName(preservationSession.getLineInstance()))
                    ).getLineFeature().getLineType() == 3
                && CallUi.getCallUIModel().getLine(preservationSession.getLineInstance()) != null
                && (CallUi.getCallUIModel().getLine(preservationSession.getLineInstance())).isConnected() == false) {
        		TraceDefaults.traceInterface.info("CallSessionFilter", "addPreservationSession", "not add for hfu-tablet call");
        		return;
        	}
            // invoke preservationSession in ui
            itemToSelect = 0;
            // A single entry that is always selected.
            sizeBeforeIdleSessions = 1;
            filteredSessionList.put(new Integer(preservationSession.getCallNumber()), preservationSession);
        	currentFilter = preservationSession.getLineInstance();
        	filterPrority = SimpleFilterState.mapCallStateToPriority(preservationSession.getCallState(),
        	                                                     false, // not an intercom call
        	                                                     preservationSession.getCallFeature().getVideoAvail());
        }
    }

    private static void addCallSessions(int filter,
                                   int userCreateSessionNum,
                                   List sessionList,
                                   Map filteredSessionList) {
        boolean showAll = false;
        // -2 and 0 show every line. 1 shows every line only with all calls on primary. Other
        // values show their own line, and -1 adds no calls.
        switch (filter) {
            case CallUiConstants.SESSION_FILTER_ALERTING:
            case CallUiConstants.SESSION_FILTER_ALL:
                showAll = true;
                // fall through

            case 1:    
                // No break here: case 1 falls into the default branch.
                if (isAllCallsOnPrimary()) {
                    showAll = true;
                }

            case 2:    
            case 3:    
            case 4:    
            default:
                generateCombinedCalls(filter, sessionList, showAll);
                addSessions(filter, userCreateSessionNum,filteredSessionList );
                break;

            case CallUiConstants.SESSION_FILTER_IDLE:
                break;

        }
    }

    // combine sessions with the same GCID and choose the session to be displayed for each of them
    private static void generateCombinedCalls(int filter, List sessionList, boolean showAll) {
        synchronized (sessionList) {
            for (Iterator it = sessionList.iterator(); it.hasNext(); ) {
                SessionItemModel item = (SessionItemModel) it.next();
                String gcid = getGCID(item);
                // Sessions of other lines are skipped unless showAll is set.
                if (!showAll && item.getLineInstance() != filter) {
                    continue;
                }
                // Rules for which session a GCID shows, in order. A non-private session beats a
                // private one, and a missing call feature counts as private. In the -2 filter an
                // alerting session wins. Otherwise the lower combined priority wins. Ties prefer
                // phrase 152, then a name starting with phrase 167.
                if (combinedCallMap.containsKey(gcid)) {
                    CombinedCallSession combinedSession = (CombinedCallSession) combinedCallMap.get(gcid);
                    combinedSession.setCombined(true);
                    SessionItemModel displayedItem = combinedSession.getDisplayableSession();
                    boolean displayedIsPrivate = (displayedItem.getCallFeature() != null)
                            ? displayedItem.getCallFeature().callHasPrivacy() : true;
                    boolean itemIsPrivate = (item.getCallFeature() != null)
                            ? item.getCallFeature().callHasPrivacy() : true;
                    // Non-private over private is settled here, and a private item never
                    // replaces a non-private shown one. Two sessions of the same privacy go to the
                    // priority comparison.
                    if (!itemIsPrivate && displayedIsPrivate) {
                        // prefer a non-private session
                        combinedSession.setDisplayableSession(item);
                    } else if (itemIsPrivate == displayedIsPrivate) {
                        int itemPriority = CallSessionState.getCombinedPriority(item.getCallState());
                        int displayedPriority = CallSessionState.getCombinedPriority(displayedItem.getCallState());
                        if ((filter == CallUiConstants.SESSION_FILTER_ALERTING)
                            && (itemPriority == CallSessionState.COMBINED_SESSION_ALERTING
                                || displayedPriority == CallSessionState.COMBINED_SESSION_ALERTING)) {
                            // alerting calls filter: an alerting session wins
                            if (itemPriority == CallSessionState.COMBINED_SESSION_ALERTING) {
                                // A later alerting session replaces an earlier alerting one. A
                                // non-alerting item never replaces an alerting one in this filter.
                                combinedSession.setDisplayableSession(item);
                            }
                        } else if (itemPriority < displayedPriority) {
                            combinedSession.setDisplayableSession(item);
                        } else if (itemPriority == displayedPriority) {
                            if (item.getDisplayName().equalsIgnoreCase(PhraseTags.getPhraseText(152))) {
                                combinedSession.setDisplayableSession(item);
                            } else if (item.getDisplayName().trim().startsWith(PhraseTags.getPhraseText(167))
                                       && !combinedSession.getDisplayableSession().getDisplayName()
                                           .equalsIgnoreCase(PhraseTags.getPhraseText(152))) {
                                combinedSession.setDisplayableSession(item);
                            }
                        }
                    }
                    combinedCallMap.put(gcid, combinedSession);
                } else {
                    // The first session of a GCID is shown until a better one comes.
                    combinedCallMap.put(gcid, new CombinedCallSession(item, item));
                }
            }
        }
    }

     private static void addSessions(int filter, int userCreateSessionNum,Map filteredSessionList ){
        Iterator iter = combinedCallMap.values().iterator();
        while (iter.hasNext()) {
			SessionItemModel item = ((CombinedCallSession) iter.next()).getDisplayableSession();            

            boolean intercomSession = isIntercomSession(item);
            PrivacySetting privacyInfo = PrivacySetting.PRIVACY_FULL;
            CallType callType = CallType.UNKNOWN;
            CallInfo callInfo = CallInfo.NULL_CALL_INFO;
            int videoAvail = 0;

            CallFeature callFeat = item.getCallFeature();
            if (null != callFeat) {
                privacyInfo = callFeat.getCallPrivacy();
                callType = callFeat.getCallType();
                callInfo = callFeat.getCallInfo();
                videoAvail = callFeat.getVideoAvail();
            }

			// determine the filter priority from the non-private call sessions;
            // with all calls on primary and filter 1 only the calls of line 1 count
            if((privacyInfo != PrivacySetting.PRIVACY_FULL)
                && ((isAllCallsOnPrimary() && filter == 1) == false
                    || (item.getLineInstance() == 1))){
               int itemPriority = SimpleFilterState.mapCallStateToPriority(item.getCallState(), intercomSession, videoAvail);
               if (itemPriority < filterPrority) {
                  filterPrority = itemPriority;
               }
            }

            // add us to the session list
            if (intercomSession) {
                debug("filterSessionList()", "Not adding session - "+ item.getCallNumber() + " - Intercom");
                continue;
      		} else if ((privacyInfo != PrivacySetting.PRIVACY_NONE)
      			       && ((privacyInfo != PrivacySetting.PRIVACY_FULL)
                           || (callType != CallType.UNKNOWN)
                           || (item.getCallState() != CallControlState.INACTIVE.getId()))) {

      			debug("filterSessionList()", "Not adding session - "+ item.getCallNumber() + " - PRIVATE!!!");
      			continue;
      		} else if ((isConsultationCall(item)) && (!item.isFacCmcEnabled())) {
                debug("filterSessionList()", "Not adding session - "+ item.getCallNumber() + " - consultation call!!!");
                // Remembered so the call gets selected once it connects.
                consultationCallNumber = item.getCallNumber(); //will be used if the consult call gets connected
                continue;
            } else if (item.getCallState() == SessionItemModel.CALLSTATE_UNKNOWN && callType.equals(CallType.OUTBOUND)){
                // state not processed
                debug("filterSessionList()", "Not adding session - "+ item.getCallNumber() + " - callState not processed");
                continue;
            } else if (callInfo.equals(CallInfo.NULL_CALL_INFO)
                       && callType.equals(CallType.FORWARD) 
                       && isSrstMode()) {
                        // srst mode -> wait until callinfo is received.
                        debug("filterSessionList()", "Not adding session - "+ item.getCallNumber() + " - callInfo not received yet");
                        continue;
            } else if ((filter == CallUiConstants.SESSION_FILTER_ALERTING) && (isNotInAlertingFilter(item))) {
                debug("filterSessionList()", "Not adding session -" + item.getCallNumber() + " - not for alerting calls filter");
                continue;
            } else if ((SystemManager.getPropertyManager().propertyExists(LineProperty.createPropertyName(item.getLineInstance())))
                       && ((LineProperty)SystemManager.getPropertyManager().getProperty(LineProperty.createPropertyName(item.getLineInstance()))
                            ).getLineFeature().getLineType() == 3
                       && (item.getCallState() == CallControlState.OFFHOOK.getId()
                           || (CallUi.getCallUIModel().getLine(item.getLineInstance())) != null
                               && (CallUi.getCallUIModel().getLine(item.getLineInstance())).isConnected() == false )) {
                        // dont show embrace offhook calls or calls of a not connected embrace line
                        debug("filterSessionList()", "Not adding session -" + item.getCallNumber() + " - not for embrace offhook/proceeding call or embrace line is not connected.");
                        continue;
            } else if (isExpandedSession(item)) {
                // we have a split session.. add the split item as well
                SessionItemModel splitItem = item.copy();
                splitItem.setExpanded(true);
                int newItemIndex = splitItem.getCallNumber() + CallUiConstants.EXPANDED_SESSION_SESSIONID_MODIFIER;
                splitItem.setCallNumber(newItemIndex);
                filteredSessionList.put(new Integer(newItemIndex), splitItem);

                item.setExpanded(true);
                filteredSessionList.put(new Integer(item.getCallNumber()), item);

            } else {
                item.setExpanded(false);
                filteredSessionList.put(new Integer(item.getCallNumber()), item);
            }

            if (filter == CallUiConstants.SESSION_FILTER_ALERTING) {
                //attr is no longer needed.
                item.setRefilterNeeded(false);
            }

            // Idle entries are added later, so this is the first real session.
            if (newFirstSessionIndex == -1) {
                newFirstSessionIndex = filteredSessionList.size() - 1;
            }

            // A later connected session overwrites the index, so the last connected one wins. The
            // same holds for newUserIndex.
            if (isConnectedSession(item.getCallState())) {
                newConnectedIndex = filteredSessionList.size() - 1;
                if (item.getCallNumber() == consultationCallNumber) {
                    //this call was created as a consultation call and got connected, so it should be selected
                    newUserIndex = filteredSessionList.size() - 1;
                    consultationCallNumber = 0;
                }
                if (item.getCallNumber() == userCreateSessionNum) {
                    //this call was created by the user and got connected, so it should be selected
                    newUserIndex = filteredSessionList.size() - 1;
                }
            } else if (isUserInvokedState(item)) {
                newUserIndex = filteredSessionList.size() - 1;
            }
            // Match by call number or by GCID. The GCID test applies only when an earlier
            // selection was recorded.
            if ((item.getCallNumber() == prevSelectedCallNumber)
                  || ((prevSelectedGCID.equals("") == false)
                       && (getGCID(item).equals(prevSelectedGCID)))) {
               newSelSessionIndex = filteredSessionList.size() - 1;
            }
        }
         debug("filterSessionList()", "selection states:\n\t:> newFirstSessionIndex: " + newFirstSessionIndex + "\n\t:> newConnectedIndex: " + newConnectedIndex + "\n\t:> newUserIndex: " + newUserIndex + "\n\t:> newSelSessionIndex: " + newSelSessionIndex);
     }


    // select correct session
    private static void selectSession(int filter, int selectedIndex, boolean selectSessionIfOneFound, List sessionList, Map filteredSessionList) {
        if (sizeBeforeIdleSessions == 0 ) {
            itemToSelect = -1; // don't select any item!
        } else if (newUserIndex >= 0) {
            // if you forward, park etc a call, you expect that value.
            itemToSelect = newUserIndex;
        } else if (newSelSessionIndex >= 0) {
            // if the previously selected session still exists, select that.
            itemToSelect = newSelSessionIndex;

        } else if (currentFilter == filter) {
            // when no previously selected session can be found anymore and the current filter stays the same, either
            // select the first item in the list or select the item before the previously selected one
            if (prevSelectedCallNumber == 0) {
                // prevSelectedCallNumber 0 means nothing was selected before. The selection stays
                // -1 unless selectSessionIfOneFound is set.
                if (selectSessionIfOneFound) {
                  itemToSelect = newFirstSessionIndex;
                }
            } else {
                // Select the entry above the old position. Example: old index 4 in a list of size
                // 3 gives 3, which is clamped to 2.
                int index = selectedIndex - 1;
                if (index < 0) {
                    index = newFirstSessionIndex;
                }
                // keep the index inside the list
                while (index >= filteredSessionList.size()) {
                    index--;
                }
                itemToSelect = index;
            }

        } else if (newConnectedIndex >= 0) {
            itemToSelect = newConnectedIndex;
        } else {
            itemToSelect = newFirstSessionIndex;
        }
        debug("filterSessionList", ":> so.. itemToSelect: " + itemToSelect);
    }


    /**
     * Without a GCID the call number string is used, so such sessions never combine with each
     * other.
     */
    public static String getGCID(SessionItemModel item) {
       // item which has no callFeature should use any unique gccid
       // for the call to prevent puting of dummy session items into combined session list.
       if (item.getCallFeature() == null) {
          return String.valueOf(item.getCallNumber());
       }
       return (item.getCallFeature().getGCID().equals(""))
           ? String.valueOf(item.getCallNumber())
           : item.getCallFeature().getGCID();
    }


    /**
     * assess if session item models call is present as a consultation call,
     * judged by its call attribute
     *
     * @param sessionItemModel to get the callfeature from the session
     * @return true if the call attribute is 1 or 2, else false
     */
    protected static boolean isConsultationCall(SessionItemModel sessionItemModel) {
        // if no callfeature exists, then no consult call!
        if(null  == sessionItemModel.getCallFeature()) {
            return false;
        }

        switch (sessionItemModel.getCallFeature().getCallAttr()) {
            case 1:
            case 2:
                return true;
        }
        return false;
    }

    protected static boolean isSrstMode() {
        FeatureKeyHandler fkeys = FeatureKeyHandler.getInstance();
        return (fkeys.getCcmMode() == 1);
    }
    
    /** 
     * This method checks, if a session of is no longer appropriate for the
     * alerting calls filter.
     * 
     * @return true, if the call state doesn't show an inbound alerting call any
     * more.
     */
    private static boolean isNotInAlertingFilter(SessionItemModel sessionItemModel) {
        // Remote in use and remote hold always leave the filter. Other states leave only when a
        // refilter is needed, except RINGIN, HOLDREVERTED and PARKREVERTED.
        return (sessionItemModel.getCallState() == CallControlState.REMOTEINUSE.getId())
                || (sessionItemModel.getCallState() == CallControlState.REMOTEHOLD.getId())
                || (    (sessionItemModel.getCallState() != CallControlState.RINGIN.getId())
                     && (sessionItemModel.getCallState() != CallControlState.HOLDREVERTED.getId())
                     && (sessionItemModel.getCallState() != CallControlState.PARKREVERTED.getId())
                     && (sessionItemModel.isRefilterNeeded()));
    }

    /**
     * This method checks, if a session is an expanded session or not.
     *
     * @param sessionItemModel to check
     * @return true, if the call has more than two session labels, false otherwise.
     */
    protected static boolean isExpandedSession(SessionItemModel sessionItemModel) {
        return sessionItemModel.getSessionLabels().length > 2;
    }


    /**
     * This method checks, if we encounter a connected call.
     *
     * @param callstate of the model
     * @return true, if the call state is CallControlState.CONNECTED
     */
    protected static boolean isConnectedSession(int callstate) {
        if ( callstate == CallControlState.CONNECTED.getId()) {
           return true;
        }

        return false;
    }


    /**
     * This method checks, if a call model is for an intercom or not.
     *
     * @param sessionItemModel of amodel
     * @return true, if the modles line type is intercom (2)
     */
    protected static boolean isIntercomSession(SessionItemModel sessionItemModel) {
        // The line model must exist for the session's line, otherwise this throws a
        // NullPointerException.
        return CallUi.getCallUIModel().getLine(sessionItemModel.getLineInstance()).getLineType() == 2;
    }

    /**
     * This method checks, if a call is for a user invoked state.
     * These are the states OFFHOOK, DIALING, RINGOUT and PROCEEDING as
     * well as a session for CMC/FAC
     *
     * @param sessionItemModel of a model
     * @return true, if the modles call state is OFFHOOK, DIALING,
     *                RINGOUT or PROCEEDING or CMC/FAC
     */
    protected static boolean isUserInvokedState(SessionItemModel sessionItemModel) {
      int callstate =  sessionItemModel.getCallState();

      // A FAC/CMC session counts as user-invoked whatever its call state.
      if (sessionItemModel.isFacCmcEnabled()) {
          return true;
      }

      if (callstate == CallControlState.OFFHOOK.getId()
          || callstate == CallControlState.DIALING.getId()
          || callstate == CallControlState.RINGOUT.getId()
          || callstate == CallControlState.PROCEEDING.getId()) {
        return true;
      }
      return false;
    }

    /**
     * Test, if all calls are displayed on primary-line.
     * @return status from boolean property.
     */
    public static boolean isAllCallsOnPrimary() {
       final String name = "device.settings.config.vendorconfig.allcallsonprimary";
       // A device without this property never shows all calls on primary.
       if (SystemManager.getPropertyManager().propertyExists(name) ) {
               final BooleanProperty prop = (BooleanProperty)SystemManager.getPropertyManager().getProperty(name);
               return  prop.getValue();          
       } else {
           //all other devices
           return false;
       }
    }

    /**
     * Method to add the idle session objects to the list.
     */
    private static void addIdleSessions(int filter, Map filteredSessionList) {
        int maxLines = 0;
        LineItemModel lineModel = null;
        switch (filter) {
            case CallUiConstants.SESSION_FILTER_ALERTING:
            case CallUiConstants.SESSION_FILTER_IDLE:
            case CallUiConstants.SESSION_FILTER_ALL:
                // Capped at one entry more than the current size, so these filters get at most one
                // idle entry. Example: 2 calls on 4 lines gives a cap of 3. Calls already filling
                // the line count leave room for none.
                maxLines = filteredSessionList.size() + 1;
                if ( maxLines > DeviceLines.getLineCount() ) {
                    maxLines = DeviceLines.getLineCount();
                }
                break;
            default:
                // lineModel stays null for the non-line filters above, so voicemail and
                // missed-calls entries never appear there.
                lineModel = CallUi.getCallUIModel().getLine(filter);
                maxLines = DeviceLines.getLineCount();
                break;
        }
        SessionItemModel item = null;
        CallFeaturesProperty cproperty =
                (CallFeaturesProperty)SystemManager.getPropertyManager().getProperty("device.callagent.callfeaturesenabled");

        // Fixed order: new call, voicemail, missed calls, all calls. Each is added only while the
        // list is under the cap.
        for (int i = 0; i <= 3; i++) {
            if (filteredSessionList.size() >= maxLines) {
                break;
            }
            switch (i) {
                case 0: //add new call
                    if (cproperty.getValue()) {
                        item = SessionItemModel.IDLE_SESSSION_NEWCALL;

                    filteredSessionList.put(new Integer(item.getCallNumber()), item);
                    }  
                    break;
                case 1: //add message waiting
                    if (cproperty.getValue()){
                        if (lineModel != null) {
                            if (lineModel.getMessageWaiting()) {
                                item = SessionItemModel.IDLE_SESSION_VOICEMAIL;
                                // The idle items are shared static instances, so the count set
                                // here is seen by every holder.
                                item.setCount(lineModel.getMessagesWaitingCount());
                                filteredSessionList.put(new Integer(item.getCallNumber()), item);
                            }
                        }
                    }
                    break;
                case 2: // add missed-call idle session
                    if (lineModel != null) {
                        if (lineModel.getMissedCallCount() > 0) {
                            item = SessionItemModel.IDLE_SESSION_MISSED_CALLS;
                            item.setCount(lineModel.getMissedCallCount());
                            filteredSessionList.put(new Integer(item.getCallNumber()), item);
                        } 
                    }
                    break;
                case 3: // add all-calls idle session
                    // The all-calls entry is shown only when the missed-calls entry is absent.
                    if (!filteredSessionList.containsKey(new Integer(SessionItemModel.IDLE_SESSION_MISSED_CALLS.getCallNumber()))) {
                         item = SessionItemModel.IDLE_SESSION_ALL_CALLS;
                         filteredSessionList.put(new Integer(item.getCallNumber()), item);
                    }
                    break;
                default:
                    return;
            }
        }
    }

    private static void debug(final String method, final String message) {
        if (TraceDefaults.checkLevel(Level.DEBUG)){
        TraceDefaults.traceInterface.debug("CallSessionFilter", method, message);
        }
    }

    
}
