package cip.xml;

import cip.props.Property;
import cip.props.StringProperty;
import cip.srvc.Services;

/**
 * The phone's answer to a device capabilities request: its model and its display for XML
 * services.
 */
public class XmlDeviceCapsResponseObject extends XmlDocument
{

    public XmlDeviceCapsResponseObject()
    {
    }

    public String toXmlString()
    {
        String model = Property.propertyExists("device.settings.modelnumber") ? ((StringProperty)Property.getProperty("device.settings.modelnumber")).getValue() : "";
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("<DeviceCapsResponse>");
        stringbuffer.append("<ModelNumber>").append(escape(model)).append("</ModelNumber>");
        stringbuffer.append("<Display width=\"").append(Services.XSI_DISPLAY_WIDTH);
        stringbuffer.append("\" height=\"").append(Services.XSI_DISPLAY_HEIGHT);
        stringbuffer.append("\" bitDepth=\"").append(Services.DISPLAY_COLOR_DEPTH);
        stringbuffer.append("\" isColor=\"").append(Services.DISPLAY_IS_COLOR ? "true" : "false").append("\"/>");
        stringbuffer.append("</DeviceCapsResponse>");
        return stringbuffer.toString();
    }
}
