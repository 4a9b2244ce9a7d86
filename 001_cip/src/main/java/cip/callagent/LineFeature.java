package cip.callagent;

import cip.app.Feature;

/**
 * The feature of a line key: the line's instance (1 and up), key position, directory number,
 * label and type (1 line, 2 intercom, 3 mobile).
 */
public class LineFeature extends Feature
{
    public static final Integer LINE_FEATURE_ID = Integer.valueOf(9);
    private final int instance;
    private final int position;
    private String dn;
    private final int lineType;
    private int state;

    public LineFeature(int instance, int position, String dn, String label, int lineType)
    {
        super(label, true, 0, LINE_FEATURE_ID);
        this.instance = instance;
        this.position = position;
        this.dn = dn;
        this.lineType = lineType;
    }

    public int getInstance()
    {
        return instance;
    }

    public int getPosition()
    {
        return position;
    }

    public String getDn()
    {
        return dn;
    }

    public void setDn(String dn)
    {
        this.dn = dn;
    }

    /**
     * The number as the call server knows it; the stand-in server uses the plain number.
     */
    public String getFullyQualifiedDn()
    {
        return dn;
    }

    public int getLineType()
    {
        return lineType;
    }

    /**
     * The CallControlState id of the line's latest call, 0 when the line has none.
     */
    public int getState()
    {
        return state;
    }

    void setState(int state)
    {
        this.state = state;
    }

    /**
     * The key acts when it goes down (2), not again when it comes up (4).
     */
    public boolean wantsInvocation(int kind)
    {
        return kind != 4;
    }
}
