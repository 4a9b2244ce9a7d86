package cip.callagent;

import cip.props.Property;
import cip.sipcc.SipLineProperty;
import java.io.DataInput;
import java.io.DataOutput;

/**
 * A registered line, kept as the property "device.callagent.lines.<n>". The call agent adds it
 * when the line registers and removes it when the line goes; it is not stored.
 */
public class LineProperty extends Property
{
    private final LineFeature lineFeature;

    public LineProperty(LineFeature linefeature)
    {
        lineFeature = linefeature;
    }

    public static String createPropertyName(int i)
    {
        return "device.callagent.lines." + i;
    }

    public LineFeature getLineFeature()
    {
        return lineFeature;
    }

    public int getInstance()
    {
        return lineFeature.getInstance();
    }

    public int getPosition()
    {
        return lineFeature.getPosition();
    }

    public int getLineType()
    {
        return lineFeature.getLineType();
    }

    public String getDn()
    {
        return lineFeature.getDn();
    }

    public void setDn(String s)
    {
        lineFeature.setDn(s);
        setPropertyChanged();
    }

    public String getLabel()
    {
        return lineFeature.getLabel();
    }

    public void setLabel(String s)
    {
        lineFeature.setLabel(s);
        setPropertyChanged();
    }

    /**
     * A private line automatic ringdown line dials a fixed number when it goes off hook, as the
     * stack's line settings say.
     */
    public boolean isPlar()
    {
        return SipLineProperty.getInstance(getInstance()).plar.length() > 0;
    }

    public Object getPersistentValue()
    {
        return getDn() + "," + getLabel();
    }

    public int getClassVersion()
    {
        return 1;
    }

    public void readAttributes(DataInput datainput)
    {
    }

    public void writeAttributes(DataOutput dataoutput)
    {
    }
}
