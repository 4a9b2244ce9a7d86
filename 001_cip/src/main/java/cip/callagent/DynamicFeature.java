package cip.callagent;

import cip.app.Feature;
import cip.util.IntEnum;

/**
 * A feature the call server assigns to a key, such as do not disturb or park, named by its
 * button stimulus id.
 */
public class DynamicFeature extends Feature
{
    public static final Integer PRIVACY = Integer.valueOf(29);
    public static final Integer DO_NOT_DISTURB = Integer.valueOf(130);
    public static final IntEnum STATE_ON = new IntEnum(5) {
    };
    private final int instance;
    private final int stimulusId;
    private int state;

    public DynamicFeature(int instance, int stimulusId, String label, int state)
    {
        super(label, true, 0, Integer.valueOf(stimulusId));
        this.instance = instance;
        this.stimulusId = stimulusId;
        this.state = state;
    }

    /**
     * The key instance; negative for a feature without a key.
     */
    public int getInstance()
    {
        return instance;
    }

    public int getPosition()
    {
        return instance - 1;
    }

    public int getFeatureId()
    {
        return stimulusId;
    }

    public int getButtonStimulusId()
    {
        return stimulusId;
    }

    /**
     * 5 on, 6 off, 1 to 4 the presence states of a monitored line.
     */
    public int getState()
    {
        return state;
    }

    void setState(int state)
    {
        this.state = state;
    }

    /**
     * The key's lamp: 2 steady when on, else 1 off.
     */
    public int getLampState()
    {
        return state == STATE_ON.getId() ? 2 : 1;
    }

    /**
     * Green when lit, else no colour.
     */
    public int getLampColor()
    {
        return state == STATE_ON.getId() ? 2 : 0;
    }

    /**
     * The key was pressed: the call agent carries out the feature.
     */
    public void invoke()
    {
        CallAgent.getInstance().featureInvoked(this, 2);
    }
}
