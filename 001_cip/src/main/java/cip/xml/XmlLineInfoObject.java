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
    private final boolean[] used;

    /**
     * n: one more than the highest position.
     */
    public XmlLineInfoObject(int n)
    {
        label = new String[n];
        type = new int[n];
        messageWaiting = new String[n];
        textLabel = new String[n];
        iconState = new int[n];
        lineType = new int[n];
        ringer = new String[n];
        used = new boolean[n];
    }

    public void setStatus(String s)
    {
        status = s;
    }

    public void setPrompt(String s)
    {
        prompt = s;
    }

    public void setNotifty(String s)
    {
        notify = s;
    }

    public void setLineLabel(int i, String s)
    {
        label[i] = s;
        used[i] = true;
    }

    public void setLineType(int i, int j)
    {
        type[i] = j;
        used[i] = true;
    }

    public void setLineMessageWaiting(int i, String s)
    {
        messageWaiting[i] = s;
        used[i] = true;
    }

    public void setTextLineLabel(int i, String s)
    {
        textLabel[i] = s;
        used[i] = true;
    }

    public void setLineIconState(int i, int state, int j)
    {
        iconState[i] = state;
        lineType[i] = j;
        used[i] = true;
    }

    public void setLineRinger(int i, String s)
    {
        ringer[i] = s;
        used[i] = true;
    }

    public String toXmlString()
    {
        StringBuffer stringbuffer = new StringBuffer("<LineInfo>");
        stringbuffer.append("<Status>").append(escape(status)).append("</Status>");
        stringbuffer.append("<Prompt>").append(escape(prompt)).append("</Prompt>");
        stringbuffer.append("<Notify>").append(escape(notify)).append("</Notify>");
        for(int i = 0; i < used.length; i++)
        {
            if(!used[i])
                continue;
            stringbuffer.append("<Line position=\"").append(i).append("\">");
            stringbuffer.append("<Label>").append(escape(label[i])).append("</Label>");
            stringbuffer.append("<Type>").append(type[i]).append("</Type>");
            stringbuffer.append("<MessageWaiting>").append(messageWaiting[i] == null ? "NO" : messageWaiting[i]).append("</MessageWaiting>");
            stringbuffer.append("<TextLabel>").append(escape(textLabel[i])).append("</TextLabel>");
            stringbuffer.append("<IconState state=\"").append(iconState[i]).append("\" lineType=\"").append(lineType[i]).append("\"/>");
            if(ringer[i] != null)
                stringbuffer.append("<Ringer>").append(escape(ringer[i])).append("</Ringer>");
            stringbuffer.append("</Line>");
        }
        return stringbuffer.append("</LineInfo>").toString();
    }
}
