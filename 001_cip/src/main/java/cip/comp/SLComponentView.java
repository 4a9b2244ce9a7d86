package cip.comp;

/**
 * Joins a page model to the display that draws it; built, it is attached to both.
 */
public class SLComponentView
{
    private SLComponentModel model;
    private SLFullDisplay fullDisplay;

    public SLComponentView(SLComponentModel model, SLFullDisplay fullDisplay)
    {
        this.model = model;
        model.setView(this);
        setFullDisplay(fullDisplay);
    }

    public SLComponentModel getModel()
    {
        return model;
    }

    public void setModel(SLComponentModel model)
    {
        this.model = model;
        model.setView(this);
    }

    public SLFullDisplay getFullDisplay()
    {
        return fullDisplay;
    }

    public void setFullDisplay(SLFullDisplay fullDisplay)
    {
        this.fullDisplay = fullDisplay;
        if(fullDisplay != null)
            fullDisplay.setView(this);
    }

    public int getFirstVisibleIndex()
    {
        return fullDisplay.getFirstVisibleIndex();
    }

    /**
     * Marks the model as the selected one of its siblings; the selected one takes the softkeys.
     */
    public void select(boolean selected, String name)
    {
        model.highlited = selected;
        if(selected)
            model.takeFocus();
    }

    /**
     * Resumes the model and shows its page again.
     */
    public void resumeApp()
    {
        model.resumeMe();
        model.activate();
    }

    void show(boolean visible)
    {
        if(fullDisplay != null)
            fullDisplay.show(visible);
    }

    void update(int part)
    {
        if(fullDisplay != null)
            fullDisplay.update(part);
    }
}
