package cip.srvc;

import cip.xml.XmlGetDeviceCapsObject;
import cip.xsi.XmlDisplayableObject;

/**
 * What the phone's XML services support: icons (a colour display) and the object classes that
 * may be pushed to it.
 */
public final class XsiCapabilities
{

    private XsiCapabilities()
    {
    }

    public static boolean supportsIcons()
    {
        return Services.DISPLAY_IS_COLOR;
    }

    public static Class[] getSupportedXmlClasses()
    {
        return new Class[] {XmlDisplayableObject.class, XmlGetDeviceCapsObject.class};
    }
}
