package cip.xml;

/**
 * The error object the phone answers a push with: 4 a request is already pending, 6 the phone is
 * dialing (or waits for an on-hook dial).
 */
public class XmlErrorObject extends XmlDocument
{
    private final int number;

    public XmlErrorObject(int number)
    {
        this.number = number;
    }

    public int getNumber()
    {
        return number;
    }

    public String toXmlString()
    {
        return "<IPPhoneError Number=\"" + number + "\"/>";
    }
}
