package cip.mmgr;

import cip.app.Feature;

/**
 * The handset was lifted ("offhookswitch") or put down ("onhookswitch"): the data names which.
 */
public class HookSwitchFeature extends Feature
{

    public HookSwitchFeature(String switchName)
    {
        super("", true, 0, switchName);
    }
}
