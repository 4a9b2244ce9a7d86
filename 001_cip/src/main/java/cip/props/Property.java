package cip.props;

import cip.sys.SystemManager;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * A named, typed value of the phone, kept by the property manager. Listeners hear of every change;
 * a persistent property keeps its committed value across a restart.
 */
public abstract class Property
    implements Cloneable
{
    private String name;
    private boolean persistent;
    private PropertyManagerServices manager;
    private int version = -1;
    private Vector listeners = new Vector();
    private ProvisionalValue provisional;
    /**
     * When true, listeners get a copy of the property as it was when it changed.
     */
    protected boolean notifyPropertyCopy;

    public static Property getProperty(String name)
    {
        return SystemManager.getPropertyManager().getProperty(name);
    }

    public static boolean propertyExists(String name)
    {
        return SystemManager.getPropertyManager().propertyExists(name);
    }

    public static void removeProperty(String name)
    {
        SystemManager.getPropertyManager().removeProperty(name);
    }

    public String getName()
    {
        return name;
    }

    void setName(String name, boolean persistent, PropertyManagerServices manager)
    {
        this.name = name;
        this.persistent = persistent;
        this.manager = manager;
    }

    public boolean isPersistent()
    {
        return persistent;
    }

    public abstract int getClassVersion();

    public abstract void readAttributes(DataInput in)
        throws EOFException, IOException;

    public abstract void writeAttributes(DataOutput out)
        throws IOException;

    /**
     * The version of the stored data this property was read from, or its class version.
     */
    public int getVersion()
    {
        return version < 0 ? getClassVersion() : version;
    }

    void setVersion(int version)
    {
        this.version = version;
    }

    /**
     * Whether stored data of another version is dropped rather than read.
     */
    public boolean removeOnVersionMismatch()
    {
        return true;
    }

    public void addListener(IPropertyListener listener)
    {
        if(!listeners.contains(listener))
            listeners.addElement(listener);
    }

    public void removeListener(IPropertyListener listener)
    {
        listeners.removeElement(listener);
    }

    Vector getListeners()
    {
        return listeners;
    }

    /**
     * Tells every listener that the value changed.
     */
    public void setPropertyChanged()
    {
        if(manager != null)
            manager.propertyChanged(this);
    }

    /**
     * Tells every listener that the value changed; commit: the value is first made the one that
     * survives a restart.
     */
    public void setPropertyChanged(boolean commit)
    {
        if(commit)
            commit();
        setPropertyChanged();
    }

    /**
     * Makes the current value the one that survives a restart.
     */
    public void commit()
    {
        if(persistent && manager != null)
            manager.store(this);
    }

    public Object getPersistentValue()
    {
        return toString();
    }

    public void setPersistentValue(Object value)
    {
        fromString(String.valueOf(value));
    }

    public void fromString(String text)
        throws PropertyFormatException
    {
        throw new PropertyFormatException(getClass().getName() + " has no text form");
    }

    public Provisional getProvisionalIF()
    {
        if(provisional == null)
            provisional = new ProvisionalValue();
        return provisional;
    }

    public void dispose()
    {
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

    public String toString()
    {
        return String.valueOf(getPersistentValue());
    }

    private final class ProvisionalValue
        implements Provisional
    {
        private Object value;
        private boolean set;

        public boolean hasProvisionalValue()
        {
            return set;
        }

        public Object getProvisionalValue()
        {
            return value;
        }

        public void setProvisionalValue(Object value)
        {
            this.value = value;
            set = true;
        }

        public void commitProvisionalValue()
        {
            if(!set)
                return;
            set = false;
            setPersistentValue(value);
            value = null;
            commit();
        }
    }
}
