/*
 * Starts the phone framework's modules inside the test JVM and drives a test application through
 * them. start() loads the trace, input, notification and application-manager modules, then loads
 * App and raises it. The static fields it sets are shared by all tests in the class, and every
 * test ends with App in focus again. Page and App write what happens to them into the shared log,
 * and the tests poll that log, the softkey bar and the focus with await(), because the framework
 * handles events on its own queue threads. The last test runs a separate phone process driven from
 * its console.
 */
package cip.comp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cip.app.AppDataRepository;
import cip.app.BuiltInAppData;
import cip.app.BuiltInAppFactory;
import cip.app.Feature;
import cip.app.IDynamicModuleListener;
import cip.app.INotifier;
import cip.app.KeypadKey;
import cip.app.NavigationKey;
import cip.app.Notification;
import cip.app.SLApplicationFeature;
import cip.app.SLApplicationManager;
import cip.go4.Features;
import cip.go4.OverviewModel;
import cip.go4.SLApplication;
import cip.l10n.KateProperty;
import cip.logger.ITraceCmd;
import cip.logger.TraceInterface;
import cip.mmgr.IMediaManagerUserInput;
import cip.sys.Interface;
import cip.sys.PhoneProcess;
import cip.sys.Service;
import cip.sys.SystemManager;
import cip.userio.InputManager;
import cip.userio.KeyAction;
import cip.util.DoublyLinkedList;
import cip.util.List;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pages, text entry and applications through the framework with the native UI stand-in loaded: an application's page,
 * its softkeys (pressed through JniJavaQtApi), keys, alerts and notifications; text entry in
 * SLInputProxy; launching, closing and unloading applications.
 */
public class FrameworkTest
{
    /**
     * A Vector because pages append to it on the application's queue thread while the test thread
     * reads it.
     */
    static final Vector<String> log = new Vector<>();
    static SLApplicationManager manager;
    static InputManager input;
    static App home;

    /**
     * A two-row menu page with Exit and Call as its dynamic features. Exit removes the page and
     * Call only logs.
     */
    public static class Page extends SLMenuModel
    {
        public Page()
        {
            super("TestPage");
        }

        protected void initialize()
        {
            // Rows a and b have indexes 0 and 1. The tests expect Exit in softkey slot 0 and Call
            // in slot 1.
            List rows = new DoublyLinkedList();
            rows.add(new ListItemModel("a", 0, "Row A", "", null, true, false));
            rows.add(new ListItemModel("b", 1, "Row B", "", null, true, false));
            setList(rows);
            setSelectedIndex(0);
            setDynamicFeatures(new Feature[] {Features.createApplicationFeature(Features.EXIT), Features.createApplicationFeature(Features.CALL)});
        }

        protected void featureInvoked(Feature feature, int i)
        {
            log.add("feature " + feature.getLabel());
            // Only Exit closes the page; every other feature is just logged.
            if(feature.getData() == Features.EXIT)
                removeMe();
        }

        protected void onItemSelected(ListItemModel item)
        {
            log.add("selected " + item.getId());
        }

        /**
         * Logs the id of the row highlighted at the moment the default action runs, so "default b"
         * means row b was opened.
         */
        public void performDefaultAction()
        {
            log.add("default " + getListItem(getSelectedIndex()).getId());
        }
    }

    /**
     * Builds its overview around the single Page. The other hooks return null or 0 or do nothing,
     * because the tests need none of them.
     */
    public static class App extends SLApplication
    {
        final Page page = new Page();

        protected boolean myAppLoad()
        {
            // This binds the page to a full-screen list display; the view object itself is not
            // kept.
            new SLComponentView(page, new SLListFullDisplay(""));
            overviewModel = new OverviewModel(this, page);
            // The overview model is both the overview and the task container, and it is
            // initialized only after both fields are set.
            theTaskContainer = overviewModel;
            overviewModel.initialize();
            return true;
        }

        protected void myAppUnload()
        {
        }

        protected SLApplicationFeature getApplicationFeature()
        {
            return null;
        }

        protected String getResourceName()
        {
            return null;
        }

        protected void setHelpIds()
        {
        }

        protected Object getDynamicFeatureBundle()
        {
            return null;
        }

        public int getBundleId()
        {
            return 0;
        }
    }

    /**
     * A second application type, so that launching it gives an instance that can be told apart
     * from home by its class.
     */
    public static class Other extends App
    {
    }

    /**
     * A media service that counts dtmfOff calls. The test registers it so it can see when a keypad
     * tone is ended.
     */
    static class Media implements Service, IMediaManagerUserInput
    {
        int off;

        public Interface getInterface(Class c)
        {
            return this;
        }

        public void dtmfOn(cip.app.KeypadKey k, cip.mmgr.ToneDirection d)
        {
        }

        public void dtmfOff()
        {
            off++;
        }
    }

    @BeforeAll
    static void start()
    {
        // Loaded only when no trace service is registered yet, because another test class in the
        // same JVM may already have loaded it.
        if(SystemManager.getService(ITraceCmd.class) == null)
            SystemManager.loadModule("cip.logger.TraceService");
        SystemManager.loadModule("cip.userio.InputService");
        SystemManager.loadModule("cip.notif.NotificationService");
        manager = (SLApplicationManager)SystemManager.loadModule("cip.app.SLApplicationManager");
        input = (InputManager)SystemManager.getService(InputManager.class).getInterface(InputManager.class);
        home = (App)SystemManager.loadModule(App.class.getName());
        home.raise();
        // Loading is not enough: the test waits until home has focus and its page is open, so that
        // softkey and key tests start from a known screen.
        await(() -> manager.getApplicationInFocus() == home && home.page.opened);
    }

    /**
     * Polls up to 200 times, 20 ms apart, which is about 4 s, then asserts the condition one last
     * time.
     */
    static void await(BooleanSupplier condition)
    {
        for(int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch(InterruptedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static String softkey(int i)
    {
        // Returns the label in slot i, or null when the bar has fewer slots or the slot is empty,
        // so the test can poll before the bar is built.
        cip.app.FireboxSoftkey[] keys = manager.getFrame().getSoftKeyBar().getSoftKeys();
        return i < keys.length && keys[i] != null ? keys[i].getFeature().getLabel() : null;
    }

    @Test
    void pageSoftkeysKeysAlertsAndNotifications()
    {
        await(() -> "Call".equals(softkey(1)));
        // Presses slot 1 with the label the test expects to find there.
        JniJavaQtApi.invokeSoftkey(1, 0, "Call");
        await(() -> log.contains("feature Call"));
        // the page is told where the highlight went; select or a row's digit opens the row
        input.keyEvent(NavigationKey.DOWN, KeyAction.DOWN);
        // Moving the highlight only reports the selection; the default action must not run yet.
        await(() -> home.page.getSelectedIndex() == 1 && log.contains("selected b") && !log.contains("default b"));
        input.keyEvent(NavigationKey.SELECT, KeyAction.DOWN);
        await(() -> log.contains("default b"));
        // With row b highlighted, digit 1 still opens row a.
        input.keyEvent(KeypadKey.getKey('1'), KeyAction.DOWN);
        await(() -> log.contains("default a"));

        SLAlertModel alert = new SLAlertModel("Alert", "Something happened");
        new SLComponentView(alert, new SLFullDisplay(""));
        // The alert is added and opened on the application's own queue thread, not on the test
        // thread.
        home.getQueueManager().post(() -> {
            home.page.addChild(alert);
            home.page.openChild(alert.getName());
        });
        // An open alert replaces the page softkeys with its own OK in slot 0.
        await(() -> "OK".equals(softkey(0)));
        JniJavaQtApi.invokeSoftkey(0, 0, "OK");
        // OK closes the alert, and the page's Call softkey comes back.
        await(() -> !home.page.hasChildren() && "Call".equals(softkey(1)));

        INotifier notifier = (INotifier)SystemManager.getService(INotifier.class).getInterface(INotifier.class);
        Notification note = new Notification("Configuring IP", 0, 0);
        // Slot 0 holds the note right after it starts, and it must be cleared on its own within
        // the 4 s await.
        notifier.startNotification(note, 200);
        assertSame(note, notifier.getNotifications()[0]);
        await(() -> notifier.getNotifications()[0] == null);
    }

    @Test
    void multiTapBackspaceAndLongStar()
    {
        Vector<String> texts = new Vector<>();
        InputWatcher watcher = new InputWatcher() {
            public void notifyInputUpdate()
            {
            }

            public void inputStateChanged(boolean editing)
            {
            }

            public void inputTextChanged(String text)
            {
                texts.add(text);
            }
        };
        Media media = new Media();
        // Registered so the test can count how often the input code ends a tone; it is removed
        // again at the end.
        SystemManager.registerService(IMediaManagerUserInput.class, media);
        SLTaskModel.ApplicationProxy proxy = home.page.getApplicationProxy();
        SLInputProxy in = SLInputProxy.getInstance("FrameworkTest");
        InputItemModel alpha = new InputItemModel("alpha", 0, KateProperty.KATE_ALPHA, null);
        in.enterInputMode(alpha, watcher, proxy);
        // Multi-tap: 2, 2 gives "b" and 3 starts a new letter "d", because it is a different key.
        for(char c : "223".toCharArray())
            in.processKeyDownEvent(KeypadKey.getKey(c));
        assertEquals("bd", alpha.getDataString());
        // The wait outlasts the multi-tap window, so the next press of 3 adds a new "d" ("bdd")
        // instead of cycling it to "e".
        sleep(900);
        in.processKeyDownEvent(KeypadKey.getKey('3'));
        assertEquals("bdd", alpha.getDataString());
        // The watcher sees every text change, and its last text is "bd" after the backspace.
        in.backspace();
        assertEquals("bd", texts.lastElement());
        in.escapeInputMode();

        InputItemModel phone = new InputItemModel("phone", 0, KateProperty.KATE_TELEPHONE, null);
        in.enterInputMode(phone, watcher, proxy);
        // A short star press, with its key-up, gives "*", and pound then adds "#".
        in.processKeyDownEvent(KeypadKey.STAR);
        in.processKeyUpEvent(KeypadKey.STAR);
        in.processKeyDownEvent(KeypadKey.POUND);
        assertEquals("*#", phone.getDataString());
        in.escapeInputMode();
        phone.reset();
        in.enterInputMode(phone, watcher, proxy);
        // Star held with no key-up turns into "+" on its own, and the tone is ended once.
        in.processKeyDownEvent(KeypadKey.STAR);
        await(() -> phone.getDataString().equals("+"));
        await(() -> media.off == 1);
        in.escapeInputMode();

        // Leaving input mode before the long press fires must cancel it. After 1300 ms the count
        // is still 1, so no second tone end and no "+" came.
        in.enterInputMode(new InputItemModel("again", 0, KateProperty.KATE_TELEPHONE, null), watcher, proxy);
        in.processKeyDownEvent(KeypadKey.STAR);
        in.escapeInputMode();
        sleep(1300);
        assertEquals(1, media.off);
        SystemManager.unregisterService(IMediaManagerUserInput.class);
    }

    @Test
    void launchCloseUnloadAndUnavailableApplications()
    {
        // An entry that launches Other by its class name; launchApp(4) loads a new instance and
        // brings it to focus.
        BuiltInAppData data = new BuiltInAppData("Other", AppDataRepository.genericIcon, "test/Other", Other.class.getName());
        data.launchApp(4);
        await(() -> manager.getApplicationInFocus() instanceof Other);
        Other other = (Other)manager.getApplicationInFocus();
        await(() -> "Exit".equals(softkey(0)) && other.page.opened);
        JniJavaQtApi.invokeSoftkey(0, 0, "Exit");
        // Exit removes Other's page, which deactivates the application and hands focus back to
        // home.
        await(() -> manager.getApplicationInFocus() == home && !other.isActive() && !other.page.opened);
        await(() -> "Call".equals(softkey(1)));

        // asked to close while another application's cover waits for its answer: it still closes
        data.launchApp(4);
        await(() -> manager.getApplicationInFocus() == other && other.isActive());
        // The latch keeps Other's queue busy, so the close request below is queued while Other
        // cannot answer yet.
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        other.getQueueManager().post(() -> {
            try
            {
                held.await();
            }
            catch(InterruptedException e)
            {
                throw new IllegalStateException(e);
            }
        });
        home.raise();
        other.requestToClose(cip.app.IApplicationListener.ActiveStateChangeCause.FEATURE_INACTIVE);
        // Releasing the latch lets Other's queue go on; Other must still end up inactive with home
        // in focus.
        held.countDown();
        await(() -> manager.getApplicationInFocus() == home && !other.isActive());

        // The proxy delivers the unload on the manager's own queue, as a real module loader would.
        IDynamicModuleListener loader = (IDynamicModuleListener)manager.getQueueManager().createProxy(new IDynamicModuleListener.Dispatcher(manager), IDynamicModuleListener.FAMILY);
        loader.unloadDynamicModule(data);
        await(() -> !java.util.Arrays.asList(manager.getApplications()).contains(other));

        // Known built-in names still give entries, while an unknown Application: URL gives null.
        assertEquals("VPN", ((BuiltInAppData)BuiltInAppFactory.createAppData("vpn")).getLabel());
        assertNull(AppDataRepository.getInternalAppFromUrl("Application:nothing"));
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        TraceInterface.setOutput(new PrintStream(trace, true));
        // Both launches name applications whose classes cannot be loaded here. Each must only be
        // traced as unavailable, and focus stays on home.
        manager.appLaunchRequest("vpn", 1, null);
        AppDataRepository.getInternalAppFromUrl("Application:edge").launchApp(1);
        await(() -> trace.toString().contains("unavailable: edge (cip.edge.EdgeApp)"));
        TraceInterface.setOutput(System.err);
        assertTrue(trace.toString().contains("unavailable: vpn (cip.vpn.Vpn)"));
        assertSame(home, manager.getApplicationInFocus());
    }

    @Test
    void consoleDrivesThePhoneFromTheStart(@TempDir Path data) throws Exception
    {
        // This phone runs as a separate process with a fresh temporary data directory, and these
        // console commands are run in order from the start.
        String out = PhoneProcess.run(data.toFile(), "softkey 0", "key 5", "nav down", "line 1", "session 2", "hold", "cli debug qt page info", "quit");
        // The output must show the UI being initialized and the softkey bar shown, and the debug
        // command being passed to the UI layer.
        assertTrue(out.contains("qt initializeUI\nqt showSoftkeyBar true\n") && out.contains("qt setDebugQtLevel info page"), out);
        assertFalse(out.contains("Exception") || out.contains("unknown command"), out);
    }
}
