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

    public LineProperty(LineFeature lineFeature)
    {
        this.lineFeature = lineFeature;
    }

    public static String createPropertyName(int instance)
    {
        return "device.callagent.lines." + instance;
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

    public void setDn(String dn)
    {
        lineFeature.setDn(dn);
        setPropertyChanged();
    }

    public String getLabel()
    {
        return lineFeature.getLabel();
    }

    public void setLabel(String label)
    {
        lineFeature.setLabel(label);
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

    public void readAttributes(DataInput in)
    {
    }

    public void writeAttributes(DataOutput out)
    {
    }
}
