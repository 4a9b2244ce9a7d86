package cip.sec;

import cip.props.Property;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The trust-list alarm info ("device.settings.security.ctlinfo"): the result code of the last
 * trust-list update (ConfigManager.TL_*), and whether it is still to be reported. It survives a
 * restart once committed.
 */
public class CtlInfoProperty extends Property
{
    public static final String PROPERTY_NAME = "device.settings.security.ctlinfo";
    private boolean alarm;
    private int code;

    public static void setTLAlarmInfo(boolean alarm, int code)
    {
        CtlInfoProperty property = (CtlInfoProperty)Property.getProperty(PROPERTY_NAME);
        synchronized(property)
        {
            property.alarm = alarm;
            property.code = code;
        }
        property.setPropertyChanged();
        property.commit();
    }

    public int getClassVersion()
    {
        return 1;
    }

    public synchronized void readAttributes(DataInput in)
        throws IOException
    {
        alarm = in.readBoolean();
        code = in.readInt();
    }

    public synchronized void writeAttributes(DataOutput out)
        throws IOException
    {
        out.writeBoolean(alarm);
        out.writeInt(code);
    }

    public synchronized String toString()
    {
        return alarm + "," + code;
    }
}
