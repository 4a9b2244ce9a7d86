package cip.app;

/**
 * A key of the keypad; value is its character.
 */
public class KeypadKey
{
    public final char value;

    public KeypadKey(char c)
    {
        value = c;
    }
}
