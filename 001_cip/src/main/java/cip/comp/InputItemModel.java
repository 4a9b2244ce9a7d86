package cip.comp;

import cip.props.Property;
import cip.util.StringEnum;

/**
 * An edit field: its text, input mode (a KateProperty mode), cursor and selection, and the
 * multi-tap characters (kate) shown while a key is cycled. SLInputProxy edits it.
 */
public class InputItemModel extends ListItemModel
{
    private static final int MAX_CHARS = 255;
    private StringEnum inputMode;
    private int cursorPosition;
    private int selectionEnd;
    private boolean showKate;
    private String kateCharSet = "";
    private int kateSelectedIndex;
    private boolean leftRightNavigation = true;
    private boolean autoSelectAll;
    private String defaultText = "";

    public InputItemModel(String s, int i, StringEnum stringenum, Property property)
    {
        this(s, i, "", "", stringenum, property, true);
    }

    public InputItemModel(String s, int i, String label, String value, StringEnum stringenum, Property property, boolean flag)
    {
        super(s, i, label, value, property, flag, false);
        inputMode = stringenum;
        type = ListItemType.TYPE_TEXTFILED;
    }

    public String getDataString()
    {
        String s = getLabelValue();
        return s != null ? s : "";
    }

    public Object getData()
    {
        return getDataString();
    }

    public StringEnum getInputMode()
    {
        return inputMode;
    }

    public void setInputMode(StringEnum stringenum)
    {
        inputMode = stringenum;
    }

    public int getCursorPosition()
    {
        return cursorPosition;
    }

    public void setCursorPosition(int i)
    {
        cursorPosition = i;
    }

    public int getSelectionEnd()
    {
        return selectionEnd;
    }

    public void setSelectionEnd(int i)
    {
        selectionEnd = i;
    }

    public boolean isShowKate()
    {
        return showKate;
    }

    public void setShowKate(boolean flag)
    {
        showKate = flag;
    }

    public String getKateCharSet()
    {
        return kateCharSet;
    }

    public void setKateCharSet(String s)
    {
        kateCharSet = s;
    }

    public int getKateSelectedIndex()
    {
        return kateSelectedIndex;
    }

    public void setKateSelectedIndex(int i)
    {
        kateSelectedIndex = i;
    }

    public int getAllowedMaxChars()
    {
        return MAX_CHARS;
    }

    /**
     * An edit starts from the field's text, with the cursor at its end; or, once, from the
     * default text when one was set (e.g. the digits typed before a dial page opened).
     */
    public boolean resetOnInputStart()
    {
        return defaultText.length() > 0;
    }

    /**
     * The field takes the default text (then cleared), the cursor at its end.
     */
    public void reset()
    {
        setData(defaultText);
        cursorPosition = defaultText.length();
        selectionEnd = cursorPosition;
        defaultText = "";
    }

    public boolean isAutoSelectAllOnInputStart()
    {
        return autoSelectAll;
    }

    public void setAutoSelectAllOnInputStart(boolean flag)
    {
        autoSelectAll = flag;
    }

    public boolean allowLeftRightNavigation()
    {
        return leftRightNavigation;
    }

    public void enableLeftRightNavigation(boolean flag)
    {
        leftRightNavigation = flag;
    }

    /**
     * The text the next edit starts from (see resetOnInputStart).
     */
    public String getDefaultText()
    {
        return defaultText;
    }

    public void setDefaultText(String s)
    {
        defaultText = s;
    }
}
