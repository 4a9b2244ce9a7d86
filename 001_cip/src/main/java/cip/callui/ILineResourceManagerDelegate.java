package cip.callui;

import cip.app.Feature;
import cip.app.IFeatureListener;

/**
 * The owner of a LineResource: it is told who subscribes to the resource's keys and which feature
 * a key gets.
 */
public interface ILineResourceManagerDelegate
{

    public abstract void subscribe(IFeatureListener listener, LineResource resource, int[] lines);

    public abstract void unsubscribe(LineResource resource);

    public abstract void setFeature(Feature feature, LineResource resource);
}
