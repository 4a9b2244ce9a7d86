/*
 * Holds the display state of one line key: its key type, label, call state, counters, flags, and
 * an optional Feature that invoke calls are passed to. Two constructors cover the two kinds of
 * key. The first records a feature ID; the second records a line type plus the line's command sink
 * and event proxy. All other fields keep their defaults. Raw dynamic feature states are translated
 * into the DFEAT_STATE constants on the way in, based on featureID. The call state is adjusted on
 * the way out when call forward all is on.
 */
package cip.callui;

import cip.app.Feature;
import cip.callagent.DynamicFeature;
import cip.callagent.ILine;
import cip.callagent.ILineListener;
import cip.callagent.LineFeature;
import cip.snf.BLFStates;

public class LineItemModel {
		/**
		 * Values for lineKeyType, which is fixed at construction and has no setter.
		 */
		public static final int LINEKEYTYPE_LINE = 0;
		public static final int LINEKEYTYPE_SPEED_DIAL = 1;
		public static final int LINEKEYTYPE_DFEATURE = 2;
		public static final int LINEKEYTYPE_URI = 3;

		private int index;
		private int lineKeyType;
		private int lineType;
		private int featureID;
		private int dynamicFeatureState;
		/**
		 * Targets of mapToDynamicFeatureState. Raw values that match no case are stored as given,
		 * so dynamicFeatureState may also hold numbers outside this set.
		 */
		public static final int DFEAT_STATE_UNKNOWN = 0;
		public static final int DFEAT_STATE_BLF_IDLE = 1;
		public static final int DFEAT_STATE_BLF_INUSE = 2;
		public static final int DFEAT_STATE_BLF_DND = 3;
		public static final int DFEAT_STATE_BLF_ALERTING = 4;

		// dynamic feature state is ON
		public static final int DFEAT_STATE_ON = 5;

		// dynamic feature state is OFF
		public static final int DFEAT_STATE_OFF = 6;
		
		private boolean selected;
		private boolean chosen;

		// title
		private String label;

		private int callState;
		private int missedCallCount;

		private int messagesWaitingCount;
		private boolean messagesWaiting;

		private boolean secureIntercom;

		private boolean callFwdAll;
		/**
		 * Both levels start at 6 and are stored without any range check.
		 */
		private int batteryLevel = 6;
		private int singalLevel = 6;
		private boolean connected ;
		private Feature feature;

		private boolean service;

		/**
		 * Set only by the second constructor; with the first constructor both stay null.
		 */
		private ILine lineCommandSink;
		private ILineListener.Proxy lineEventProxy;
		
		/**
		 * Plain flags that hold only what callers set; nothing in this class reads them.
		 */
		private boolean keyPressed = false;
		private boolean featureCanceled = false;
		private boolean filterNotChanged = false;

		/**
		 * Builds a key around a feature ID. lineType stays 0, and lineCommandSink and
		 * lineEventProxy stay null.
		 */
		public LineItemModel(int index, int lineKeyType, String label, int callState, Feature feature, int featureID) {
			super();
			this.lineKeyType = lineKeyType;
			this.index = index;
			this.label = label;
			this.callState = callState;
			this.feature = feature;
			this.featureID = featureID;
			this.selected = false;
			this.chosen = false;
			this.dynamicFeatureState = DFEAT_STATE_UNKNOWN;
			this.missedCallCount = 0;
			this.messagesWaitingCount = 0;
			this.messagesWaiting = false;
			this.secureIntercom = false;
		}

		/**
		 * Builds a key around a line. featureID stays 0, so mapToDynamicFeatureState matches none
		 * of its cases and setDynamicFeatureState stores raw values unchanged.
		 */
		public LineItemModel(int index, int lineKeyType, String label, int callState, Feature feature, int lineType, 
				ILine lineCommandSink, ILineListener.Proxy lineEventProxy ) {
			super();
			this.lineKeyType = lineKeyType;
			this.index = index;
			this.label = label;
			this.callState = callState;
			this.feature = feature;
			this.lineType = lineType;
			this.selected = false;
			this.chosen = false;
			this.dynamicFeatureState = DFEAT_STATE_UNKNOWN;
			this.missedCallCount = 0;
			this.messagesWaitingCount = 0;
			this.messagesWaiting = false;
			this.secureIntercom = false;
			this.lineCommandSink = lineCommandSink;
			this.lineEventProxy = lineEventProxy;
		}

		public int getLineKeyType() {
			return lineKeyType;
		}

		public int getLineType() {
			return lineType;
		}
		
		public int getFeatureID() {
			return featureID;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public boolean isSelected() {
			return selected;
		}

		public boolean isChosen() {
			return chosen;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public void setChosen(boolean chosen) {
			this.chosen = chosen;
		}

		public String getLabel() {
			return this.label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public int getCallState() {
			// with call forward all turned on, state 7 is reported as the
			// call forward all state 8
			if (this.callState == CallSessionState.COMBINED_SESSION_MIN && isCallForwardAll()) {
				// Returned only when both conditions hold. With forward all off, the stored value
				// is returned even if it equals COMBINED_SESSION_MIN.
				return 8;
			}
			return this.callState;
		}

		public void setCallState(int callState) {
			this.callState = callState;
		}

		public int getDynamicFeatureState() {
			return this.dynamicFeatureState;
		}

		/**
		 * Stores the mapped value rather than the argument, so the result depends on featureID,
		 * which only the first constructor sets.
		 */
		public void setDynamicFeatureState(int dynamicFeatureState) {
			this.dynamicFeatureState = mapToDynamicFeatureState(dynamicFeatureState);
		}

		public int getMissedCallCount() {
			return this.missedCallCount;
		}

		public void setMissedCallCount(int missedCallCount) {
			this.missedCallCount = missedCallCount;
		}

		public int getMessagesWaitingCount() {
			return this.messagesWaitingCount;
		}

		public void setMessagesWaitingCount(int messagesWaitingCount) {
			this.messagesWaitingCount = messagesWaitingCount;
		}

		public boolean getMessageWaiting() {
			return this.messagesWaiting;
		}

		/**
		 * Sets the same field that getMessageWaiting reads. messagesWaitingCount is kept
		 * separately, and neither setter updates the other.
		 */
		public void setMessageWating(boolean messagesWaiting) {
			this.messagesWaiting = messagesWaiting;
		}

		public boolean isSecureIntercom() {
			return this.secureIntercom;
		}

		public void setSecureIntercom(boolean secureIntercom) {
			this.secureIntercom = secureIntercom;
		}

		public Feature getFeature() {
			return feature;
		}

		public void setFeature(Feature feature) {
			this.feature = feature;
		}

		/**
		 * A key with no feature attached makes this call a no-op.
		 */
		public void invoke() {
			if (feature != null) {
				feature.invoke();
			}
		}

		/**
		 * Same null guard, passing the index through to the feature's indexed invoke.
		 */
		public void invoke(int index) {
			if (feature != null) {
				feature.invoke(index);
			}
		}

		public ILine getLineCommandSink() {
			return lineCommandSink;
		}

		public ILineListener.Proxy getLineEventProxy() {
			return lineEventProxy;
		}

		/**
		 * callFwdAll starts false, so getCallState returns stored values as they are until
		 * setCallForwardAll(true) is called.
		 */
		public boolean isCallForwardAll() {
			return this.callFwdAll;
		}

		public void setCallForwardAll(boolean fwdall) {
			this.callFwdAll = fwdall;
		}
		
		/**
		 * Translates a raw state by featureID. For example, with featureID 21 and a value equal to
		 * BLFStates.DND.getId(), it returns 3; with featureID 130, any value other than
		 * DynamicFeature.STATE_ON.getId() returns 6. Values for other feature IDs, and BLF values
		 * matching no case, pass through unchanged.
		 */
		private int mapToDynamicFeatureState(int dynamicFeatureState){
			int returnState = dynamicFeatureState;
			// feature ids 21 and 22 carry BLF states
			if(featureID == 21 || 
					featureID == 22 ) {
				if (dynamicFeatureState == BLFStates.ALERTING.getId())
				{
					returnState = DFEAT_STATE_BLF_ALERTING;
				}
				else if (dynamicFeatureState == BLFStates.DND.getId())
				{
					returnState = DFEAT_STATE_BLF_DND;
				}
				else if (dynamicFeatureState == BLFStates.IN_USE.getId())
				{
					returnState = DFEAT_STATE_BLF_INUSE;
				}
				else if (dynamicFeatureState == BLFStates.IDLE.getId())
				{
					returnState = DFEAT_STATE_BLF_IDLE;
				}
				else if (dynamicFeatureState == BLFStates.UNKNOWN.getId())
				{
					returnState = DFEAT_STATE_UNKNOWN;
				}
			} else if ((featureID == 130) 
					|| (featureID == 19) 
					|| (featureID == 139)
					|| (featureID == 129)) {
				// For these four IDs the result is always 5 or 6, so any unrecognized input
				// collapses to the off state.
				if (dynamicFeatureState == DynamicFeature.STATE_ON.getId())
				{
					returnState = DFEAT_STATE_ON;
				}
				else
				{
					// either off or null
					returnState = DFEAT_STATE_OFF;
				}
			}
			return returnState;
		}

		public boolean isService() {
			return service;
		}

		public void setService(boolean service) {
			this.service = service;
		}

		public int getBatteryLevel() {
			return batteryLevel;
		}

		public void setBatteryLevel(int batteryLevel) {
			this.batteryLevel = batteryLevel;
		}

		public int getSingalLevel() {
			return singalLevel;
		}

		public void setSingalLevel(int singalLevel) {
			this.singalLevel = singalLevel;
		}

		public boolean isConnected() {
			return connected;
		}

		public void setConnected(boolean connected) {
			this.connected = connected;
		}

		public boolean isKeyPressed() {
			return keyPressed;
		}

		public void setKeyPressed(boolean keyPressed) {
			this.keyPressed = keyPressed;
		}

		public boolean isFeatureCanceled() {
			return featureCanceled;
		}

		public void setFeatureCanceled(boolean featureCanceled) {
			this.featureCanceled = featureCanceled;
		}

		public boolean isFilterNotChanged() {
			return filterNotChanged;
		}

		public void setFilterNotChanged(boolean filterNotChanged) {
			this.filterNotChanged = filterNotChanged;
		}
		
	/**
	 * Returns the empty string, not null, when the feature is absent or is not a LineFeature.
	 */
	public String getCallFWAToastDN() {
		if (this.feature != null && this.feature instanceof LineFeature) {
			final LineFeature lineFeature = (LineFeature) this.feature;
			// use full qualified DN only if the instance is 1.
			return lineFeature.getInstance() == 1 ? lineFeature.getFullyQualifiedDn() : lineFeature.getDn();
		} else {
			return "";
		}
	}
}
