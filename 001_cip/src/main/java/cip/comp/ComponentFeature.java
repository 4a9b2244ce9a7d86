package cip.comp;

import cip.app.Feature;

/**
 * The feature that opens a page; its title is the page's label.
 */
public class ComponentFeature extends Feature
{
    private String title;

    public ComponentFeature(String label, boolean enabled, int mode, Object data)
    {
        super(label, enabled, mode, data);
        title = label;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
