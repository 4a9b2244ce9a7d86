package cip.util;

/**
 * Holds a page's List: the holder stays while the list in it is replaced.
 */
public class ListValue
{
    private List list;

    public ListValue(List list)
    {
        this.list = list;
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

    public void set(List list)
    {
        this.list = list;
    }

    public void addLast(Object element)
    {
        list.add(element);
    }
}
