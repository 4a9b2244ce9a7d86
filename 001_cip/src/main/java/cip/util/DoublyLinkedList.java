/*
 * Keeps the page models' rows in a Vector in insertion order; get, add, remove and clear act on it
 * directly.
 */
package cip.util;

import java.util.Vector;

/**
 * The plain List of the page models.
 */
public class DoublyLinkedList implements List
{
    private final Vector elements = new Vector();

    public int size()
    {
        return elements.size();
    }

    public Object get(int index)
    {
        return elements.elementAt(index);
    }

    public void add(Object element)
    {
        elements.addElement(element);
    }

    public ListIterator listIterator()
    {
        // The iterator walks a clone, so adding or removing rows during a walk does not disturb
        // it, and the walk sees the rows as they were when it began.
        final java.util.Iterator iterator = ((Vector)elements.clone()).iterator();
        return new ListIterator() {

            public boolean hasNext()
            {
                return iterator.hasNext();
            }

            public Object next()
            {
                return iterator.next();
            }
        };
    }

    public void remove(Object element)
    {
        elements.removeElement(element);
    }

    public void clear()
    {
        elements.removeAllElements();
    }
}
