/*
 * Exercises PropertyManagerServices on a store file in a temporary directory. JUnit gives each
 * test its own directory, so stored values never carry over between tests. Opening a second
 * manager on the same file stands in for a restart. Registering a persistent property then loads
 * the value last committed to the store, if that value's class version matches. The listener tests
 * check which changes are reported, to whom, and in what order.
 */
package cip.props;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cip.setg.IpStacksStateProperty;
import cip.setg.LineRingProperty;
import cip.sys.SystemManager;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Typed properties, listeners, and committed persistent values across a restart.
 */
class PropertyStoreTest
{
    @TempDir
    Path data;

    @BeforeAll
    static void model()
    {
        // SystemManager's property manager is shared across test classes, so the model number is
        // added only when nothing has added it yet.
        if (!SystemManager.getPropertyManager().propertyExists("device.settings.modelnumber"))
            SystemManager.getPropertyManager().addProperty(new StringProperty("CP-8865"), "device.settings.modelnumber");
    }

    /**
     * Each call opens a new manager on the same properties.dat, so a second call reads what the
     * first one committed.
     */
    private PropertyManagerServices open()
    {
        PropertyManagerServices manager = new PropertyManagerServices();
        manager.openStore(new File(data.toFile(), "properties.dat"));
        return manager;
    }

    @Test
    void committedPersistentValuesSurviveARestart()
    {
        PropertyManagerServices before = open();
        LineRingProperty rings = new LineRingProperty();
        before.addProperty(rings, LineRingProperty.PROPERTY_NAME, true);
        rings.set(1, 3);
        rings.commit();
        IntegerProperty uncommitted = new IntegerProperty(5);
        before.addProperty(uncommitted, "test.uncommitted", true);
        // The value 6 is never committed, so the restart gives back the default, 5.
        uncommitted.setValue(6);
        IntegerProperty notPersistent = new IntegerProperty(1);
        // Registered as not persistent, so even a commit stores nothing. Registering it as
        // persistent after the restart still gives the default, 1.
        before.addProperty(notPersistent, "test.volatile", false);
        notPersistent.setValue(2);
        notPersistent.commit();

        PropertyManagerServices after = open();
        LineRingProperty restored = new LineRingProperty();
        after.addProperty(restored, LineRingProperty.PROPERTY_NAME, true);
        assertEquals(3, restored.get(1));
        IntegerProperty again = new IntegerProperty(5);
        after.addProperty(again, "test.uncommitted", true);
        assertEquals(5, again.getValue());
        IntegerProperty volatileAgain = new IntegerProperty(1);
        after.addProperty(volatileAgain, "test.volatile", true);
        assertEquals(1, volatileAgain.getValue());
    }

    @Test
    void storedDataOfAnotherVersionIsDropped()
    {
        PropertyManagerServices before = open();
        StringProperty old = new StringProperty("x");
        before.addProperty(old, "test.versioned", true);
        old.commit();
        // Its class version is 2, which does not match the stored data, so the stored "x" is
        // dropped and the default "new" is kept.
        StringProperty newer = new StringProperty("new") {
            public int getClassVersion() { return 2; }
        };
        open().addProperty(newer, "test.versioned", true);
        assertEquals("new", newer.getValue());
        StringProperty same = new StringProperty("y");
        // A later property with the default version still reads "x", because registering "newer"
        // did not overwrite what was stored.
        open().addProperty(same, "test.versioned", true);
        assertEquals("x", same.getValue());
    }

    @Test
    void listenersHearChangesAddsAndRemovesByNameAndWildcard()
    {
        PropertyManagerServices manager = open();
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        IPropertyListener listener = new IPropertyListener() {
            public void propertyChanged(Property p) { heard.add("changed " + p.getName() + "=" + p); }
            public void propertyAdded(Property p) { heard.add("added " + p.getName()); }
            public void propertyRemoved(Property p) { heard.add("removed " + p.getName()); }
        };
        // The wildcard listener hears adds, changes and removals under device.lines., but nothing
        // about device.other.
        manager.addListener(listener, "device.lines.*");
        IntegerProperty line = new IntegerProperty(1);
        manager.addProperty(line, "device.lines.1");
        manager.addProperty(new IntegerProperty(1), "device.other");
        // The value is already 1, so no change is reported; only the change to 2 appears in the
        // list.
        line.setValue(1);
        line.setValue(2);
        manager.removeListener(listener, "device.lines.*");
        // After the wildcard listener is gone, only a listener attached to the property itself
        // hears the change to 3.
        line.addListener(listener);
        line.setValue(3);
        line.removeListener(listener);
        // Listening by exact name is enough to hear the removal.
        manager.addListener(listener, "device.lines.1");
        manager.removeProperty("device.lines.1");
        assertEquals(List.of("added device.lines.1", "changed device.lines.1=2", "changed device.lines.1=3", "removed device.lines.1"), heard);
        assertFalse(manager.propertyExists("device.lines.1"));
        assertThrows(NoSuchPropertyException.class, () -> manager.getProperty("device.lines.1"));
        // Adding a second property under a name that already exists throws.
        assertThrows(PropertyException.class, () -> manager.addProperty(new IntegerProperty(1), "device.other"));
        assertTrue(manager.getProperties("device.*").hasMoreElements());
    }

    @Test
    void listenersOfACopyingPropertyGetASnapshotAndProvisionalValuesWaitForCommit()
    {
        PropertyManagerServices manager = open();
        List<Property> heard = new ArrayList<>();
        IpStacksStateProperty stacks = new IpStacksStateProperty();
        manager.addProperty(stacks, "device.settings.network.ipstacksstate", true);
        manager.addListener(new IPropertyListener() {
            public void propertyChanged(Property p) { heard.add(p); }
            public void propertyAdded(Property p) { }
            public void propertyRemoved(Property p) { }
        }, "device.settings.network.ipstacksstate");
        // Each setValue passes the IPv4 state and a second number. The first call makes IPv4 state
        // 1 and the second makes it 2.
        stacks.setValue(1, 107);
        stacks.setValue(2, 109);
        // The first event still shows state 1 after the property moved on to 2, so listeners get a
        // copy taken at the time of the change, not the live property.
        assertEquals(1, ((IpStacksStateProperty) heard.get(0)).getIPv4State());
        assertEquals(2, stacks.getIPv4State());

        Provisional provisional = stacks.getProvisionalIF();
        // A provisional value leaves the current value "2,109" unchanged until it is committed.
        provisional.setProvisionalValue("1,1");
        assertEquals("2,109", stacks.getValue());
        // The commit makes "1,1" the value, clears the provisional one and stores it, so a
        // reopened store gives "1,1".
        provisional.commitProvisionalValue();
        assertFalse(provisional.hasProvisionalValue());
        IpStacksStateProperty restored = new IpStacksStateProperty();
        open().addProperty(restored, "device.settings.network.ipstacksstate", true);
        assertEquals("1,1", restored.getValue());
    }
}
