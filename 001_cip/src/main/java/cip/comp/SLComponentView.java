package cip.comp;

/**
 * Joins a page model to the display that draws it; built, it is attached to both.
 */
public class SLComponentView
{
    private SLComponentModel model;
    private SLFullDisplay fullDisplay;

    public SLComponentView(SLComponentModel slcomponentmodel, SLFullDisplay slfulldisplay)
    {
        model = slcomponentmodel;
        model.setView(this);
        setFullDisplay(slfulldisplay);
    }

    public SLComponentModel getModel()
    {
        return model;
    }

    public void setModel(SLComponentModel slcomponentmodel)
    {
        model = slcomponentmodel;
        model.setView(this);
    }

    public SLFullDisplay getFullDisplay()
    {
        return fullDisplay;
    }

    public void setFullDisplay(SLFullDisplay slfulldisplay)
    {
        fullDisplay = slfulldisplay;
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
    public void select(boolean flag, String s)
    {
        model.highlited = flag;
        if(flag)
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

    void update(int i)
    {
        if(fullDisplay != null)
            fullDisplay.update(i);
    }
}
