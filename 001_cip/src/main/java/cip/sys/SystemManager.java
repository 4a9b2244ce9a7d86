/*
 * Everything here is static and shared by the whole program. main calls start, which fills the
 * property manager from the store and the property files, then creates the listed modules and
 * drives them through onPreload and onLoad, keeping the ones that loaded in modules. main then
 * blocks on the running monitor until shutdown unloads them newest first, sets stopped and wakes
 * it. Modules and other code find each other through the service table, keyed by interface class,
 * and the resource table, keyed by resource name.
 */
package cip.sys;

import cip.app.ApplicationManager;
import cip.help.IInfoListener;
import cip.l10n.PhraseTags;
import cip.logger.Level;
import cip.props.BooleanProperty;
import cip.props.ByteArrayProperty;
import cip.props.IntegerProperty;
import cip.props.LongProperty;
import cip.props.Property;
import cip.props.PropertyManagerServices;
import cip.props.StringProperty;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Starts the phone and keeps its registries: the property manager, the services modules offer
 * and the resources they share. main opens the property store, sets the device's own properties,
 * loads the phrase table and the modules of the module list, then runs until shutdown.
 */
public final class SystemManager
{
    /**
     * Settings, as Java system properties: the data directory of the persistent properties, the
     * device's settings file and the module list.
     */
    public static final String DATA_DIR_SETTING = "cip.data.dir";
    public static final String DEVICE_SETTING = "cip.device.properties";
    /**
     * The one property manager for the program; start opens its store before the first property is
     * added to it.
     */
    private static final PropertyManagerServices propertyManager = new PropertyManagerServices();
    /**
     * Maps a service class to its Service; a second registration under the same class replaces the
     * first.
     */
    private static final Hashtable services = new Hashtable();
    /**
     * Maps a resource name to its Resource; registering a second resource under a name already
     * taken replaces the first without telling its reservations.
     */
    private static final Hashtable resources = new Hashtable();
    /**
     * Modules whose onPreload and onLoad both succeeded, in load order; shutdown unloads them from
     * the end.
     */
    private static final Vector modules = new Vector();
    /**
     * Monitor for stopped: main waits on it, and shutdown sets stopped and notifies under it.
     */
    private static final Object running = new Object();
    private static boolean stopped;
    /**
     * Replaced by start; this default only holds before start runs.
     */
    private static File dataDir = new File("phone-data");
    /**
     * Null until the application manager module calls setApplicationManager.
     */
    private static ApplicationManager applicationManager;

    /**
     * The class has only static members, so no instance is ever made.
     */
    private SystemManager()
    {
    }

    public static PropertyManagerServices getPropertyManager()
    {
        return propertyManager;
    }

    /**
     * Where the phone keeps what survives a restart.
     */
    public static File getDataDir()
    {
        return dataDir;
    }

    public static Service getService(Class type)
    {
        return (Service)services.get(type);
    }

    public static void registerService(Class type, Service service)
    {
        // A Hashtable refuses null, so a null type or service throws NullPointerException.
        services.put(type, service);
    }

    public static void unregisterService(Class type)
    {
        services.remove(type);
    }

    public static Resource getResource(String name)
    {
        return (Resource)resources.get(name);
    }

    public static void registerResource(Resource resource)
    {
        resources.put(resource.getName(), resource);
    }

    public static void unregisterResource(Resource resource)
    {
        // removed runs only if something was registered under the name; it tells the holder it was
        // revoked and every requester that the resource is gone. An unknown name does nothing.
        if(resources.remove(resource.getName()) != null)
            resource.removed();
    }

    public static ApplicationManager getApplicationManager()
    {
        return applicationManager;
    }

    /**
     * Set by the application manager module when it loads.
     */
    public static void setApplicationManager(ApplicationManager manager)
    {
        applicationManager = manager;
    }

    /**
     * The help system, when a module offers it as the service IInfoListener.Source; else null.
     */
    public static IInfoListener.Source getHelpManager()
    {
        Service service = getService(IInfoListener.Source.class);
        // Null when no service is registered under this class or when the service offers no such
        // interface.
        return service != null ? (IInfoListener.Source)service.getInterface(IInfoListener.Source.class) : null;
    }

    /**
     * Loads a module that is not in the module list, as the list would: onPreload, then onLoad.
     * Null when it can't be created or refuses to load.
     */
    public static Module loadModule(String className)
    {
        // An empty tokenizer gives the module an empty parameter table.
        Module module = createModule(className, new StringTokenizer(""));
        if(module == null)
            return null;
        // onLoad runs only if onPreload returned true; if either fails, the module stays out of
        // modules, so shutdown never unloads it.
        if(!module.onPreload() || !module.onLoad())
        {
            if(TraceDefaults.checkLevel(Level.ERROR))
                TraceDefaults.traceInterface.error("SystemManager", "loadModule", module.getShortName() + " failed to load");
            return null;
        }
        modules.addElement(module);
        return module;
    }

    public static void unloadModule(Module module)
    {
        // removeElement returns false for a module not in the list, so onUnload runs only for a
        // loaded module and only once.
        if(modules.removeElement(module))
            module.onUnload();
    }

    static void moduleUnloaded(Module module)
    {
        // Only traces; the modules list is not touched here.
        if(TraceDefaults.checkLevel(Level.INFO))
            TraceDefaults.traceInterface.info("SystemManager", "moduleUnloaded", module.getShortName());
    }

    public static void main(String[] args)
        throws IOException
    {
        // Without the system properties, the data lives in phone-data and the device file is
        // stubs/device.properties, both relative to the working directory.
        start(new File(System.getProperty(DATA_DIR_SETTING, "phone-data")), new File(System.getProperty(DEVICE_SETTING, "stubs/device.properties")));
        synchronized(running)
        {
            // stopped is checked under the monitor, so a shutdown that comes before the wait still
            // ends the loop, and a spurious wakeup just waits again.
            while(!stopped)
            {
                try
                {
                    running.wait();
                }
                catch(InterruptedException e)
                {
                    // An interrupt ends the wait as shutdown would, but without unloading the
                    // modules.
                    break;
                }
            }
        }
        // Ends the process, along with any threads still running.
        System.exit(0);
    }

    /**
     * The start, in order: property store and device properties, phrase table, modules.
     */
    public static void start(File dir, File deviceFile)
        throws IOException
    {
        // Reset so that a start after an earlier shutdown makes main wait again.
        stopped = false;
        dataDir = dir;
        // The store is opened before any property file is read.
        propertyManager.openStore(new File(dataDir, "properties.dat"));
        // The device file is optional; loadProperties closes the stream it is given.
        if(deviceFile.exists())
            loadProperties(new FileInputStream(deviceFile));
        loadProperties(SystemManager.class.getResourceAsStream("/defaults.properties"));
        PhraseTags.load();
        // Modules come last, so their onPreload and onLoad run with the properties and phrases
        // already loaded.
        loadModules(SystemManager.class.getResourceAsStream("/modules.txt"));
    }

    /**
     * Unloads the modules in reverse order and lets main return.
     */
    public static void shutdown()
    {
        // Newest first: with modules A, B and C loaded in that order, C unloads first and A last.
        for(int i = modules.size() - 1; i >= 0; i--)
        {
            // A module that throws from onUnload is traced, and the rest still unload.
            try
            {
                ((Module)modules.elementAt(i)).onUnload();
            }
            catch(RuntimeException e)
            {
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.printStackTrace(e);
            }
        }
        // Emptied so that a later unloadModule or shutdown finds nothing to unload twice.
        modules.removeAllElements();
        synchronized(running)
        {
            // Set and notified under running so that main's loop sees it.
            stopped = true;
            running.notifyAll();
        }
    }

    /**
     * Lines "name=type[,persist]:value", type one of string, int, long, bool, bytes or a Property
     * class with a no-arg constructor; an empty value keeps the property's own. An existing
     * property only takes the new value.
     */
    static void loadProperties(InputStream stream)
        throws IOException
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        try
        {
            for(String line = in.readLine(); line != null; line = in.readLine())
            {
                line = line.trim();
                int eq = line.indexOf('=');
                // The colon is searched from the '=' on, so the value may hold colons:
                // "a.b=int,persist:5" gives name a.b, type int with persist set, and value 5.
                // Blank lines, '#' lines and lines lacking '=' or a later ':' are skipped.
                int colon = line.indexOf(':', eq);
                if(line.length() == 0 || line.startsWith("#") || eq < 0 || colon < 0)
                    continue;
                String name = line.substring(0, eq).trim();
                String type = line.substring(eq + 1, colon).trim();
                boolean persist = type.endsWith(",persist");
                if(persist)
                    type = type.substring(0, type.length() - ",persist".length());
                // For an existing property the type on the line is ignored. An unknown type for a
                // new property throws IllegalArgumentException, which ends both the load and
                // start.
                Property property = propertyManager.propertyExists(name) ? propertyManager.getProperty(name) : createProperty(type);
                // In "a=int:" the colon is the last character, so fromString is not called.
                if(colon + 1 < line.length())
                    property.fromString(line.substring(colon + 1).trim());
                // persist counts only when the property is added here, not for one that already
                // exists.
                if(!propertyManager.propertyExists(name))
                    propertyManager.addProperty(property, name, persist);
            }
        }
        finally
        {
            // Closing the reader closes the stream too, also when a line throws.
            in.close();
        }
    }

    private static Property createProperty(String type)
    {
        if(type.equals("string"))
            return new StringProperty();
        if(type.equals("int"))
            return new IntegerProperty();
        if(type.equals("long"))
            return new LongProperty();
        if(type.equals("bool"))
            return new BooleanProperty();
        if(type.equals("bytes"))
            return new ByteArrayProperty();
        try
        {
            // Any other type is read as a class name; a missing class, a missing no-arg
            // constructor or a class that is not a Property all land in the catch.
            return (Property)Class.forName(type).getDeclaredConstructor().newInstance();
        }
        catch(Exception e)
        {
            // The cause is not kept; only the type appears in the message.
            throw new IllegalArgumentException("unknown property type " + type);
        }
    }

    /**
     * One module a line: its class, then parameters "key=value". Every onPreload runs in list
     * order before every onLoad.
     */
    static void loadModules(InputStream stream)
        throws IOException
    {
        // Every module is created before any onPreload runs.
        Vector loaded = new Vector();
        BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        try
        {
            for(String line = in.readLine(); line != null; line = in.readLine())
            {
                StringTokenizer tokens = new StringTokenizer(line.trim());
                // Whitespace separates the tokens: the first is the class, and the rest go to
                // createModule as parameters.
                if(!tokens.hasMoreTokens() || line.trim().startsWith("#"))
                    continue;
                Module module = createModule(tokens.nextToken(), tokens);
                // createModule has already traced a failure, so the line is simply dropped.
                if(module != null)
                    loaded.addElement(module);
            }
        }
        finally
        {
            in.close();
        }
        for(int i = 0; i < loaded.size(); i++)
        {
            Module module = (Module)loaded.elementAt(i);
            if(!module.onPreload())
            {
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.error("SystemManager", "loadModules", module.getShortName() + " failed to preload");
                // i-- keeps the index on the element that moved into the removed slot, so no
                // module is skipped.
                loaded.removeElementAt(i--);
            }
        }
        for(int i = 0; i < loaded.size(); i++)
        {
            Module module = (Module)loaded.elementAt(i);
            // Only modules that passed both phases go into modules; a failed onLoad is traced and
            // the module dropped.
            if(module.onLoad())
                modules.addElement(module);
            else
            if(TraceDefaults.checkLevel(Level.ERROR))
                TraceDefaults.traceInterface.error("SystemManager", "loadModules", module.getShortName() + " failed to load");
        }
    }

    private static Module createModule(String className, StringTokenizer tokens)
    {
        Hashtable parameters = new Hashtable();
        while(tokens.hasMoreTokens())
        {
            String token = tokens.nextToken();
            int eq = token.indexOf('=');
            // Tokens without '=' or starting with it are ignored. The split is at the first '=',
            // so "a=b=c" gives key a and value "b=c".
            if(eq > 0)
                parameters.put(token.substring(0, eq), parameter(token.substring(eq + 1)));
        }
        try
        {
            // Any failure here, in the constructor or in setup, is traced and gives null.
            Module module = (Module)Class.forName(className).getDeclaredConstructor().newInstance();
            module.setup(null, parameters);
            return module;
        }
        catch(Exception e)
        {
            if(TraceDefaults.checkLevel(Level.ERROR))
                TraceDefaults.traceInterface.error("SystemManager", "createModule", "can't create " + className + ": " + e);
            return null;
        }
    }

    private static Property parameter(String value)
    {
        // Only lowercase true and false become booleans; "TRUE" ends up a StringProperty.
        if(value.equals("true") || value.equals("false"))
            return new BooleanProperty(value.equals("true"));
        try
        {
            // "42" and "-7" become integers; "3000000000" overflows int, fails to parse and stays
            // a string.
            return new IntegerProperty(Integer.parseInt(value));
        }
        catch(NumberFormatException e)
        {
            return new StringProperty(value);
        }
    }
}
