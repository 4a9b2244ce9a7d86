package cip.comp;

import cip.app.Feature;
import cip.go4.Features;
import cip.props.BooleanProperty;
import cip.props.Property;
import cip.props.Provisional;
import cip.sys.SystemManager;
import cip.util.List;
import cip.util.StringEnum;

/**
 * A settings page: rows that show properties, toggles and edit fields. Changes are held as the
 * properties' provisional values until Apply commits them; Revert drops them. Selecting an edit
 * field starts editing it; selecting it again (or Apply) ends the edit.
 */
public class SLEditMenuModel extends SLComponentModel
{
    protected Feature applyFeature;
    protected Feature revertFeature;
    protected Feature bkspFeature;
    protected boolean isModelReceivingKeypad;
    protected boolean validationSucess;
    private boolean modified;
    private InputItemModel editing;

    public SLEditMenuModel(String name)
    {
        super(name);
        applyFeature = Features.createApplicationFeature(Features.APPLY);
        revertFeature = Features.createApplicationFeature(Features.REVERT);
        bkspFeature = Features.createBackspaceFeature();
        validationSucess = true;
    }

    private static Property property(String propName)
    {
        return propName != null ? SystemManager.getPropertyManager().getProperty(propName) : null;
    }

    /**
     * A row of ListItemType type; propName names the property it shows, or is null.
     */
    protected ListItemModel createListItem(int type, String id, int index, String label, String value, String propName, boolean enabled, boolean editable)
    {
        ListItemModel item = new ListItemModel(id, index, label, value, property(propName), enabled, editable);
        item.setType(type);
        return item;
    }

    /**
     * An edit field of input mode kate for the property propName; selectAll: an edit starts with
     * the whole text selected.
     */
    protected InputItemModel createInputItem(String id, int index, String label, String value, StringEnum kate, String propName, boolean enabled, boolean selectAll)
    {
        InputItemModel item = new InputItemModel(id, index, label, value, kate, property(propName), enabled);
        item.setAutoSelectAllOnInputStart(selectAll);
        return item;
    }

    protected boolean isEditEnabled(ListItemModel item)
    {
        return item.isEnabled();
    }

    /**
     * Ends the edit of a row that may no longer be edited.
     */
    protected void updateListEditable(List list)
    {
        for(int i = 0; i < list.size(); i++)
            if(list.get(i) == editing && !isEditEnabled(editing))
                stopEdit();
    }

    protected void updateWholeMenu()
    {
        setDynamicFeatures(getFeatures());
        notifyUpdateToView(SLFullDisplay.UPDATE_LIST);
    }

    /**
     * The softkeys follow the selected row (a toggle's On or Off, an edit field's backspace).
     */
    public void setSelectedIndex(int index)
    {
        super.setSelectedIndex(index);
        setDynamicFeatures(getFeatures());
    }

    public boolean isModified()
    {
        return modified;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
        setDynamicFeatures(getFeatures());
    }

    /**
     * Flips a toggle row's pending value.
     */
    protected void editToggle(ListItemModel item)
    {
        Property property = item.getProperty();
        if(!(property instanceof BooleanProperty) || !isEditEnabled(item))
            return;
        Provisional provisional = property.getProvisionalIF();
        boolean on = provisional.hasProvisionalValue() ? ((Boolean)provisional.getProvisionalValue()).booleanValue() : ((BooleanProperty)property).getValue();
        provisional.setProvisionalValue(Boolean.valueOf(!on));
        item.setData(String.valueOf(!on));
        setModified(true);
        notifyUpdateToView(SLFullDisplay.UPDATE_ROWS);
    }

    /**
     * An edit field opens no page: selecting it starts or ends its edit.
     */
    protected SLComponentModel createChildModel(ListItemModel item)
    {
        if(item == editing)
            stopEdit();
        else
        if(item instanceof InputItemModel && isEditEnabled(item))
        {
            stopEdit();
            editing = (InputItemModel)item;
            isModelReceivingKeypad = true;
            SLInputProxy.getInstance(getApplicationProxy().getAppName()).enterInputMode(editing, this, getApplicationProxy());
        }
        return null;
    }

    /**
     * Ends the edit in progress. If the text is refused, editing goes on and validationSucess is
     * false; a kept text that differs from the property becomes its pending value.
     */
    protected void stopEdit()
    {
        if(editing == null)
            return;
        SLInputProxy input = SLInputProxy.getInstance(getApplicationProxy().getAppName());
        input.stopInput(false);
        validationSucess = !(input.isEditing() && input.getInputWatcher() == this);
        if(!validationSucess)
            return;
        Property property = editing.getProperty();
        if(property != null && !editing.getDataString().equals(String.valueOf(property.getPersistentValue())))
        {
            property.getProvisionalIF().setProvisionalValue(editing.getDataString());
            setModified(true);
        }
        editing = null;
        isModelReceivingKeypad = false;
    }

    /**
     * Commits every pending value.
     */
    protected void processApply()
    {
        stopEdit();
        for(int i = 0; i < getSize(); i++)
        {
            Property property = getListItem(i).getProperty();
            if(property != null)
                property.getProvisionalIF().commitProvisionalValue();
        }
        setModified(false);
        updateWholeMenu();
    }

    /**
     * Drops every pending value: the rows show the properties again.
     */
    protected void processRevert()
    {
        if(editing != null)
        {
            SLInputProxy.getInstance(getApplicationProxy().getAppName()).escapeInputMode();
            editing = null;
            isModelReceivingKeypad = false;
        }
        for(int i = 0; i < getSize(); i++)
        {
            ListItemModel item = getListItem(i);
            Property property = item.getProperty();
            if(property != null && property.getProvisionalIF().hasProvisionalValue())
            {
                property.getProvisionalIF().setProvisionalValue(property.getPersistentValue());
                property.getProvisionalIF().commitProvisionalValue();
            }
            if(property != null)
                item.setData(String.valueOf(property.getPersistentValue()));
        }
        setModified(false);
        updateWholeMenu();
    }

    /**
     * Tells the user to apply or revert the changes first.
     */
    protected void displayUnsavedAlert()
    {
        SLAlertModel alert = new SLAlertModel(getTitle(), "Apply or revert the changes first");
        new SLComponentView(alert, new SLFullDisplay(""));
        addChild(alert);
        openChild(alert.getName());
    }

    protected Feature[] getFeatures()
    {
        applyFeature.setEnabled(modified);
        revertFeature.setEnabled(modified);
        return super.getFeatures();
    }

    protected void featureInvoked(Feature feature, int key)
    {
        Object data = feature.getData();
        if(Features.EXIT.equals(data) || Features.BACK.equals(data))
        {
            stopEdit();
            removeMe();
        } else
        if(Features.APPLY.equals(data))
            processApply();
        else
        if(Features.REVERT.equals(data))
            processRevert();
        else
        if(Features.BKSP.equals(data))
            backspace();
    }

    public void inputStateChanged(boolean editingInput)
    {
        isModelReceivingKeypad = editingInput;
        super.inputStateChanged(editingInput);
    }

    public void notifyInputUpdate()
    {
        notifyUpdateToView(SLFullDisplay.UPDATE_ROWS);
    }
}
