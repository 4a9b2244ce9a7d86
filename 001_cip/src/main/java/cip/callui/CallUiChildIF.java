package cip.callui;

import cip.app.Feature;
import cip.callagent.CallFeature;

/**
 * A page the call screen opens over itself (dial, details, alerts, consultation lists): it hears
 * the call events and keys of the call screen first.
 */
public interface CallUiChildIF
{

    public abstract void callFeatureChanged(int callNumber, CallFeature callFeature);

    public abstract void selectFeatureSet(int callNumber, Feature[] featureSet);

    public abstract void closeFeature(boolean force);

    public abstract void sessionListFiltered();

    /**
     * A session key pressed for this session in this call state; true when the page took it.
     */
    public abstract boolean sessionKeyEvent(int sessionId, int callState);

    /**
     * A call control key: 0 conference, 1 transfer, 2 hold; true when the page took it.
     */
    public abstract boolean callControlKeyEvent(int key);

    public abstract void oneSecondTick();

    public abstract void alertShowing(boolean showing);
}
