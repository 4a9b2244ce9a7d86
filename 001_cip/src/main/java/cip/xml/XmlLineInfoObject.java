/*
 * Collects the line-info page piece by piece and writes it as XML. The setters fill parallel
 * arrays indexed by button position and mark that position used. toXmlString writes the three text
 * lines, then a Line element for each used position in ascending order, so positions nobody set
 * are left out. A position must be below the n given to the constructor, or the setter throws
 * ArrayIndexOutOfBoundsException.
 */
package cip.xml;

/**
 * The line-info diagnostic page: the status, prompt and notification lines, then one entry per
 * button position (1 up) that something was set for: its label, feature type, message waiting,
 * text label, icon state and ringer.
 */
public class XmlLineInfoObject extends XmlDocument
{
    private String status = "";
    private String prompt = "";
    private String notify = "";
    private final String[] label;
    private final int[] type;
    private final String[] messageWaiting;
    private final String[] textLabel;
    private final int[] iconState;
    private final int[] lineType;
    private final String[] ringer;
    /**
     * Marks the positions set by any setter; only these are written.
     */
    private final boolean[] used;

    /**
     * n: one more than the highest position.
     */
    public XmlLineInfoObject(int n)
    {
        // Every array has n slots; e.g. n 5 allows positions 0 to 4.
        label = new String[n];
        type = new int[n];
        messageWaiting = new String[n];
        textLabel = new String[n];
        iconState = new int[n];
        lineType = new int[n];
        ringer = new String[n];
        used = new boolean[n];
    }

    public void setStatus(String text)
    {
        status = text;
    }

    public void setPrompt(String text)
    {
        prompt = text;
    }

    public void setNotifty(String text)
    {
        notify = text;
    }

    public void setLineLabel(int position, String lineLabel)
    {
        label[position] = lineLabel;
        used[position] = true;
    }

    public void setLineType(int position, int featureType)
    {
        type[position] = featureType;
        used[position] = true;
    }

    public void setLineMessageWaiting(int position, String waiting)
    {
        messageWaiting[position] = waiting;
        used[position] = true;
    }

    public void setTextLineLabel(int position, String text)
    {
        textLabel[position] = text;
        used[position] = true;
    }

    /**
     * The state and the line type are stored together and written as the two attributes of one
     * IconState element.
     */
    public void setLineIconState(int position, int state, int lineType)
    {
        iconState[position] = state;
        this.lineType[position] = lineType;
        used[position] = true;
    }

    public void setLineRinger(int position, String ringerName)
    {
        ringer[position] = ringerName;
        used[position] = true;
    }

    public String toXmlString()
    {
        StringBuffer xml = new StringBuffer("<LineInfo>");
        xml.append("<Status>").append(escape(status)).append("</Status>");
        xml.append("<Prompt>").append(escape(prompt)).append("</Prompt>");
        xml.append("<Notify>").append(escape(notify)).append("</Notify>");
        for(int i = 0; i < used.length; i++)
        {
            if(!used[i])
                continue;
            // The array index is written as the position attribute just as it stands.
            xml.append("<Line position=\"").append(i).append("\">");
            xml.append("<Label>").append(escape(label[i])).append("</Label>");
            xml.append("<Type>").append(type[i]).append("</Type>");
            // An unset message-waiting value is written as NO, while unset text becomes empty
            // through escape and unset numbers stay 0.
            xml.append("<MessageWaiting>").append(messageWaiting[i] == null ? "NO" : messageWaiting[i]).append("</MessageWaiting>");
            xml.append("<TextLabel>").append(escape(textLabel[i])).append("</TextLabel>");
            xml.append("<IconState state=\"").append(iconState[i]).append("\" lineType=\"").append(lineType[i]).append("\"/>");
            // The Ringer element appears only when a ringer was set for this position.
            if(ringer[i] != null)
                xml.append("<Ringer>").append(escape(ringer[i])).append("</Ringer>");
            xml.append("</Line>");
        }
        return xml.append("</LineInfo>").toString();
    }
}
