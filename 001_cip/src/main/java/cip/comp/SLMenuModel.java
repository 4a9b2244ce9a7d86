package cip.comp;

/**
 * A page that is a menu: its rows are selected; a row leads to no other page unless a subclass
 * says so.
 */
public class SLMenuModel extends SLComponentModel
{

    public SLMenuModel(String s)
    {
        super(s);
    }

    protected SLComponentModel createChildModel(ListItemModel listitemmodel)
    {
        return null;
    }
}
