package cip.embracecc;

import cip.accessories.Bluetooth;
import cip.callagent.CallControlState;
import cip.props.BooleanProperty;
import cip.props.Property;
import cip.sipcc.ObservedCall;
import cip.sipcc.SipCcAdapter;

/**
 * Stand-in for the Bluetooth hands-free link to a mobile phone, whose calls appear on the mobile
 * line (line instance 2), and for the mobile phone at its other end, driven by the console's "bt"
 * commands: connect pairs and connects the phone with its battery and signal levels (0-5),
 * disconnect drops the link (the phone stays paired, its line stays, not connected), incoming rings
 * a call from the mobile network, which the call-control stack runs on the mobile line. The link
 * sets device.accessories.bt.hfuconnected and tells the call agent each change.
 */
public class EmbraceCcAdapter
{
    /** The line instance the mobile line takes. */
    public static final int LINE = 2;
    private static final EmbraceCcAdapter instance = new EmbraceCcAdapter();
    private Listener listener;
    private boolean paired;
    private boolean connected;
    private int battery;
    private int signal;

    /**
     * What the link tells the call agent.
     */
    public interface Listener
    {
        void mobileChanged();
    }

    public static EmbraceCcAdapter getInstance()
    {
        return instance;
    }

    public synchronized void setListener(Listener listener1)
    {
        listener = listener1;
    }

    /**
     * Switches Bluetooth on for the mobile line.
     */
    public void btOn()
    {
    }

    /**
     * The mobile network's name, as the paired phone reports it.
     */
    public synchronized String getMobileLabel()
    {
        return paired ? "Mobile" : "";
    }

    /**
     * Tells the mobile phone whether the mobile line has calls.
     */
    public void setHeaderMobileState(int i, boolean flag)
    {
    }

    public synchronized boolean isPaired()
    {
        return paired;
    }

    public synchronized boolean isConnected()
    {
        return connected;
    }

    public synchronized int getBatteryLevel()
    {
        return battery;
    }

    public synchronized int getSignalLevel()
    {
        return signal;
    }

    /**
     * Pairs and connects the phone, or gives the connected phone's new levels; a phone that
     * connects hands over its call log.
     */
    public void connect(int battery1, int signal1)
    {
        boolean was;
        synchronized(this)
        {
            was = connected;
            paired = true;
            connected = true;
            battery = battery1;
            signal = signal1;
        }
        changed();
        if(!was)
            Bluetooth.importCallLog();
    }

    /**
     * The link goes: the mobile line's calls end here and the imported call log is dropped.
     */
    public void disconnect()
    {
        synchronized(this)
        {
            if(!connected)
                return;
            connected = false;
        }
        SipCcAdapter stack = SipCcAdapter.getInstance();
        ObservedCall[] calls = stack.getCalls();
        for(int i = 0; i < calls.length; i++)
            if(calls[i].line == LINE && calls[i].state != CallControlState.INACTIVE.getId())
                stack.end(calls[i].handle);
        changed();
        Bluetooth.clearCallLog();
    }

    public void incoming(String number, String name)
    {
        if(isConnected())
            SipCcAdapter.getInstance().incoming(LINE, number, name);
        else
            System.out.println("bt: no mobile phone connected");
    }

    private void changed()
    {
        ((BooleanProperty)Property.getProperty("device.accessories.bt.hfuconnected")).setValue(isConnected());
        Listener listener1;
        synchronized(this)
        {
            listener1 = listener;
        }
        if(listener1 != null)
            listener1.mobileChanged();
    }
}
