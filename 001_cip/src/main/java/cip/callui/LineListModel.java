/*
 * Keeps the call UI's model of the phone's line keys and call sessions up to date from call agent
 * events, and answers queries about them. MyCallAgentListener, subscribed in initialize, adds,
 * updates and removes key items in lineItemsMap by instance and drives their lamps.
 * MyLineListener, one per created line, tracks that line's calls in allSessionsMap and in the
 * per-line maps of lineSessionsMap. MyCallListener, one per call, updates the session's status,
 * dialed digits and features. A status given with a delay is entered in sessionsWithStatus with an
 * expiry time, and a half-second timer clears it later; dispose undoes the subscriptions that
 * initialize and the listeners made.
 */
package cip.callui;

import cip.app.Feature;
import cip.app.INotifier;
import cip.app.PacifierIF;
import cip.callagent.AuthorizationFeature;
import cip.callagent.CallControlFeature;
import cip.callagent.CallControlFeatureList;
import cip.callagent.CallControlState;
import cip.callagent.CallFeature;
import cip.callagent.CallNumberHandle;
import cip.callagent.DynamicFeature;
import cip.callagent.ForwardProperty;
import cip.callagent.ICall;
import cip.callagent.ICallAgent;
import cip.callagent.ICallAgentListener;
import cip.callagent.ICallListener;
import cip.callagent.ILine;
import cip.callagent.ILineListener;
import cip.callagent.LineFeature;
import cip.callagent.LineProperty;
import cip.callagent.SpeedDialFeature;
import cip.callagent.UriFeature;
import cip.callhist.ICallHistory;
import cip.cfg.DeviceLines;
import cip.cfg.DeviceOtherCapabilities;
import cip.comp.SLComponentModel;
import cip.comp.SLComponentView;
import cip.comp.SLListFullDisplay;
import cip.comp.SLTaskModel;
import cip.embracecc.EmbraceCcAdapter;
import cip.g3.r2d.Skin;
import cip.l10n.PhraseTags;
import cip.logger.Level;
import cip.mmgr.HookSwitchFeature;
import cip.notif.SLNotification;
import cip.prefs.AllCallsFilterManager;
import cip.props.BooleanProperty;
import cip.props.IntegerProperty;
import cip.props.LongProperty;
import cip.props.Property;
import cip.sys.ITimerListener;
import cip.sys.InterfaceProxy;
import cip.sys.SystemManager;
import cip.sys.Timer;
import cip.userio.InputManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LineListModel {

    /**
     * Taken from callUiModel in initialize and used for every subscription this class makes (call
     * agent, line, call and timer listeners), so it stays null and nothing can be subscribed until
     * initialize runs.
     */
    SLTaskModel.ApplicationProxy appProxy = null;
    private InterfaceProxy callAgentEventProxy = null;
    /**
     * Command side of the call agent: it receives the call agent listener subscription, ONHOOK,
     * and any feature invoked while no line is selected for dialing.
     */
    private ICallAgent callAgentCmdSink = null;
    /**
     * Instance of the key whose filter is active, read from "device.sessionui.activefilter";
     * isActiveFilterAllCalls and isActiveFilterAlertingCalls look up the key at this instance, and
     * createLine and processHookEvent can force it to 1.
     */
    private IntegerProperty theActiveFilter = null;

    private BooleanProperty usePrimeLine = null;

    private CallUiModel callUiModel = null;
    /**
     * Fetched in initialize only when the property exists, so it can stay null; dispose sets it
     * back to null.
     */
    private LongProperty selectedFilterProperty = null;

    // map of lines
    private Map lineItemsMap = Collections.synchronizedMap(new LinkedHashMap());
    // map of maps... LineInstance to localListOfSessions
    private Map lineSessionsMap = Collections.synchronizedMap(new LinkedHashMap());
    // map of all sessions
    private Map allSessionsMap = Collections.synchronizedMap(new LinkedHashMap());
    /**
     * Lamp service; every lightLamp call here passes a lamp type from getLampType, a lamp index, a
     * lamp state and a colour, and state 1 with colour 0 is the pair unregistered uses to set line
     * lights off.
     */
    private InputManager inputManager = null;

    // map of expiration time in millisecs to call handle; - for syncronized access
    private Map sessionsWithStatus = Collections.synchronizedMap(new HashMap());;
    // timer callback reference
    private ITimerListener.Proxy timerProxy;
    // the CallStatus timer
    private Timer callStatusTimer = Timer.NULL_TIMER;
    //the CallStatus timer Id
    private static final String CALL_STATUS_TIMER = "CallStatusTimer";

    /**
     * Shown by notifyDisplay when the text equals phrase 1317; the second constructor argument is
     * the display time in milliseconds, as the generic toast built from seconds times 1000 shows,
     * so this one lasts 15 seconds.
     */
    private static SLNotification remoteCallPreservationToast = new SLNotification(1, 15000, PhraseTags.getPhraseText(1317), PhraseTags.getPhraseText(1390), 8);
    /**
     * Shown by notifyDisplay when the text equals phrase 1318; its display time of
     * Integer.MAX_VALUE milliseconds means it does not run out on its own within any practical
     * time.
     */
    protected static SLNotification callPreservationToast = new SLNotification(1, Integer.MAX_VALUE, PhraseTags.getPhraseText(1318), PhraseTags.getPhraseText(4015), 8);

    private static final int DEFAULT_TOAST_TIMEOUT = 3; //seconds

    /**
     * Set true by startDigitIntercept and false by stopDigitIntercept, and read back through
     * isEnablePacifier; it is kept even when enablePacifier() does not show the pacifier because
     * the app is out of focus.
     */
    private boolean enablePacifier = false;

    /**
     * Created by createLine for one line instance; createLine puts that line's empty session map
     * into lineSessionsMap before subscribing this listener, which is what lets addSessionToLine
     * and callDisposed find the map.
     */
    private class MyLineListener implements ILineListener {

        /**
         * The line this listener was created for; featureChanged shadows it with the instance
         * carried by the feature.
         */
        private int lineInstance = 0;

        private MyLineListener(int lineInstance) {
            this.lineInstance = lineInstance;
        }

        @Override
        public void activate(boolean active, int activeCallNumber, long activeCallTimeStamp) {
        }

        @Override
        public void alternate(int callNumber, long callTimeStamp) {
        }

        @Override
        public void callBegin(CallNumberHandle callNumberHandle) {
            // Needs callCreated to have put the session into allSessionsMap under the same call
            // number; the stored session then gets the newest handle and is initialized again
            // before it is placed in the line's map.
            debug("callBegin","call=" + callNumberHandle.callNumber );
            SessionItemModel session = getSessionFromAllTable(callNumberHandle);

            session.setCallHandle(callNumberHandle);
            session.initialize();
            // A forward-all call only marks the session here; the notice itself is shown by
            // callEnd once the call has gone inactive.
            if (callNumberHandle.isCallForwardAll()) {
                session.setPendCwdAllToast(true);
            }
            addSessionToLine(callNumberHandle, session);
        }

        @Override
        public void callEnd(CallNumberHandle callNumberHandle, int reason, boolean flag) {
            // Removes nothing: the session stays in both maps until callDisposed, and this only
            // flushes a pending forward-all notice.
            debug("callEnd", "call=" + callNumberHandle.callNumber);
            SessionItemModel session = getSessionFromAllTable(callNumberHandle);
            // show the pending call forward all notification once the call is inactive
            if (session != null && session.getCallFeature() != null
                    && session.getCallFeature().getState() == CallControlState.INACTIVE.getId()
                    && session.isPendCwdAllToast()) {
                callUiModel.notifyDisplayCfwdAll(lineInstance);
                session.setPendCwdAllToast(false);
            }
        }

        @Override
        public void callCreated(CallNumberHandle callNumberHandle, ICall call) {
            // Sessions start here: each call gets its own MyCallListener behind an application
            // proxy, and that proxy is stored in the session so disposeCall can later unsubscribe
            // it from both the call and appProxy.
            debug("callCreated","line=" + lineInstance + ", call=" + callNumberHandle.callNumber );
            ICallListener.Proxy p = (ICallListener.Proxy)appProxy.subscribe(ICallListener.FAMILY, new ICallListener.Dispatcher(new MyCallListener()));
            SessionItemModel session = new SessionItemModel(callNumberHandle, lineInstance, call, p);

            // The session is entered in allSessionsMap and the line map right after subscribing,
            // under the handle's call number, which callBegin, callDisposed and the call listener
            // use as the lookup key.
            call.subscribe(p);
            allSessionsMap.put(callNumberHandle.callNumber, session);
            addSessionToLine(callNumberHandle, session);
        }

        @Override
        public void callDisposed(CallNumberHandle callNumberHandle) {
            // Tears down in order: the UI first sees the call forced inactive if it was not
            // already, then the session leaves the line map, allSessionsMap (with its listener
            // unsubscribed) and the status expiry map, so the timer can no longer refresh it.
            debug("callDisposed","call=" + callNumberHandle.callNumber);
            // remove the call from line
            // remove the call from session manager
            Map tmpList = (Map)lineSessionsMap.get(new Integer(lineInstance));
            SessionItemModel session = (SessionItemModel)tmpList.get(callNumberHandle.callNumber);
            if(session != null){
                // Without this forced transition the UI could keep showing a call in its last live
                // state after the session disappears from the maps.
                if(session.getCallFeature() != null && session.getCallFeature().getState() != CallControlState.INACTIVE.getId()){
                    session.getCallFeature().setState(CallControlState.INACTIVE.getId());
                    callUiModel.callFeatureChanged(callNumberHandle, session.getCallFeature());
                }
            }
            tmpList.remove(callNumberHandle.callNumber);
            disposeCall(callNumberHandle.callNumber);
            removeFromStatusSessionMap(callNumberHandle.callNumber);
        }

        @Override
        public void callOrder(CallOrderArray callOrder, boolean alternatingHalfDuplexCall) {
        }

        @Override
        public void deactivate() {
        }

        @Override
        public void featureChanged(Feature feature) {

            // Only LineFeature changes are handled; any other feature type only produces a warning
            // trace.
            debug("featureChanged", "feature=" + feature.getClass().getName());
            if (feature instanceof LineFeature) {
                int lineInstance = ((LineFeature)feature).getInstance();
                LineItemModel lineItem = getLine(lineInstance);
                if (lineItem != null) {
                    // A null or empty label leaves the current label in place, so a feature update
                    // without a label never blanks the key; the UI is refreshed for the feature's
                    // instance even when no key exists for it.
                    if (((LineFeature)feature).getLabel() != null && !((LineFeature)feature).getLabel().equals("")) {
                        lineItem.setLabel(((LineFeature)feature).getLabel());
                    }
                }
                callUiModel.updateLine(((LineFeature)feature).getInstance());
            }
            else {
                if (TraceDefaults.checkLevel(Level.WARN)) {
                    TraceDefaults.traceInterface.warn(this.getClass().getName(), "featureChanged","not LineFeature");
                }
            }
        }

        @Override
        public void crossLineFeature(boolean add, int block) {
        }

        @Override
        public void setLineWeight(int linetype, long weight) {
        }

        @Override
        public void notifyInFocusAppName(String appName) {
        }
        /**
         * put replaces any session already stored under the same call number, so callBegin after
         * callCreated leaves one entry per call on the line.
         */
        private void addSessionToLine(CallNumberHandle callNumberHandle, SessionItemModel session) {
            Map tmpList = (Map)lineSessionsMap.get(new Integer(lineInstance));

            tmpList.put(callNumberHandle.callNumber, session);
        }
    }

    /**
     * One instance is subscribed in initialize; it creates and drops key items (lines, speed
     * dials, dynamic features and URI keys) in lineItemsMap, lights their lamps and relays notices
     * and mobile link state to the UI.
     */
    protected class MyCallAgentListener implements ICallAgentListener {

        public MyCallAgentListener() {
        }

        @Override
        public void available() {
        }

        @Override
        public void unavailable() {
            // Iterating a view of a Collections.synchronizedMap needs the map's own lock; holding
            // it also keeps other threads from adding keys while every item is unsubscribed and
            // removed.
            synchronized(lineItemsMap) {
                Iterator it = lineItemsMap.values().iterator();

                while (it.hasNext()) {
                    LineItemModel line = (LineItemModel)it.next();
                    if(line != null && line.getLineCommandSink() != null) {
                        // unsubscribe from the line
                        line.getLineCommandSink().unsubscribe(line.getLineEventProxy());

                        // unsubscribe from the proxy
                        appProxy.unsubscribe(line.getLineEventProxy());
                    }
                    // Each item's lamp is set with state 1 and colour 0 at its index plus one, and
                    // it.remove() leaves lineItemsMap empty when the loop ends; updateLine(0) then
                    // refreshes all lines.
                    inputManager.lightLamp(getLampType(3), line.getIndex() + 1, 1, 0);
                    it.remove();
                }
            }
            callUiModel.updateLine(0);
        }

        @Override
        public void createLine(int position, LineFeature feature, Feature extensionFeature, ILine cmdSink) {
            // Items are keyed by the feature's instance, not by position; an instance above
            // DeviceLines.getLineCount() is only traced differently and is stored the same way.
            debug("createLine", "position=" + position + " label=" + feature.getLabel() + " dn=" + feature.getDn());

            int lineInstance = feature.getInstance();

            if (lineInstance > DeviceLines.getLineCount()) {
                debug("createLine", "add KEM line, position=" + position + " label=" + feature.getLabel() + " dn=" + feature.getDn());
            }

            MyLineListener lineListener = new MyLineListener(lineInstance);
            ILineListener.Proxy eventProxy = (ILineListener.Proxy)appProxy.subscribe(ILineListener.FAMILY, new ILineListener.Dispatcher(lineListener));

            String label = feature.getLabel();
            // A line without a label shows its DN instead, e.g. label "" and DN "2001" gives a key
            // labelled "2001".
            if (label == null || label.length() == 0) {
                label = feature.getDn();
            }
            LineItemModel line = new LineItemModel(position, LineItemModel.LINEKEYTYPE_LINE, label, CallSessionState.COMBINED_SESSION_MIN, feature, feature.getLineType(), cmdSink, eventProxy);

            // check if forward
            if (SystemManager.getPropertyManager().propertyExists(ForwardProperty.createPropertyName(lineInstance))) {
                String fwdTarget = ((ForwardProperty)(SystemManager.getPropertyManager().getProperty(ForwardProperty.createPropertyName(lineInstance)))).getForwardAllNumber();
                if (fwdTarget != null && fwdTarget.length() > 0) {
                    line.setCallForwardAll(true);
                }
                else {
                    line.setCallForwardAll(false);
                }
            }
            if (AllCallsFilterManager.getInstance().isDNSelected(feature.getDn())) {
                line.setChosen(true);
            }

            // Both maps get their entries before cmdSink.subscribe, so a callCreated event
            // arriving right after subscribing finds this line's session map.
            lineItemsMap.put(new Integer(lineInstance), line);
            lineSessionsMap.put(new Integer(lineInstance), new LinkedHashMap());

            cmdSink.subscribe(eventProxy);
            // While unregistered, the line is stored silently with no UI refresh, missed call
            // check or Bluetooth switch-on.
            if (callUiModel.isRegistered()) {
                if (lineInstance == 1) {
                    theActiveFilter.setValue(1);
                    theActiveFilter.setPropertyChanged();
                    // update lines to setup properties
                    callUiModel.updateLine(0);
                }
                else {
                    callUiModel.updateLine(lineInstance);
                }

                ICallHistory missedCallHistory = (ICallHistory)SystemManager.getService(ICallHistory.class).getInterface(ICallHistory.class);
                missedCallHistory.missedCallNotify();
                // Bluetooth is switched on only when the device supports BT HFP and the line has
                // type 3 or sits at position 0.
                if (DeviceOtherCapabilities.supportsBtHFP()) {
                    if (feature.getLineType() == 3 || position==0) {
                        EmbraceCcAdapter.getInstance().btOn();
                    }
                }
            }
        }

        @Override
        public void disposeLine(LineFeature line) {
            // Unlike unavailable, which uses index plus one, this lights the lamp at the instance
            // itself with state 1 and colour 0, relying on position and instance being equal.
            debug("disposeLine", "position=" + line.getPosition());

            int lineInst = line.getInstance();
            // assume poistion == line instance
            inputManager.lightLamp(getLampType(3), lineInst, 1, 0);

            // The removed item is unsubscribed the same way unavailable does it, and only if it
            // has a command sink; removing the line's session map follows whether or not the item
            // was found.
            LineItemModel lineItem = (LineItemModel)lineItemsMap.remove(new Integer(lineInst));
            if(lineItem != null && lineItem.getLineCommandSink() != null) {
                // unsubscribe from the line
                lineItem.getLineCommandSink().unsubscribe(lineItem.getLineEventProxy());

                // unsubscribe from the proxy
                appProxy.unsubscribe(lineItem.getLineEventProxy());
            }
            lineSessionsMap.remove(new Integer(lineInst));
            // Dropping a line of type 3 makes the UI select the first available line.
            if (lineItem != null && lineItem.getLineType() == 3) {
                callUiModel.selectFirstAviaibleLine();
            }
        }

        @Override
        public void setLineFeature(LineFeature line) {
        }

        @Override
        public void createSpeed(int lineNumber, SpeedDialFeature speedDialFeature) {
            // Speed dial keys use the same lineItemsMap as lines, keyed by the feature's instance
            // while lineNumber is used as the position; no session map or event subscription is
            // made for them.
            debug("createSpeed", "position=" + lineNumber + " label=" + speedDialFeature.getLabel() + " dest=" + speedDialFeature.getDestinationAddress());
            String label = speedDialFeature.getLabel();
            if (label == null || label.length() == 0) {
                label = speedDialFeature.getDestinationAddress();
            }
            LineItemModel speedKey = new LineItemModel(lineNumber, LineItemModel.LINEKEYTYPE_SPEED_DIAL, label, CallSessionState.COMBINED_SESSION_MIN, speedDialFeature, SpeedDialFeature.SPEED_DIAL_FEATURE_ID.intValue());

            lineItemsMap.put(new Integer(speedDialFeature.getInstance()), speedKey);
            if (callUiModel.isRegistered()) {
                callUiModel.updateLine(speedDialFeature.getInstance());
            }
        }

        @Override
        public void disposeSpeed(SpeedDialFeature speedDialFeature) {
            debug("disposeSpeed", "position=" + speedDialFeature.getPosition() + " label=" + speedDialFeature.getLabel());
            // Removal refreshes every line with updateLine(0) whether or not the device is
            // registered.
            lineItemsMap.remove(new Integer(speedDialFeature.getInstance()));
            callUiModel.updateLine(0);
        }

        @Override
        public void setSpeedFeature(SpeedDialFeature speedDialFeature) {
            debug("setSpeedFeature", "position=" + speedDialFeature.getPosition() + " label=" + speedDialFeature.getLabel() + " dest=" + speedDialFeature.getDestinationAddress());
            // Works as an upsert: an unknown instance gets a new key at position instance minus
            // one, e.g. instance 7 at position 6, while a known key only gets the new label and
            // feature; label falls back to the destination address as in createSpeed.
            int speedKeyInst = speedDialFeature.getInstance();
            String label = speedDialFeature.getLabel();
            if (label == null || label.length() == 0) {
                label = speedDialFeature.getDestinationAddress();
            }
            LineItemModel speedKey = getLine(speedKeyInst);
            if (speedKey == null) {
                speedKey = new LineItemModel(speedKeyInst - 1, LineItemModel.LINEKEYTYPE_SPEED_DIAL, label, CallSessionState.COMBINED_SESSION_MIN, speedDialFeature, SpeedDialFeature.SPEED_DIAL_FEATURE_ID.intValue());

                lineItemsMap.put(new Integer(speedDialFeature.getInstance()), speedKey);
            }
            else {
                speedKey.setLabel(label);
                speedKey.setFeature(speedDialFeature);
            }
            callUiModel.updateLine(speedKeyInst);
        }

        @Override
        public void createDynamicFeature(int position, Feature dynamicFeature) {
            // URI features go to createUriFeature; any other feature that is not a DynamicFeature
            // is ignored without a trace.
            if (dynamicFeature instanceof UriFeature) {
                createUriFeature(position, (UriFeature)dynamicFeature);
                return;
            }

            if (!(dynamicFeature instanceof DynamicFeature)) {
                return;
            }

            DynamicFeature feature = (DynamicFeature)dynamicFeature;
            int ucmid = feature.getInstance();
            if (ucmid > DeviceLines.getLineCount()) {
                debug("createDynamicFeature", "addLine KEM line, position=" + position + " label=" + feature.getLabel() + " featureid=" + feature.getFeatureId());
            }
            debug("createDynamicFeature", "position=" + position + " label=" + feature.getLabel() + " featureid=" + feature.getFeatureId());

            // A negative instance carrying the do-not-disturb feature ID creates no key: it only
            // passes on/off to LineKeyManager, on meaning the feature state equals STATE_ON.
            if (ucmid < 0 && feature.getFeatureId() == cip.callagent.DynamicFeature.DO_NOT_DISTURB.intValue()) {
                LineKeyManager.getInstance().handleDndStateChanged(feature.getState() == cip.callagent.DynamicFeature.STATE_ON.getId());
            }else {
                // Button stimulus 19 gets its label replaced by phrase 4229 before the key is
                // built, the same substitution setDynamicFeature makes for new keys.
                if (feature.getButtonStimulusId() == 19) {
                    feature.setLabel(PhraseTags.getPhraseText(4229));
                }

                // The key starts with the feature's own state and is stored by instance; the lamp
                // is lit from the feature's lamp state and colour even while unregistered, while
                // the UI refresh waits for registration.
                LineItemModel newKey = new LineItemModel(position, LineItemModel.LINEKEYTYPE_DFEATURE, feature.getLabel(), feature.getState(), dynamicFeature, feature.getButtonStimulusId());
                newKey.setDynamicFeatureState(feature.getState());
                int lineId = feature.getInstance();
                lineItemsMap.put(new Integer(lineId), newKey);
                if (callUiModel.isRegistered()) {
                    callUiModel.updateLine(lineId);
                }
                inputManager.lightLamp(getLampType(3), lineId, feature.getLampState(), feature.getLampColor());
            }
        }

        @Override
        public void disposeDynamicFeature(Feature dynamicFeature) {
            // A URI feature is read as UriFeature and anything else is cast to DynamicFeature; the
            // lamp at that instance gets state 1 and colour 0 before the key is removed.
            int ucmid = 0;
            if (dynamicFeature instanceof UriFeature) {
                ucmid = ((UriFeature)dynamicFeature).getInstance();
            }
            else {
                ucmid = ((DynamicFeature)dynamicFeature).getInstance();
            }
            inputManager.lightLamp(getLampType(3), ucmid, 1, 0);
            lineItemsMap.remove(new Integer(ucmid));
        }

        @Override
        public void setDynamicFeature(Feature dynamicFeature) {
            // URI features are handled by setUriFeature; all other features are cast to
            // DynamicFeature without a type check.
            if(dynamicFeature instanceof UriFeature) {
                setUriFeature((UriFeature)dynamicFeature);
                return;
            }

            DynamicFeature feature = (DynamicFeature)dynamicFeature;
            int ucmid = feature.getInstance();
            LineItemModel newKey = getLine(ucmid);
            debug("setDynamicFeature", ": setDynamicFeature, position=" + feature.getPosition() + " label=" + feature.getLabel() + " featureid=" + feature.getFeatureId());

            // do not disturb button
            if (feature.getFeatureId() == cip.callagent.DynamicFeature.DO_NOT_DISTURB.intValue()) {
                if (newKey != null) {
                    newKey.setDynamicFeatureState(feature.getState());
                    inputManager.lightLamp(getLampType(3), ucmid, feature.getLampState(), feature.getLampColor());
                    callUiModel.updateLine(ucmid);
                }
                LineKeyManager.getInstance().handleDndStateChanged(feature.getState() == cip.callagent.DynamicFeature.STATE_ON.getId());
                return;
            }
            // An unknown instance gets a new key at position instance minus one, with the same
            // stimulus 19 label substitution as createDynamicFeature.
            if (newKey == null) {
                if (feature.getButtonStimulusId() == 19) {
                    feature.setLabel(PhraseTags.getPhraseText(4229));
                }
                newKey = new LineItemModel(ucmid - 1, LineItemModel.LINEKEYTYPE_DFEATURE, feature.getLabel(), feature.getState(), dynamicFeature, feature.getButtonStimulusId());
                lineItemsMap.put(new Integer(ucmid), newKey);
            }
            newKey.setDynamicFeatureState(feature.getState());


            // light the LED according to the feature type
            if (newKey.getFeatureID() == 21) {
                BLFSpeedDialState state = BLFSpeedDialState.getByState(feature.getState());
                inputManager.lightLamp(getLampType(3), ucmid, state.getLEDState(), state.getLEDColor());
            } else if (newKey.getFeatureID() == 22) {
                BLFSpeedDialState state = BLFSpeedDialState.getLEDEquivalentStateForDPark(feature.getState());
                newKey.setDynamicFeatureState(state.getState());  //change the displayed state
                inputManager.lightLamp(getLampType(3), ucmid, state.getLEDState(), state.getLEDColor());
            }
            else {
                inputManager.lightLamp(getLampType(3), ucmid, feature.getLampState(), feature.getLampColor());
            }
            callUiModel.updateLine(ucmid);
        }

        /**
         * Creates a URI key at the given position under the feature's instance; the UI refresh is
         * done only while registered.
         */
        protected void createUriFeature(int position, UriFeature feature) {
            int ucmid = feature.getInstance();
            debug("createUriFeature", "instance=" + ucmid + ",label=" + feature.getLabel() + ",uri=" + feature.getUri());
            LineItemModel newKey = new LineItemModel(position, LineItemModel.LINEKEYTYPE_URI, feature.getLabel(), feature.getState(), feature, UriFeature.URI_FEATURE_ID.intValue());

            lineItemsMap.put(new Integer(ucmid), newKey);
            if (callUiModel.isRegistered()) {
                callUiModel.updateLine(ucmid);
            }
        }

        /**
         * Upsert like setSpeedFeature: a new URI key goes to position instance minus one, an
         * existing one gets the new label and feature, and the line is refreshed in either case.
         */
        protected void setUriFeature(UriFeature feature) {
            int ucmid = feature.getInstance();
            LineItemModel newKey = getLine(ucmid);
            debug("setUriFeature", "instance=" + ucmid + ",label=" + feature.getLabel() + ",uri=" + feature.getUri());
            if (newKey == null) {
                newKey = new LineItemModel(ucmid - 1, LineItemModel.LINEKEYTYPE_URI, feature.getLabel(), feature.getState(), feature, UriFeature.URI_FEATURE_ID.intValue());
                lineItemsMap.put(new Integer(ucmid), newKey);
            }
            else {
                newKey.setLabel(feature.getLabel());
                newKey.setFeature(feature);
            }
            callUiModel.updateLine(ucmid);
        }
        @Override
        public void selectFeatureSet(Feature[] features) {
            // A null handle passes the feature set to the UI as one not tied to any call, unlike
            // MyCallListener.selectFeatureSet which passes the call's handle.
            callUiModel.selectFeatureSet(null, features);
        }

        @Override
        public void statusDisplay(String statusText) {
            debug("statusDisplay", "statusText: " + statusText);
        }

        @Override
        public void notifyDisplay(String notifyDisplayText, int notificationType) {
            debug("notifyDisplay1", "notifyDisplayText: " + notifyDisplayText);
            // Only text equal to phrase 1056 becomes a toast, shown for 10 seconds through the
            // three-argument overload; any other text is only traced.
            if (PhraseTags.getPhraseText(1056).equals(notifyDisplayText)) {
                notifyDisplay(notifyDisplayText, 10, notificationType);
            }
        }

        @Override
        public void activate(boolean sessionManagerActive) {
        }

        @Override
        public void notifyDisplay(String notifyDisplayText, int notifyTimeout, int notificationType) {
            debug("notifyDisplay2", "notifyDisplayText: " + notifyDisplayText + ", timeout: " + notifyTimeout);
            // Null or empty text and the filtered phrases (193 by equality, 172 and 133 as
            // prefixes) show nothing; the two preservation phrases reuse the prebuilt static
            // toasts.
            if ((notifyDisplayText == null) || (notifyDisplayText.length() == 0)) {
                return;
            }else if (PhraseTags.getPhraseText(193).equals(notifyDisplayText) ||
                notifyDisplayText.startsWith(PhraseTags.getPhraseText(172)) ||
                notifyDisplayText.startsWith(PhraseTags.getPhraseText(133))) {
                return;
            }else if(PhraseTags.getPhraseText(1317).equals(notifyDisplayText)) {
                genToast(remoteCallPreservationToast);
            }else if(PhraseTags.getPhraseText(1318).equals(notifyDisplayText)) {
                genToast(callPreservationToast);
            }else {
                // For phrase 9 the timeout given by the caller is replaced by the configured call
                // pickup toast time; any timeout is in seconds, so 5 becomes a 5000 ms toast.
                if (PhraseTags.getPhraseText(9).equals(notifyDisplayText)) {
                    notifyTimeout = ((IntegerProperty)Property.getProperty("device.settings.config.toast.callpickuptoasttimer")).getValue();
                }
                SLNotification toast = new SLNotification(1, notifyTimeout * 1000, notifyDisplayText, "", 5);
                genToast(toast);
            }
        }

        @Override
        public void notifyDisplay(String notifyDisplayText, int notifyTimeout, int serverIP, int notificationType) {
            // This overload only traces; it shows no toast.
            debug("notifyDisplay3", "notifyDisplayText: " + notifyDisplayText + ", timeout: " + notifyTimeout + ", notificationType: " + notificationType);
        }

        @Override
        public void notifyClear(int notificationType) {
        }

        @Override
        public void mobileConnected(int instance, int connectedNumber) {
            // The key must already exist, since it is dereferenced without a check; it is put back
            // under the same instance, which in a LinkedHashMap keeps its place in the order.
            debug("mobileConnected", "instance =" + instance);
            LineItemModel key = getLine(instance);
            key.setConnected(true);
            lineItemsMap.put(new Integer(instance), key);
            callUiModel.updateLine(instance);
            // The header is refreshed as well only while the embrace line is selected;
            // mobileServiceStatus below has no such header refresh.
            if (callUiModel.bIsEmbraceLineSelected()) {
                callUiModel.updateHeader(2);
            }
        }

        @Override
        public void mobileDisconnected(int instance, int connectedNumber) {
            debug("mobileDisconnected", "instance =" + instance);
            LineItemModel key = getLine(instance);
            key.setConnected(false);
            lineItemsMap.put(new Integer(instance), key);
            callUiModel.updateLine(instance);
              if (callUiModel.bIsEmbraceLineSelected()) {
                  callUiModel.updateHeader(2);
              }
        }

        @Override
        public void mobileBatteryStatus(int instance, int connectedNumber, int batteryLevel) {
            debug("mobileBatteryStatus", "instance =" + instance + "level = " + batteryLevel);
            LineItemModel key = getLine(instance);
            key.setBatteryLevel(batteryLevel);
            lineItemsMap.put(new Integer(instance), key);
            callUiModel.updateLine(instance);
            if (callUiModel.bIsEmbraceLineSelected()) {
                callUiModel.updateHeader(2);
            }
        }

        @Override
        public void mobileSignalStatus(int instance, int connectedNumber, int signalLevel) {
            debug("mobileSignalStatus", "instance =" + instance + "level = " + signalLevel);
            LineItemModel key = getLine(instance);
            key.setSingalLevel(signalLevel);
            lineItemsMap.put(new Integer(instance), key);
            callUiModel.updateLine(instance);
            if (callUiModel.bIsEmbraceLineSelected()) {
                callUiModel.updateHeader(2);
            }
        }

        @Override
        public void mobileServiceStatus(int instance, int connectedNumber, boolean serviceStatus) {
            debug("mobileServiceStatus", "instance =" + instance + "service = " + serviceStatus);
            LineItemModel key = getLine(instance);
            key.setService(serviceStatus);
            lineItemsMap.put(new Integer(instance), key);
            callUiModel.updateLine(instance);
        }

        @Override
        public void updateLineDn(int  instance, int  position, String  dnName, String  Dn, String  label, int  lineType) {
            // Only an existing key is updated: the stored LineProperty gets the new DN and label
            // first, and any exception there is only traced while the in-memory key and its
            // LineFeature are still changed.
            debug("updateLineDn", "instance =" + instance + "name = " + dnName + " dn =" + Dn + " label= " + label + "line type = " + lineType);
            LineItemModel key = getLine(instance);
            if (key != null) {
                LineProperty lp;
                try {
                    lp = (LineProperty)SystemManager.getPropertyManager().getProperty(LineProperty.createPropertyName(instance));
                    lp.setDn(Dn);
                    lp.setLabel(label);
                }catch (Exception e) {
                    debug("updateLineDn:", " lineProperty error");
                }
                key.setLabel(label);
                ((LineFeature)key.getFeature()).setDn(Dn);
                ((LineFeature)key.getFeature()).setLabel(label);
                lineItemsMap.put(new Integer(instance), key);
                callUiModel.updateLine(instance);
                // Marks the active filter changed without changing its value, so listeners of the
                // property refresh for the renamed line.
                theActiveFilter.setPropertyChanged();
            }
        }
    }; //MyCallAgentListener

    /**
     * One instance per call, created in callCreated; most callbacks find the session through the
     * line map with getSession, while featureChanged uses allSessionsMap because the session may
     * not be in a line map at that point.
     */
    private class MyCallListener implements ICallListener {

        public MyCallListener() {
        }
        /**
         * callStatus Update the specified session with the call status.
         */
        @Override
        public void callStatus(CallNumberHandle handle, String status) {
            // A delay of 0 never schedules expiry, so the status stays until another status
            // replaces or clears it.
            callStatus(handle, status, 0);
        }

        @Override
        public void callStatus(CallNumberHandle handle, String status, int delay) {
            debug("callStatus", "callStatus: " + status + ", "+delay);
            // Null, "???" and the listed phrases are dropped before anything happens: no session
            // update, no UI refresh and no toast.
            if (( status == null) || status.equals("???") || status.equals(PhraseTags.getPhraseText(507)) || status.equals(PhraseTags.getPhraseText(103)) || status.equals(PhraseTags.getPhraseText(124)) || status.equals(PhraseTags.getPhraseText(125)) || status.equals(PhraseTags.getPhraseText(343))) {
                return;
            }

            SessionItemModel session = getSession(handle);

            if (session != null) {
                // remove previous registration if it exists, but not just because there is a previous status...
                if (session.getCallStatus() != null) {
                    Set entries = sessionsWithStatus.keySet();
                    // The key set view is iterated while holding the map's lock, which a
                    // synchronized map needs for iteration.
                    synchronized(sessionsWithStatus){
                        Iterator i = entries.iterator();
                        while (i.hasNext()) {
                            Long prevExpire = (Long)i.next();
                            if (((CallNumberHandle)sessionsWithStatus.get(prevExpire)).equals(handle)) {
                                i.remove();
                                break;
                            }
                        }
                    }
                }
                // A status of only whitespace clears the session's status and schedules no expiry.
                if (status.trim().length() == 0) {
                    session.setCallStatus(null);
                }
                else {
                    // Phrase 1426 marks the session as preserved and tells the UI before the
                    // status itself is stored.
                    if (PhraseTags.getPhraseText(1426).equals(status)) {
                        session.setPreservedCall(true);
                        callUiModel.callPreservation(session);
                    }
                    session.setCallStatus(status);
                    if (delay > 0) {
                        // The expiry time is now plus delay seconds in milliseconds, e.g. delay 3
                        // at 10,000 ms gives a key of 13,000; handleCallStatusTimer clears the
                        // status once the clock passes it.
                        Long expire = new Long(System.currentTimeMillis()+delay * 1000);
                        sessionsWithStatus.put(expire, handle);
                        // start timer unless it is already running
                        if (!callStatusTimer.getIsRunning()) {
                            // note: needing time-out accuracy of 1 sec (for most real time cases close to
                            // that accuracy for this...)it has to run every 1/2 sec!!
                            callStatusTimer = new Timer(timerProxy, 500, 0, CALL_STATUS_TIMER);
                        }
                    }
                }
            }

            // Refresh only pertinent session.
            callUiModel.updateSession(handle, false);

            // show a toast if needed
            if (isNotificationNeeded(status)) {
                // Status toasts last 3000 ms and are shown only for the statuses
                // isNotificationNeeded accepts.
                SLNotification toast = new SLNotification(1, 3000, status, "", 5);
                genToast(toast);
            }
        }

        @Override
        public void selectFeatureSet(CallNumberHandle handle, Feature[] features) {
            // The features are stored on the session when it is known, but are passed to the UI
            // with the handle either way.
            debug("selectFeatureSet", "call=" + handle.callNumber);
            SessionItemModel session = getSession(handle);
            if (session != null) {
                session.setFeatures(features);
            }
            callUiModel.selectFeatureSet(handle, features);
        }

        @Override
        public void selectFeatureList(CallNumberHandle handle, CallControlFeatureList featureList) {
            debug("selectFeatureList", "call=" + handle.callNumber);
            // A feature list is reduced to its feature set and handled exactly like
            // selectFeatureSet.
            selectFeatureSet(handle, featureList.getFeatureSet());
        }

        @Override
        public void presentAuthorizationRequest(CallNumberHandle handle, AuthorizationFeature authFeature) {
            debug("presentAuthorizationRequest", "authType=" + authFeature.getAuthType());
            SessionItemModel session = getSession(handle);

            // reset values
            if(session != null)
            {
                // Each request resets the session's auth type and its dialed digit count to zero
                // before any UI step.
                int auth = authFeature.getAuthType();
                session.setAuthType(auth);
                session.setDialedDigitLength(0);

                //For Facility Access Code(FAC) auth type or client matter code (CMC) auth type but not simplified dialing,
                //close feature menu,to display the AuthorizationAlertModel with a notification text
                if ((session.isFacCmcEnabled()) && (!session.isSimplifiedDialing())) {
                    callUiModel.sendCloseFeatureToChildren(false);
                }

                // For MLPP the authorization screen opens under the first child DialModel that is
                // not in on-hook dial mode and the method returns; with no children it opens
                // directly under the call UI; with children but no such DialModel nothing is
                // opened.
                if (auth == AuthorizationFeature.MLPP_AUTH_TYPE) {

                    // close alert if open
                    callUiModel.closeAlert();

                    Object[] children = callUiModel.getChildrenObjects();
                    if (children.length > 0) {
                        for (int i = 0; i < children.length; i++) {
                            SLComponentModel theChild = (SLComponentModel)children[i];

                            if (theChild instanceof DialModel) {
                                // only use dial if resource associated with alerting session
                                if (!((DialModel)theChild).isOnHookDialMode()) {
                                    CallAuthorizationModel theAuthModel = new CallAuthorizationModel(authFeature, session.getCallCommandProxy());
                                    // The view is built around the model and not kept here; the
                                    // model is then added as a child and opened by its name.
                                    new SLComponentView(theAuthModel, new SLListFullDisplay(""));
                                    theChild.addChild(theAuthModel);
                                    theChild.openChild((theAuthModel).getName());
                                    // only one open
                                    return;
                                }
                            }
                        }
                    }
                    else { // not active, open directly
                        CallAuthorizationModel theAuthModel = new CallAuthorizationModel(authFeature, session.getCallCommandProxy());
                        new SLComponentView(theAuthModel, new SLListFullDisplay(""));
                        callUiModel.addChild(theAuthModel);
                        callUiModel.openChild(theAuthModel.getName());
                    }
                }
            }
        }

        @Override
        public void startDigitIntercept(CallNumberHandle handle) {
            // The flag is set first so isEnablePacifier reports the intercept even if
            // enablePacifier() shows nothing because the app is out of focus.
            enablePacifier = true;
            enablePacifier();
        }

        @Override
        public void stopDigitIntercept(CallNumberHandle handle) {
            enablePacifier = false;
            disablePacifier();
        }

        @Override
        public void addDialCharacter(CallNumberHandle handle, char digit) {
            SessionItemModel session = getSession(handle);
            if (session != null) {
                // With FAC/CMC on, digits are only counted, '#' excluded, and the directory number
                // is left as it is, so the digits are not shown.
                if(session.isFacCmcEnabled()) {
                    if (digit != '#') {
                        session.setDialedDigitLength(session.getDialedDigitLength() + 1);
                    }
                } else {
                    // add to the session model dirnum
                    session.setDirectoryNumber(session.getDirectoryNumber() + digit);

                    // refresh ui
                    callUiModel.updateSession(handle, (session.getDirectoryNumber().length() < 2));
                }
            }
        }

        @Override
        public void addDialString(CallNumberHandle handle, String digits) {
            SessionItemModel session = getSession(handle);
            if (session != null) {
                // add to the session model dirnum
                session.setDirectoryNumber(session.getDirectoryNumber() + digits);

                // refresh ui
                callUiModel.updateSession(handle, true);
            }
        }

        @Override
        public void removeDialCharacter(CallNumberHandle handle) {
            SessionItemModel session = getSession(handle);
            if (session != null) {
                if(session.isFacCmcEnabled()) {
                    // The FAC/CMC digit count is floored at zero, so extra removals leave it at 0.
                    if (session.getDialedDigitLength() > 0) {
                        session.setDialedDigitLength(session.getDialedDigitLength() - 1);
                    }
                } else {
                    // remove a character from the session model dirnum
                    String dirNum = session.getDirectoryNumber();
                    // Drops the last character, e.g. "123" becomes "12" and refreshes with false;
                    // "1" becomes "" and refreshes with true.
                    dirNum = dirNum.substring(0, dirNum.length() - 1);
                    session.setDirectoryNumber(dirNum);

                    // refresh ui
                    callUiModel.updateSession(handle, (session.getDirectoryNumber().length() < 2));
                }
            }
        }

        @Override
        public void activate(CallNumberHandle handle, boolean active) {
        }

        @Override
        public void featureChanged(CallNumberHandle handle, Feature feature) {
            debug("featureChanged", "call=" + handle.callNumber);

            if (feature instanceof CallFeature) {
                CallFeature cf = (CallFeature)feature;
                // The session is taken from allSessionsMap, so a call that is no longer in its
                // line map can be re-added here with a fresh handle and initialization, but only
                // when the new state is not INACTIVE.
                SessionItemModel session = getSessionFromAllTable(handle);
                if (session!= null) {
                    int lineInstance = handle.getLineInstance();
                    // getSessionsMap returns a new unstored map for an unknown line, so a put into
                    // it does not reach lineSessionsMap.
                    Map sessions = getSessionsMap(lineInstance);
                    if (sessions.get(handle.callNumber) == null) {
                        session.setCallHandle(handle);
                        session.initialize();
                        if (cf.getState() != CallControlState.INACTIVE.getId()) {
                            sessions.put(handle.callNumber, session);
                        }
                    }

                    if (handle.isCallForwardAll()) {
                        session.setPendCwdAllToast(true);
                    }

                    // clear the dialed number when the call state is RINGOUT
                    if (cf.getState() == CallControlState.RINGOUT.getId()) {
                        session.setDirectoryNumber("");
                    }
                    session.setCallFeature(cf);
                    updateSessionInfo(handle, cf);
                    callUiModel.callFeatureChanged(handle, cf);
                }
            }
        }
    }

    /**
     * Only stores the collaborators; initialize must run before any event or query, since it sets
     * appProxy, the properties, the lamp service and the timer proxy.
     */
    public LineListModel(ICallAgent callAgentCmdSink, CallUiModel callUiModel) {
        this.callAgentCmdSink = callAgentCmdSink;
        this.callUiModel = callUiModel;
    }

    protected void initialize(){
        appProxy = callUiModel.getApplicationProxy();
        // Subscribes through appProxy, so callUiModel's application proxy must exist before
        // initialize is called; from this point call agent events reach MyCallAgentListener.
        this.callAgentEventProxy = appProxy.subscribe(ICallAgentListener.FAMILY, new ICallAgentListener.Dispatcher(new MyCallAgentListener()));

        callAgentCmdSink.subscribe((ICallAgentListener.Proxy)callAgentEventProxy);

        theActiveFilter = (IntegerProperty)SystemManager.getPropertyManager().getProperty("device.sessionui.activefilter");

        usePrimeLine = (BooleanProperty) SystemManager.getPropertyManager().getProperty("device.settings.config.sipprofile.alwaysuseprimeline");

        inputManager = (InputManager)SystemManager.getService(InputManager.class).getInterface(InputManager.class);

        // theTimerListener is a field initializer, so it already exists when this runs; the proxy
        // is kept so callStatus can build timers on it and dispose can unsubscribe it.
        timerProxy =  (ITimerListener.Proxy) appProxy.
                subscribe(ITimerListener.FAMILY, new
                        ITimerListener.Dispatcher(theTimerListener));

        //initialize selectedFilterProperty
        if (SystemManager.getPropertyManager().propertyExists("device.prefs.linefilter.selectedindex")) {
            selectedFilterProperty = (LongProperty)SystemManager.getPropertyManager().getProperty("device.prefs.linefilter.selectedindex");
        }
    }

    /**
     * Reverses initialize and the listeners' own subscriptions: the call agent listener, each
     * line's listener and each call's listener are unsubscribed, then the status timer is
     * cancelled and the timer proxy dropped.
     */
    protected void dispose(){
        callAgentCmdSink.unsubscribe((ICallAgentListener.Proxy)callAgentEventProxy);
        appProxy.unsubscribe(callAgentEventProxy);
        // the lines' and calls' listeners, as disposeLine and disposeCall drop them
        for (Iterator it = new ArrayList(lineItemsMap.values()).iterator(); it.hasNext(); ) {
            LineItemModel line = (LineItemModel)it.next();
            if (line != null && line.getLineCommandSink() != null) {
                line.getLineCommandSink().unsubscribe(line.getLineEventProxy());
                appProxy.unsubscribe(line.getLineEventProxy());
            }
        }
        // Iterates a copy of the keys because disposeCall removes each entry from allSessionsMap
        // while the loop runs.
        for (Iterator it = new ArrayList(allSessionsMap.keySet()).iterator(); it.hasNext(); )
            disposeCall((Integer)it.next());
        // dispose callStatus timer, alwzys recreated when needed...
        callStatusTimer.cancel();
        // Resetting to NULL_TIMER makes callStatus build a new timer the next time it needs one.
        callStatusTimer = Timer.NULL_TIMER;
        appProxy.unsubscribe(timerProxy);
        selectedFilterProperty = null;
    }


    private void disposeCall(Integer callNum) {

        //  remove the session and dispose the call.
        SessionItemModel sessionMdl = (SessionItemModel)allSessionsMap.remove(callNum);
        // The session leaves allSessionsMap even when it has no command proxy, but its listener is
        // unsubscribed only when it has one.
        if (sessionMdl != null && sessionMdl.getCallCommandProxy() != null) {
            sessionMdl.getCallCommandProxy().unsubscribe(sessionMdl.getCallListenerProxy());
            appProxy.unsubscribe(sessionMdl.getCallListenerProxy());
        }

    }

    /**
     * Walks every line's session map under the lock; the first session on a line with this call
     * number is removed, and its GCID decides what happens next. An empty GCID, or one already
     * seen on an earlier session, returns at once. Otherwise the next session on the same line
     * with the same GCID takes the removed item's global origin, or its origin when the global
     * origin is 0, and the method returns. Each early return skips the status map cleanup at the
     * end, which runs only when the walk ends without returning.
     */
    protected void removeSessionFromLine(int callNum) {
        synchronized (lineSessionsMap) {
            Set previousCalls = new HashSet();
            for (Iterator it2 = lineSessionsMap.values().iterator(); it2.hasNext();) {
                Map listOfSessions = (Map)it2.next();
                boolean firstFound = false;
                SessionItemModel firstItem = null;
                String firstGCID = null;
                for (Iterator it = listOfSessions.values().iterator(); it.hasNext();) {
                    SessionItemModel sessionItem = (SessionItemModel)it.next();
                    if (!firstFound && sessionItem != null && sessionItem.getCallNumber() == callNum) {
                        it.remove();
                        // see if the item removed was connected together with another, and if so replace origin
                        firstGCID = CallSessionFilter.getGCID(sessionItem);
                        if (firstGCID.equals("") ||
                            previousCalls.contains(firstGCID)) {
                            return;
                        }
                        firstItem = sessionItem;
                        firstFound = true;
                    }
                    // set the global origin, or just origin, of the remaining items of the call if possible
                    if(firstFound){
                        String nextGCID = CallSessionFilter.getGCID(sessionItem);
                        if (sessionItem != firstItem && !nextGCID.equals("") && nextGCID.equals(firstGCID)) {
                            sessionItem.setGlobalOrigin(firstItem.getGlobalOrigin() != 0L ? firstItem.getGlobalOrigin() :
                                                        firstItem.getOrigin());
                            return;
                        }
                    }

                    // store found GCID, spanning all lines, but for the same call...
                    if(sessionItem!=null){
                        // GCIDs gathered from every line, including the removed item's, so a GCID
                        // met first on an earlier line stops the origin handover.
                        previousCalls.add(CallSessionFilter.getGCID(sessionItem));
                    }
                }
            }
        }
        removeFromStatusSessionMap(callNum);
    }

    private void removeFromStatusSessionMap(int callNum){
        synchronized(sessionsWithStatus){
            for (Iterator it = sessionsWithStatus.values().iterator(); it.hasNext();) {
                CallNumberHandle handle = (CallNumberHandle)it.next();
                // Removes only the first entry for the call number; callStatus keeps at most one
                // entry per handle.
                if (handle!=null && handle.callNumber.intValue() == callNum) {
                    it.remove();
                    break;
                }
            }
        }
    }

    protected void unregistered(){
        // set all line lights off
        for (int i=0; i < DeviceLines.getLineCount(); i++) {
            // Lamps are set for indexes 1 to DeviceLines.getLineCount(), so keys stored at higher
            // instances are not touched here.
            inputManager.lightLamp(getLampType(3), i+1, 1, 0);
        }
    }

    protected Map getLinesMap(){
        return lineItemsMap;
    }

    protected Map getSessionsMap(int lineId){
        Map sessionsMap = (Map)lineSessionsMap.get(new Integer(lineId));
        // An unknown line gives a new empty map that is not stored, so callers can iterate without
        // a null check.
        if (sessionsMap == null) {
            sessionsMap = new LinkedHashMap();
        }
        return sessionsMap;
    }

    protected LineItemModel getLine(int lineId){
        return (LineItemModel)lineItemsMap.get(new Integer(lineId));
    }

    protected SessionItemModel getSession(CallNumberHandle handle){
        // Looks in the handle's line map, so a session that is only in allSessionsMap is not
        // found; getSessionFromAllTable covers that case.
        Map sessionsMap = (Map)lineSessionsMap.get(new Integer(handle.getLineInstance()));
        return (sessionsMap == null) ? null : (SessionItemModel)sessionsMap.get(handle.callNumber);
    }

    protected SessionItemModel getSession(Integer callnum){
        return (SessionItemModel)allSessionsMap.get(callnum);
    }

    protected SessionItemModel getSessionFromAllTable(CallNumberHandle handle){
        return (SessionItemModel)allSessionsMap.get(handle.callNumber);
    }

    protected SessionItemModel getIntercomSesstion(){
        Iterator iter;
        // Returns the first session, in line and call order, whose line item has line type 2, or
        // null if there is none.
        synchronized (lineSessionsMap) {
            for (iter = lineSessionsMap.values().iterator(); iter.hasNext();) {
                Map tmpList = (Map)iter.next();
                for (Iterator it = tmpList.values().iterator(); it.hasNext();) {
                    SessionItemModel session = (SessionItemModel)it.next();
                    LineItemModel linemodel = getLine(session.getLineInstance());
                    if(linemodel != null && linemodel.getLineType() == 2){
                        return session;
                    }
                }
            }
        }
        return null;
    }

    public List getSessionsByState(int state) {
        List retList = new ArrayList();
        // Collects across all lines in map order; unlike getAllSessions the result is not sorted.
        synchronized (lineSessionsMap) {
            for (Iterator iter = lineSessionsMap.values().iterator(); iter.hasNext();) {
                Map tmpList = (Map)iter.next();
                for (Iterator it = tmpList.values().iterator(); it.hasNext();) {
                    SessionItemModel session = (SessionItemModel)it.next();
                    if(session != null){
                        if (session.getCallState() == state) {
                            retList.add(session);
                        }
                    }
                }
            }
        }
        return retList;
    }
    // returns the first active session
    public SessionItemModel getActiveSession() {
        // Returns the first session that isActiveSession accepts, in line order then call order,
        // or null.
        synchronized (lineSessionsMap) {
            for (Iterator iter = lineSessionsMap.values().iterator(); iter.hasNext();) {
                Map tmpList = (Map)iter.next();
                for (Iterator it = tmpList.values().iterator(); it.hasNext();) {
                    SessionItemModel session = (SessionItemModel)it.next();
                    if(isActiveSession(session)){
                        return session;
                    }
                }
            }
        }
        return null;
    }

    public boolean hasActiveorAlertingHFUCall(){
        SessionItemModel activeSession = getActiveSession();
        if(activeSession == null){
            List active_alerting_sessionlist = getAllSessions();
            for (Iterator iter = active_alerting_sessionlist.iterator(); iter.hasNext(); ) {
                 SessionItemModel sessionItem = (SessionItemModel)iter.next();
                 if(isAlertingSession(sessionItem)){
                     activeSession = sessionItem;
                     break;
                 }
             }
            return (activeSession != null && activeSession.getLineInstance() == 2 && getLine(2) != null && getLine(2).getLineType() == 3 ) ;
        }else{
            return (activeSession.getLineInstance() == 2 && getLine(2) != null && getLine(2).getLineType() == 3 ) ;
        }
    }

    private boolean isActiveSession(SessionItemModel session){
        if(session == null){
            return false;
        }
        int state = session.getCallState();
        // Any state not in this list counts as active, e.g. CONNECTED, so a state this list does
        // not name is treated as an active call.
        if (state == CallControlState.INACTIVE.getId() ||
            state == CallControlState.LOCALHOLD.getId() ||
            state == CallControlState.PARKED.getId() ||
            state == CallControlState.RINGIN.getId() ||
            state == CallControlState.HOLDREVERTED.getId() ||
            state == CallControlState.PARKREVERTED.getId() ||
            state == CallControlState.REMOTEINUSE.getId() ||
            state == CallControlState.REMOTEHOLD.getId()) {
          return false;
        }
        else {
            debug("isActiveSession","found an active session with call number=" + session.getCallNumber());
            return true; // has an active call
        }
    }
    private boolean isAlertingSession(SessionItemModel session){
        if(session == null){
            return false;
        }
        int state = session.getCallState();
        // HOLDREVERTED, PARKREVERTED and RINGIN count as alerting; the same three states also make
        // isActiveSession return false.
        if (state == CallControlState.HOLDREVERTED.getId() ||
            state == CallControlState.PARKREVERTED.getId() ||
            state == CallControlState.RINGIN.getId() ) {
                debug("isAlertingSession","found an alerting session with call number=" + session.getCallNumber());
                return true; // has an alerting call
            }
        else {
          return false;
        }
    }

    public SessionItemModel getConnectedSession(){
        // Returns the first session in CONNECTED state, scanning lines in map order.
        synchronized (lineSessionsMap) {
            for (Iterator iter = lineSessionsMap.values().iterator(); iter.hasNext();) {
                Map tmpList = (Map)iter.next();
                for (Iterator it = tmpList.values().iterator(); it.hasNext();) {
                    SessionItemModel session = (SessionItemModel)it.next();
                    if (session.getCallState() == CallControlState.CONNECTED.getId()) {
                        return session;
                    }
                }
            }
        }
        return null;
    }

    protected List getAllSessions(){
        List retList = new ArrayList();
        synchronized (lineSessionsMap) {
            for (Iterator iter = lineSessionsMap.values().iterator(); iter.hasNext();) {
                Map tmpList = (Map)iter.next();
                for (Iterator it = tmpList.values().iterator(); it.hasNext();) {
                    SessionItemModel session = (SessionItemModel)it.next();
                    if(session != null){
                        retList.add(session);
                    }
                }
            }
        }
        // sort new or updated list before returning
        Collections.sort(retList);
        return retList;
    }

    public int getAllCallsInstance(){
        LineItemModel line;
        synchronized (lineItemsMap) {
            // The key set is iterated under the map's lock; the first key whose item has feature
            // ID 140 is returned, and -1 marks that none was found.
            for (Iterator iter = lineItemsMap.keySet().iterator(); iter.hasNext();) {
                Integer key = (Integer)iter.next();
                line = (LineItemModel)lineItemsMap.get(key);
                if(line.getFeatureID() == 140){
                    return key.intValue();
                }
            }
        }
        return -1; // must return invalid value
    }

    public void featureInvoked(Feature feat, int lineInst){
        // Matches the exact class, so only a HookSwitchFeature itself goes to processHookEvent
        // with its data string; every other feature goes to the selected line or to the call
        // agent.
        if (feat.getClass() == HookSwitchFeature.class) {

            processHookEvent((String)((HookSwitchFeature)feat).getData(), lineInst);
        }
        else
        {
            invokeActiveLineFeature(feat, lineInst);
        }
    }

    private boolean isSessionInUI(SessionItemModel session) {
        // A session counts as shown when the UI's session map has an entry for its call number.
        return callUiModel.getSessions().containsKey(new Integer(session.getCallNumber()));
    }

    private void processHookEvent(String hookUserEvent, int lineInst){
        if(hookUserEvent.equals("offhookswitch")){
            debug("processHookEvent","offhook feature invoked");
            // Off hook only acts with no active session: it closes open features, then tries to
            // answer an alerting call, and if none was answered it starts a new call on the
            // dialing line.
            if(getActiveSession() == null) {
                debug("processHookEvent","OFFHOOK - no activeSession, cancel current features");
                callUiModel.sendCloseFeatureToChildren(true);
                boolean isDNDRejectRetry = LineKeyManager.getInstance().IsDndEnabled()
                    && LineKeyManager.getInstance().IsDndRejected();
                if (!usePrimeLine.getValue()) {
                    SessionItemModel model = null;
                    List allSessions = getAllSessions();
                    for (Iterator iter = allSessions.iterator(); iter.hasNext(); ) {
                        SessionItemModel sessionItem = (SessionItemModel)iter.next();
                        if (isAlertingSession(sessionItem)) {
                            model = sessionItem;
                            break;
                        }
                    }
                    if(model != null && model.getCallCommandProxy() != null) {
                        // The condition reduces to "shown in the UI or not a DND reject retry":
                        // only a DND-rejected alerting call that the UI does not show yet is left
                        // unanswered.
                        if((!isDNDRejectRetry && !isSessionInUI(model)) || isSessionInUI(model))
                        {
                            // answer unless a DND rejected call is not yet shown in the UI
                            model.getCallCommandProxy().featureInvoked(CallControlFeature.ANSWER, 0);
                            return;
                        }
                    }
                } else {
                    SessionItemModel model = null;
                    synchronized (lineSessionsMap) {
                       for (Iterator iter = getSessionsMap(1).values().iterator(); iter.hasNext();) {
                           SessionItemModel sessionItem = (SessionItemModel)iter.next();
                           if (isAlertingSession(sessionItem)) {
                               model = sessionItem;
                               break;
                           }
                        }
                    }
                    if(model != null && model.getCallCommandProxy() != null){
                        if((!isDNDRejectRetry && !isSessionInUI(model)) || isSessionInUI(model))
                        {
                            // answer unless a DND rejected call is not yet shown in the UI
                            model.getCallCommandProxy().featureInvoked(CallControlFeature.ANSWER, 0);
                            return;
                        }
                    }
                    // if current filter does not show all calls, set to line 1 filter
                    if (!callUiModel.areAllCallsShownOnCurrentFilter()) {
                        if (theActiveFilter.getValue() != 1) {
                            // set to line 1 filter
                            theActiveFilter.setValue(1);
                        }
                    }
                }

                debug("processHookEvent","OFFHOOK - sending NEWCALL to SessionManager");

                invokeActiveLineFeature(CallControlFeature.NEW_CALL, lineInst);
            }
            else {
                debug("processHookEvent","OFFHOOK - already an active session, SessionUI no op");
            }
        }
        else if(hookUserEvent.equals("onhookswitch"))  {
            debug("processHookEvent","onhook feature invoked");
            // Both branches only trace; ONHOOK is sent to the call agent with 0 whether or not a
            // session is active.
            if(getActiveSession() != null){
                debug("processHookEvent","ONHOOK - calling removeSessionOnOnhook()");
            }
            else {
                debug("processHookEvent", "ONHOOK - no CallUI action");
            }
            debug("processHookEvent","ONHOOK - sending to SessionMgr");

            callAgentCmdSink.featureInvoked(CallControlFeature.ONHOOK,0);
        }else {
            debug("processHookEvent","hookevent=" + hookUserEvent );
         }
      }

    private void invokeActiveLineFeature(Feature feat, int lineInst)
    {
        // The line to dial with comes from the shared CallUi model; 0 sends the feature to the
        // call agent with the given instance, any other value sends it to that line's command
        // sink.
        int activeLineInstance = CallUi.getCallUIModel().getLineIndexToDialWith();
        if( activeLineInstance == 0 ){	//No select line, send the feature to session manager;
        	callAgentCmdSink.featureInvoked(feat, lineInst);
        }else{ //The select line, send the feature to the line;
        	LineItemModel line;
        	line = getLine(activeLineInstance);
        	// When the selected line is unknown or has no command sink, the feature is dropped
        	// without a trace.
        	if(line!=null && line.getLineCommandSink()!=null){
        		line.getLineCommandSink().featureInvoked(feat,lineInst);
        	}
        }
    }
    private void updateSessionInfo(CallNumberHandle handle, CallFeature cf){
        // Copies the call ID and park pilot number from the feature onto the session, found
        // through its line map.
        SessionItemModel session = getSession(handle);
        if (session != null) {
            session.setCallId(cf.getCallId().getId());
            session.setParkPilotNumber(cf.getParkPilotNumber());
        }
    }
    protected void updateLineFilterState(int lineInstance, int callState) {
        LineItemModel key = getLine(lineInstance);
        // Acts only when the line's state actually changes, so repeated identical states cause no
        // lamp traffic.
        if (key != null && key.getCallState() != callState) {
            key.setCallState(callState);
            SimpleFilterState state = SimpleFilterState.mapPriorityToState(callState);
            // Show on hook state in case of line disconnected
            if(!key.isConnected() && key.getLineType() == 3){
                inputManager.lightLamp(getLampType(3), lineInstance,
                               CallSessionState.ONHOOK.getLEDState(), CallSessionState.ONHOOK.getLEDColor());
            }else{
                inputManager.lightLamp(getLampType(3), lineInstance,
                               state.getLEDState(), state.getLEDColor());
            }
        }
    }
    protected void updateSessionLED(SessionItemModel session, int activeFilter){
        // Uses lamp type 18 at index activeFilter + 1; a null session or the idle new-call ID
        // shows the ONHOOK lamp and state instead of the session's call state.
        if (session != null && session.getCallNumber() != CallUiConstants.IDLE_SESSION_NEW_CALL_ID) {
            CallSessionState activeSessionState = CallSessionState.getCallSessionState(session.getCallState());
            inputManager.lightLamp(getLampType(18), activeFilter + 1,
                               activeSessionState.getLEDState(), activeSessionState.getLEDColor());
        } else {
                inputManager.lightLamp(getLampType(18), activeFilter + 1,
                               CallSessionState.ONHOOK.getLEDState(), CallSessionState.ONHOOK.getLEDColor());
        }
    }

    public static int getLampType(int lampID) {
        // With a normal layout the lamp type is returned as given; with the layout reversed 3 maps
        // to 18 and any other type, such as 18, maps to 3.
        if (Skin.isUserInterfaceReversed() == false) {
            return lampID;
        }
        if (lampID == 3) {
            return 18;
        } else { // DISPLAY
            return 3;
        }
    }

    protected boolean isActiveFilterAllCalls(){
        // True only when the key at the active filter instance is a dynamic feature key with
        // button stimulus 140.
        LineItemModel line = getLine(theActiveFilter.getValue());
        if(line != null && line.getLineKeyType() == LineItemModel.LINEKEYTYPE_DFEATURE &&
           ((DynamicFeature)line.getFeature()).getButtonStimulusId() == 140){
            return true;
        }
        return false;
    }

    protected boolean isActiveFilterAlertingCalls(){
        // Same check as isActiveFilterAllCalls but for button stimulus 142.
        LineItemModel line = getLine(theActiveFilter.getValue());
        if(line != null && line.getLineKeyType() == LineItemModel.LINEKEYTYPE_DFEATURE &&
           ((DynamicFeature)line.getFeature()).getButtonStimulusId() == 142){
            return true;
        }
        return false;
    }

    private void debug(String method, String msg) {
        // The level is checked first so the message string is only passed on when debug tracing is
        // on.
        if (TraceDefaults.checkLevel(Level.DEBUG)) {
            TraceDefaults.traceInterface.debug(this.getClass().getName(), method, msg);
        }
    }

    private void handleCallStatusTimer() {
        // Runs on each timer tick; e.g. at 13,500 ms, handle A expiring at 13,000 is cleared and
        // counted while handle B at 14,000 is kept, so only A is refreshed; two or more expiries
        // in one tick cause a full filter refresh instead.
        int refreshCount = 0;  // if more than one to refresh, do full refresh
        CallNumberHandle lastHandle = null;
        Iterator i;
        Set entries = sessionsWithStatus.entrySet();
        synchronized(sessionsWithStatus){
            for (i = entries.iterator();i.hasNext(); ) {
                Map.Entry entry = (Map.Entry)i.next();
                Long expire = (Long)entry.getKey();
                CallNumberHandle handle = (CallNumberHandle)entry.getValue();
                // The session is resolved through its line map, so an entry whose call has left
                // its line is dropped without a refresh.
                SessionItemModel session = getSession(handle);
                if (session != null) {
                    if (System.currentTimeMillis() > expire.longValue()) {
                        session.setCallStatus(null);
                        i.remove();
                        lastHandle = handle;
                        refreshCount++;
                    }
                }
                else {  // nuke it...
                    i.remove();
                }
            }
        }

        // note: it is actually OK to cancel the timer even if it is periodic...
        if (sessionsWithStatus.isEmpty()) {
            callStatusTimer.cancel();
            callStatusTimer = Timer.NULL_TIMER;
        }
        // refresh view. If one, just refresh that one...
        if (refreshCount > 1){
           callUiModel.filterSessionList(); // full refresh
        }
        else if ( refreshCount == 1 && lastHandle != null){
           callUiModel.updateSession(lastHandle, false);
        }

    }
    /**
     * Toasts go to the system INotifier service; the caller's SLNotification is passed as it is.
     */
    private void genToast(SLNotification toast){
        ((INotifier)SystemManager.getService(INotifier.class).getInterface(INotifier.class)).startToastNotification(toast);
    }

    private ITimerListener theTimerListener = new ITimerListener() {
        @Override
        public void timerFired(Timer timer) {
            // Locks the listener object, so timer callbacks run one at a time, and only the
            // CALL_STATUS_TIMER name causes work.
            synchronized(this) {
               if (timer.timerName.equals(CALL_STATUS_TIMER)) {
                      handleCallStatusTimer();
               }
            }
        }

        @Override
        public void timerCanceled(Timer timer) {
        }
    };

    private boolean isNotificationNeeded(String status){
        // Blank statuses never toast; the listed phrases (some by equality, 139 and 138 as
        // prefixes) always do, and any other status toasts only while the video window is
        // highlighted.
        if ( (status == null) || (status.trim().length() == 0)){
            return false;
        }
        else if(PhraseTags.getPhraseText(80).equals(status) ||
            PhraseTags.getPhraseText(81).equals(status) ||
            PhraseTags.getPhraseText(41).equals(status) ||
            PhraseTags.getPhraseText(59).equals(status) ||
            PhraseTags.getPhraseText(58).equals(status) ||
            PhraseTags.getPhraseText(185).equals(status) ||
            status.startsWith(PhraseTags.getPhraseText(139)) ||
                    status.startsWith(PhraseTags.getPhraseText(138)) ||
            PhraseTags.getPhraseText(145).equals(status)){
                return true;
        }

        else if(callUiModel.videoWindowHighlited()) {
            return true;
        }else{
            return false;
        }
    }

    public boolean isEnablePacifier() {
        return enablePacifier;
    }

    public void enablePacifier() {
        // The pacifier is only shown when the app has focus, while disablePacifier hides it in
        // every case.
        if (callUiModel.getApplicationProxy().isAppInFocus()) {
            ((PacifierIF)SystemManager.getService(PacifierIF.class)).enablePacifier();
        }
    }
    public void  disablePacifier() {
        ((PacifierIF)SystemManager.getService(PacifierIF.class)).disablePacifier();
    }

}
