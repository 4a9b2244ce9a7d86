package cip.prefs;

import cip.props.LongProperty;
import cip.props.Property;
import cip.sys.SystemManager;
import java.util.Enumeration;

/**
 * The all-calls line filter in force: the AllCallsFilterProperty whose index
 * "device.prefs.linefilter.selectedindex" selects. With none selected, all lines count.
 */
public class AllCallsFilterManager
{
    private static final AllCallsFilterManager instance = new AllCallsFilterManager();

    public static AllCallsFilterManager getInstance()
    {
        return instance;
    }

    private AllCallsFilterProperty getSelectedFilter()
    {
        if(!Property.propertyExists("device.prefs.linefilter.selectedindex"))
            return null;
        long index = ((LongProperty)Property.getProperty("device.prefs.linefilter.selectedindex")).getValue();
        for(Enumeration e = SystemManager.getPropertyManager().getProperties("device.prefs.linefilter.*"); e.hasMoreElements();)
        {
            Object property = e.nextElement();
            if(property instanceof AllCallsFilterProperty && ((AllCallsFilterProperty)property).getFilterIndex() == index)
                return (AllCallsFilterProperty)property;
        }
        return null;
    }

    public boolean isFilterEnabled()
    {
        return getSelectedFilter() != null;
    }

    /**
     * Whether the filter in force shows the line of the number.
     */
    public boolean isDNSelected(String dn)
    {
        AllCallsFilterProperty filter = getSelectedFilter();
        return filter != null && filter.contains(dn);
    }

    /**
     * Whether a new call on the line of the number is alerted: with no filter in force every line
     * is.
     */
    public boolean showAlertNotification(String dn)
    {
        AllCallsFilterProperty filter = getSelectedFilter();
        return filter == null || filter.contains(dn);
    }
}
