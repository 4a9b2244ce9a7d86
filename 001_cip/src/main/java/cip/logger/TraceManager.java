/*
 * Routes debug shell requests to registered listeners. Categories and commands sit in separate
 * tables keyed by "verb displayName", and entries holds the Category shown in help for either
 * kind. userRequest takes the longest key that begins the request, then hands the rest to a
 * command listener or parses it as a level for a category.
 */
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

    public synchronized void registerCategory(Category category, TraceCmdListenerIF listener)
    {
        categories.put(key(category), listener);
        entries.put(key(category), category);
    }

    public synchronized void unregisterCategory(Category category)
    {
        categories.remove(key(category));
        // One key may be registered both as a category and as a command, so its help entry goes
        // only when neither table still holds it.
        if(!commands.containsKey(key(category)))
            entries.remove(key(category));
    }

    public synchronized void registerCmd(Category category, TraceCmdListenerIF listener)
    {
        commands.put(key(category), listener);
        entries.put(key(category), category);
    }

    public synchronized void unregisterCmd(Category category)
    {
        commands.remove(key(category));
        if(!categories.containsKey(key(category)))
            entries.remove(key(category));
    }

    public String userRequest(String request)
    {
        String line = request.trim();
        String found = null;
        TraceCmdListenerIF listener;
        boolean isCategory;
        synchronized(this)
        {
            if(line.equals("help") || line.length() == 0)
                return help();
            for(Enumeration e = entries.keys(); e.hasMoreElements();)
            {
                String candidate = (String)e.nextElement();
                // Longest match wins: with keys "debug sys" and "debug sys net", the request
                // "debug sys net info" picks the second; the added space keeps "debug system" from
                // matching "debug sys".
                if((line.equals(candidate) || line.startsWith(candidate + " ")) && (found == null || candidate.length() > found.length()))
                    found = candidate;
            }
            if(found == null)
                return "unknown command: " + line;
            // A key held as both a command and a category goes to the command.
            isCategory = !commands.containsKey(found);
            listener = (TraceCmdListenerIF)(isCategory ? categories.get(found) : commands.get(found));
        }
        // Runs after the lock is released, so the listener is called without holding the manager's
        // monitor.
        String argument = line.substring(found.length()).trim();
        // A category with no argument reports its level; for a TraceInterface listener that reads
        // "cip.sys trace level warn".
        if(!isCategory || argument.length() == 0)
            return listener.userRequest(argument);
        Level level = Level.parse(argument);
        // An unknown level leaves the listener's level unchanged.
        if(level == null)
            return "unknown level: " + argument + " (" + Level.POSSIBLE_VALUES + ")";
        listener.setLevel(level);
        return found + " level set to " + level;
    }

    private String help()
    {
        StringBuffer text = new StringBuffer();
        for(Enumeration e = entries.elements(); e.hasMoreElements();)
            text.append(e.nextElement().toString()).append('\n');
        return text.toString();
    }
}
