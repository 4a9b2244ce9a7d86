package cip.util;

/**
 * Walks a List from its first element.
 */
public interface ListIterator
{
    boolean hasNext();

    Object next();
}
