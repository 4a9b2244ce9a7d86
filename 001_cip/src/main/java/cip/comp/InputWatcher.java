package cip.comp;

/**
 * Told by SLInputProxy how the field it edits changes.
 */
public interface InputWatcher
{
    /**
     * The text, cursor, selection or kate of the field changed: redraw it.
     */
    void notifyInputUpdate();

    void inputStateChanged(boolean editing);

    void inputTextChanged(String text);
}
