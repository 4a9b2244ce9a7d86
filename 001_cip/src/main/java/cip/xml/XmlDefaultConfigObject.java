package cip.xml;

/**
 * The default config file's load ids, one per model family.
 */
public class XmlDefaultConfigObject
{
    public String loadIdBigeasyvideo71 = "";
    public String loadIdBigeasyvideo81 = "";
    public String loadIdBigeasyvideo45 = "";
    public String loadIdBigeasyvideo65 = "";
}
