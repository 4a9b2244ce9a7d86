package cip.xsi;

/**
 * A softkey of an XML service object: its label, the URL it runs and its slot (1 up; 0 when the
 * object gives none).
 */
public class XmlSoftKeyElement
{
    private final String name;
    private final String url;
    private final int position;

    public XmlSoftKeyElement(String name, String url, int position)
    {
        this.name = name;
        this.url = url;
        this.position = position;
    }

    public String getName()
    {
        return name;
    }

    public String getUrl()
    {
        return url;
    }

    public int getPosition()
    {
        return position;
    }
}
