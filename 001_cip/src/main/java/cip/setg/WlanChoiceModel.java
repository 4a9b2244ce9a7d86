package cip.setg;

import cip.app.Feature;
import cip.comp.ListItemModel;
import cip.comp.ListItemType;
import cip.comp.SLComponentModel;
import cip.go4.Features;
import cip.props.IntegerProperty;
import cip.props.Property;
import cip.util.DoublyLinkedList;
import cip.util.List;

/**
 * A settings page that chooses one value of an integer setting from a list: row i sets value i.
 * The row of the current value is selected; select (or OK) on a row sets the value and closes
 * the page, Back closes it unchanged.
 */
public abstract class WlanChoiceModel extends SLComponentModel
{
    private final IntegerProperty property;

    protected WlanChoiceModel(String name, Property setting)
    {
        super(name);
        property = (IntegerProperty)setting;
    }

    protected abstract String getTitleLabel();

    /**
     * The row labels, row i for value i.
     */
    protected abstract String[] getChoices();

    protected void initialize()
    {
        setTitle(getTitleLabel());
        String[] choices = getChoices();
        List list = new DoublyLinkedList();
        for(int i = 0; i < choices.length; i++)
        {
            ListItemModel item = new ListItemModel(getName() + i, i, choices[i], "", null, true, false);
            item.setType(ListItemType.TYPE_MENU);
            list.add(item);
        }
        setList(list);
        setSelectedIndex(property.getValue() < choices.length ? property.getValue() : 0);
        setDynamicFeatures(new Feature[] {Features.createApplicationFeature(Features.OK), Features.createApplicationFeature(Features.BACK)});
    }

    protected SLComponentModel createChildModel(ListItemModel item)
    {
        return null;
    }

    public void performDefaultAction()
    {
        if(getSelectedIndex() >= 0)
            choose(getSelectedIndex());
    }

    protected void featureInvoked(Feature feature, int key)
    {
        if(Features.OK.equals(feature.getData()) && getSelectedIndex() >= 0)
            choose(getSelectedIndex());
        else
        if(Features.BACK.equals(feature.getData()))
            removeMe();
    }

    private void choose(int value)
    {
        if(property.getValue() != value)
        {
            property.setValue(value);
            property.commit();
        }
        removeMe();
    }
}
