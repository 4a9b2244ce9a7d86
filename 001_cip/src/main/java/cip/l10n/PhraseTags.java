package cip.l10n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The phrase table: the UI text of every phrase id, read once from the UTF-8 resource
 * cip/l10n/phrases.properties. Numeric keys are phrase ids; named keys are the texts of the
 * one-argument formatters below, with %s where the argument goes.
 *
 * SystemManager calls load() at start; any lookup before that loads the table itself.
 */
public class PhraseTags
{
    private static final String RESOURCE = "/cip/l10n/phrases.properties";

    /** Integer phrase id -> String text. */
    private static Hashtable phrases = new Hashtable();
    /** Formatter name -> String text with %s. */
    private static Hashtable tags = new Hashtable();
    private static boolean loaded = false;

    public static final Tag Tos = new Tag("Tos");
    public static final Tag Froms = new Tag("Froms");
    public static final Tag Fors = new Tag("Fors");
    public static final Tag LINE_COLON = new Tag("LINE_COLON");
    public static final Tag INTERCOM_COLON = new Tag("INTERCOM_COLON");
    public static final Tag ON_S = new Tag("ON_S");
    public static final Tag ON_LINE = new Tag("ON_LINE");
    public static final Tag FROM_LINE = new Tag("FROM_LINE");
    public static final Tag PARKED_ON_S = new Tag("PARKED_ON_S");
    public static final Tag INCOMING_CALL_ON = new Tag("INCOMING_CALL_ON");
    public static final Tag REVERTING_CALL_ON = new Tag("REVERTING_CALL_ON");
    public static final Tag ALTERNATE_NUMBER = new Tag("ALTERNATE_NUMBER");

    /**
     * Reads the phrase table from the classpath. Only the first call reads; a missing resource
     * leaves the table empty.
     */
    public static synchronized void load()
    {
        if (loaded)
        {
            return;
        }
        loaded = true;
        InputStream in = PhraseTags.class.getResourceAsStream(RESOURCE);
        if (in == null)
        {
            return;
        }
        Properties table = new Properties();
        try
        {
            Reader reader = new InputStreamReader(in, "UTF-8");
            try
            {
                table.load(reader);
            }
            finally
            {
                reader.close();
            }
        }
        catch (IOException e)
        {
            return;
        }
        for (Enumeration e = table.propertyNames(); e.hasMoreElements(); )
        {
            String key = (String) e.nextElement();
            String text = table.getProperty(key);
            try
            {
                phrases.put(Integer.valueOf(key), text);
            }
            catch (NumberFormatException notAnId)
            {
                tags.put(key, text);
            }
        }
    }

    /**
     * @return the text of the phrase, or "" for an unknown id
     */
    public static String getPhraseText(int id)
    {
        load();
        String text = (String) phrases.get(Integer.valueOf(id));
        return text == null ? "" : text;
    }

    /**
     * @return the whole table, Integer phrase id -> String text (handed to the native UI)
     */
    public static Hashtable getPhrases()
    {
        load();
        return phrases;
    }

    /**
     * A phrase with one argument, such as "Line: %s".
     */
    public static class Tag
    {
        private final String name;

        Tag(String name)
        {
            this.name = name;
        }

        /**
         * @return the phrase with arg in place of its %s
         */
        public String toString(String arg)
        {
            load();
            String text = (String) tags.get(name);
            if (text == null)
            {
                return "";
            }
            int at = text.indexOf("%s");
            if (at < 0)
            {
                return text;
            }
            return text.substring(0, at) + arg + text.substring(at + 2);
        }
    }
}
