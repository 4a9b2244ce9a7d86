package cip.app;

/**
 * Information about the mode a page is in, as the help shows it.
 */
public interface ModeInfoIF
{

    public static class ModeInfoItemData
    {
        public int type;
        public String name;
        public String value;
        public String helpIndex;
    }
}
