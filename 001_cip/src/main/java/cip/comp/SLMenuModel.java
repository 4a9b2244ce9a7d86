package cip.comp;

/**
 * A page that is a menu: its rows are selected; a row leads to no other page unless a subclass
 * says so.
 */
public class SLMenuModel extends SLComponentModel
{

    public SLMenuModel(String name)
    {
        super(name);
    }

    protected SLComponentModel createChildModel(ListItemModel item)
    {
        return null;
    }
}
