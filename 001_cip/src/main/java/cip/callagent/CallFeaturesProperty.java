package cip.callagent;

import cip.props.BooleanProperty;

/**
 * "device.callagent.callfeaturesenabled": whether call features (answer, dial, feature keys)
 * may be used.
 */
public class CallFeaturesProperty extends BooleanProperty
{
}
