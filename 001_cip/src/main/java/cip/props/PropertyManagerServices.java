/*
 * Keeps the live properties in a map by name and the listener registrations in two parallel
 * vectors. Persistence works in stages: openStore loads every record of the file into the stored
 * map, and adding a persistent property reads its record through restore. store replaces one
 * record and then rewrites the whole file. Listeners are called outside the monitor, from a list
 * gathered inside it.
 */
package cip.props;

import cip.logger.Level;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps every property by name. Listeners register for a name, or for a name ending in '*' that
 * matches every name starting with what precedes it. Committed values of persistent properties
 * are written to the store file and read back when the property is added after a restart.
 */
public class PropertyManagerServices
{
    private final Hashtable properties = new Hashtable();
    /**
     * Pattern i belongs to listener i in listenerObjects. Both vectors are added to and removed
     * from together, so their indexes stay aligned; one listener may appear under several
     * patterns.
     */
    private final Vector listenerPatterns = new Vector();
    private final Vector listenerObjects = new Vector();
    /**
     * Stored records by name: class version, then the bytes writeAttributes wrote.
     */
    private final Hashtable stored = new Hashtable();
    /**
     * Null until openStore is called; save then does nothing, so a store before that only updates
     * the stored map.
     */
    private File storeFile;

    /**
     * Reads the store file, creating the directory that holds it.
     */
    public synchronized void openStore(File file)
    {
        storeFile = file;
        // Old records are cleared even when the new file is missing, so a new path starts empty.
        stored.clear();
        if(!file.exists())
            return;
        try
        {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try
            {
                // The layout is the one save writes: a count, then for each record its name, class
                // version, byte length and bytes.
                int count = in.readInt();
                for(int i = 0; i < count; i++)
                {
                    String name = in.readUTF();
                    int version = in.readInt();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    stored.put(name, new Object[] {Integer.valueOf(version), data});
                }
            }
            finally
            {
                in.close();
            }
        }
        catch(IOException e)
        {
            // A read error keeps the records read before it; a file cut short in its third record
            // leaves two.
            if(TraceDefaults.checkLevel(Level.ERROR))
                TraceDefaults.traceInterface.error(getClass().getName(), "openStore", "can't read " + file + ": " + e);
        }
    }

    public synchronized boolean propertyExists(String name)
    {
        return properties.containsKey(name);
    }

    public void addProperty(Property property, String name)
    {
        addProperty(property, name, false);
    }

    /**
     * A persistent property takes its stored value, if one was committed before.
     */
    public void addProperty(Property property, String name, boolean persistent)
    {
        synchronized(this)
        {
            if(properties.containsKey(name))
                throw new PropertyException("property exists: " + name);
            // The name is set before restore, because restore looks up the record by that name.
            property.setName(name, persistent, this);
            if(persistent)
                restore(property);
            properties.put(name, property);
        }
        // Runs after the monitor is released. Added events go only to registered listeners, since
        // the property's own listeners hear only changes.
        notifyListeners(property, 2);
    }

    private void restore(Property property)
    {
        Object[] record = (Object[])stored.get(property.getName());
        if(record == null)
            return;
        property.setVersion(((Integer)record[0]).intValue());
        // A record of another version is dropped from the map and leaves the file only at the next
        // save. Version -1 makes getVersion fall back to the class version. For example, record
        // version 1 against class version 2 drops the record, and the property keeps its
        // constructed value.
        if(property.getVersion() != property.getClassVersion() && property.removeOnVersionMismatch())
        {
            stored.remove(property.getName());
            property.setVersion(-1);
            return;
        }
        try
        {
            // If the read fails, whatever readAttributes set before the failure stays.
            property.readAttributes(new DataInputStream(new ByteArrayInputStream((byte[])record[1])));
        }
        catch(IOException e)
        {
            if(TraceDefaults.checkLevel(Level.ERROR))
                TraceDefaults.traceInterface.error(getClass().getName(), "restore", property.getName() + ": " + e);
        }
    }

    public synchronized Property getProperty(String name)
    {
        Property property = (Property)properties.get(name);
        // An unknown name throws instead of returning null, so callers test propertyExists first,
        // as AllCallsFilterManager does.
        if(property == null)
            throw new NoSuchPropertyException(name);
        return property;
    }

    /**
     * The properties whose names match the name or '*' pattern.
     */
    public synchronized Enumeration getProperties(String pattern)
    {
        Vector matching = new Vector();
        for(Enumeration e = properties.elements(); e.hasMoreElements();)
        {
            Property property = (Property)e.nextElement();
            if(matches(pattern, property.getName()))
                matching.addElement(property);
        }
        // Returns a snapshot in Hashtable order, which is not defined, so later adds and removes
        // do not affect it.
        return matching.elements();
    }

    public void removeProperty(String name)
    {
        Property property;
        synchronized(this)
        {
            // Removing an unknown name does nothing; the notify and dispose for a real removal run
            // outside the monitor.
            property = (Property)properties.remove(name);
        }
        if(property != null)
        {
            // The property is already out of the map, and notifyListeners lets this through only
            // because the event is 3.
            notifyListeners(property, 3);
            property.dispose();
        }
    }

    public void removeProperty(Property property)
    {
        removeProperty(property.getName());
    }

    public synchronized void addListener(IPropertyListener listener, String pattern)
    {
        // Nothing stops duplicates, so adding the same pair twice keeps two entries;
        // notifyListeners still calls the listener only once per event.
        listenerPatterns.addElement(pattern);
        listenerObjects.addElement(listener);
    }

    public synchronized void removeListener(IPropertyListener listener, String pattern)
    {
        // Removes only the first entry that matches both listener and pattern.
        for(int i = 0; i < listenerObjects.size(); i++)
            if(listenerObjects.elementAt(i) == listener && listenerPatterns.elementAt(i).equals(pattern))
            {
                listenerObjects.removeElementAt(i);
                listenerPatterns.removeElementAt(i);
                return;
            }
    }

    /**
     * Removes the listener from every name it listens to.
     */
    public synchronized void removeListener(IPropertyListener listener)
    {
        // Walks backwards so that removeElementAt does not shift entries that have not been
        // checked yet.
        for(int i = listenerObjects.size() - 1; i >= 0; i--)
            if(listenerObjects.elementAt(i) == listener)
            {
                listenerObjects.removeElementAt(i);
                listenerPatterns.removeElementAt(i);
            }
    }

    private static boolean matches(String pattern, String name)
    {
        // "a.b.*" matches "a.b.c" and "a.b." but not "a.b"; a bare "*" matches every name.
        if(pattern.endsWith("*"))
            return name.startsWith(pattern.substring(0, pattern.length() - 1));
        return pattern.equals(name);
    }

    void propertyChanged(Property property)
    {
        notifyListeners(property, 1);
    }

    /**
     * Tells the property's own listeners and the matching registered ones, each once.
     */
    private void notifyListeners(Property property, int event)
    {
        Vector targets = new Vector();
        synchronized(this)
        {
            // Change and add events for a property that is not the one mapped under its name are
            // dropped; removed events always go through.
            if(property.getName() != null && properties.get(property.getName()) != property && event != 3)
                return;
            // A property's own listeners, from Property.addListener, hear only change events.
            if(event == 1)
                targets.addAll(property.getListeners());
            for(int i = 0; i < listenerObjects.size(); i++)
                if(matches((String)listenerPatterns.elementAt(i), property.getName()) && !targets.contains(listenerObjects.elementAt(i)))
                    targets.addElement(listenerObjects.elementAt(i));
        }
        Property sent = property;
        // One clone is taken before the loop and every listener gets that same copy, so later
        // changes to the live property do not show in it. If cloning fails, the live property is
        // sent instead.
        if(property.notifyPropertyCopy)
        {
            try
            {
                sent = (Property)property.clone();
            }
            catch(CloneNotSupportedException e)
            {
                sent = property;
            }
        }
        for(int i = 0; i < targets.size(); i++)
        {
            IPropertyListener listener = (IPropertyListener)targets.elementAt(i);
            try
            {
                if(event == 1)
                    listener.propertyChanged(sent);
                else if(event == 2)
                    listener.propertyAdded(sent);
                else
                    listener.propertyRemoved(sent);
            }
            catch(RuntimeException e)
            {
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.printStackTrace(e);
            }
        }
    }

    /**
     * Writes the property's committed value and saves the store file.
     */
    synchronized void store(Property property)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            property.writeAttributes(new DataOutputStream(bytes));
            // The record keeps the class version, so restore can compare it with the class version
            // in force after a restart.
            stored.put(property.getName(), new Object[] {Integer.valueOf(property.getClassVersion()), bytes.toByteArray()});
            // Every store rewrites the whole file with all records, not just this one.
            save();
        }
        catch(IOException e)
        {
            if(TraceDefaults.checkLevel(Level.ERROR))
                TraceDefaults.traceInterface.error(getClass().getName(), "store", property.getName() + ": " + e);
        }
    }

    private void save()
        throws IOException
    {
        if(storeFile == null)
            return;
        if(storeFile.getParentFile() != null)
            storeFile.getParentFile().mkdirs();
        // Writing to a ".tmp" file and then renaming it leaves the old store file whole if writing
        // stops partway.
        File tmp = new File(storeFile.getPath() + ".tmp");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp));
        try
        {
            out.writeInt(stored.size());
            for(Enumeration e = stored.keys(); e.hasMoreElements();)
            {
                String name = (String)e.nextElement();
                Object[] record = (Object[])stored.get(name);
                out.writeUTF(name);
                out.writeInt(((Integer)record[0]).intValue());
                out.writeInt(((byte[])record[1]).length);
                out.write((byte[])record[1]);
            }
        }
        finally
        {
            out.close();
        }
        // A failed rename becomes an IOException, which store traces; the record stays in the
        // stored map regardless.
        if(!tmp.renameTo(storeFile))
            throw new IOException("can't replace " + storeFile);
    }
}
