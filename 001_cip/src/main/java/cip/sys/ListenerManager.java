/*
 * Holds a separate, duplicate-free list of listeners for each interface type, all under one lock.
 */
package cip.sys;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps listeners by the interface they listen through.
 */
public class ListenerManager
{
    private final Hashtable listeners = new Hashtable();

    public ListenerManager(Class type)
    {
        listeners.put(type, new Vector());
    }

    private synchronized Vector listOf(Class type)
    {
        Vector list = (Vector)listeners.get(type);
        // An unknown type gets an empty list that is created and kept, so even remove and
        // getListeners for that type add an entry.
        if(list == null)
        {
            list = new Vector();
            listeners.put(type, list);
        }
        return list;
    }

    public synchronized void add(Interface listener, Class type)
    {
        if(!listOf(type).contains(listener))
            listOf(type).addElement(listener);
    }

    public synchronized void remove(Interface listener, Class type)
    {
        listOf(type).removeElement(listener);
    }

    public synchronized Interface[] getListeners(Class type)
    {
        Vector list = listOf(type);
        // Returns a copy, so callers can notify listeners while others add or remove them; the
        // array is empty when there are none.
        Interface[] result = new Interface[list.size()];
        list.copyInto(result);
        return result;
    }
}
