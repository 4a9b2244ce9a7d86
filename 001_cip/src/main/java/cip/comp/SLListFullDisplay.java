package cip.comp;

/**
 * A page that is a list: the list is drawn even while the model has not enabled it.
 */
public class SLListFullDisplay extends SLFullDisplay
{

    public SLListFullDisplay(String name)
    {
        super(name);
    }

    public boolean showList()
    {
        return view.getModel().getList() != null;
    }
}
