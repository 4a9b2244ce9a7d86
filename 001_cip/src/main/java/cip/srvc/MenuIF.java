package cip.srvc;

import cip.app.Feature;
import cip.comp.ListItemModel;

/**
 * A response whose rows can be activated (a menu, a directory, an input form).
 */
public interface MenuIF
{
    /**
     * True when the response handled the softkey itself.
     */
    boolean menuFeatureInvoked(Feature feature, int eventType);

    /**
     * Activates the row of that index.
     */
    void activate(int index);

    void onItemSelected(ListItemModel listItem);

    ListItemModel getActivatedItem();
}
