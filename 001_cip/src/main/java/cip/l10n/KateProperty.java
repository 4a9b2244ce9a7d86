package cip.l10n;

import cip.app.KeypadKey;
import cip.props.Property;
import cip.util.StringEnum;
import java.io.DataInput;
import java.io.DataOutput;

/**
 * The keypad's multi-tap table (kate): for each input mode, the characters a key gives, in the
 * order repeated presses cycle through them. Telephone and the digit-only modes type the key
 * itself; alpha cycles letters, then capitals, then the digit; hex cycles the digit and its hex
 * letters on 2 and 3 and ignores star and pound.
 */
public class KateProperty extends Property
{
    public static final StringEnum KATE_TELEPHONE = new Mode("telephone");
    public static final StringEnum KATE_ALPHA = new Mode("alpha");
    public static final StringEnum KATE_HEX = new Mode("hex");
    public static final StringEnum KATE_NUMERIC = new Mode("numeric");
    public static final StringEnum KATE_IPV4ADDR = new Mode("ipv4addr");
    public static final StringEnum KATE_DATE = new Mode("date");
    public static final StringEnum KATE_TIME = new Mode("time");
    public static final StringEnum KATE_DECIMAL = new Mode("decimal");
    private static final String KEYS = "1234567890*#";
    private static final String[] ALPHA = {".,?!'\"1-()@/:_", "abcABC2", "defDEF3", "ghiGHI4", "jklJKL5", "mnoMNO6", "pqrsPQRS7", "tuvTUV8", "wxyzWXYZ9", " 0", "*", "#"};
    private static final String[] HEX = {"1", "2abc", "3def", "4", "5", "6", "7", "8", "9", "0", "", ""};

    /**
     * The characters of the key in the mode (by its id); "" for a key the mode ignores.
     */
    public String getListFromKey(String modeId, KeypadKey key)
    {
        int keyIndex = KEYS.indexOf(key.value);
        if(keyIndex < 0)
            return "";
        if(modeId.equals(KATE_ALPHA.getId()))
            return ALPHA[keyIndex];
        if(modeId.equals(KATE_HEX.getId()))
            return HEX[keyIndex];
        return String.valueOf(key.value);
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

    public Object getPersistentValue()
    {
        return "default";
    }

    private static final class Mode extends StringEnum
    {

        Mode(String id)
        {
            super(id);
        }
    }
}
