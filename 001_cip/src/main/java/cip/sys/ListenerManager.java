package cip.sys;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps listeners by the interface they listen through.
 */
public class ListenerManager
{
    private final Hashtable listeners = new Hashtable();

    public ListenerManager(Class class1)
    {
        listeners.put(class1, new Vector());
    }

    private synchronized Vector listOf(Class class1)
    {
        Vector vector = (Vector)listeners.get(class1);
        if(vector == null)
        {
            vector = new Vector();
            listeners.put(class1, vector);
        }
        return vector;
    }

    public synchronized void add(Interface interface1, Class class1)
    {
        if(!listOf(class1).contains(interface1))
            listOf(class1).addElement(interface1);
    }

    public synchronized void remove(Interface interface1, Class class1)
    {
        listOf(class1).removeElement(interface1);
    }

    public synchronized Interface[] getListeners(Class class1)
    {
        Vector vector = listOf(class1);
        Interface[] ainterface = new Interface[vector.size()];
        vector.copyInto(ainterface);
        return ainterface;
    }
}
