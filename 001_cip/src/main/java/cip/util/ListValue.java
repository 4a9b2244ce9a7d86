package cip.util;

/**
 * Holds a page's List: the holder stays while the list in it is replaced.
 */
public class ListValue
{
    private List list;

    public ListValue(List list1)
    {
        list = list1;
    }

    public List get()
    {
        return list;
    }

    /**
     * The list, to read.
     */
    public List look()
    {
        return list;
    }

    public void set(List list1)
    {
        list = list1;
    }

    public void addLast(Object obj)
    {
        list.add(obj);
    }
}
