/*
 * Builds the capabilities answer as a fixed XML string from the model number property and the
 * display constants in Services, not from a parsed document.
 */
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
        // An absent model number property gives an empty ModelNumber element.
        String model = Property.propertyExists("device.settings.modelnumber") ? ((StringProperty)Property.getProperty("device.settings.modelnumber")).getValue() : "";
        StringBuffer xml = new StringBuffer();
        xml.append("<DeviceCapsResponse>");
        xml.append("<ModelNumber>").append(escape(model)).append("</ModelNumber>");
        // The numeric and boolean values are appended as they are; only the model number, a
        // property value, goes through escape.
        xml.append("<Display width=\"").append(Services.XSI_DISPLAY_WIDTH);
        xml.append("\" height=\"").append(Services.XSI_DISPLAY_HEIGHT);
        xml.append("\" bitDepth=\"").append(Services.DISPLAY_COLOR_DEPTH);
        xml.append("\" isColor=\"").append(Services.DISPLAY_IS_COLOR ? "true" : "false").append("\"/>");
        xml.append("</DeviceCapsResponse>");
        return xml.toString();
    }
}
