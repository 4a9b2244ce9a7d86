package cip.app;

import cip.comp.QtProvider;
import cip.logger.Level;

/**
 * The softkeys on screen: the features of the application in focus, drawn through QtProvider. A
 * press of a slot (from the native UI) goes to the listener of those features.
 */
public class SoftKeyBar
{
    private FireboxSoftkey[] softkeys = new FireboxSoftkey[0];
    private IFeatureListener listener;

    /**
     * Shows the features; a null entry is an empty slot.
     */
    public void setSoftKeys(Feature[] features, IFeatureListener listener)
    {
        FireboxSoftkey[] keys = new FireboxSoftkey[features != null ? features.length : 0];
        for(int i = 0; i < keys.length; i++)
            if(features[i] != null)
                keys[i] = new FireboxSoftkey(features[i]);
        synchronized(this)
        {
            softkeys = keys;
            this.listener = listener;
        }
        QtProvider.setSoftkeySet(keys);
    }

    public synchronized FireboxSoftkey[] getSoftKeys()
    {
        return softkeys;
    }

    /**
     * The softkey in slot index was pressed. An empty or disabled slot does nothing.
     */
    public void invokeSoftKey(int index, int mode, String label)
    {
        Feature feature = null;
        IFeatureListener featureListener;
        synchronized(this)
        {
            if(index >= 0 && index < softkeys.length && softkeys[index] != null)
                feature = softkeys[index].getFeature();
            featureListener = listener;
        }
        if(feature == null || !feature.getEnabled() || featureListener == null)
        {
            if(TraceDefaults.checkLevel(Level.INFO))
                TraceDefaults.traceInterface.info(getClass().getName(), "invokeSoftKey", "no softkey in slot " + index);
            return;
        }
        featureListener.featureInvoked(feature, index);
    }
}
