package cip.util;

/**
 * An ordered list of objects, as the page models keep their rows.
 */
public interface List
{
    int size();

    Object get(int index);

    void add(Object element);

    void clear();

    ListIterator listIterator();
}
