package cip.sipcc;

import cip.snf.BLFStates;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the call server's presence service (the busy lamp field): a watcher subscribes a
 * number and is told its state (a BLFStates id) at once and at every change; the states change by
 * remotePresence (the console's "remote presence <number> idle|busy|ringing|dnd|unknown").
 */
public class Presence
{
    private static final Presence instance = new Presence();
    private static final String[] NAMES = {"unknown", "idle", "busy", "dnd", "ringing"};
    private final Hashtable states = new Hashtable();
    private final Vector numbers = new Vector();
    private final Vector watchers = new Vector();

    /**
     * Told the presence state of a number it subscribed.
     */
    public interface Listener
    {
        void presenceChanged(String number, int state);
    }

    public static Presence getInstance()
    {
        return instance;
    }

    public synchronized int getState(String number)
    {
        Integer state = (Integer)states.get(number);
        return state == null ? BLFStates.UNKNOWN.getId() : state.intValue();
    }

    public void subscribe(String number, Listener listener)
    {
        synchronized(this)
        {
            numbers.addElement(number);
            watchers.addElement(listener);
        }
        listener.presenceChanged(number, getState(number));
    }

    public synchronized void unsubscribe(String number, Listener listener)
    {
        for(int i = 0; i < numbers.size(); i++)
            if(numbers.elementAt(i).equals(number) && watchers.elementAt(i) == listener)
            {
                numbers.removeElementAt(i);
                watchers.removeElementAt(i);
                return;
            }
    }

    public void remotePresence(String number, String name)
    {
        int state = -1;
        for(int i = 0; i < NAMES.length; i++)
            if(NAMES[i].equals(name))
                state = i;
        if(state < 0)
            System.out.println("presence: not a state: " + name);
        else
            setState(number, state);
    }

    /**
     * The call server's own change of a number's state (e.g. a park slot taken).
     */
    public void setState(String number, int state)
    {
        Vector told = new Vector();
        synchronized(this)
        {
            states.put(number, Integer.valueOf(state));
            for(int i = 0; i < numbers.size(); i++)
                if(numbers.elementAt(i).equals(number) && !told.contains(watchers.elementAt(i)))
                    told.addElement(watchers.elementAt(i));
        }
        System.out.println("presence: " + number + " " + NAMES[state] + ", " + told.size() + " watcher(s)");
        for(int i = 0; i < told.size(); i++)
            ((Listener)told.elementAt(i)).presenceChanged(number, state);
    }
}
