package cip.logger;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds the trace categories and debug commands the modules register and answers the debug
 * shell: "verb name [argument]". A category takes a trace level as its argument.
 */
public class TraceManager implements ITraceCmd
{
    private static final TraceManager instance = new TraceManager();
    private final Hashtable categories = new Hashtable();
    private final Hashtable commands = new Hashtable();
    private final Hashtable entries = new Hashtable();

    public static TraceManager getInstance()
    {
        return instance;
    }

    private static String key(Category category)
    {
        return category.getVerb() + " " + category.getDisplayName();
    }

    public synchronized void registerCategory(Category category, TraceCmdListenerIF tracecmdlistenerif)
    {
        categories.put(key(category), tracecmdlistenerif);
        entries.put(key(category), category);
    }

    public synchronized void unregisterCategory(Category category)
    {
        categories.remove(key(category));
        if(!commands.containsKey(key(category)))
            entries.remove(key(category));
    }

    public synchronized void registerCmd(Category category, TraceCmdListenerIF tracecmdlistenerif)
    {
        commands.put(key(category), tracecmdlistenerif);
        entries.put(key(category), category);
    }

    public synchronized void unregisterCmd(Category category)
    {
        commands.remove(key(category));
        if(!categories.containsKey(key(category)))
            entries.remove(key(category));
    }

    public String userRequest(String s)
    {
        String line = s.trim();
        String found = null;
        TraceCmdListenerIF listener;
        boolean isCategory;
        synchronized(this)
        {
            if(line.equals("help") || line.length() == 0)
                return help();
            for(Enumeration enumeration = entries.keys(); enumeration.hasMoreElements();)
            {
                String k = (String)enumeration.nextElement();
                if((line.equals(k) || line.startsWith(k + " ")) && (found == null || k.length() > found.length()))
                    found = k;
            }
            if(found == null)
                return "unknown command: " + line;
            isCategory = !commands.containsKey(found);
            listener = (TraceCmdListenerIF)(isCategory ? categories.get(found) : commands.get(found));
        }
        String argument = line.substring(found.length()).trim();
        if(!isCategory || argument.length() == 0)
            return listener.userRequest(argument);
        Level level = Level.parse(argument);
        if(level == null)
            return "unknown level: " + argument + " (" + Level.POSSIBLE_VALUES + ")";
        listener.setLevel(level);
        return found + " level set to " + level;
    }

    private String help()
    {
        StringBuffer stringbuffer = new StringBuffer();
        for(Enumeration enumeration = entries.elements(); enumeration.hasMoreElements();)
            stringbuffer.append(enumeration.nextElement().toString()).append('\n');
        return stringbuffer.toString();
    }
}
