package cip.comp;

import cip.app.Feature;

/**
 * The feature that opens a page; its title is the page's label.
 */
public class ComponentFeature extends Feature
{
    private String title;

    public ComponentFeature(String s, boolean flag, int i, Object obj)
    {
        super(s, flag, i, obj);
        title = s;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String s)
    {
        title = s;
    }
}
