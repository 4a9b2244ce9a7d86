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

    public InputItemModel(String id, int index, StringEnum inputMode, Property property)
    {
        this(id, index, "", "", inputMode, property, true);
    }

    public InputItemModel(String id, int index, String label, String value, StringEnum inputMode, Property property, boolean enabled)
    {
        super(id, index, label, value, property, enabled, false);
        this.inputMode = inputMode;
        type = ListItemType.TYPE_TEXTFILED;
    }

    public String getDataString()
    {
        String text = getLabelValue();
        return text != null ? text : "";
    }

    public Object getData()
    {
        return getDataString();
    }

    public StringEnum getInputMode()
    {
        return inputMode;
    }

    public void setInputMode(StringEnum inputMode)
    {
        this.inputMode = inputMode;
    }

    public int getCursorPosition()
    {
        return cursorPosition;
    }

    public void setCursorPosition(int cursorPosition)
    {
        this.cursorPosition = cursorPosition;
    }

    public int getSelectionEnd()
    {
        return selectionEnd;
    }

    public void setSelectionEnd(int selectionEnd)
    {
        this.selectionEnd = selectionEnd;
    }

    public boolean isShowKate()
    {
        return showKate;
    }

    public void setShowKate(boolean showKate)
    {
        this.showKate = showKate;
    }

    public String getKateCharSet()
    {
        return kateCharSet;
    }

    public void setKateCharSet(String kateCharSet)
    {
        this.kateCharSet = kateCharSet;
    }

    public int getKateSelectedIndex()
    {
        return kateSelectedIndex;
    }

    public void setKateSelectedIndex(int kateSelectedIndex)
    {
        this.kateSelectedIndex = kateSelectedIndex;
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

    public void setAutoSelectAllOnInputStart(boolean autoSelectAll)
    {
        this.autoSelectAll = autoSelectAll;
    }

    public boolean allowLeftRightNavigation()
    {
        return leftRightNavigation;
    }

    public void enableLeftRightNavigation(boolean enable)
    {
        leftRightNavigation = enable;
    }

    /**
     * The text the next edit starts from (see resetOnInputStart).
     */
    public String getDefaultText()
    {
        return defaultText;
    }

    public void setDefaultText(String defaultText)
    {
        this.defaultText = defaultText;
    }
}
