package cip.app;

/**
 * A key of the phone's keypad: the digits, star, pound, and the plus a long star gives. Each key
 * is a single instance.
 */
public final class KeypadKey
{
    public static final KeypadKey STAR = new KeypadKey('*');
    public static final KeypadKey POUND = new KeypadKey('#');
    public static final KeypadKey PLUS = new KeypadKey('+');
    private static final KeypadKey[] digits = new KeypadKey[10];
    /**
     * The letters printed on keys 2 to 9.
     */
    private static final String[] letters = {"abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
    public final char value;

    static
    {
        for(int i = 0; i < 10; i++)
            digits[i] = new KeypadKey((char)('0' + i));
    }

    private KeypadKey(char c)
    {
        value = c;
    }

    /**
     * The key that types c: a digit, '*', '#', '+', or a letter, which gives the key it is printed
     * on. Null for any other character.
     */
    public static KeypadKey getKey(char c)
    {
        if(c >= '0' && c <= '9')
            return digits[c - '0'];
        if(c == '*')
            return STAR;
        if(c == '#')
            return POUND;
        if(c == '+')
            return PLUS;
        char lower = Character.toLowerCase(c);
        for(int i = 0; i < letters.length; i++)
            if(letters[i].indexOf(lower) >= 0)
                return digits[i + 2];
        return null;
    }

    public String toString()
    {
        return String.valueOf(value);
    }
}
