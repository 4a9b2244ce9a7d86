package cip.callagent;

import cip.app.Feature;
import cip.app.KeypadKey;
import cip.go4.Features;
import cip.sipcc.ObservedCall;
import java.util.Vector;

/**
 * One call of the call agent, over the stack's record of it. Its listeners are told each change
 * of the record; a new subscriber is first told the call as it is.
 */
public class Call
    implements ICall
{
    private final CallAgent agent;
    private final LineFeature line;
    private final Vector listeners = new Vector();
    private ObservedCall record;
    private CallFeature feature;
    private final String appId;
    private final int useExtUi;

    Call(CallAgent agent, LineFeature line, String appId, int useExtUi)
    {
        this.agent = agent;
        this.line = line;
        this.appId = appId;
        this.useExtUi = useExtUi;
    }

    public CallHandle getCallHandle()
    {
        return getHandle();
    }

    int getNumber()
    {
        return record.handle;
    }

    ObservedCall getRecord()
    {
        return record;
    }

    CallFeature getCallFeature()
    {
        return feature;
    }

    CallNumberHandle getHandle()
    {
        return new CallNumberHandle(record.handle, record.line, record.state == CallControlState.OFFHOOK.getId() && record.digits.length() == 0, record.attr, appId, useExtUi);
    }

    /**
     * The parties of the stack's call on the line: this phone's line and the far end, whose
     * number is a URI when it holds an '@'.
     */
    static CallInfo callInfo(ObservedCall record, LineFeature line)
    {
        CallPartyId local = new CallPartyId(line.getLabel(), line.getDn(), "", "");
        boolean uri = record.number.indexOf('@') >= 0;
        CallPartyId far = new CallPartyId(record.name, uri ? "" : record.number, "", uri ? record.number : "");
        return record.inbound ? new CallInfo(local, far, record.redirectNumber.length() > 0 ? CallType.FORWARD : CallType.INBOUND) : new CallInfo(far, local, CallType.OUTBOUND);
    }

    private Feature[] getFeatures()
    {
        int[] ids = record.getFeatureIds();
        Feature[] features = new Feature[ids.length];
        for(int i = 0; i < ids.length; i++)
            features[i] = getFeature(ids[i]);
        return features;
    }

    /**
     * The softkey of a stack's feature id: Self view, Show video and the server's swap are the
     * call screen's own.
     */
    static Feature getFeature(int featureId)
    {
        if(featureId == CallControlFeature.SWAP.getFeatureId())
            return Features.createApplicationFeature(Features.SWAP);
        if(featureId == CallControlFeature.SELF_VIEW.getFeatureId())
            return Features.createApplicationFeature(Features.SELF_VIEW);
        if(featureId == CallControlFeature.SHOW_VIDEO.getFeatureId())
            return Features.createApplicationFeature(Features.SHOW_VIDEO);
        return CallControlFeature.getFeature(featureId);
    }

    /**
     * Takes the stack's new record and tells the listeners: the CallFeature, the softkeys when the
     * state changed, the status when it changed, the digits added or removed, a code the server
     * asks for, digit intercept starting or stopping.
     */
    void update(ObservedCall newRecord)
    {
        ObservedCall old = record;
        record = newRecord;
        feature = new CallFeature(record.handle, record.state, callInfo(record, line), record.attr, record.cause, record.reorder, record.interdigit, record.text, new CallFeature.CallDuration(record.start, record.connected, record.end));
        feature.setServerInfo(record.pilot.length() > 0 ? new CallPartyId("", record.pilot, "", "") : CallPartyId.NULL_CALL_PARTY, record.secure);
        feature.setVideoAvail(record.video);
        feature.setRedirectParty(new CallPartyId(record.redirectName, record.redirectNumber, "", ""));
        feature.setParkPilotNumber(record.parkNumber);
        CallNumberHandle handle = getHandle();
        boolean newState = old == null || old.state != record.state || old.conference != record.conference || !java.util.Arrays.equals(old.getFeatureIds(), record.getFeatureIds());
        for(int i = 0; i < listeners.size(); i++)
        {
            ICallListener listener = (ICallListener)listeners.elementAt(i);
            listener.featureChanged(handle, feature);
            if(newState)
                listener.selectFeatureSet(handle, getFeatures());
            if(old != null && !old.status.equals(record.status))
                listener.callStatus(handle, record.status);
            if(old != null && record.digits.length() > old.digits.length() + 1)
                listener.addDialString(handle, record.digits.substring(old.digits.length()));
            else if(old != null && record.digits.length() > old.digits.length())
                listener.addDialCharacter(handle, record.digits.charAt(old.digits.length()));
            else if(old != null && record.digits.length() < old.digits.length())
                listener.removeDialCharacter(handle);
            if(old != null && record.authType != 0 && old.authType != record.authType)
                listener.presentAuthorizationRequest(handle, new AuthorizationFeature(record.text, record.authType));
            if(old != null && old.intercept != record.intercept && record.intercept)
                listener.startDigitIntercept(handle);
            else if(old != null && old.intercept != record.intercept)
                listener.stopDigitIntercept(handle);
        }
    }

    /**
     * Tells the listener the call as it is now.
     */
    void tell(ICallListener listener)
    {
        CallNumberHandle handle = getHandle();
        listener.featureChanged(handle, feature);
        listener.selectFeatureSet(handle, getFeatures());
        if(record.status.length() > 0)
            listener.callStatus(handle, record.status);
        if(!record.sent && record.digits.length() > 0)
            listener.addDialString(handle, record.digits);
    }

    /**
     * Tells the listeners a status of the call, shown for the seconds given.
     */
    void status(String status, int delaySec)
    {
        for(int j = 0; j < listeners.size(); j++)
            ((ICallListener)listeners.elementAt(j)).callStatus(getHandle(), status, delaySec);
    }

    public void subscribe(ICallListener.Proxy proxy)
    {
        synchronized(agent)
        {
            if(!listeners.contains(proxy))
                listeners.addElement(proxy);
            tell(proxy);
        }
    }

    public void unsubscribe(ICallListener.Proxy proxy)
    {
        synchronized(agent)
        {
            listeners.removeElement(proxy);
        }
    }

    public void featureInvoked(Feature invoked, int key)
    {
        agent.callFeatureInvoked(this, invoked);
    }

    public void dialCharacter(char c)
    {
        agent.getStack().dial(record.handle, String.valueOf(c));
    }

    /**
     * A digit dials while the call has not been sent or the server collects a code on it, and
     * goes to the far end as DTMF once it is connected.
     */
    public void keyPressed(KeypadKey key)
    {
        if(!record.sent && !record.inbound || record.authType != 0)
            dialCharacter(key.value);
        else if(record.state == CallControlState.CONNECTED.getId())
            agent.getStack().sendDigits(record.handle, String.valueOf(key.value));
    }

    /**
     * The stack needs no key release: the local tone is the media manager's.
     */
    public void keyReleased(KeypadKey key)
    {
    }
}
