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

    public static void setTLAlarmInfo(boolean flag, int i)
    {
        CtlInfoProperty ctlinfoproperty = (CtlInfoProperty)Property.getProperty(PROPERTY_NAME);
        synchronized(ctlinfoproperty)
        {
            ctlinfoproperty.alarm = flag;
            ctlinfoproperty.code = i;
        }
        ctlinfoproperty.setPropertyChanged();
        ctlinfoproperty.commit();
    }

    public int getClassVersion()
    {
        return 1;
    }

    public synchronized void readAttributes(DataInput datainput)
        throws IOException
    {
        alarm = datainput.readBoolean();
        code = datainput.readInt();
    }

    public synchronized void writeAttributes(DataOutput dataoutput)
        throws IOException
    {
        dataoutput.writeBoolean(alarm);
        dataoutput.writeInt(code);
    }

    public synchronized String toString()
    {
        return alarm + "," + code;
    }
}
