package cip.comp;

import cip.props.Property;
import java.util.ArrayList;

/**
 * One row of a page's list: its id, position, ListItemType, label and value. A row that shows a
 * property takes its value from the property.
 */
public class ListItemModel
{
    protected String id;
    protected int index;
    protected int type;
    protected int count;
    private String label;
    private String value;
    private final Property property;
    private boolean enabled;
    private boolean editable;

    public ListItemModel(String id, int index, String label, String value, Property property, boolean enabled, boolean editable)
    {
        this.id = id;
        this.index = index;
        this.label = label;
        this.value = value;
        this.property = property;
        this.enabled = enabled;
        this.editable = editable;
        type = ListItemType.TYPE_NORMAL;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * The text shown as the row's value.
     */
    public String getLabelValue()
    {
        return value;
    }

    public void setData(String value)
    {
        this.value = value;
    }

    public Property getProperty()
    {
        return property;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    /**
     * The row as JSON attributes, as the page sends it to the native list. A row that shows a
     * property sends the property's value.
     */
    protected java.util.List getAllAttrsInJson()
    {
        java.util.List list = new ArrayList();
        list.add(QtProvider.makeJsonAttribute("type", type));
        list.add(QtProvider.makeJsonAttribute("index", index));
        list.add(QtProvider.makeJsonAttribute("itemId", id == null ? "" : id));
        list.add(QtProvider.makeJsonAttribute("label", label == null ? "" : label));
        list.add(QtProvider.makeJsonAttribute("value", property != null ? String.valueOf(property.getPersistentValue()) : value == null ? "" : value));
        list.add(QtProvider.makeJsonAttribute("enabled", enabled));
        list.add(QtProvider.makeJsonAttribute("editable", editable));
        return list;
    }

    public String toString()
    {
        return label;
    }
}
