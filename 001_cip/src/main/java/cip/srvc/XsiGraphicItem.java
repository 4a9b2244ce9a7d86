package cip.srvc;

/**
 * One picture of an XML service page: where it goes (x, y, size, depth) and what it is (a built-in
 * icon by index or id, an image URL, or the image's own data).
 */
public class XsiGraphicItem
{
    private final int locationX;
    private final int locationY;
    private final int width;
    private final int height;
    private final int depth;
    private final int iconIndex;
    private final String iconId;
    private final String url;
    private final String rawData;

    public XsiGraphicItem(int x, int y, int w, int h, int d, int index, String id, String url, String data)
    {
        locationX = x;
        locationY = y;
        width = w;
        height = h;
        depth = d;
        iconIndex = index;
        iconId = id;
        this.url = url;
        rawData = data;
    }

    public int getLocationX()
    {
        return locationX;
    }

    public int getLocationY()
    {
        return locationY;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getDepth()
    {
        return depth;
    }

    public int getIconIndex()
    {
        return iconIndex;
    }

    public String getIconId()
    {
        return iconId;
    }

    public String getUrl()
    {
        return url;
    }

    public String getRawData()
    {
        return rawData;
    }
}
