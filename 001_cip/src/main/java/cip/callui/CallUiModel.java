/*
 * Keeps the call screen's session list, soft keys, line key states, alerts and toasts in step with
 * the call agent, the property store and the hardware keys. Call events come in through
 * callFeatureChanged and processCallStateChanged, property events through propertyChanged, and key
 * events through featureInvoked and the process*Key methods. Most of these paths end in
 * filterSessionList, which rebuilds the listed sessions from lineListModel, or in updateSession,
 * which redraws a single row. The main shared state is the active filter property
 * (device.sessionui.activefilter): many paths set it, and a change comes back through
 * propertyChanged to refilter the list and redraw the header. Dial windows, alerts, video and call
 * detail open as child models, and childRemoved decides what to show next, including incoming-call
 * alerts that were queued; initialize uses the listener proxy that appProxyReady creates, so
 * appProxyReady has to run first.
 */
package cip.callui;

import cip.accessories.kem.KEMFeatureKey;
import cip.accessories.kem.KEMFeatureKeyList;
import cip.accessories.kem.KEMLineStates;
import cip.accessories.kem.KEMProperty;
import cip.app.AppDataRepository;
import cip.app.ApplicationDataIF;
import cip.app.ApplicationFeature;
import cip.app.BuiltInAppFactory;
import cip.app.Feature;
import cip.app.IApplicationListener;
import cip.app.IFeatureListener;
import cip.app.INotifier;
import cip.app.KeypadKey;
import cip.app.ModeInfoIF;
import cip.app.SLApplicationManager;
import cip.callagent.Call;
import cip.callagent.CallAgent;
import cip.callagent.CallControlFeature;
import cip.callagent.CallControlState;
import cip.callagent.CallFeature;
import cip.callagent.CallFeaturesProperty;
import cip.callagent.CallNumberHandle;
import cip.callagent.CallSecurity;
import cip.callagent.CallType;
import cip.callagent.ForwardProperty;
import cip.callagent.ICallAgent;
import cip.callagent.LineFeature;
import cip.callagent.LineProperty;
import cip.callagent.MessageFeature;
import cip.callagent.MessageProperty;
import cip.callagent.PrivacySetting;
import cip.callhist.ICallHistory;
import cip.callhist.ICallHistoryListener;
import cip.cfg.DeviceLines;
import cip.comp.ListItemModel;
import cip.comp.QtProvider;
import cip.comp.SLAlertModel;
import cip.comp.SLComponentModel;
import cip.comp.SLComponentView;
import cip.comp.SLFullDisplay;
import cip.edge.EdgeUtilities;
import cip.embracecc.EmbraceCcAdapter;
import cip.go4.Features;
import cip.l10n.PhraseTags;
import cip.logger.Level;
import cip.mmgr.HookSwitchFeature;
import cip.mmgr.IMediaManagerUserInput;
import cip.mmgr.MediaResource;
import cip.mmgr.ToneDirection;
import cip.notif.SLNotification;
import cip.prefs.AllCallsFilterManager;
import cip.prefs.AllCallsFilterProperty;
import cip.props.BooleanProperty;
import cip.props.IPropertyListener;
import cip.props.IntegerProperty;
import cip.props.LongProperty;
import cip.props.Property;
import cip.setg.FIPSStatusProperty;
import cip.sipcc.FeatureController;
import cip.sipcc.FeatureKeyHandler;
import cip.sipcc.SipLineProperty;
import cip.sys.IReset;
import cip.sys.IResourceListener;
import cip.sys.ITimerListener;
import cip.sys.Resource;
import cip.sys.ResourceReservation;
import cip.sys.Service;
import cip.sys.SystemManager;
import cip.sys.Timer;
import cip.userio.InputManager;
import cip.userio.KeyAction;
import cip.util.ListIterator;
import cip.util.StringUtil;
import cip.util.TimeFormat;
import cip.video.BackgroundVideoModel;
import cip.video.VideoFullScreenDisplay;
import cip.video.VideoFullScreenModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents the top-level application context for the Call Ui feature. This encompasses multiple
 * lines and the Session List (session list only appears if there are active sessions.)
 */
public class CallUiModel extends SLComponentModel
        implements IPropertyListener, IResourceListener, ICallHistoryListener, IFeatureListener {

    /**
     * Queued proxy that delivers property events to propertyChanged. It is created in
     * appProxyReady and used for every subscription in initialize and dispose except
     * wlan.exceededmediumtime, which registers this object directly.
     */
    private IPropertyListener.Proxy propertyListener;

    /**
     * Model objects for each line and session pair.
     */
    private LineListModel lineListModel = null;

    /**
     * Model for simplified call.
     */
    private SimplifiedCallModel simplifiedCallModel = null;

    /**
     * User has taken phone off-hook
     */
    private boolean isOffHookEvent = false;

    /**
     * Model of the background video that follows a connected video session.
     */
    private BackgroundVideoModel backgroundVideoModel = null;

    /**
     * Header shown above the session list.
     */
    private Header header = null;

    /**
     * Features accessible from the Header Bar.
     */
    private Feature[] homeFeatureSet = new Feature[0];

    /**
     * Produces commands sent to a call register.
     */
    private ICallAgent callAgentCmdSink = null;

    /**
     * Focus element name of the header bar.
     */
    protected static final String HEADER_BAR = "HEADER";

    /**
     * The device.sessionui.activefilter property, which holds the line instance whose sessions are
     * listed. lineListModel decides whether the current value means all calls or alerting calls,
     * and outOfService sets it to -1. Writing a new value comes back through propertyChanged,
     * which redraws the header, selects the line key and refilters the list.
     */
    private IntegerProperty theActiveFilter = null;

    /**
     * A snapshot of whether the phone is considered idle at any given time.
     */
    private boolean phoneIdle = true;

    /**
     * A snapshot of whether the phone is registered at any given time.
     */
    private boolean registered = false;

    /**
     * A snapshot of whether sessions should be controlled in the UI at any given time.
     */
    private boolean sessionVisible = false;

    /**
     * a view of the sessions that are listed in session List
     */
    private Map filteredSessions = null;

    /**
     * call number of call to be selected after filterSessionList
     */
    private int targetCallNumberToSelect = 0;

    /**
     * Default Resources
     */
    private ResourceReservation onHookSwitchReservation;
    /**
     * Both hook switch reservations are created in initialize with priority 31 and requested right
     * away. When the resource is granted, reservationGranted subscribes featureProxy to it, so
     * hook switch events reach featureInvoked.
     */
    private ResourceReservation offHookSwitchReservation;

    /**
     * IResourceListener interface proxy instance.
     */
    private IResourceListener.Proxy hookSwitchReservationProxy;

    /**
     * Handles Hook-Switch events.
     */
    private IFeatureListener.Proxy featureProxy;
    /**
     * Last feature code passed to launchOffhookDial; it stays at -2 until the first off-hook dial
     * window is launched.
     */
    private int currentFeature = -2;
    /**
     * Call history service, looked up in initialize; callHistLsnrProxy is registered with it there
     * and removed from it in dispose.
     */
    private ICallHistory iCallHistory;

    /**
     * Queued proxy through which call history events reach this model's ICallHistoryListener
     * methods.
     */
    private ICallHistoryListener.Proxy callHistLsnrProxy;

    /**
     * App status notification model. The one second tick advances its timer while it is visible,
     * and filterSessionList reports the listed session count to it after each refilter.
     */
    private AppStatusModel appStatusModel;

    /**
     * on-hook dial model
     */
    private static DialModel onhookDialModel = null;

    /**
     * off-hook dial model
     */
    private static DialModel offhookDialModel = null;

    /**
     * on-hook dial full display
     */
    private static DialFullDisplay onhookDialFullDisplay = null;

    /**
     * off-hook dial full display
     */
    private static DialFullDisplay offhookDialFullDisplay = null;

    /**
     * buffer of digits for on-hook dialing
     */
    private StringBuffer onHookDialingStr = new StringBuffer("");

    /**
     * Set while processHoldKey runs, so a second hold key press that arrives before the first
     * finishes is ignored and logged.
     */
    private boolean isHoldEventPending = false;
    /**
     * True when this model took focus on its own because of call activity, such as an outgoing
     * call, a newly connected call, a session key press or a queued new-call alert. setPhoneIdle
     * gives focus back once the phone turns idle while this is set; a user action such as on-hook
     * dialing, a line key press or pauseMe clears it.
     */
    private boolean appFocusTemporary = false;

    /**
     * Timer names; theTimerListener uses them to tell the three timers apart because they all
     * share one listener.
     */
    private static final String ONE_SECOND_TIMER = "OneSecondTimer";
    private static final String END_CALL_TIMER = "EndCallTimer";

    /**
     * Repeating 1000 ms timer started in initialize. Each tick updates the clock, the session
     * durations and the children; dispose cancels it and sets it to null.
     */
    private Timer durationTimer = Timer.NULL_TIMER;
    /**
     * One-shot timer for delayed session removal, handled by handleEndCallTimer. It is NULL_TIMER
     * whenever no ended session is waiting.
     */
    private Timer endCallTimer = Timer.NULL_TIMER;
    /**
     * Proxy that all three timers report to; it dispatches to theTimerListener and is disposed in
     * dispose.
     */
    private ITimerListener.Proxy timerProxy;

    /**
     * Toast service, used for every SLNotification this model starts or hides.
     */
    private INotifier iNotifier;
    /**
     * Incoming-call toast lifetime in seconds. createNewCallToast shows nothing when it is 0 and
     * otherwise multiplies it by 1000, so 5 gives a 5000 ms toast.
     */
    private IntegerProperty incomingCallToastTimer;

    /**
     * Cached in initialize; propertyChanged calls inService or outOfService when this property
     * changes, and inService returns early while it is false.
     */
    BooleanProperty fullyRegisteredProperty;
    /**
     * Active call count; a change grabs focus from the idle app and reserves or releases the idle
     * token, and createFipsFailedAlert holds back its alert while the count is above 0.
     */
    IntegerProperty activeCallCountProperty;
    /**
     * True while call preservation is active. outOfService then keeps the session list and the
     * filter, and processReleaseKey does not arm the dial tone after release.
     */
    BooleanProperty callPreservationProperty;

    /**
     * Cached call-features property; a change to it only triggers a refilter.
     */
    CallFeaturesProperty callFeaturesProp = null;
    /**
     * Camera shutter state; while it is false, the SELF_VIEW feature shows a toast instead of
     * launching the preview.
     */
    BooleanProperty cameraShutterStateProp = null;

    /**
     * A value of -1 means no notice is pending. propertyChanged shows a toast for any other value
     * and then writes -1 back, so the next real value fires again.
     */
    private IntegerProperty wlanExceededMediumTime = null;

    /**
     * End time in ms mapped to call number, kept in insertion order. handleEndCallTimer reads the
     * oldest entries first and stops at the first entry that is less than 1000 ms old.
     */
    private Map endedSessions;

    /**
     * Maps each session to the last toast shown for it, so a new toast first hides the previous
     * one and processCallStateChanged can hide the toast once no notification is needed.
     */
    private HashMap sessionsWithNotifications;

    private BooleanProperty allCallsOnPrimary = null;
    /**
     * Read through getRevertToAllCalls, which returns false when the property is missing; when
     * true, revertToAllCalls may switch the filter after a call ends.
     */
    private BooleanProperty revertToAllCalls = null;

    /**
     * Gate counter for createFipsFailedAlert. At 0 the alert shows and the counter becomes 1. At 1
     * it shows again only when registered, otherwise the retry timer is re-armed. At 2 the timer
     * stops and the counter goes back to 0. closeAlert subtracts one when it dismisses this alert.
     */
    private int fipsAlertDisplayCount = 0;
    /**
     * Delay in ms before the security alert is tried again, both after Ignore and while the phone
     * is still unregistered.
     */
    private int FIPS_ALERT_INTERVAL = 5000;
    /**
     * One-shot retry timer for the security alert; NULL_TIMER when no retry is pending.
     */
    private Timer fipsAlertTimer = Timer.NULL_TIMER;
    private static final String FIPS_ALERT_TIMER = "FipsAlertTimer";
    /**
     * Set when the security alert is held back by active calls or dismissed through closeAlert.
     */
    private boolean fipsAlertTempSuppress = false;
    /**
     * True between pauseMe and resumeMe; childRemoved does not show queued alerts while it is set.
     */
    private boolean _paused = false;
    /**
     * When present and true, invokeBarge asks the user through BargeAlertModel instead of barging
     * at once.
     */
    private BooleanProperty prompt4Barge = null;

    /**
     * True while an actionable new-call alert, a barge alert or the security alert is open. New
     * incoming-call alerts are queued rather than stacked while it is set; childRemoved clears it
     * when ActionableNewCallAlert or AlertModel is removed.
     */
    private boolean isShowingAlert = false;
    /**
     * Set by insertNewCallAlert. While it is set, childRemoved does not take from the alert queue;
     * the removal of ActionableNewCallAlert clears it after that check, so the re-queued session
     * shows on the next trigger.
     */
    private boolean tempRemovingAlert = false;
    /**
     * Set by processReleaseKey when the vendor config asks for dial tone after ending a call. It
     * keeps setPhoneIdle from giving focus away until the ended session is closed and a new call
     * is started.
     */
    private boolean isProvidDialTonefromReleaseKey = false;

    /**
     * Single listener for the one second, end-call and security-alert timers; timerProxy delivers
     * the events on the application queue.
     */
    private ITimerListener theTimerListener = new ITimerListener() {
        public void timerFired(Timer timer) {
            if (timer.timerName.equals(ONE_SECOND_TIMER)) {
                synchronized (this) {
                    // Pushes the formatted date and time to the Qt layer on every tick, idle or
                    // not.
                    QtProvider.setTimeDate(getDateTimeString());

                    // The session duration field is redrawn only while calls exist and one of the
                    // rows on the session keys shows a timer, as counted by getSessionTimersCount.
                    if (!isPhoneIdle() && getSessionTimersCount() > 0) {
                        notifyUpdateToView(CallUiConstants.FIELD_SESSIONS_DURATION);
                    }

                    // update timer on the visible app status notification
                    if (appStatusModel.getVisible()) {
                        // Advances the elapsed time shown in the app status notification, only
                        // while that notification is visible.
                        appStatusModel.oneSecTick();
                    }

                    // propagate onesecond tick to all callui children objects
                    Object[] chi = getChildrenObjects();
                    // Every open child that implements CallUiChildIF gets the tick, so dial
                    // windows and alerts can keep their own counters without their own timers.
                    for (int i = 0; i < chi.length; i++) {
                        SLComponentModel o = (SLComponentModel) chi[i];
                        if (o instanceof CallUiChildIF) {
                            ((CallUiChildIF) o).oneSecondTick();
                        }
                    }
                }
            } else if (timer.timerName.equals(FIPS_ALERT_TIMER)) {
                // Retry fired after FIPS_ALERT_INTERVAL; it runs the same gate as the first
                // attempt.
                createFipsFailedAlert();
            } else if (timer.timerName.equals(END_CALL_TIMER)) {
                // End-call timer: removes sessions that ended at least 1000 ms ago and re-arms
                // itself for the rest.
                handleEndCallTimer();
            }
        }

        // Nothing to clean up: the model replaces canceled timers with NULL_TIMER or null itself.
        public void timerCanceled(Timer timer) {
        }
    };

    /**
     * Session whose barge prompt had to wait because a child window was open or the app lacked
     * focus. resumeMe and childRemoved show it once the session is still REMOTEINUSE, and
     * displayBargeAlert clears it when the prompt opens.
     */
    private SessionItemModel delayBargeSession = null;
    /**
     * Barge type saved with delayBargeSession: true for CBARGE, false for BARGE.
     */
    private boolean delayIsCBarge = false;

    /**
     * Values of actionableAlertProperty: 0 disables actionable alerts and 1 alerts for every call.
     * Other values go through the usual checks in isNewCallNotificationNeeded(). Without the
     * property, actionable alerts are disabled.
     */
    private static final int ACTIONABLE_INCOMING_CALL_ALERT_DISABLE = 0;
    /**
     * Value that skips every other check in isNewCallNotificationNeeded and alerts for each call.
     */
    private static final int ACTIONABLE_INCOMING_CALL_ALERT_ALL = 1;
    private static final int ACTIONABLE_INCOMING_CALL_ALERT_INVISIBLE = 2;

    /**
     * Stays null when the vendor property does not exist, which createNewCallNotification treats
     * like the disable value and answers with a toast only.
     */
    private IntegerProperty actionableAlertProperty = null;

    /**
     * Cached in initialize when the property exists and nulled in dispose; propertyChanged reads
     * the selected index from the property manager instead.
     */
    private LongProperty selectedFilterProperty = null;

    /**
     * First-in, first-out queue of sessions whose incoming-call alert could not open yet. resumeMe
     * and childRemoved take sessions off the front, drop those that no longer need a notification
     * and show the first that does; insertNewCallAlert puts a session at the front.
     */
    private LinkedList queuedAlertSessions = new LinkedList();

    /**
     * OpenSSL event
     */
    public static final String SECD_ERROR_ALERT_NAME = "SECD_ERROR_ALERT_NAME";

    /**
     * Builds the child models; the dial models and their displays are static fields, so each new
     * CallUiModel replaces them for every user of those fields.
     */
    public CallUiModel(ICallAgent callAgentCmdSink) {
        super("CallUi");
        this.header = new Header();
        this.callAgentCmdSink = callAgentCmdSink;
        this.lineListModel = new LineListModel(callAgentCmdSink, this);
        this.simplifiedCallModel = new SimplifiedCallModel(this);
        this.backgroundVideoModel = new BackgroundVideoModel(this);
        // Synchronized maps keyed in insertion order; the listed rows follow this order, and every
        // iteration over them in this class holds the map's lock.
        this.filteredSessions = Collections.synchronizedMap(new LinkedHashMap());
        this.endedSessions = Collections.synchronizedMap(new LinkedHashMap());
        // One dial model per hook state: onhookDialModel serves keypad and NewCall dialing,
        // offhookDialModel serves dialing after going off hook; they differ only in the flag
        // passed here.
        CallUiModel.onhookDialModel = new DialModel(true);
        CallUiModel.onhookDialFullDisplay = new DialFullDisplay(onhookDialModel);
        CallUiModel.offhookDialModel = new DialModel(false);
        CallUiModel.offhookDialFullDisplay = new DialFullDisplay(offhookDialModel);
        // Status notification model; it is initialized in initialize and disposed in dispose like
        // the other models.
        this.appStatusModel = new AppStatusModel();
    }

    /**
     * The property proxy must exist before initialize, which registers it for most properties; the
     * FIPS status subscription is made here rather than in initialize.
     */
    public void appProxyReady() {
        propertyListener = (IPropertyListener.Proxy) getApplicationProxy().getQueueManager()
                .createProxy(new IPropertyListener.Dispatcher(this), IPropertyListener.FAMILY);
        SystemManager.getPropertyManager().addListener(propertyListener, "device.settings.config.fipsstatus");
    }

    /**
     * Pausing closes every child except consultation and video windows, with force. It also drops
     * temporary focus so that a later idle phone does not try to release focus the app no longer
     * has.
     */
    protected void pauseMe() {
        if (getLineListModel().isEnablePacifier()) {
            getLineListModel().disablePacifier();
        }
        _paused = true;
        sendCloseFeatureToChildren(true, true, true);
        appFocusTemporary = false;
    }

    /**
     * Resuming drains the alert queue first, then shows a deferred barge prompt, then masks soft
     * keys for the embrace line.
     */
    protected void resumeMe() {
        if (getLineListModel().isEnablePacifier()) {
            getLineListModel().enablePacifier();
        }
        _paused = false;

        // Sessions are taken off the front until one still needs a notification; passing
        // appFocusEvent=true limits the test to the alerting state and the hidden-session check.
        // For a queue [A now connected, B ringing], A is dropped, B opens and C, if any, stays
        // queued.
        if (!queuedAlertSessions.isEmpty()) {
            synchronized (queuedAlertSessions) {
                while (!queuedAlertSessions.isEmpty()) {
                    SessionItemModel session = (SessionItemModel) queuedAlertSessions.remove(0);
                    if (isNewCallNotificationNeeded(session, false, true)) {
                        createNewCallNotification(session, session.getCallState());
                        break;
                    }
                }
            }

        }
        //if remote barge delayed, now it's the time to show the alert
        if (delayBargeSession != null && delayBargeSession
                .getCallState() == CallControlState.REMOTEINUSE.getId()) {
            // Shown only while the deferred session is still REMOTEINUSE; displayBargeAlert checks
            // again that barge is offered and that the app has focus.
            debug("resumeMe", "SessionUI got focus, now display delayed Barge alert");
            displayBargeAlert(delayBargeSession, delayIsCBarge);
        }

        // mask the soft keys when the embrace line is selected
        if (bIsEmbraceLineSelected()) {
            // The embrace line keeps fewer keys than other lines, so the current set is masked
            // again after resuming.
            setDynamicFeatures(maskEmbraceSoftKeys(getFeatures()));
        }
    }

    /**
     * Opening full-screen video while a transfer or conference completion view exists moves the
     * selection to the completion view. Opening CallDetail selects it and deselects every other
     * child.
     */
    protected void childOpened(String moduleName) {
        super.childOpened(moduleName);
        if ("VideoFullScreen".equals(moduleName)) {
            SLComponentModel videoFull = null;
            SLComponentModel consultationDetail = null;
            Object[] childs = getChildrenObjects();
            for (int i = 0; i < childs.length; i++) {
                SLComponentModel o = (SLComponentModel) childs[i];
                if (o instanceof VideoFullScreenModel) {
                    videoFull = o;
                }
                if (o instanceof ConferenceCompleteModel || o instanceof TransferCompleteModel) {
                    consultationDetail = o;
                }

            }
            if (videoFull != null && consultationDetail != null) {
                videoFull.getView().select(false, videoFull.getName());
                consultationDetail.getView().select(true, consultationDetail.getName());
            }
        } else if ("CallDetail".equals(moduleName)) {
            Object[] childs = getChildrenObjects();
            for (int i = 0; i < childs.length; i++) {
                SLComponentModel c = (SLComponentModel) childs[i];
                c.getView().select("CallDetail".equals(c.getName()),
                        c.getName());
            }
        }
    }

    public void childRemoved(String moduleName) {

        // only when no alert is showing and no children are left, apply the active filter.
        if (!isShowingAlert && !hasChildren()) {
            // Refiltering is skipped while an alert is up or other children still cover the list;
            // the list is rebuilt once the last child closes.
            filterSessionList();
        }
        // Passing true lets background video reopen but never forces full-screen video back after
        // a child closes.
        toggleVideoOnLine(true);

        if (moduleName.equals("ActionableNewCallAlert")
                || moduleName.equals("AlertModel")) {
            isShowingAlert = false;
        }

        // Each empty branch names one reason to keep queued alerts waiting: no queue, paused, no
        // focus, another alert, open video or an alert being replaced. Only when none holds is the
        // queue drained, and returning after an alert opens skips the reselection below because
        // the new alert now owns the screen.
        if (queuedAlertSessions.isEmpty()) {
        } else if (_paused) {
        } else if (!getApplicationProxy().isAppInFocus()) {
        } else if (isShowingAlert) {
        } else if (videoWindowExists()) {
        } else if (tempRemovingAlert) {
        } else {
            synchronized (queuedAlertSessions) {
                while (!queuedAlertSessions.isEmpty()) {
                    SessionItemModel session = (SessionItemModel) queuedAlertSessions.remove(0);
                    if (isNewCallNotificationNeeded(session, false, true)) {
                        createNewCallNotification(session, session.getCallState());
                        return;
                    }
                }
            }
        }

        // Removing the actionable alert ends the temporary replacement and gives each child its
        // key bar back, undoing alertShowing(true) from createNewCallNotification.
        Object[] chi = getChildrenObjects();
        if (moduleName.equals("ActionableNewCallAlert")) {
            tempRemovingAlert = false;
            if (chi.length > 0) {
                for (int i = 0; i < chi.length; i++) {
                    SLComponentModel o = (SLComponentModel) chi[i];
                    if (o instanceof CallUiChildIF) {
                        ((CallUiChildIF) o).alertShowing(false);
                    }
                }
            }
        }

        // With no children left this model shows itself again and refilters. A deferred barge
        // prompt is tried only when the app has focus and the refilter opened no new child.
        if (!hasChildren()) {
            openMe();
            filterSessionList();

            if (getApplicationProxy().isAppInFocus()) {
                if (!hasChildren()) {
                    if (delayBargeSession != null
                            && delayBargeSession.getCallState() == CallControlState.REMOTEINUSE
                            .getId()) {
                        displayBargeAlert(delayBargeSession, delayIsCBarge);
                    }
                }
            }
        } else {
            // Otherwise the first remaining child is selected. After CallAuth closes, the dial
            // window is resumed only when it is the sole child; any other child is simply resumed.
            SLComponentModel o = (SLComponentModel) chi[0];
            o.getView().select(true, o.getName());
            if (moduleName.equals("CallAuth")) {
                resumeOffHookDialing();
            } else {
                o.getView().resumeApp();
            }
        }
    }

    /**
     * Resumes the dial model only when it is the one open child, so removing CallAuth above
     * another window does not bring dialing to the front.
     */
    private void resumeOffHookDialing() {
        Object[] chi = getChildrenObjects();
        if (chi.length == 1 && (chi[0] instanceof DialModel)) {
            ((SLComponentModel) chi[0]).getView().resumeApp();
        }
    }

    /**
     * Sets up child models, subscriptions, cached properties, hook switch reservations, timers and
     * services; dispose undoes these in roughly the same order.
     */
    protected void initialize() {
        lineListModel.initialize();
        simplifiedCallModel.initialize();
        backgroundVideoModel.initialize();
        // Focus starts on the header with no row selected until the first refilter picks one.
        focusElement = HEADER_BAR;
        setSelectedIndex(-1);

        // Optional vendor property; without it, new calls only get toasts.
        if (SystemManager.getPropertyManager()
                .propertyExists("device.settings.config.vendorconfig.actionableincomingcallalert")) {
            actionableAlertProperty = (IntegerProperty) SystemManager.getPropertyManager()
                    .getProperty("device.settings.config.vendorconfig.actionableincomingcallalert");
        }

        if (SystemManager.getPropertyManager()
                .propertyExists("device.prefs.linefilter.selectedindex")) {
            selectedFilterProperty = (LongProperty) SystemManager.getPropertyManager()
                    .getProperty("device.prefs.linefilter.selectedindex");
        }

        // Wildcard subscriptions such as messages.* and forward.* are matched with startsWith in
        // propertyChanged. Both linefilter.selectedindex and linefilter* are subscribed;
        // propertyChanged tests the exact name first.
        SystemManager.getPropertyManager().addListener(propertyListener, "device.settings.fullyregistered");
        SystemManager.getPropertyManager().addListener(propertyListener, "device.sessionui.activefilter");
        SystemManager.getPropertyManager().addListener(propertyListener, "device.callagent.messages.*");
        SystemManager.getPropertyManager().addListener(propertyListener, "device.callagent.forward.*");
        SystemManager.getPropertyManager().addListener(propertyListener, "device.callagent.callcount");
        SystemManager.getPropertyManager()
                .addListener(propertyListener, "device.settings.config.vendorconfig.allcallsonprimary");
        SystemManager.getPropertyManager()
                .addListener(propertyListener, "device.prefs.linefilter.selectedindex");
        SystemManager.getPropertyManager()
                .addListener(propertyListener, "device.prefs.linefilter*");
        SystemManager.getPropertyManager().addListener(propertyListener, "device.callagent.callfeaturesenabled");
        SystemManager.getPropertyManager().addListener(propertyListener, "device.accessories.bt.hfuconnected");
        SystemManager.getPropertyManager()
                .addListener(propertyListener, "device.callagent.callpreservationisactive");

        SystemManager.getPropertyManager().addListener(propertyListener,
                "device.settings.config.sipprofile.sipcallfeatures.dndcontrol");

        // headset default audio mode for the header
        if (SystemManager.getPropertyManager()
                .propertyExists("device.settings.isheadsetdefaultaudio")) {
            // The header takes the current headset mode before the listener is added, so the first
            // change event is not needed to draw it.
            if (header != null) {
                header.setHeadsetMode(((BooleanProperty) SystemManager.getPropertyManager()
                        .getProperty("device.settings.isheadsetdefaultaudio")).getValue());
                notifyUpdateToView(CallUiConstants.FIELD_HEADER_AUDIO_PATH);
            }
            SystemManager.getPropertyManager()
                    .addListener(propertyListener, "device.settings.isheadsetdefaultaudio");
        }
        // Registered with this object rather than the queued proxy, so these events reach
        // propertyChanged without going through propertyListener.
        SystemManager.getPropertyManager().addListener(this, "device.settings.wlan.exceededmediumtime");
        // Properties cached here are read later without fetching them again; setting
        // theActiveFilter is the main way other methods change the list.
        theActiveFilter = (IntegerProperty) SystemManager.getPropertyManager()
                .getProperty("device.sessionui.activefilter");
        fullyRegisteredProperty = (BooleanProperty) SystemManager.getPropertyManager()
                .getProperty("device.settings.fullyregistered");
        activeCallCountProperty = (IntegerProperty) SystemManager.getPropertyManager()
                .getProperty("device.callagent.callcount");
        callPreservationProperty = (BooleanProperty) SystemManager.getPropertyManager()
                .getProperty("device.callagent.callpreservationisactive");
        allCallsOnPrimary = (BooleanProperty) SystemManager.getPropertyManager()
                .getProperty("device.settings.config.vendorconfig.allcallsonprimary");
        revertToAllCalls = (BooleanProperty) SystemManager.getPropertyManager()
                .getProperty("device.settings.reverttoallcalls");
        callFeaturesProp = (CallFeaturesProperty) SystemManager.getPropertyManager()
                .getProperty("device.callagent.callfeaturesenabled");
        cameraShutterStateProp = (BooleanProperty) SystemManager.getPropertyManager()
                .getProperty("device.prefs.camerashutterstate");
        wlanExceededMediumTime = (IntegerProperty) SystemManager.getPropertyManager()
                .getProperty("device.settings.wlan.exceededmediumtime");

        // Created before the reservations are requested, so a grant handled in reservationGranted
        // can subscribe it to the hook switch.
        featureProxy = (IFeatureListener.Proxy) getApplicationProxy().getQueueManager()
                .createProxy(new IFeatureListener.Dispatcher(this), IFeatureListener.FAMILY);
        onHookSwitchReservation = SystemManager.getResource("onhookswitch")
                .createReservation(this, 31);
        offHookSwitchReservation = SystemManager.getResource("offhookswitch")
                .createReservation(this, 31);
        hookSwitchReservationProxy = (IResourceListener.Proxy) getApplicationProxy()
                .getQueueManager()
                .createProxy(new IResourceListener.Dispatcher(this), IResourceListener.FAMILY);
        // Requesting both switches makes the resource manager call reservationGranted or
        // reservationRevoked for each one.
        onHookSwitchReservation.setRequested(true);
        offHookSwitchReservation.setRequested(true);

        // Subscribes on the inherited proxy; timer events go to theTimerListener, not to this
        // model.
        this.timerProxy = (ITimerListener.Proxy) proxy
                .subscribe(ITimerListener.FAMILY, new ITimerListener.Dispatcher(theTimerListener));
        // for session list duration
        if (!durationTimer.getIsRunning()) {
            // Fires every 1000 ms and drives the clock, the session durations and the children's
            // oneSecondTick.
            durationTimer = new Timer(timerProxy, 1000L, 0, ONE_SECOND_TIMER);
        }

        callHistLsnrProxy = (ICallHistoryListener.Proxy) getApplicationProxy().getQueueManager()
                .createProxy(new ICallHistoryListener.Dispatcher(this),
                        ICallHistoryListener.FAMILY);
        iCallHistory = (ICallHistory) SystemManager.getService(ICallHistory.class)
                .getInterface(ICallHistory.class);
        // Call history events come back through the queued proxy rather than on the history
        // service's own thread.
        iCallHistory.addCallHistoryListener(callHistLsnrProxy);
        iNotifier = (INotifier) SystemManager.getService(INotifier.class)
                .getInterface(INotifier.class);

        // Created here rather than at declaration; dispose clears it.
        sessionsWithNotifications = new HashMap();

        appStatusModel.initialize();

        incomingCallToastTimer = (IntegerProperty) SystemManager.getPropertyManager()
                .getProperty("device.settings.config.toast.incomingcalltoasttimer");

        prompt4Barge = (BooleanProperty) SystemManager.getPropertyManager()
                .getProperty("device.settings.config.promptForBarge");

        //handle the existing wlan general notify event
        if (SystemManager.getPropertyManager().propertyExists("device.settings.wlan.generalnotify")) {
            // A WLAN notice that was already pending at startup is shown at once and reset to 0
            // before the listener is added.
            handleWlanGeneralNotifyEvent(
                    (IntegerProperty) SystemManager.getPropertyManager().getProperty(
                            "device.settings.wlan.generalnotify"));
            SystemManager.getPropertyManager().addListener(propertyListener,
                    "device.settings.wlan.generalnotify");
        }
    }

    /**
     * Detaches child models, every property subscription, call history, reservations, proxies and
     * timers; the timer fields are left null, not NULL_TIMER.
     */
    protected void dispose() {
        lineListModel.dispose();
        simplifiedCallModel.dispose();
        backgroundVideoModel.dispose();
        appStatusModel.dispose();
        SystemManager.getPropertyManager().removeListener(propertyListener, "device.settings.fullyregistered");
        SystemManager.getPropertyManager().removeListener(propertyListener, "device.sessionui.activefilter");
        SystemManager.getPropertyManager().removeListener(propertyListener, "device.callagent.callcount");
        SystemManager.getPropertyManager().removeListener(propertyListener, "device.callagent.messages.*");
        SystemManager.getPropertyManager().removeListener(propertyListener, "device.callagent.forward.*");
        SystemManager.getPropertyManager()
                .removeListener(propertyListener, "device.settings.config.vendorconfig.allcallsonprimary");
        SystemManager.getPropertyManager().removeListener(propertyListener, "device.settings.config.fipsstatus");
        SystemManager.getPropertyManager()
                .removeListener(propertyListener, "device.prefs.linefilter.selectedindex");
        SystemManager.getPropertyManager()
                .removeListener(propertyListener, "device.prefs.linefilter*");
        SystemManager.getPropertyManager()
                .removeListener(propertyListener, "device.settings.isheadsetdefaultaudio");
        SystemManager.getPropertyManager().removeListener(propertyListener, "device.callagent.callfeaturesenabled");
        SystemManager.getPropertyManager().removeListener(propertyListener, "device.accessories.bt.hfuconnected");
        SystemManager.getPropertyManager()
                .removeListener(propertyListener, "device.callagent.callpreservationisactive");

        SystemManager.getPropertyManager().removeListener(propertyListener,
                "device.settings.config.sipprofile.sipcallfeatures.dndcontrol");
        SystemManager.getPropertyManager().removeListener(this, "device.settings.wlan.exceededmediumtime");

        if (SystemManager.getPropertyManager().propertyExists("device.settings.wlan.generalnotify")) {
            SystemManager.getPropertyManager().removeListener(propertyListener,
                    "device.settings.wlan.generalnotify");
        }

        // The call history listener is removed before its proxy is dropped, so no event reaches a
        // disposed model.
        iCallHistory.removeCallHistoryListener(callHistLsnrProxy);
        callHistLsnrProxy = null;
        iCallHistory = null;
        actionableAlertProperty = null;
        selectedFilterProperty = null;
        // Reservations are withdrawn before they are disposed, releasing the hook switches to
        // other users.
        onHookSwitchReservation.setRequested(false);
        offHookSwitchReservation.setRequested(false);
        onHookSwitchReservation.dispose();
        offHookSwitchReservation.dispose();
        getApplicationProxy().getQueueManager().removeProxy(featureProxy);
        getApplicationProxy().getQueueManager().removeProxy(hookSwitchReservationProxy);
        // Clears the listed, ended and notified session maps so no session model stays referenced.
        filteredSessions.clear();
        endedSessions.clear();
        sessionsWithNotifications.clear();
        // Both timers are canceled and set to null; the timer proxy is disposed right after.
        durationTimer.cancel();
        durationTimer = null;
        endCallTimer.cancel();
        endCallTimer = null;
        timerProxy.dispose();
        activeCallCountProperty = null;
        allCallsOnPrimary = null;
        revertToAllCalls = null;
        callFeaturesProp = null;
    }

    protected void deactivated() {
        super.deactivated();
    }

    protected void activated(int level) {
        super.activated(level);
    }

    /**
     * Opens the call detail window for the selected session.
     */
    private void openShowDetail() {
        // Sessions on the embrace line never open call detail; every other selected session opens
        // it once, after any alert is closed.
        SessionItemModel embraceModel = (SessionItemModel) getSelectedEntry();
        // Embrace line sessions can't show call detail
        if (embraceModel != null && embraceModel.getIsEmbraceLine()) {
            return;
        }

        SessionItemModel session = (SessionItemModel) getSelectedEntry();
        // Only one CallDetail child at a time; a second request while it is open does nothing.
        if (session != null && getChild("CallDetail") == null) {
            closeAlert();
            CallDetailModel detail = new CallDetailModel(session, lineListModel);
            new SLComponentView(detail, new CallDetailFullDisplay(""));
            addChild(detail);
            openChild(detail.getName());
        }
    }

    /**
     * Three paths: hook switch events, which need registration; features with a selected row in
     * the list, most of which go to that session; and everything else, which goes to the line list
     * model.
     */
    public void featureInvoked(Feature feature, int value) {
        if (feature.getClass() == HookSwitchFeature.class) {
            // Hook switch events before registration are dropped so no call starts on an
            // unregistered phone.
            if (!registered) {
                return; // ignore hook switch features until registered.
            }
            // The off-hook flag is read in processCallStateChanged to decide whether simplified
            // dialing replaces the dial window.
            if (((String) feature.getData()).equals("offhookswitch")) {
                isOffHookEvent = true;
            }

            getLineListModel().featureInvoked(feature, 0);
        } else {
            // Any feature other than a hook switch clears the off-hook flag, so a later OFFHOOK
            // state is not taken as a hook event.
            isOffHookEvent = false;
            if (focusElement.equals("LIST") && getSelectedIndex() != -1) {
                SessionItemModel item = (SessionItemModel) getSelectedEntry();

                // CALL_DETAIL opens the detail window unless the row is a conference call with the
                // conference list available (CCM mode not 1 and list enabled); in that case the
                // feature falls through and goes to the session.
                if (feature.equals(CallControlFeature.CALL_DETAIL)
                        && (!item.isConferenceCall() || FeatureKeyHandler.getInstance().getCcmMode()
                        == 1 || !FeatureKeyHandler
                        .isCnfListEnabled())) {
                    openShowDetail();
                } else if (feature instanceof ApplicationFeature && feature.getData()
                        .equals(Features.SHOW_VIDEO)) {
                    // SHOW_VIDEO opens full-screen video for the selected session only when no
                    // video window is open, and marks the session's video as shown.
                    if (!videoWindowExists()) {
                        item.setVideoHidden(false);
                        debug("featureInvoked", "showVideo: open video");
                        openFullScreenVideo(item.getCallNumber(),
                                item.getCallFeature().getCallEndToEndSecurity());
                    }
                } else if (item != null && item.getCallCommandProxy() != null) {
                    // Only CallControlFeature values get special handling; features of other
                    // classes go straight to the session below.
                    if (feature.getClass() == CallControlFeature.class) {
                        if (feature.equals(CallControlFeature.CBARGE)) {
                            invokeBarge(item, true);
                            return;
                        }
                        if (feature.equals(CallControlFeature.BARGE)) {
                            invokeBarge(item, false);
                            return;
                        }

                        if (feature.equals(CallControlFeature.PARK)) {
                            invokeCallPark();
                            return;
                        }
                        // TRANSFER goes to the session only when it is CONNECTED and is neither a
                        // conference in CCM mode 1 nor an intercom call; in every other case it is
                        // dropped, which matches processXferKey.
                        if (feature.equals(CallControlFeature.TRANSFER)) {
                            if (item.getCallState() == CallControlState.CONNECTED.getId()) {
                                if (item.isConferenceCall() && FeatureKeyHandler.getInstance()
                                        .getCcmMode() == 1) {
                                    warn("processXferKey()",
                                            "SRST can't support to transfer one conference call");
                                    return;
                                }

                                if (item.isIntercomCall()) {
                                    warn("processXferKey()",
                                            "Can't support to transfer one intercom call.");
                                    return;
                                }

                                item.getCallCommandProxy().featureInvoked(feature, value);
                            }
                            return;
                        } else if (((CallControlFeature) feature).getFeatureId() == 35) {
                            LineKeyManager.getInstance().setUserInvokeHlog(true);
                        } else if (feature.equals(CallControlFeature.NEW_CALL)) {
                            // NEW_CALL goes to the line list model, which picks the line, rather
                            // than to the selected session.
                            getLineListModel().featureInvoked(feature, 0);
                            return;
                        } else if (feature.equals(CallControlFeature.ANSWER)) {
                            // ANSWER on the embrace line counts the listed line-2 sessions; at 3
                            // or more the answer is replaced by the EmbraceMaxCalls prompt. With
                            // two held line-2 calls and one ringing, the count is 3 and the prompt
                            // opens instead.
                            int embraceLineCalls = 0;
                            if (bIsEmbraceLineSelected()) {
                                // count the embrace line calls; at most 3 are allowed

                                if (filteredSessions != null && filteredSessions.size() > 0) {
                                    synchronized (filteredSessions) {
                                        ArrayList validSessions = new ArrayList(
                                                filteredSessions.size());
                                        Iterator it = filteredSessions.keySet().iterator();
                                        while (it.hasNext()) {
                                            Integer sessionHandle = (Integer) it.next();
                                            SessionItemModel session = (SessionItemModel) filteredSessions
                                                    .get(sessionHandle);

                                            if (session.getLineInstance() == 2) {
                                                embraceLineCalls++;
                                            }
                                        }
                                    }
                                }

                                debug("featureInvoked",
                                        "current embrace calls = " + embraceLineCalls);
                                if (embraceLineCalls >= 3) {//only 3 calls in embrace mode
                                    EmbraceMaxCalls prompt = new EmbraceMaxCalls(
                                            (SessionItemModel) getSelectedEntry());
                                    SLFullDisplay fullDisplay = new SessionListFullDisplay("");
                                    prompt.setView(new SLComponentView(prompt, fullDisplay));
                                    addChild(prompt);
                                    openChild(prompt.getName());
                                    return;
                                }
                            }
                        } else if (feature.equals(CallControlFeature.ABBRDIAL)) {
                            // During simplified dialing the simplified model handles the speed
                            // dial key first, then the session also gets ABBRDIAL.
                            if (item.isSimplifiedDialing()) {
                                simplifiedCallModel.handleSpeedDialKey(item);
                                item.getCallCommandProxy().featureInvoked(feature, value);
                                return;
                            }
                        } else if (((CallControlFeature) feature).getFeatureId() == 22) {
                            SessionItemModel activeSession
                                    = lineListModel.getActiveSession();
                            if (activeSession != null) {
                                activeSession.getCallCommandProxy().featureInvoked(feature, value);
                                return;
                            }
                        }
                    }

                    // forward selected features to session.
                    item.getCallCommandProxy().featureInvoked(feature, value);
                } else {
                    // Reached when the selected row has no command proxy; the feature is dropped.
                    System.out.println("warnning: featureInvoked is not handled in CallUiModel");
                }
            } else {
                if (feature.getClass() == CallControlFeature.class) {
                    // No row selected: a few feature ids are handled here and then passed on to
                    // the line list model.
                    CallControlFeature cf = (CallControlFeature) feature;
                    if (cf.getFeatureId() == 35) {
                        LineKeyManager.getInstance().setUserInvokeHlog(true);
                    } else if (cf.getFeatureId() == 17 || cf.getFeatureId() == 34
                            || cf.getFeatureId() == 18
                            || cf.getFeatureId() == 16) {
                        // For ids 17, 34, 18 and 16 with an active call: a DIALING or intercom
                        // session is ended; any other call, unless OFFHOOK, gets its children
                        // closed with force. The feature then still goes to the line list model at
                        // the end.
                        SessionItemModel activeSession
                                = lineListModel.getActiveSession();
                        if (activeSession != null) {
                            int callState = activeSession.getCallState();
                            if (callState != CallControlState.DIALING.getId()
                                    && !CallSessionFilter.isIntercomSession(activeSession)) {
                                if (callState != CallControlState.OFFHOOK.getId()) {
                                    sendCloseFeatureToChildren(true);
                                }
                            } else {
                                // dialing or intercom session: end the outgoing call.
                                activeSession.getCallCommandProxy().featureInvoked(CallControlFeature.END, 0);
                            }
                        }
                    } else if (cf.getFeatureId() == 22) {
                        // Feature id 22 goes to the active session and stops there; with no active
                        // session it falls through to the line list model.
                        SessionItemModel activeSession
                                = lineListModel.getActiveSession();
                        if (activeSession != null) {
                            activeSession.getCallCommandProxy().featureInvoked(feature, value);
                            return;
                        }
                    }
                } else if (feature instanceof ApplicationFeature) {
                    if (feature.getData().equals(Features.SELF_VIEW)) {
                        // SELF_VIEW shows a 3000 ms toast while the camera shutter property is
                        // false and launches the video preview app otherwise; it never reaches the
                        // line list model.
                        if (!cameraShutterStateProp.getValue()) {
                            SLNotification noti = new SLNotification(1, 3000,
                                    PhraseTags.getPhraseText(5061), "", 5);
                            iNotifier.startToastNotification(noti);
                        } else {
                            SLApplicationManager appMgr = (SLApplicationManager) SystemManager
                                    .getApplicationManager();
                            appMgr.appLaunchRequest("Cisco/VideoPreview", 4, null);
                        }
                        return;
                    }
                }
                // All remaining features with no row selected are handled by the line list model,
                // hook-switch style.
                getLineListModel().featureInvoked(feature, 0);
            }

        }
    }

    private void invokeCallPark() {
        // Parks the active session only when it is CONNECTED; other children are closed first with
        // force, except consultation and video windows.
        SessionItemModel activeSession = getLineListModel().getActiveSession();
        if (activeSession != null) {
            if (activeSession.getCallState() == CallControlState.CONNECTED.getId()) {
                sendCloseFeatureToChildren(true, true, true);
                if (activeSession.getCallCommandProxy() != null) {
                    activeSession.getCallCommandProxy().featureInvoked(CallControlFeature.PARK, 0);
                }
            } else {
                return;
            }
        }
    }

    public boolean isSimplifiedNewCallEnabled() {
        // Read on every call, so a config change takes effect without a restart.
        boolean isEnabled = ((BooleanProperty) SystemManager.getPropertyManager()
                .getProperty("device.settings.config.vendorconfig.simplifiednewcall")).getValue();
        return isEnabled;
    }

    //RESOURCE CHANGE
    /**
     * Does nothing.
     *
     * @param resReserve
     * @param res
     */
    public void resourceAdded(ResourceReservation resReserve, Resource res) {
    }

    /**
     * Does nothing.
     *
     * @param resReserve
     * @param res
     */
    public void resourceRemoved(ResourceReservation resReserve, Resource res) {
    }

    /**
     * Subscribes to the hook switch resources once granted.
     */
    public final void reservationGranted(ResourceReservation resReserve, Resource res) {
        // Only the two hook switch resources are handled; granting one subscribes featureProxy so
        // hook events reach featureInvoked through the queue.
        if (res.getName().equals("onhookswitch")
                || res.getName().equals("offhookswitch")) {
            ((MediaResource) res).subscribe(featureProxy);
        }
    }

    /**
     * Unsubscribes from a revoked hook switch resource and requests it again.
     *
     * @param resReserve
     * @param res
     * @param hasActiveRes
     */
    public final void reservationRevoked(ResourceReservation resReserve, Resource res,
            boolean hasActiveRes) {
        // A revoked hook switch is unsubscribed and then requested again, so the reservation
        // returns to this model once it is granted again.
        if (res.getName().equals("onhookswitch")
                || res.getName().equals("offhookswitch")) {
            ((MediaResource) res).unsubscribe();

            // once hook switches revoked, do reservation and it will be granted
            // eventually when idle.
            resReserve.yield();
            resReserve.setRequested(true);
        }
    }

    //LINE CHANGE
    //-------------------------------------------------------------
    /**
     * Invoked when the lineproperty changes the missed call count.
     *
     * @param instance
     */
    public void missedCallUpdate(int instance, int count) {
        // Only line keys count missed calls. The list is refiltered when the line is the active
        // filter so idle rows show the new count, and the key is redrawn only when the count
        // changed.
        LineItemModel line = getLine(instance);
        if (line != null && line.getLineKeyType() == LineItemModel.LINEKEYTYPE_LINE) {
            int oldCount = line.getMissedCallCount();
            line.setMissedCallCount(count);
            if (theActiveFilter.getValue() == instance) {
                filterSessionList();
            }
            if (oldCount != count) {
                notifyUpdateToView(CallUiConstants.FIELD_LINE_OFFSET + instance);
            }
        }
    }

    //FEATURE CHANGE
    //-------------------------------------------------------------
    /**
     * Return the filtered session's call features if the selected session is present and remap the
     * features with Session Specific actions.
     *
     * @return Feature[]
     */
    protected Feature[] getFeatures() {
        // Soft keys follow the focus: the selected session's keys when the list has focus, the
        // home set when the header has focus, and an empty set otherwise.
        Feature[] retFeat = new Feature[0];

        if (focusElement.equals("LIST")) {
            SessionItemModel selSess = (SessionItemModel) getSelectedEntry();
            if (selSess != null) {
                // The session's keys go through maskSoftKeys and then maskEmbraceSoftKeys, which
                // itself calls maskSoftKeys again when the embrace line is not selected.
                retFeat = maskEmbraceSoftKeys(maskSoftKeys(selSess.getFeatures()));
            }
        } else if (focusElement.equals(HEADER_BAR)) {
            // don't get features if we are not registered.
            if (!isRegistered()) {
                // Before registration the header shows no soft keys, even if a home set was
                // stored.
                return new Feature[0];
            }
            retFeat = maskEmbraceSoftKeys(homeFeatureSet);
        }

        return retFeat;
    }

    /**
     * mask the soft keys that should be disable when it's in embrace mode
     *
     * @param softkeys
     * @return
     */
    private Feature[] maskEmbraceSoftKeys(Feature[] softkeys) {
        // Off the embrace line this is plain maskSoftKeys. On it, a NEW_CALL key is hidden at 2 or
        // more embrace calls and disabled while one rings in, and the home set shrinks to REDIAL
        // and NEW_CALL.
        if (softkeys == null) {
            return new Feature[0];
        }

        if (!bIsEmbraceLineSelected()) {
            return maskSoftKeys(softkeys);
        }

        ArrayList features = new ArrayList();
        // keyEnabled is true only with fewer than 2 embrace calls and a connected HFU device; it
        // sets the two home keys' enabled state.
        int hfuCalls = getHFUTotalCall();
        boolean keyEnabled = (hfuCalls < 2 && ((BooleanProperty) SystemManager.getPropertyManager()
                .getProperty("device.accessories.bt.hfuconnected")).getValue());

        for (int i = 0; i < softkeys.length; ++i) {
            // Null slots are kept so the remaining keys do not shift to other positions.
            if (softkeys[i] == null) {
                features.add(null);

            } else {
                Feature kFeat = null;
                if (softkeys[i] instanceof CallControlFeature) {
                    if (softkeys[i].equals(CallControlFeature.NEW_CALL)) {
                        // With 2 or more embrace calls, NEW_CALL leaves an empty slot.
                        if (hfuCalls >= 2) {
                            features.add(null);
                            continue;
                        }

                        LineListModel lineModel = getLineListModel();
                        if (lineModel != null) {
                            List sessions = lineModel.getAllSessions();
                            boolean foundRinginCall = false;
                            // Any line-2 session in RINGIN state makes a disabled copy of
                            // NEW_CALL, so the shared feature is not changed.
                            for (int ii = 0; ii < sessions.size(); ++ii) {
                                if (((SessionItemModel) sessions.get(ii)).getLineInstance() == 2) {

                                    if (((SessionItemModel) sessions.get(ii)).getCallState()
                                            == CallControlState.RINGIN.getId()) {
                                        foundRinginCall = true;
                                        break;
                                    }

                                }

                            }

                            //if found an embrace ring in call
                            if (foundRinginCall) {
                                kFeat = softkeys[i].copy();
                                kFeat.setEnabled(false);
                            }
                        }

                    }

                    // home feature set: only redial and new call are kept
                    if (softkeys == homeFeatureSet) {
                        // Identity test against the home set. In the home set, slot 0 becomes
                        // REDIAL, slot 1 becomes NEW_CALL and other call control slots are
                        // dropped. Home keys of other classes are dropped too, so [A, B, C] gives
                        // [REDIAL, NEW_CALL].
                        if (i == 0) {
                            kFeat = CallControlFeature.REDIAL;
                            kFeat.setEnabled(keyEnabled);
                        } else if (i == 1) {
                            kFeat = CallControlFeature.NEW_CALL;
                            kFeat.setEnabled(keyEnabled);
                        } else {
                            kFeat = null;
                        }
                    }
                }

                if (kFeat != null) {
                    features.add(kFeat);
                } else {
                    // For session sets, any key not replaced above passes through unchanged.
                    if (softkeys != homeFeatureSet) {
                        features.add(softkeys[i]);
                    }
                }

            }
        }

        return (Feature[]) features.toArray(new Feature[0]);
    }

    private int getHFUTotalCall() {
        // Counts every session on line instance 2 across all lines' sessions, in any state and
        // whether listed or not.
        int total = 0;

        LineListModel lineModel = getLineListModel();
        if (lineModel != null) {
            List sessions = lineModel.getAllSessions();
            for (int i = 0; i < sessions.size(); ++i) {
                if (((SessionItemModel) sessions.get(i)).getLineInstance() == 2) {
                    total++;
                }
            }

        }
        return total;
    }

    // default implementation
    protected SLComponentModel createChildModel(ListItemModel liModel) {
        return null;
    }

    public AppStatusModel getAppStatusModel() {
        return appStatusModel;
    }

    /*
     * Ui Hooks
     */

    protected void updateAppStsTitle() {
        // These hooks only tell the view which field of the app status to redraw; the data stays
        // in appStatusModel.
        notifyUpdateToView(CallUiConstants.FIELD_APPSTS_TITLE);
    }

    protected void updateAppStsTimer() {
        notifyUpdateToView(CallUiConstants.FIELD_APPSTS_TIMER);
    }

    protected void updateAppStsImageData() {
        notifyUpdateToView(CallUiConstants.FIELD_APPSTS_IMAGEDATA);
    }

    protected void updateAppStsVisible() {
        notifyUpdateToView(CallUiConstants.FIELD_APPSTS_VISIBLE);
    }

    public BackgroundVideoModel getVideoModel() {
        return backgroundVideoModel;
    }

    /**
     * Asks the view to redraw the video field from backgroundVideoModel.
     */
    public void updateVideo() {
        notifyUpdateToView(CallUiConstants.FIELD_VIDEO);
    }

    /**
     * @return LineListModel
     */
    public LineListModel getLineListModel() {
        return lineListModel;
    }

    /**
     * @return hashMap of LineItemModels.
     */
    public final Map getLinesMap() {
        return lineListModel.getLinesMap();
    }

    /**
     * retrieves LineItemModel using the line number as key.
     *
     * @return LineItemModel
     */
    protected final LineItemModel getLine(int inx) {
        return lineListModel.getLine(inx);
    }

    /**
     * Get current filtered SessionItemModel Map
     *
     * @return
     */
    protected final Map getSessions() {
        // The live synchronized map, not a copy; callers that iterate it must hold its lock.
        return filteredSessions;
    }

    /**
     * Retrieves SessionItemModel using the callNumber as a key.
     *
     * @return SessionItemModel
     */
    public SessionItemModel getSession(Integer callNumber) {
        return lineListModel.getSession(callNumber);
    }

    /**
     * find line with the same instanceNumber, mark it selected and mark other
     * lines deselected
     *
     * @param instanceNumber
     */
    public void selectLine(int instanceNumber) {
        Map lines = lineListModel.getLinesMap();
        Integer key = null;
        LineItemModel li = null;
        for (Iterator i = lines.keySet().iterator(); i.hasNext();) {
            key = (Integer) i.next();
            li = (LineItemModel) lines.get(key);

            if ((key.intValue() == instanceNumber) && !(li.isSelected())) {
                li.setSelected(true);
                notifyUpdateToView(CallUiConstants.FIELD_LINE_OFFSET + key.intValue());
            } else if ((key.intValue() != instanceNumber) && li.isSelected()) {
                li.setSelected(false);
                notifyUpdateToView(CallUiConstants.FIELD_LINE_OFFSET + key.intValue());
            }
        }
    }

    /**
     * find line with the same instanceNumber and mark it chosen
     */
    public void chooseLine(int instanceNumber) {
        // Marks the matching line as chosen without clearing others, so refreshFeaturekeys calls
        // unchooseAllLines first.
        Map lines = lineListModel.getLinesMap();
        Integer key = null;
        LineItemModel li = null;
        for (Iterator i = lines.keySet().iterator(); i.hasNext();) {
            key = (Integer) i.next();
            li = (LineItemModel) lines.get(key);

            if (key.intValue() == instanceNumber) {
                li.setChosen(true);
            }
        }
    }

    public void unchooseAllLines() {
        Map lines = lineListModel.getLinesMap();
        Integer key = null;
        LineItemModel li = null;
        for (Iterator i = lines.keySet().iterator(); i.hasNext();) {
            key = (Integer) i.next();
            li = (LineItemModel) lines.get(key);

            // Clears the chosen mark on every line; chooseLine sets it again for the lines that
            // still qualify.
            li.setChosen(false);
        }

    }

    /**
     * Selects the first line and sets the active filter to it.
     */
    public void selectFirstAviaibleLine() {

        // Picks the first line in the map's iteration order and sets the filter to its index + 1,
        // so a line with index 0 becomes filter 1.
        Map lines = lineListModel.getLinesMap();
        Integer key = null;
        LineItemModel li = null;
        Iterator keys = lines.keySet().iterator();

        if (keys.hasNext()) {
            key = (Integer) keys.next();
            li = (LineItemModel) lines.get(key);

            li.setSelected(true);
        }

        int filterNumber = li.getIndex() + 1;
        theActiveFilter.setValue(filterNumber);

    }

    //SESSION CHANGE
    //-------------------------------------------------------------
    /**
     * Sets if the phone is idle. Best used if the caller knows a status change has occured before
     * an update from the session has been processed.
     *
     * @param idle The phone idle status.
     */
    public void setPhoneIdle(boolean idle) {
        // Only a real change notifies the view or can give up focus.
        if (phoneIdle != idle) {
            phoneIdle = idle;
            notifyUpdateToView(CallUiConstants.FIELD_PHONE_IDLE);

            // setPhoneIdle() is the place that decides whether to lose focus.
            if (phoneIdle && getApplicationProxy().isAppInFocus() && appFocusTemporary
                    && !isProvidDialTonefromReleaseKey) {
                // Focus is given back only when it was taken temporarily and no dial tone after
                // release is pending, so a user who opened the call screen keeps it.
                getApplicationProxy().requestLoseAppFocus(
                        IApplicationListener.ActiveStateChangeCause.APPLICATION_KEY_INACTIVE);
            }
        }
    }

    /**
     * @return boolean-if phone idle.
     */
    public boolean isPhoneIdle() {
        return phoneIdle;
    }

    /**
     * Sets if the phone is considered registered.
     *
     * @param registered The phone registered status.
     */
    public void setRegistered(boolean registered) {
        // A change to registered also asks call history to check for missed calls that arrived
        // while unregistered.
        if (this.registered != registered) {
            this.registered = registered;
            notifyUpdateToView(CallUiConstants.FIELD_REGISTERED);

            // When we transition to registered, notify CallHistory to check for missed calls.
            if (registered) {
                ((ICallHistory) SystemManager.getService(ICallHistory.class)
                        .getInterface(ICallHistory.class)).missedCallNotify();
            }
        }
    }

    /**
     * @return whether the phone is registered.
     */
    public boolean isRegistered() {
        return registered;
    }

    /**
     * sets sessionVisible and refreshes the session list display if necessary.
     *
     * @param visible sets sessionVisible
     */
    public void setSessionVisible(boolean visible) {
        if (TraceDefaults.checkLevel(Level.DEBUG)) {
            TraceDefaults.traceInterface.debug("", "",
                    "--- CallUiModel.setSessionVisible to " + visible);
        }

        // The view is told only when the value changes.
        if (sessionVisible != visible) {
            sessionVisible = visible;
            notifyUpdateToView(CallUiConstants.FIELD_SESSION_VISIBLE);
        }
    }

    /**
     * @return whether the session is visible.
     */
    public boolean isSessionVisible() {
        return sessionVisible;
    }

    // HEADER METHODS
    //-------------------------------------------------------------
    /**
     * @return the Header
     */
    public Header getHeader() {
        return header;
    }

    /**
     * Updates the presentation of the list item specified by line number.
     */
    protected void updateLine(int lineNumber) {
        notifyUpdateToView(CallUiConstants.FIELD_LINE_OFFSET + lineNumber);
    }

    /**
     * Clears the selection.
     */
    protected void clearSelection() {
        // Moves focus to the header; the row selection is cleared only while calls exist, and on
        // an idle phone the index is left for the next refilter.
        setFocusElement(HEADER_BAR);
        if (!phoneIdle) {
            setSelectedIndex(-1);
        }
    }

    /**
     * @param handle
     * @param handleOffhook
     */
    protected void updateSession(CallNumberHandle handle, boolean handleOffhook) {

        // Finds the row by call number and redraws it as session offset + 1-based position, so the
        // third row is FIELD_SESSION_OFFSET + 3.
        int index = 0;
        for (ListIterator i = getList().look().listIterator(); i.hasNext();) {
            SessionItemModel session = (SessionItemModel) i.next();
            index++;
            if (session.getCallNumber() == handle.callNumber.intValue()) {
                // Soft keys are refreshed for an OFFHOOK row when asked, and during simplified new
                // call while fewer than 2 digits are dialed, because the key set changes at those
                // points.
                if (handleOffhook && session.getCallState() == CallControlState.OFFHOOK.getId()) {
                    refreshSoftkeys();
                } else if (isSimplifiedNewCallEnabled() && session.getDirectoryNumber()
                        .length() < 2) {
                    refreshSoftkeys();
                }
                notifyUpdateToView(CallUiConstants.FIELD_SESSION_OFFSET + index);
                break;
            }
        }
    }

    /**
     * Brings the call UI into service once the phone is fully registered.
     */
    protected void inService() {
        // Runs when fully-registered turns true; it does nothing while the property is still
        // false.
        debug("inService()",
                "enter. fullyRegistered=" + fullyRegisteredProperty.getValue());
        if (!fullyRegisteredProperty.getValue()) {
            return;
        }

        focusElement = HEADER_BAR;
        setRegistered(true);
        setSessionVisible(true);
        setDynamicFeatures(getFeatures());
        if (getLine(1) != null) {
            theActiveFilter.setValue(1); // select the first line
            notifyUpdateToView(CallUiConstants.FIELD_LINE_OFFSET);
        }
    }

    /**
     * Marks the phone unregistered and tells the line models. With call preservation active, the
     * list and the filter stay for the preserved call; the home key set is always cleared and has
     * to be sent again through selectFeatureSet.
     */
    protected void outOfService() {
        debug("outOfService()", "enter");
        setRegistered(false);
        LineKeyManager.getInstance().outOfService();
        getLineListModel().unregistered();
        if (callPreservationProperty.getValue()) {
            // do nothing, same line can still be being used
        } else {
            setSessionVisible(false);
            theActiveFilter.setValue(-1);
            setDynamicFeatures(new Feature[0]);
        }
        homeFeatureSet = new Feature[0];

        appStatusModel.clearAppStatus();
    }

    protected void callPreservation(SessionItemModel sessionModel) {
        // The session is marked in every case; the other steps run only while the preservation
        // property is true.
        sessionModel.setPreservedCall(true);

        if (callPreservationProperty.getValue()) {
            // Closes children without force, keeping video, then takes focus and switches the
            // filter to the preserved call's line.
            sendCloseFeatureToChildren(false, false, true);
            if (!getApplicationProxy().isAppInFocus()) {
                getApplicationProxy().requestAppFocus();
            }
            theActiveFilter.setValue(sessionModel.getLineInstance());
            filterSessionList();
        }
    }

    private void callPreservationEnded() {
        if (TraceDefaults.checkLevel(Level.DEBUG)) {
            TraceDefaults.traceInterface.debug("", "",
                    "--- CallUiModel.callPreservationEnded, cp=" + callPreservationProperty
                            .getValue());
        }

        // Hides the session list and the preservation toast only while the property still reports
        // preservation.
        if (callPreservationProperty.getValue()) {
            setSessionVisible(false);
            iNotifier.hideToastNotification(LineListModel.callPreservationToast);
        }
    }

    /**
     * Used to select the feature soft keys for a particular session.
     *
     * @param handle the session, or null for the home feature set
     * @param fSet
     */
    public void selectFeatureSet(CallNumberHandle handle, Feature[] fSet) {
        //when we do not have a session in registered mode, we show these keys permenantly.
        if (handle == null) {
            // The home set is stored before the registration check, so a set sent while
            // unregistered is still in place once getFeatures runs after registration.
            homeFeatureSet = fSet;
        }

        if (!isRegistered()) {
            debug("selectFeatureSet()",
                    "Phone isn't registed, so ignore the feature set update");
            return;
        } else {
            debug("selectFeatureSet()",
                    "Phone is registed, the length of featureSet is " + fSet.length);
        }

        // The home set is shown only when the header has focus or no row is selected; otherwise
        // the selected session's keys stay.
        if (handle == null) {
            if (focusElement.equals(HEADER_BAR)
                    || getSelectedIndex() < 0) { // non-lineselection, non-session selection
                setDynamicFeatures(maskEmbraceSoftKeys(fSet));
            }
        } else if (!sendSelectFeatureSetToChildren(handle.callNumber, fSet)) {
            // When no child took the set, it is shown only if the session's line is in view and
            // the session is the selected row.
            if (areAllCallsShownOnCurrentFilter()
                    || (theActiveFilter.getValue() == handle.getLineInstance())) {
                SessionItemModel currentSess = (SessionItemModel) getSelectedEntry();
                if (currentSess != null && currentSess.getCallNumber() == handle.callNumber
                        .intValue()) {
                    setDynamicFeatures(maskEmbraceSoftKeys(fSet));
                }
            }
        }
    }

    // CALL FEATURE CHANGE

    public void callFeatureChanged(CallNumberHandle handle, CallFeature callFeature) {
        debug("callFeatureChanged()",
                "Access to process call state changed and update call list!!!!");
        // The session is looked up in the table of all sessions, so calls on lines outside the
        // filter are updated too.
        SessionItemModel session = lineListModel.getSessionFromAllTable(handle);
        if (session != null) {
            debug("callFeatureChanged()",
                    "process call state changed of the callSession[" + session.getIndex()
                    + "] in line:" + session.getLineInstance());
            // The state is read before processCallStateChanged writes the new one; both are
            // compared below.
            int prevCallState = session.getCallState();
            int callState = callFeature.getState();
            // By default a call event rebuilds the whole list; the checks below narrow this to
            // redrawing a single row where possible.
            boolean fullRefilterNeeded = true;
            processCallStateChanged(handle, session);
            debug("callFeatureChanged()",
                    "prevCallState=" + prevCallState + " callState=" + callState);

            // if the call state hasn't changed, a full refilter is not always needed
            if (prevCallState == callState) {
                // Repeated OFFHOOK events redraw only the row, unless digits are being collected
                // or FAC/CMC or simplified dialing is in progress, where the key set or the rows
                // can change.
                if (callState == CallControlState.OFFHOOK.getId()) {
                    if (session.isWaitingForDigits() || session.isFacCmcEnabled()) {
                        // digit collection ongoing
                    } else if (session.isSimplifiedDialing()) {
                        // using simplified call
                    } else {
                        fullRefilterNeeded = false;
                        debug("callFeatureChanged()", "OffHook state skip filterSessionList");
                    }
                } else if (callState == CallControlState.LOCALHOLD.getId()
                        || callState == CallControlState.HOLDREVERTED.getId()) {
                    // Repeated LOCALHOLD or HOLDREVERTED events redraw only the row.
                    fullRefilterNeeded = false;
                    debug("callFeatureChanged()", "Hold/HoldReverted state skip filterSessionList");
                }
            }
            // Line type 2 lines, treated as intercom elsewhere in this class, never refilter here;
            // processCallStateChanged updates their key state.
            if (getLine(handle.lineInstance).getLineType() == 2) {
                fullRefilterNeeded = false;
            }
            // A visible session that the filter shows but the list does not hold yet always forces
            // a refilter to add it.
            if (((handle.lineInstance == theActiveFilter.getValue()) || areAllCallsShownOnCurrentFilter()) && !filteredSessions
                    .containsKey(new Integer(session.getCallNumber())) && !isSessionHidden(session)) {
                fullRefilterNeeded = true;
            }
            if (fullRefilterNeeded) {
                filterSessionList();
            } else {
                updateSession(handle, false);
            }
        }
        // Key state for lines other than the active filter, and for KEM lines beyond the device's
        // line count, is recomputed here; filterSessionList does it for the active line.
        if (theActiveFilter.getValue() != handle.getLineInstance()
                || handle.getLineInstance() > DeviceLines.getLineCount()) {
            updateFilterState(handle.getLineInstance());
        }
    }

    /**
     * Process called when CallFeature changes and call state has changed. Sends the call state to a
     * new call component when the server can complete transfer/conference.
     *
     * @param handle
     * @param session
     */
    private void processCallStateChanged(CallNumberHandle handle, SessionItemModel session) {
        // Snapshots privacy, digit waiting, video and security before writing the new values, so
        // each change can be detected below.
        if (session != null) {
            CallFeature feature = session.getCallFeature();
            boolean newCallNotificationDisplayed = false;
            boolean newCallToastDisplayed = false;
            int prevCallState = session.getCallState();
            boolean oldPrivate = session.isPrivate();
            boolean oldWaitingForDigits = session.isWaitingForDigits();
            int oldAvail = session.getVideoAvail();
            CallSecurity oldSecurity = session.getCallSecurity();

            int callState = feature.getState();
            // The session takes its new state first, so the children and later steps all see the
            // updated call.
            session.setCallState(callState);

            boolean newPrivate = feature.callHasPrivacy();
            session.setPrivate(newPrivate);
            boolean waitingForDigits = handle.isWaitingForDigits();
            session.setWaitingForDigits(waitingForDigits);
            session.setVideoAvail(feature.getVideoAvail());
            session.setCallSecurity(feature.getCallEndToEndSecurity());
            String callType = feature.getCallType().getId();
            debug("processCallStateChanged", "prevCallState=" + prevCallState
                    + ", callState=" + callState + ", oldPrivate=" + oldPrivate
                    + ", newPrivate=" + newPrivate);

            // A ringing inbound or forwarded call whose privacy has just been lifted gets its
            // notification now, because no state change will trigger one.
            if (oldPrivate && !newPrivate && prevCallState == callState && callState
                    == CallControlState.RINGIN.getId() && (callType.equals(CallType.INBOUND.getId())
                    || callType.equals(CallType.FORWARD.getId())) && isNewCallNotificationNeeded(
                    session, true, false)) {
                createNewCallNotification(session, callState);
            }

            // A change only in end-to-end security still redraws the row so the security icon
            // updates.
            if (prevCallState == callState && !oldSecurity.equals(feature.getCallEndToEndSecurity())) {
                updateSession(handle, false);
            }

            // send feature event to any child
            sendCallFeatureChangesToChildren(handle.callNumber, feature);
            // The background video model gets every call feature change, whichever child is open.
            backgroundVideoModel.callFeatureChanged(handle.callNumber, feature);
            // Leaving OFFHOOK ends simplified dialing and clears the off-hook flag; in OFFHOOK,
            // reorder or FAC/CMC also ends it.
            if (callState != CallControlState.OFFHOOK.getId()) {
                if (session.isSimplifiedDialing()) {
                    simplifiedCallModel.clearSimplifiedNewCall(session);
                }
                isOffHookEvent = false;
            } else if (session.isSimplifiedDialing() && (feature.isReorder() || session
                    .isFacCmcEnabled())) {
                simplifiedCallModel.clearSimplifiedNewCall(session);
            }

            // The header prompt is refreshed from the session on every event.
            simplifiedCallModel.updateCallSessionPrompt(session);

            // With the state and digit waiting both unchanged, only intercom key state and video
            // escalation are handled. A connected call whose video availability goes from 0 to
            // positive opens video.
            if (prevCallState == callState && oldWaitingForDigits == waitingForDigits) {
                // no state change: refresh an intercom line's state only.
                if (getLine(handle.lineInstance).getLineType() == 2) {
                    updateFilterState(handle.getLineInstance());
                }

                if (callState == CallControlState.CONNECTED.getId()
                        && session.getCallFeature().getVideoAvail() > 0) {
                    if (oldAvail == 0) {
                        debug("processCallStateChange", "videoEscalation: show video");
                        showVideo(session);
                    } else {
                        debug("processCallStateChange", "videoAvail update");
                    }
                }
                return;
            }

            // Operator precedence gives (OFFHOOK and (not previously waiting or now waiting)) or
            // DIALING. So OFFHOOK with waiting going from true to false does not enter this
            // branch.
            if (callState == CallControlState.OFFHOOK.getId() && (!oldWaitingForDigits
                    || waitingForDigits) || callState
                    == CallControlState.DIALING.getId()) {
                if (callType.equals(CallType.OUTBOUND.getId())) {
                    // An outgoing call grabs focus temporarily unless an external app drives its
                    // UI (value 1), it is REMOTEINUSE or it is hidden.
                    if (!getApplicationProxy().isAppInFocus()
                            && handle.getUseExternalAppUI() != 1
                            && callState != CallControlState.REMOTEINUSE.getId() && !isSessionHidden(
                            session)) {
                        getApplicationProxy().requestAppFocus();
                        appFocusTemporary = true;
                    }
                    // Switches the filter to the new call's line when the call is user-started,
                    // visible, not intercom, not yet listed and the filter does not already show
                    // all calls.
                    if (!session.isIntercomCall() && !filteredSessions
                            .containsKey(new Integer(session.getCallNumber())) && !isSessionHidden(session)
                            && callState != CallControlState.REMOTEINUSE.getId() && CallSessionFilter
                            .isUserInvokedState(session) && !areAllCallsShownOnCurrentFilter()) {
                        theActiveFilter.setValue(session.getLineInstance());
                    }
                }
            } else if (CallSessionFilter.isConnectedSession(callState) && !CallSessionFilter
                    .isConnectedSession(prevCallState)) {
                // Remembered so the next refilter selects this newly connected call.
                targetCallNumberToSelect = handle.callNumber;
                // don't set active filter for consultation or intercom calls.
                if (!CallSessionFilter.isConsultationCall(session) && !CallSessionFilter
                        .isIntercomSession(session)) {
                    // A newly connected call that did not come from local hold and is not outgoing
                    // takes focus temporarily; consultation and intercom calls skip this.
                    if (prevCallState != CallControlState.LOCALHOLD.getId()
                            && !callType.equals(CallType.OUTBOUND.getId()) && !getApplicationProxy()
                            .isAppInFocus()) {
                        getApplicationProxy().requestAppFocus();
                        appFocusTemporary = true;
                    }
                    if (!filteredSessions.containsKey(new Integer(session.getCallNumber()))
                            && !areAllCallsShownOnCurrentFilter() && !videoOrConsultationChildExists()) {
                        // The filter follows the connected call only when it is not listed, the
                        // filter is line-specific and no video or consultation window is open.
                        theActiveFilter.setValue(session.getLineInstance());
                    }
                }
                //we're embrace mode, notify user the call is not answered by BT HS as HFU call answered
                if (isEmbraceLineInstance(session.getLineInstance()) && isBtHeadsetCurrentAudio()) {
                    // A call on the embrace line that connects while the current audio is a BT
                    // headset gets a toast, as the earlier comment describes.
                    notifyDisplayHFUCallnotAnsweredbyBTHeadset();
                }

            } else if (callState == CallControlState.PROCEEDING.getId()) {
                // PROCEEDING on the embrace line takes focus unless an external app drives the UI.
                if (isEmbraceLineInstance(session.getLineInstance()) && !getApplicationProxy()
                        .isAppInFocus()) {
                    if (handle.getUseExternalAppUI() != 1) {
                        getApplicationProxy().requestAppFocus();
                        appFocusTemporary = true;
                        debug("processCallStateChanged", "embrace line :: callui got focus");
                    }
                }
            }
            if (callState == CallControlState.OFFHOOK.getId()) {
                if (feature.getCallType().getId().equals(CallType.OUTBOUND.getId())) {
                    // On the embrace line an outgoing OFFHOOK call opens the off-hook dial window,
                    // or passes the call to every open DialModel when NewCall is already open.
                    if (bIsEmbraceLineSelected()) {
                        if (!childExists("NewCall")) {
                            launchOffhookDial(handle, feature.getCode());
                        } else {
                            Object[] chi = getChildrenObjects();
                            for (int i = 0; i < chi.length; i++) {
                                if (chi[i] instanceof DialModel) {
                                    DialModel dialModel = (DialModel) chi[i];
                                    dialModel.callCreated(handle.callNumber,
                                            lineListModel.getSession(handle).getCallCommandProxy());
                                }
                            }
                        }
                    } else {
                        // Elsewhere, waiting for digits going from false to true opens dialing:
                        // simplified dialing when the off-hook flag and the config allow it,
                        // otherwise the off-hook dial window.
                        if (!oldWaitingForDigits && waitingForDigits) {
                            if (!childExists("NewCall")) {
                                if (isOffHookEvent && isSimplifiedNewCallEnabled()) {
                                    session.setSimplifiedDialing(true);
                                } else {
                                    launchOffhookDial(handle, feature.getCode());
                                }
                            } else {
                                // A child named NewCall is already open, so the call is handed to
                                // onhookDialModel instead of opening a second window.
                                onhookDialModel.callCreated(handle.callNumber,
                                        lineListModel.getSession(handle).getCallCommandProxy());
                            }
                            isOffHookEvent = false;
                        } else {
                            if (childExists("NewCall")) {
                                onhookDialModel.callCreated(handle.callNumber,
                                        lineListModel.getSession(handle).getCallCommandProxy());
                            }
                        }
                    }
                } else {
                    LineItemModel line = getLine(handle.lineInstance);
                    // Non-outbound OFFHOOK on a line key of type 2 opens dialing only when no
                    // speed dial number is set and digit collection has just started.
                    if (line != null && line.getLineKeyType() == LineItemModel.LINEKEYTYPE_LINE) {
                        if (((LineFeature) line.getFeature()).getLineType()
                                == 2 && feature.getCallType()
                                != CallType.INBOUND) {
                            if (SipLineProperty.getInstance(handle.lineInstance).speedDialNumber
                                    .equals("") && !oldWaitingForDigits && waitingForDigits) {
                                launchOffhookDial(handle, feature.getCode());
                            }
                        } else {
                            notice("ProcessCallStateChange",
                                    "offhook state is fired but not launchOffhookDial");
                        }
                    }
                }
            } else if (callState == CallControlState.INACTIVE.getId()) {
                // INACTIVE removes the session and may revert the filter or restart dialing.
                processSessionClosed(session, prevCallState);
            } else if (callState == CallControlState.RINGIN.getId()) {
                // don't show alerting window if ringer setting is disabled

                SipLineProperty lineProp = SipLineProperty.getInstance(handle.lineInstance);
                // The line's idle ring setting applies when no call is active and the active ring
                // setting otherwise; a value of 1 suppresses the notification. The boolean passed
                // is true when RINGIN was just entered.
                if (lineListModel.getActiveSession() == null) {
                    if (lineProp.ringSettingIdle == 1) {
                        notice("ProcessCallStateChange: STATE_RINGIN",
                                "ActiveSession == null, ringSettingIdle == RING_SETTING_DISABLE, returning");
                        newCallNotificationDisplayed = false;
                    } else {
                        newCallNotificationDisplayed = isNewCallNotificationNeeded(session,
                                (prevCallState != CallControlState.RINGIN.getId()), false);
                    }
                } else {
                    if (lineProp.ringSettingActive == 1) {
                        notice("ProcessCallStateChange: STATE_RINGIN",
                                "ringSettingActive == RING_SETTING_DISABLE, returning");
                        newCallNotificationDisplayed = false;
                    } else {
                        newCallNotificationDisplayed = isNewCallNotificationNeeded(session,
                                (prevCallState != CallControlState.RINGIN.getId()), false);
                    }
                }
            } else if (callState == CallControlState.HOLDREVERTED.getId()) {
                // Reverted calls use the same check; the flag is true on entering HOLDREVERTED or
                // PARKREVERTED.
                newCallNotificationDisplayed = isNewCallNotificationNeeded(session,
                        (prevCallState != CallControlState.HOLDREVERTED.getId()), false);
            } else if (callState == CallControlState.PARKREVERTED.getId()) {
                newCallNotificationDisplayed = isNewCallNotificationNeeded(session,
                        (prevCallState != CallControlState.PARKREVERTED.getId()), false);

            } else if (callState == CallControlState.RINGOUT.getId()) {
                // RINGOUT and CONNECTED may open the transfer or conference completion view.
                checkForConsultationCall(handle, feature);
            } else if (callState == CallControlState.CONNECTED.getId()) {
                checkForConsultationCall(handle, feature);
                if (session.getCallFeature().getVideoAvail() > 0) {
                    debug("processCallStateChange", "callConnected: show video");
                    showVideo(session);
                }

                // WHISPER to CONNECTED, and WHISPER itself, produce a toast rather than an alert;
                // createNewCallToast shows toasts for these states only on intercom lines.
                if (prevCallState == CallControlState.WHISPER.getId()) {
                    newCallToastDisplayed = true;
                }
            } else if (callState == CallControlState.WHISPER.getId()) {
                newCallToastDisplayed = true;
            } else if (callState == CallControlState.PROCEEDING.getId()) {
                // pass the created call to any open dial window on the embrace line
                if (bIsEmbraceLineSelected()) {
                    // On the embrace line a PROCEEDING call is handed to every open DialModel so
                    // it can track the new call.
                    Object[] chi = getChildrenObjects();
                    for (int i = 0; i < chi.length; i++) {
                        if (chi[i] instanceof DialModel) {
                            DialModel dialModel = (DialModel) chi[i];
                            dialModel.callCreated(handle.callNumber,
                                    lineListModel.getSession(handle).getCallCommandProxy());
                        }
                    }
                }
            }

            // A toast takes precedence over a notification. With neither, any toast still shown
            // for the session is hidden, for example when a ringing call is answered.
            if (newCallToastDisplayed) {
                createNewCallToast(session, callState);
            } else if (newCallNotificationDisplayed) {
                createNewCallNotification(session, callState);
            } else {

                if (sessionsWithNotifications.containsKey(session)) {
                    iNotifier.hideToastNotification(
                            (SLNotification) sessionsWithNotifications.get(session));
                }
            }
        }
    }

    private void processSessionClosed(SessionItemModel session, int prevCallState) {
        if (TraceDefaults.checkLevel(Level.DEBUG)) {
            TraceDefaults.traceInterface.debug(getClass().getName(), "",
                    "--- prcessSessionClosed, callPreserved=" + callPreservationProperty.getValue()
                            + " session.isPreserved=" + session.isPreservedCall());
        }

        // if callpreserved ends, turn off the sessionList on primary filter
        if (session.isPreservedCall()) {
            // End of a preserved call hides the session list and the preservation toast before the
            // session is removed.
            callPreservationEnded();
            session.setPreservedCall(false);
        }

        //filteredSessions always remove sessions, there will be no delay, so removeNow will always be true
        boolean removeNow = true;
        if (removeNow) {

            // The session leaves its line at once; the list is rebuilt only if the session was
            // listed.
            getLineListModel().removeSessionFromLine(session.getCallNumber());
            if (filteredSessions.containsKey(new Integer(session.getCallNumber()))) {
                filterSessionList();
            }
        } else {
            session.setCallEnded(true);
            endedSessions.put(new Long(System.currentTimeMillis()),
                    new Integer(session.getCallNumber()));
            if (endCallTimer.equals(Timer.NULL_TIMER) || !endCallTimer.getIsRunning()) {
                endCallTimer = new Timer(timerProxy, 1000L, 1, END_CALL_TIMER);
            }
        }

        // May switch the filter away from a line that has no calls left.
        revertToAllCalls(session);

        if (session.isProvidDialTonefromReleaseKey() && removeNow) {
            session.setProvidDialTonefromReleaseKey(false);
            isProvidDialTonefromReleaseKey = false;
            // select the first line if alwaysUsePrimary is true.
            if (((BooleanProperty) SystemManager.getPropertyManager()
                    .getProperty("device.settings.config.sipprofile.alwaysuseprimeline")).getValue()
                    && theActiveFilter.getValue() != 1) {
                theActiveFilter.setValue(1);
            }
            getLineListModel().featureInvoked(CallControlFeature.NEW_CALL, 0);
        }
    }

    private boolean isSessionHidden(SessionItemModel session) {
        // Consultation and private sessions are hidden unless FAC/CMC is enabled; hidden sessions
        // never get alerts or cause filter switches.
        return (CallSessionFilter.isConsultationCall(session) || session.isPrivate())
                && !session.isFacCmcEnabled();
    }

    private void checkForConsultationCall(CallNumberHandle handle, CallFeature feature) {
        // show transfer/conference view
        if (feature.getCallPrivacy() == PrivacySetting.PRIVACY_FULL) {
            // Calls with full privacy never open a completion view.
            return;
        }
        if (handle.isTrsfConsulted()) {
            // Opens the transfer or conference completion view, after closing any alert, unless a
            // child named SessionList is already open.
            if (!childExists("SessionList")) {
                closeAlert();
                TransferCompleteModel xfer = new TransferCompleteModel();
                SLFullDisplay fullDisplay = new SessionListFullDisplay("");
                new SLComponentView(xfer, fullDisplay);
                addChild(xfer);
                openChild(xfer.getName());
            }
        } else if (handle.isConfConsulted()) {
            if (!childExists("SessionList")) {
                closeAlert();
                ConferenceCompleteModel conf = new ConferenceCompleteModel();
                SLFullDisplay fullDisplay = new SessionListFullDisplay("");
                new SLComponentView(conf, fullDisplay);
                addChild(conf);
                openChild(conf.getName());
            }
        }
    }

    /**
     * get the on-hook dialing digits
     *
     * @return
     */
    public String getOnHookDigits() {
        // Read-and-clear: a second call right after returns an empty string until more keypad
        // digits are buffered.
        String str = onHookDialingStr.toString();
        clearOnHookDigits();
        return str;
    }

    /**
     * clear on-hook dialing digits
     */
    private void clearOnHookDigits() {
        onHookDialingStr.delete(0, onHookDialingStr.length());
    }

    /**
     * append on-hook dialing digits
     *
     * @param digit
     */
    private void appendToOnHookDigits(char digit) {
        onHookDialingStr.append(digit);
    }

    protected void openOnHookDialing() {
        openOnHookDialing(false, "");
    }

    private boolean isEffectivelLine() {
        if (!registered) {
            debug("", ": Phone isn't registed, so ignore this process");
            return false;
        }
        if (bIsEmbraceLineSelected() && !getLine(2).isConnected()) {
            debug("", ": HFU is not connected, so ignore this process");
            return false;
        }
        return true;
    }

    protected void openOnHookDialing(boolean uriMode, String digits) {
        // On-hook dialing opens only on a usable line, after any alert is closed.
        if (!isEffectivelLine()) {
            return;
        }
        closeAlert();
        LineItemModel line;
        if (isActiveFilterAllCalls() || isActiveFilterAlertingCalls()) {
            line = getLine(1);
        } else {
            line = getLine(theActiveFilter.getValue());
        }
        LineFeature feature = (LineFeature) line.getFeature();

        String phrase = PhraseTags.getPhraseText(1485);
        String title = PhraseTags.LINE_COLON.toString(feature.getDn());
        String softKey1 = PhraseTags.getPhraseText(3924);
        // Digits passed in join the keypad buffer that getOnHookDigits hands out and clears.
        if (digits != null && digits.length() > 0) {
            onHookDialingStr.append(digits);
        }
        onhookDialModel.setUriMode(uriMode);
        openDialing(onhookDialModel, onhookDialFullDisplay, phrase, title, softKey1);
        // Opening dialing is a user action, so focus is no longer treated as temporary.
        appFocusTemporary = false;
    }

    private void launchOffhookDial(CallNumberHandle handle, int feature) {
        debug("launchOffhookDial()", "feature=" + feature);
        DialModel model = null;
        DialFullDisplay fullDisplay = null;
        String phrase = null;
        String title = "";
        String softKey1 = null;
        // Remembers the feature code of the latest off-hook dial request.
        currentFeature = feature;

        // Any off-hook dial window needs the call screen in front.
        if (!getApplicationProxy().isAppInFocus()) {
            getApplicationProxy().requestAppFocus();
        }

        LineItemModel line = getLine(handle.getLineInstance());
        LineFeature lineFeature = (LineFeature) line.getFeature();

        // Transfer and conference consultation each create a new dial model and close other
        // children first. Intercom and normal lines reuse the static off-hook model; intercom also
        // closes children, while a normal line keeps them.
        if (handle.isTrsfConsulted()) {
            debug("launchOffhookDial()", "do Transfer");
            sendCloseFeatureToChildren(false);
            model = new TransferDialModel();
            fullDisplay = new DialFullDisplay(model);
            phrase = PhraseTags.getPhraseText(1485);
            softKey1 = PhraseTags.getPhraseText(3924);
        } else if (handle.isConfConsulted()) {
            debug("launchOffhookDial()", "do Conference");
            sendCloseFeatureToChildren(false);
            model = new ConferenceDialModel();
            fullDisplay = new DialFullDisplay(model);
            phrase = PhraseTags.getPhraseText(1485);
            softKey1 = PhraseTags.getPhraseText(3924);
        } else if (lineFeature.getLineType() == 2) {
            debug("launchOffhookDial()", "do Intercom");
            sendCloseFeatureToChildren(false);
            model = offhookDialModel;
            fullDisplay = offhookDialFullDisplay;
            phrase = PhraseTags.getPhraseText(4006);
            title = PhraseTags.LINE_COLON.toString(lineFeature.getDn());
            softKey1 = PhraseTags.getPhraseText(4007);
        } else {
            model = offhookDialModel;
            fullDisplay = offhookDialFullDisplay;
            phrase = PhraseTags.getPhraseText(1485);
            title = PhraseTags.LINE_COLON.toString(lineFeature.getDn());
            softKey1 = PhraseTags.getPhraseText(3924);
            // With forward-all active the prompt text changes and the title is cleared.
            if (handle.isCallForwardAll()) {
                phrase = PhraseTags.getPhraseText(4005);
                title = "";
            }
        }

        // PLAR lines, except intercom, open no dial window; the list is only refiltered.
        if (lineFeature.getLineType() != 2
                && LineKeyManager.getInstance().isPlar(handle.getLineInstance())) {
            filterSessionList();
        } else {
            // The dial model gets the new call and its key set before opening, so its first frame
            // already matches the call.
            model.callCreated(handle.callNumber,
                    lineListModel.getSession(handle).getCallCommandProxy());
            model.selectFeatureSet(handle.callNumber,
                    lineListModel.getSession(handle).getFeatures());
            openDialing(model, fullDisplay, phrase, title, softKey1);
        }
    }

    private void openDialing(DialModel model, DialFullDisplay fullDisplay, String phrase,
            String title, String softkey1) {
        // Closes any alert, then shows dialing in mode 2 on the embrace line and mode 0 elsewhere;
        // a new view is attached to the model each time it opens.
        closeAlert();
        if (model != null) {
            int mode = bIsEmbraceLineSelected() ? 2 : 0;
            new SLComponentView(model, fullDisplay);
            model.setDialInfo(phrase, title, softkey1, mode);
            addChild(model);
            openChild(model.getName());
        }
    }

    private void showVideo(SessionItemModel session) {
        // Closes alerts, closes other children unless a video or consultation window is already
        // up, selects the session and opens full-screen video if none is open.
        closeAlert();
        // always close video on top, except when it's already highlighted.
        if (!videoOrConsultationChildExists()) {
            sendCloseFeatureToChildren(false);
        }
        selecteSessionItem(session);
        if (!videoWindowExists()) {
            session.setVideoHidden(false);
            openFullScreenVideo(session.getCallNumber(), CallSecurity.UNKNOWN_CALL_SECURITY);
        }
    }

    private void openFullScreenVideo(int sessionId, CallSecurity callSecurity) {
        // Closes background video first, so the full-screen window replaces it.
        backgroundVideoModel.closeBackgroundVideo();
        VideoFullScreenModel fullScreen = new VideoFullScreenModel(sessionId);
        fullScreen.setVideoSecured(callSecurity);
        new SLComponentView(fullScreen, new VideoFullScreenDisplay(""));
        addChild(fullScreen);
        openChild(fullScreen.getName());
    }

    /**
     * Filter the SessionItems based on the active filter.
     *
     * Updates the session list to represent the current installed filters.
     */
    protected synchronized void filterSessionList() {
        // Picks the filter constant for all or alerting calls, otherwise the active line value,
        // and rebuilds under this model's lock.
        if (lineListModel.isActiveFilterAllCalls()) {
            filterSessionList(CallUiConstants.SESSION_FILTER_ALL);
        } else if (lineListModel.isActiveFilterAlertingCalls()) {
            filterSessionList(CallUiConstants.SESSION_FILTER_ALERTING);
        } else {
            filterSessionList(theActiveFilter.getValue());
        }
    }

    private void filterSessionList(int activeFilter) {
        // CallSessionFilter fills filteredSessions and sets static results (itemToSelect,
        // filterPrority, sizeBeforeIdleSessions) that the steps below read immediately, so this
        // call must come first.
        CallSessionFilter.filterSessionList(activeFilter, getSelectedIndex(),
                targetCallNumberToSelect, phoneIdle, lineListModel.getAllSessions(),
                filteredSessions);
        // reset targetCallNumberToSelect
        targetCallNumberToSelect = 0;

        // Rebuilds the list rows from the new map, then moves focus to the header when the filter
        // chose no row.
        updateDataList();
        focusElement = CallSessionFilter.itemToSelect == -1 ? HEADER_BAR : "LIST";
        sendFilteredEventToChildren();
        // Soft keys change only when the app has focus and no child covers the list.
        refreshSoftkeys(); // only refresh if no children

        // Update the line with the highest priority state.
        if (!lowAlterState(activeFilter, CallSessionFilter.filterPrority)) {
            //Set the filter state of the line key.
            lineListModel.updateLineFilterState(activeFilter, CallSessionFilter.filterPrority);

            //Notify the View of changes made to the line.
            notifyUpdateToView(CallUiConstants.FIELD_LINE_OFFSET + activeFilter);
        }

        // Redraws the whole session area.
        notifyUpdateToView(CallUiConstants.FIELD_SESSION_OFFSET);

        Object[] chi = getChildrenObjects();
        // ondialMode ends up true when the last DialModel child is off-hook dialing; only the last
        // such child decides.
        boolean ondialMode = false;
        for (int i = 0; i < chi.length; i++) {
            SLComponentModel o = (SLComponentModel) chi[i];

            if (o instanceof DialModel) {
                ondialMode = !((DialModel) o).isOnHookDialMode();

            }
        }
        // The phone is idle when no real sessions come before the idle rows, except on the embrace
        // line while off-hook dialing is open.
        setPhoneIdle(
                CallSessionFilter.sizeBeforeIdleSessions == 0 && (!bIsEmbraceLineSelected()
                        || ondialMode == false));
        //update embrace line state
        if (getLine(2) != null
                && getLine(2).getLineType() == 3) {
            debug("filterSessionList",
                    " line = " + activeFilter + " sizebeforeidlesessions = "
                            + CallSessionFilter.sizeBeforeIdleSessions);
            EmbraceCcAdapter.getInstance().setHeaderMobileState(1,
                    lineListModel.getSessionsMap(2).size() > 0);
        }

        //update embrace key leds
        if (bIsEmbraceLineSelected() && ondialMode == true) {
            // On the embrace line with off-hook dialing open, the LEDs are refreshed on the event
            // thread and the selection is left alone; otherwise setSelectedIndex picks the row and
            // queues the LED refresh itself.
            CallUi.getCallUIEventThread().enqueue(createAllSessionLedRunnable());
        } else {
            setSelectedIndex(CallSessionFilter.itemToSelect);
        }
        // Reports the count of listed call sessions, excluding idle rows, to the status
        // notification.
        appStatusModel.listRefiltered(filteredCallSessionSize());
    }

    // Helper method to determine the state and if the line is in the alert state, return true.
    private boolean lowAlterState(int lineNumber, int highestPriority) {
        //Initialize the boolean flag which returns true or false depending on the current line state.
        boolean lowAlertState = false;

        // True only for a shared line key with the vendor low alert flag set, a line state from 2
        // to 6 and highest priority COMBINED_SESSION_CONNECTED. Callers then skip the key update,
        // so a state of 4 with a connected priority leaves the key as it is.
        LineItemModel line = lineListModel.getLine(lineNumber);
        if (line != null && line.getLineKeyType() == LineItemModel.LINEKEYTYPE_LINE) {
            //Check to see if the Vendorconfig property for low alert state and if the line is a shared line.
            boolean lowAlert = ((BooleanProperty) SystemManager.getPropertyManager().getProperty(
                    "device.settings.config.vendorconfig.lowAlertState")).getValue();
            SipLineProperty slp = SipLineProperty.getInstance(lineNumber);
            boolean isShared = slp.sharedLine;

            if (lowAlert && isShared) {
                //Check to see if the current state is in the alerting range.
                int lineState = line.getCallState();
                boolean alterState = (lineState >= 2 && lineState <= 6);

                if (alterState) {
                    if (highestPriority == CallSessionState.COMBINED_SESSION_CONNECTED) {
                        lowAlertState = true;
                    }
                }
            }
        }
        return lowAlertState;
    }

    public void invokeCreateNewCall(LineItemModel line) {
        // Starts a call on the given line through its command sink; lines without a sink are
        // ignored.
        if (line.getLineCommandSink() != null) {
            line.getLineCommandSink()
                    .featureInvoked(CallControlFeature.NEW_CALL, 0);
        }
    }

    /**
     * Update the indicator associated with a line button.
     *
     * @param updatedLineInstance
     */
    private void updateFilterState(int updatedLineInstance) {
        // The key takes the lowest priority value among the line's sessions that lack full
        // privacy. For priorities 5 and 3 the key shows 3; with no qualifying sessions it stays at
        // COMBINED_SESSION_MIN.
        int lineState = CallSessionState.COMBINED_SESSION_MIN;

        boolean isIntercom =
                lineListModel.getLine(updatedLineInstance).getLineType() == 2;
        boolean isIntercomConnected = false;

        Collection sessions = lineListModel.getSessionsMap(updatedLineInstance).values();
        synchronized (sessions) {
            for (Iterator i = sessions.iterator(); i.hasNext();) {
                SessionItemModel censusSession = (SessionItemModel) i.next();
                // A session without a call feature keeps PRIVACY_FULL, so it is skipped before its
                // feature is used.
                PrivacySetting privacy = PrivacySetting.PRIVACY_FULL;
                CallFeature mFeature = censusSession.getCallFeature();
                if (mFeature != null) {
                    privacy = mFeature.getCallPrivacy();
                }

                if (privacy != PrivacySetting.PRIVACY_FULL) {
                    int state = SimpleFilterState
                            .mapCallStateToPriority(censusSession.getCallState(), isIntercom,
                                    mFeature.getVideoAvail());
                    if (state <= lineState) {
                        lineState = state;
                    }
                }

                // process intercom connected case.
                if (isIntercom) {
                    // An intercom line is marked secure when any secured session is in WHISPER or
                    // CONNECTED.
                    if (censusSession.isSecured()) {
                        if (censusSession.getCallState() == CallControlState.WHISPER.getId()
                                || censusSession
                                .getCallState() == CallControlState.CONNECTED.getId()) {
                            isIntercomConnected = true;
                        }
                    }
                }

            }
        }

        if (isIntercom) {
            LineItemModel intercom = getLine(updatedLineInstance);
            if (intercom != null) {
                intercom.setSecureIntercom(isIntercomConnected);
            }
        }

        debug("updateFilterState",
                "instance: " + updatedLineInstance + "  set state {" + lineState
                        + "} for feature key {" + updatedLineInstance + "}");

        // The same low-alert gate as filterSessionList decides whether the key is updated.
        if (!lowAlterState(updatedLineInstance, lineState)) {
            //Set the filter state of the line key.
            lineListModel.updateLineFilterState(updatedLineInstance, lineState);

            //Notify the View of changes made to the line.
            notifyUpdateToView(CallUiConstants.FIELD_LINE_OFFSET + updatedLineInstance);

            //set kemfeaturekey status
            if (updatedLineInstance > DeviceLines.getLineCount()) {
                // Lines beyond the device's own keys also update their KEM feature key; without
                // one, the update stops after the line key.
                KEMFeatureKey kemFeatureKey = KEMFeatureKeyList
                        .getKEMFeatureKey(updatedLineInstance);
                if (kemFeatureKey == null) {
                    debug("updateFilterState",
                            "KemFeaturekey is null at instance:=" + updatedLineInstance
                                    + ",ignore set feature");
                    return;
                }

                debug("updateFilterState",
                        "set state {"
                                + KEMLineStates.mapToKEMFilterState(lineState, kemFeatureKey.isIntercom())
                                + "} for kem feature key {" + updatedLineInstance + "}");

                kemFeatureKey.setFeatureState(KEMLineStates.mapToKEMFilterState(lineState, kemFeatureKey.isIntercom()));

                if (isIntercom) {
                    kemFeatureKey.setSecureIntercom(isIntercomConnected);
                }
            }
        }
    }

    /**
     * Update the menu on the screen.
     */
    private void refreshSoftkeys() {
        // Soft keys are set only while the app has focus and no child is open, because an open
        // child sets its own keys.
        if (!getApplicationProxy().isAppInFocus()) {
            return;
        }
        // alert would set it's own soft keys.
        if (hasChildren()) {
            return;
        }
        setDynamicFeatures(getFeatures());
    }

    /**
     * Compiles a list to send to the menu bar.
     *
     * @param fkList
     * @return
     */
    private Feature[] maskSoftKeys(Feature[] fkList) {
        // Keys that must disappear become null, so the other keys keep their positions; keys that
        // stay may have their label or enabled state changed in place.
        Feature[] retFkList = new Feature[0];

        if (fkList == null) {
            return retFkList;
        }

        ArrayList retList = new ArrayList();
        for (int i = 0; i < fkList.length; i++) {
            if (fkList[i] == null) {
                retList.add(null);
            } else {
                if (fkList[i] instanceof CallControlFeature) {
                    if (fkList[i].equals(CallControlFeature.CALL_FWD_ALL)
                            || ((CallControlFeature) fkList[i]).getFeatureId() == 102) {
                        int lineIndex = getLineIndexToDialWith();
                        if (lineIndex == 0) {
                            lineIndex = 1;
                        }
                        if (FeatureController.isCFwdAnyLineEnabled() || lineIndex == 1) {
                            LineItemModel line = getLine(lineIndex);
                            if (line != null) {
                                // Apply the "cancel cfwd" label if the line is forwarded
                                if (line.isCallForwardAll()) {
                                    fkList[i].setLabel(PhraseTags
                                            .getPhraseText(1366));
                                } else {
                                    fkList[i].setLabel(
                                            PhraseTags.getPhraseText(105));
                                }
                            }
                        } else {
                            // forwarding is only allowed on the primary line
                            retList.add(null);
                            continue;
                        }
                    } else if (fkList[i].equals(CallControlFeature.ABBRDIAL)) {

                        // ABBRDIAL is enabled for the selected row only outside CCM mode 1, with
                        // abbreviated dial on, no MLPP or FAC/CMC, a call attribute other than 8,
                        // 9 and 10, and either attribute 11 or digits awaited.
                        if (focusElement.equals("LIST")) {
                            SessionItemModel item
                                    = (SessionItemModel) getSelectedEntry();
                            if (item != null) {
                                int failureReason = item.getCallFeature().getCallAttr();
                                if (FeatureKeyHandler.getInstance().getCcmMode() != 1
                                        && FeatureController.isAbbrDialEnabled()
                                        && !item.isMlppDial()
                                        && failureReason != 8
                                        && failureReason != 9
                                        && failureReason != 10
                                        && (failureReason == 11 || item.isWaitingForDigits())
                                        && !item.isFacCmcEnabled()) {
                                    fkList[i].setEnabled(true);
                                } else {
                                    fkList[i].setEnabled(false);
                                }
                            }
                        }

                    } else if (fkList[i].equals(CallControlFeature.BACKSPACE)) {

                        // BACKSPACE is enabled when something has been dialed: the digit count for
                        // FAC/CMC, otherwise the directory number. It is hidden when nothing is
                        // dialed or the interdigit timer has expired.
                        if (focusElement.equals("LIST")) {
                            SessionItemModel item
                                    = (SessionItemModel) getSelectedEntry();
                            if (item != null) {
                                if (item.isFacCmcEnabled()) {
                                    fkList[i].setEnabled(item.getDialedDigitLength() > 0);
                                } else {
                                    fkList[i]
                                            .setEnabled((item.getDirectoryNumber() != null
                                                    && item.getDirectoryNumber().length() > 0));
                                }

                                // Hide the key when nothing is dialed or interdigit has expired
                                if (item.isFacCmcEnabled()) {
                                    if (item.getDialedDigitLength() == 0) {
                                        retList.add(null);
                                        continue;
                                    }
                                } else {
                                    if (item.getCallFeature() != null && item.getCallFeature()
                                            .isInterdigitTimeout()) {
                                        retList.add(null);
                                        continue;
                                    }
                                }
                            }
                        }
                    } else {
                        // A key with Integer data 100 shows only in CCM mode 1 with call attribute
                        // 10 and is enabled once a number is entered; in every other case it is
                        // hidden.
                        if (fkList[i].getData() instanceof Integer
                                && ((Integer) fkList[i].getData()).intValue() == 100) {
                            SessionItemModel item
                                    = (SessionItemModel) getSelectedEntry();
                            if (item != null && item.getCallFeature() != null) {
                                int failureReason = item.getCallFeature().getCallAttr();
                                if (FeatureKeyHandler.getInstance().getCcmMode() != 1
                                        || failureReason != 10) {
                                    retList.add(null);
                                    continue;
                                } else {
                                    fkList[i].setEnabled(
                                            (item.getDirectoryNumber() != null
                                                    && item.getDirectoryNumber().length() > 0));
                                }

                            }
                        }
                    }
                } else if (fkList[i] instanceof ApplicationFeature) {

                    // URI_DIAL is always hidden here; SELF_VIEW is disabled while a connected call
                    // has video.
                    if (fkList[i].getData().equals(Features.URI_DIAL)) {
                        retList.add(null);
                        continue;
                    } else if (fkList[i].getData().equals(Features.SELF_VIEW)) {
                        if (getConnectedVideoSession() != null) {
                            fkList[i].setEnabled(false);
                        } else {
                            fkList[i].setEnabled(true);
                        }
                    }
                }
                retList.add(fkList[i]);
            }
        }
        retFkList = (Feature[]) retList.toArray(new Feature[0]);

        return retFkList;
    }

    /**
     * Rebuilds the list from the filtered sessions.
     */
    private void updateDataList() {
        // wipe list and re-create every look.
        if (getSize() > 0) {
            // The list is cleared and refilled from filteredSessions in map order each time.
            getList().get().clear();
        }

        if (filteredSessions.size() > 0) {
            Integer key = null;
            SessionItemModel item = null;
            int index = 0;

            synchronized (filteredSessions) {
                for (Iterator i = filteredSessions.keySet().iterator(); i.hasNext();) {
                    key = (Integer) i.next();
                    item = (SessionItemModel) filteredSessions.get(key);
                    // Each session's index becomes its row position, which selecteSessionItem uses
                    // to select it.
                    item.setIndex(index++);
                    theList.addLast(item);
                }
            }
        }
    }

    private Runnable createAllSessionLedRunnable() {
        // Wrapped so the LED update can run on the call UI event thread.
        Runnable run = new Runnable() {
            public void run() {
                updateAllSessionLEDs();
            }
        };
        return run;
    }

    // notify phone key leds after phone state change.
    protected void updateAllSessionLEDs() {
        // Session key i shows row firstVisible + i; with no visible row every key gets null.
        int firstVisible = getFirstVisibleIndex();
        debug("updateAllSessionLEDs", "firstVisible:" + firstVisible);
        for (int i = 0; i < DeviceLines.getLineCount(); ++i) {
            if (firstVisible < 0) {
                lineListModel.updateSessionLED(null, i);
            } else {
                lineListModel.updateSessionLED((SessionItemModel) getListItem(firstVisible + i),
                        i);
            }
        }

    }

    private void updateMessageLED() {
        Map lines = lineListModel.getLinesMap();
        boolean lightVMWMessageLamp = false;
        for (Iterator i = lines.keySet().iterator(); i.hasNext();) {
            int key = ((Integer) i.next()).intValue();

            // Lamp policies 1 and 3 allow the message lamp; the lamp lights when any line with
            // such a policy has a message waiting.
            byte lampPolicy = SipLineProperty.getInstance(key).msgWaitingLampPolicy;
            boolean mwiPolicy = (lampPolicy == 3 || lampPolicy == 1);

            LineItemModel li = lineListModel.getLine(key);
            boolean mwiActive = li.getMessageWaiting();

            debug("updateMessageLED",
                    "line #" + key + ": mwiActivated= " + mwiActive + " mwiPolicy= " + lampPolicy);

            // light the lamp if MWI is active on any line whose lamp policy allows it
            lightVMWMessageLamp = lightVMWMessageLamp
                    || (mwiPolicy && mwiActive);
        }

        updateMessageLED(lightVMWMessageLamp);
    }

    private void updateMessageLED(boolean lightLamp) {
        InputManager inputManager = (InputManager) ((Service) SystemManager.getService(InputManager.class)
                .getInterface(InputManager.class)).getInterface(InputManager.class);

        debug("updateMessageLED", "lightLamp=" + lightLamp);

        // The message lamp is left unchanged while the ringer is active; a missing ringer property
        // is only logged.
        final BooleanProperty ringerActive = (BooleanProperty) SystemManager.getPropertyManager()
                .getProperty("device.mediamanager.ringeractive");
        if (ringerActive != null) {
            if (!ringerActive.getValue()) {
                inputManager
                        .lightLamp(8, 0, (lightLamp) ? 2 : 1, 0); // 2 is on, 1 is off
            }
        } else {
            if (TraceDefaults.checkLevel(Level.INFO)) {
                TraceDefaults.traceInterface
                        .info(getClass().toString(), "updateMessageLED", "Ringer Active is NULL");
            }
        }

    }

    /**
     * Invoked on a KeyUp event from the user. Update simplified new call info.
     */
    protected void processKeyUpEvent(KeypadKey kpKey) {
        debug("processKeyUpEvent()", ": key=" + kpKey.value);

        // Key releases are ignored on an unusable line, and only digits, '#' and '*' are
        // processed.
        if (!isEffectivelLine()) {
            return;
        }

        if (Character.isDigit(kpKey.value) || kpKey.value == '#' || kpKey.value == '*') {
            //when fakesimplified dialing, all soft keys are removed, so if there is no children, * means exit fakesimplified dialing
            SessionItemModel fakeSimplifiedNewCall = simplifiedCallModel.getFakeSimplifiedNewCall();
            Object[] chi = getChildrenObjects();

            // Releasing '*' with no children during fake simplified dialing hands the key to the
            // simplified model and ends fake simplified dialing.
            if (chi.length == 0 && kpKey.value == '*' && fakeSimplifiedNewCall != null) {
                simplifiedCallModel.processKeyUpEvent(kpKey);
                fakeSimplifiedNewCall.setFakeSimplifiedDialing(false);
                return;
            }

            // Simplified new call may consume the release and stop further handling.
            if (isSimplifiedNewCallEnabled() && simplifiedCallModel.processKeyUpEvent(kpKey)) {
                return;
            }

            // Local DTMF tone stops on release unless the pacifier is enabled; media errors are
            // only traced.
            if (!getLineListModel().isEnablePacifier()) {
                try {
                    getMediaManager().dtmfOff();
                } catch (Exception e) {
                    if (TraceDefaults.checkLevel(Level.DEBUG)) {
                        TraceDefaults.traceInterface.printStackTrace(e);
                    }
                }
            }
            if (lineListModel.getActiveSession() == null) {
                if (chi.length > 0) {
                    boolean isActiveCallsActive = false;
                    for (int i = 0; i < chi.length; i++) {
                        SLComponentModel o = (SLComponentModel) chi[i];
                        if (o instanceof ConferenceDialModel) {
                            isActiveCallsActive
                                    = ((ConferenceDialModel) o).isActiveCallsActive();
                        } else if (o instanceof TransferDialModel) {
                            isActiveCallsActive = ((TransferDialModel) o).isActiveCallsActive();
                        }
                    }

                    if (isActiveCallsActive) {
                        debug("processKeyUpEvent()", ": Meet ActiveCallListModel case");
                        return;
                    }
                }
            }
        }
    }

    /**
     * Invoked on a KeyDown event from the user.
     */
    protected void processKeyDownEvent(KeypadKey kpKey) {
        debug("processKeyDownEvent()", ": key=" + kpKey.value);

        // On an unusable line, digits still reach a preserved embrace call while call preservation
        // is active; otherwise key presses are dropped.
        if (!isEffectivelLine()) {
            BooleanProperty preservationActive = (BooleanProperty) SystemManager.getPropertyManager()
                    .getProperty("device.callagent.callpreservationisactive");

            if (preservationActive.getValue()) {
                SessionItemModel session = lineListModel.getActiveSession();
                if (session != null && session.getIsEmbraceLine()) {
                    if (Character.isDigit(kpKey.value) || kpKey.value == '#' || kpKey.value == '*') {
                        debug("",
                                "phone not regist, but hfu call in preserve still process dtmf event");
                        session.getCallCommandProxy().keyPressed(kpKey);
                        session.getCallCommandProxy().keyReleased(kpKey);
                    }

                }

            }

            return;
        }
        if (Character.isDigit(kpKey.value) || kpKey.value == '#' || kpKey.value == '*') {
            // A '*' on a selected row with nothing dialed and no children starts fake simplified
            // dialing, which the matching key release can end.
            if (focusElement.equals("LIST")) {
                SessionItemModel item = (SessionItemModel) getSelectedEntry();
                if (item != null) {
                    String dialedDigit = item.getDirectoryNumber();
                    if (getChildrenObjects().length == 0 && kpKey.value == '*'
                            && (dialedDigit == null || dialedDigit.length() == 0)) {
                        item.setFakeSimplifiedDialing(true);
                    }
                }
            }

            // Check if simplified new call is enabled
            if (isSimplifiedNewCallEnabled() || simplifiedCallModel.getFakeSimplifiedNewCall()
                    != null) {
                // Simplified dialing, real or fake, may consume the digit.
                if (simplifiedCallModel.processKeyDownEvent(kpKey)) {
                    return;
                }
            }

            // Digits go to the active session unless it is in WHISPER. A local DTMF tone plays
            // only for CONNECTED calls without the pacifier, then the session gets press and
            // release together.
            SessionItemModel item = lineListModel.getActiveSession();
            if (item != null && item.getCallState() != CallControlState.WHISPER.getId()) {
                if (!getLineListModel().isEnablePacifier() && item.getCallState()
                        == CallControlState.CONNECTED.getId()) {
                    try {
                        getMediaManager().dtmfOn(kpKey, ToneDirection.PCM_RFC2833_AUTO_SELECT);
                    } catch (Exception e) {
                        if (TraceDefaults.checkLevel(Level.DEBUG)) {
                            TraceDefaults.traceInterface.printStackTrace(e);
                        }
                    }
                }

                item.getCallCommandProxy().keyPressed(kpKey);
                item.getCallCommandProxy().keyReleased(kpKey);

                /*
                 * -Increment the mobility digit count if the call is proceeding with
                 *  FAC/CMC enabled.
                 * -Ignore the Pound key from increasing the total.
                 */
                if (item.getCallState() == CallControlState.PROCEEDING.getId()
                        && item.isFacCmcEnabled()) {
                    // Counts FAC/CMC digits while PROCEEDING, skipping '#'; maskSoftKeys uses the
                    // count to show BACKSPACE.
                    if (kpKey.value != '#') {
                        item.setDialedDigitLength(item.getDialedDigitLength() + 1);
                    }
                }
            } else {
                // With no active call, digits go to the keypad buffer unless a transfer or
                // conference dial child shows its active calls; on-hook dialing opens with the
                // first digit when no child is open.
                Object[] chi = getChildrenObjects();
                if (chi.length > 0) {
                    boolean isActiveCallsActive = false;
                    for (int i = 0; i < chi.length; i++) {
                        SLComponentModel o = (SLComponentModel) chi[i];
                        if (o instanceof ConferenceDialModel) {
                            isActiveCallsActive
                                    = ((ConferenceDialModel) o).isActiveCallsActive();
                        } else if (o instanceof TransferDialModel) {
                            isActiveCallsActive = ((TransferDialModel) o).isActiveCallsActive();
                        }
                    }

                    if (isActiveCallsActive) {
                        debug("processKeyDownEvent()", ": Meet ActiveCallListModel case");
                        return;
                    }
                }

                // Pressing '5' on an idle phone buffers "5" and opens on-hook dialing; the next
                // digit is buffered while that window is the open child.
                appendToOnHookDigits(kpKey.value);
                if (!hasChildren()) {
                    openOnHookDialing();
                }
            }
        }
    }

    private boolean videoOrConsultationChildExists() {
        // True when a transfer or conference completion view or full-screen video is open.
        Object[] chi = getChildrenObjects();
        for (int i = 0; i < chi.length; i++) {
            if (chi[i] instanceof TransferCompleteModel
                    || chi[i] instanceof ConferenceCompleteModel
                    || chi[i] instanceof VideoFullScreenModel) {
                return true;
            }
        }
        return false;
    }

    // VIDEO
    private boolean videoWindowExists() {
        // True when full-screen video is open among the children.
        Object[] chi = getChildrenObjects();
        for (int i = 0; i < chi.length; i++) {
            if (chi[i] instanceof VideoFullScreenModel) {
                return true;
            }
        }
        return false;
    }

    /**
     * check if video window is highlighted.
     *
     * @return
     */
    protected boolean videoWindowHighlited() {
        Object[] chi = getChildrenObjects();
        // Highlighted means full-screen video is the only child.
        if (chi.length == 1 && (chi[0] instanceof VideoFullScreenModel)) {
            return true;
        }
        return false;
    }

    /**
     * Handles the change a Property.
     *
     * @param p
     */
    public void propertyChanged(Property p) {
        // Dispatches on the property name; exact names and prefixes are tested in order, so the
        // first match wins.
        if (p.getName().equals("device.sessionui.activefilter")) {
            if (TraceDefaults.checkLevel(Level.DEBUG)) {
                TraceDefaults.traceInterface.debug(getClass().getName(), "?",
                        "ACTIVE_FILTER:" + theActiveFilter.getValue());
            }
            // A filter change redraws the header, selects the line key, marks sessions for
            // refiltering under the alerting filter and rebuilds the list.
            updateHeader(theActiveFilter.getValue());
            selectLine(theActiveFilter.getValue());

            if (isActiveFilterAlertingCalls()) {
                setRefilterNeeded();
            }
            filterSessionList();
            // Goes through the static CallUi accessor to reset the new line's filter and
            // feature-cancel flags.
            LineItemModel line = CallUi.getCallUIModel().getLine(theActiveFilter.getValue());
            if (line != null) {
                line.setFilterNotChanged(false);
                line.setFeatureCanceled(false);
            }
            // Passing false lets a connected video call on the new line open full screen.
            toggleVideoOnLine(false);
        } else if (p.getName().equals("device.settings.config.timeshift")) {
            appStatusModel.timeShifted(((LongProperty) p).getValue());
        } else if (p.getName().startsWith("device.callagent.messages")) {
            MessageFeature mFeature = ((MessageProperty) p).getMessageFeature();
            int instance = mFeature.getInstance();
            // Instance 0 carries the phone-wide message waiting state and only drives the lamp.
            if (instance == 0) // instance 0 is the global mwi notify for phone speaker
            {
                updateMessageLED((mFeature.getMessageStatus() > 0));
            } else if (instance <= DeviceLines.getMaxLineCount()) {
                LineItemModel item = getLine(instance);
                if (item != null) {
                    boolean wasActive = item.getMessageWaiting();
                    boolean isActive = (mFeature.getState()
                            == MessageFeature.STATE_ACTIVE.getId());
                    int currMsgNumCount = item.getMessagesWaitingCount();
                    // The count shown is 0 whenever the message feature is not active, whatever
                    // count it carries.
                    int newMsgNumCount = isActive ? mFeature.getMessageCount() : 0;
                    if (wasActive != isActive) {
                        item.setMessageWating(isActive);
                        updateMessageLED();
                    }

                    if (currMsgNumCount != newMsgNumCount) {
                        item.setMessagesWaitingCount(newMsgNumCount);
                        updateLine(instance);
                    }
                    if (theActiveFilter.getValue() == instance) {
                        filterSessionList();
                    }
                }
            }
        } else if (p.getName().startsWith("device.callagent.forward")) {
            ForwardProperty fProp = (ForwardProperty) p;
            int instance = fProp.getInstance();
            if (instance <= DeviceLines.getMaxLineCount() && instance >= 0) {
                LineItemModel li = getLine(instance);
                if (li != null) {
                    String fwdNumberStr = fProp.getForwardAllNumber();
                    if (fwdNumberStr != null && fwdNumberStr.length() > 0) {
                        li.setCallForwardAll(true);
                    } else {
                        li.setCallForwardAll(false);
                    }
                    // update the line's led
                    notifyUpdateToView(CallUiConstants.FIELD_LINE_OFFSET + instance);
                    // If it is the active line or
                    // the all calls on primary filter is in effect
                    if (getLineIndexToDialWith() == instance || (getLineIndexToDialWith() == 0
                            && instance == 1)) {
                        // Update the header
                        updateHeader(instance);
                        // Update the softkeys
                        refreshSoftkeys();
                    }
                }
            }
        } else if (p.getName().equals("device.callagent.callcount")) {
            // A call count above 0 takes focus from the idle app; the idle token is reserved while
            // calls exist and released at 0 unless preservation is active.
            if (((SLApplicationManager) SystemManager.getApplicationManager())
                    .isIdleAppInFocus() && activeCallCountProperty.getValue() > 0) {
                getApplicationProxy().requestAppFocus();
            }
            if (activeCallCountProperty.getValue() == 0 && getApplicationProxy().isAppInFocus()
                    && !callPreservationProperty
                    .getValue()) {
                releaseIdleToken();
            } else if (activeCallCountProperty.getValue() > 0 && getApplicationProxy()
                    .isAppInFocus()) {
                reserveIdleToken();
            }
        } else if (p.getName().equals("device.settings.config.vendorconfig.allcallsonprimary")) {
            if (theActiveFilter.getValue() == 1) {
                updateHeader(theActiveFilter.getValue());
            }
        } else if (p.getName().equals("device.callagent.callfeaturesenabled")) {
            filterSessionList();
        } else if (p.getName().equals("device.settings.config.fipsstatus")) {
            // A FIPS status of 3 starts the alert sequence in createFipsFailedAlert; other values
            // are only logged.
            FIPSStatusProperty fipsEvent = (FIPSStatusProperty) p;
            debug("",
                    "detect fips status changed to " + fipsEvent.getValue());
            if (fipsEvent.getValue() == 3) {
                createFipsFailedAlert();
            }
        } else if (p.getName().equals("device.prefs.linefilter.selectedindex")) {
            // The exact selectedindex name is tested before the linefilter prefix, so its event
            // never reaches the AllCallsFilterProperty cast below.
            refreshFeaturekeys();
        } else if (p.getName().startsWith("device.prefs.linefilter")) {
            // Another filter entry refreshes the line keys only when it is the selected filter.
            AllCallsFilterProperty allCallProp = (AllCallsFilterProperty) p;
            if (allCallProp.getFilterIndex() == ((LongProperty) SystemManager.getPropertyManager()
                    .getProperty("device.prefs.linefilter.selectedindex")).getValue()) {
                refreshFeaturekeys();
            }
        } else if (p.getName().equals("device.settings.isheadsetdefaultaudio")) {
            header.setHeadsetMode(((BooleanProperty) p).getValue());
            notifyUpdateToView(CallUiConstants.FIELD_HEADER_AUDIO_PATH);
        } else if (p.getName().equals("device.settings.fullyregistered")) {
            // The fully-registered flag switches between inService and outOfService.
            if (((BooleanProperty) p).getValue()) {
                inService();
            } else {
                outOfService();
            }
        } else if (p.getName().equals("device.accessories.bt.hfuconnected")) {
            // HFU connection changes affect embrace line keys only, so other lines skip the
            // refresh.
            if (bIsEmbraceLineSelected()) {
                refreshSoftkeys();
            }
        } else if (p.getName().equals("device.settings.wlan.exceededmediumtime")) {
            if (TraceDefaults.checkLevel(Level.DEBUG)) {
                TraceDefaults.traceInterface.debug(getClass().getName(), "propertyChanged",
                        "Wlan Exceeded Medium Time - status = " + wlanExceededMediumTime.getValue());
            }
            // Any value other than -1 shows a 5000 ms toast and is reset to -1.
            if (wlanExceededMediumTime != null && wlanExceededMediumTime.getValue() != -1) {
                SLNotification noti = new SLNotification(1, 5000,
                        PhraseTags.getPhraseText(4977),
                        PhraseTags.getPhraseText(4976), 8);

                iNotifier.startToastNotification(noti);

                wlanExceededMediumTime.setValue(-1);
            }
        } else if (p.getName().equals("device.callagent.callpreservationisactive")) {
            BooleanProperty cp = (BooleanProperty) p;
            if (TraceDefaults.checkLevel(Level.DEBUG)) {
                TraceDefaults.traceInterface.debug(getClass().getName(), "",
                        "--- callui detect callPreservation change to " + cp.getValue());
            }
            // The preservation toast hides when preservation ends; its start is handled elsewhere.
            if (!cp.getValue()) {
                iNotifier.hideToastNotification(LineListModel.callPreservationToast);
            }
        } else if (p.getName().equals("device.settings.config.sipprofile.sipcallfeatures.dndcontrol")) {
            if (TraceDefaults.checkLevel(Level.DEBUG)) {
                TraceDefaults.traceInterface.debug(getClass().getName(), " ",
                        "DND control property changed...");
            }
            // DND changes go to the header and redraw its DND field.
            refreshDNDHeader(((BooleanProperty) p).getValue());
        } else if ("device.settings.wlan.generalnotify".equals(p.getName())) {
            handleWlanGeneralNotifyEvent((IntegerProperty) p);
        }
    }

    /**
     * Not used, doesn't care if we get added.
     */
    public void propertyAdded(Property p) {
    }

    /**
     * Not used, doesn't care if we have something removed.
     */
    public void propertyRemoved(Property p) {
    }

    private void toggleVideoOnLine(boolean doNotOverride) {
        // A connected video call outside the current view closes background video. In view, a
        // shown video goes full screen unless doNotOverride or a video window exists, and a hidden
        // video plays in the background.
        SessionItemModel video = getConnectedVideoSession();
        if (video != null) // means video is connected
        {
            if (video.getLineInstance() != theActiveFilter.getValue()
                    && !isActiveFilterAllCalls() && !(CallSessionFilter.isAllCallsOnPrimary()
                    && theActiveFilter.getValue() == 1) && !(isActiveFilterAlertingCalls()
                    && filteredSessions.containsKey((new Integer(video.getCallNumber()))))) {
                backgroundVideoModel.closeBackgroundVideo();
            } else {
                if (!video.isVideoHidden()) {
                    if (!doNotOverride && !videoWindowExists()) {
                        // go to full screen and select the session.
                        selecteSessionItem(video);
                        openFullScreenVideo(video.getCallNumber(),
                                video.getCallFeature().getCallEndToEndSecurity());
                    }
                } else {
                    backgroundVideoModel.openBackgroundVideo(video);
                }
            }
        } else {
            backgroundVideoModel.closeBackgroundVideo();
        }
    }

    /**
     * @return the connected session if it has video, otherwise null
     */
    protected SessionItemModel getConnectedVideoSession() {
        // Null unless a connected session exists with a call feature reporting video availability
        // above 0.
        SessionItemModel video = lineListModel.getConnectedSession();
        if (video == null || video.getCallFeature() == null || video.getCallFeature()
                .getVideoAvail() <= 0) {
            video = null;
        }
        return video;
    }

    /**
     * Marks the lines selected by the all calls filter as chosen.
     */
    private void refreshFeaturekeys() {
        // Clears every chosen mark, then marks line types 1 and 3 whose DN the all-calls filter
        // selects; with the filter off, the keys are only redrawn.
        unchooseAllLines();
        if (!AllCallsFilterManager.getInstance().isFilterEnabled()) {
            notifyUpdateToView(CallUiConstants.FIELD_LINE_OFFSET);
            return;
        }

        Enumeration lineProperties = null;
        // A failed property lookup is printed and leaves every line unchosen.
        try {
            lineProperties
                    = SystemManager.getPropertyManager().getProperties("device.callagent.lines.*");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (lineProperties != null) {
            while (lineProperties.hasMoreElements()) {
                LineProperty lp = (LineProperty) lineProperties.nextElement();
                if (lp.getLineType() == 1
                        || lp.getLineType() == 3) {

                    String dn = lp.getDn();
                    if (AllCallsFilterManager.getInstance().isDNSelected(dn)) {
                        chooseLine(lp.getInstance());
                    }
                }
            }
        }

        notifyUpdateToView(CallUiConstants.FIELD_LINE_OFFSET);
    }

    /**
     * Marks all sessions as needing a refilter.
     */
    private void setRefilterNeeded() {
        // Marks every session for refiltering; the active filter handler does this under the
        // alerting filter before rebuilding.
        synchronized (lineListModel.getAllSessions()) {
            Iterator sessionsIt = lineListModel.getAllSessions().iterator();
            while (sessionsIt.hasNext()) {
                SessionItemModel session = (SessionItemModel) sessionsIt.next();
                session.setRefilterNeeded(true);
            }
        }
    }

    protected void notifyDisplayCfwdAll(int lineInstance) {
        // Instances outside 0..max line count are ignored, and no toast shows without a
        // forward-all number.
        if (lineInstance > DeviceLines.getMaxLineCount() || lineInstance < 0) {
            return;
        }
        ForwardProperty forwardProperty = ForwardProperty.getInstance(lineInstance);
        String fwdNumberStr = forwardProperty.getForwardAllNumber();
        if (fwdNumberStr != null && fwdNumberStr.length() > 0) {
            // get custom label if available
            String builtInDn = getLine(lineInstance).getCallFWAToastDN();

            StringBuffer displayMessage = new StringBuffer();
            // The toast text is HTML: the line's toast DN in bold 24px, a line break, then the
            // forwarding phrase and number.
            displayMessage.append("<b style='font-size:24px'>").append(builtInDn).append("</b><br>")
                    .append(PhraseTags.getPhraseText(137)).append(" ")
                    .append(fwdNumberStr);

            SLNotification noti = new SLNotification(1, 3000,
                    displayMessage.toString(), "", 7);
            iNotifier.startToastNotification(noti);
        }
    }

    /**
     * Displays a notification that the HFU call was not answered by the BT headset.
     */
    public void notifyDisplayHFUCallnotAnsweredbyBTHeadset() {
        SLNotification noti = new SLNotification(1, 5000,
                PhraseTags.getPhraseText(4934), "",
                5);
        iNotifier.startToastNotification(noti);
    }

    /**
     * Return if the current audio is BT headset.
     */
    public boolean isBtHeadsetCurrentAudio() {
        // Both properties are optional; a missing one counts as false, and the result needs
        // headset default audio and a current headset value of 3.
        boolean isHeadsetDefault = false;
        boolean isCurBTHeadset = false;
        if (SystemManager.getPropertyManager()
                .propertyExists("device.settings.isheadsetdefaultaudio")) {
            isHeadsetDefault = ((BooleanProperty) SystemManager.getPropertyManager()
                    .getProperty("device.settings.isheadsetdefaultaudio")).getValue();
        }
        if (SystemManager.getPropertyManager().propertyExists(
                "device.settings.mediamanager.currentdefaultheadset")) {
            isCurBTHeadset = ((IntegerProperty) SystemManager.getPropertyManager().getProperty(
                    "device.settings.mediamanager.currentdefaultheadset")).getValue()
                    == 3 ? true : false;
        }
        return isHeadsetDefault && isCurBTHeadset;
    }

    public void performDefaultAction() {
        // The default action on the list behaves like pressing the session key for the selected
        // row.
        invokeSessionFeature(getSelectedIndex());
    }

    /**
     * Update Header message for the given filter: personal info, forwarding info and label.
     */
    public void updateHeader(int activeFilter) {
        String forwardStr = "";
        String persDn = "";
        String normal = "";

        // If all Calls call filter or Alerting Calls is active then we
        // use the first line to generate the header.
        if (isActiveFilterAllCalls() || isActiveFilterAlertingCalls()) {
            activeFilter = 1;
        }

        LineItemModel item = getLine(activeFilter);
        System.out.println(
                "updateHeader. activeFilter:" + activeFilter);
        if (item != null) {
            LineFeature mLF = (LineFeature) item.getFeature();
            persDn = activeFilter == 1 ? mLF.getFullyQualifiedDn() : mLF.getDn();

            if (activeFilter == 1 && CallSessionFilter.isAllCallsOnPrimary()) {
                normal = "(" + PhraseTags.getPhraseText(1348) + ")";
            }

            if (item.isCallForwardAll()) {
                ForwardProperty fPro = ForwardProperty.getInstance(activeFilter);
                String srcDn = fPro.getForwardAllNumber();
                forwardStr = srcDn + (normal.equals("") ? "" : " " + normal);
            }

            // Line type 3 copies connection, battery and signal to the header; other lines reset
            // them to disconnected and level 6.
            if (item.getLineType() == 3) {
                header.setPhoneConnectedMode(item.isConnected());
                header.setBatteryLevel(item.getBatteryLevel());
                header.setSingalLevel(item.getSingalLevel());
            } else {
                header.setPhoneConnectedMode(false);
                header.setBatteryLevel(6);
                header.setSingalLevel(6);
            }
            header.setPersonaInfo(persDn, forwardStr);
            header.setheaderLabel(normal);
            notifyUpdateToView(CallUiConstants.FIELD_HEADER_DN);
        }
    }

    protected void processLineKey(int lineInstance, KeyAction kaType) {
        // Line keys need registration, and only key-down events are handled.
        if (!registered) {
            return;
        }

        if (kaType.equals(KeyAction.DOWN)) {
            // A dialing page of another application holds the off-hook switch: the switch hands
            // it the line key, to dial on that line.
            LineItemModel line = getLine(lineInstance);
            // Out of focus, when another holder has the off-hook switch and it accepts the line
            // key, that holder dials on the line and this model does nothing more.
            if (!getApplicationProxy().isAppInFocus() && !offHookSwitchReservation.isGranted()
                    && line != null && line.getFeature() instanceof LineFeature
                    && ((MediaResource) offHookSwitchReservation.getResource()).lineKey(line.getFeature())) {
                return;
            }
            // Process the line key when in focus or when it is not the active filter line.
            if (getApplicationProxy().isAppInFocus() || lineInstance != theActiveFilter.getValue()) {
                // The key is processed in focus, or out of focus for lines other than the active
                // filter; pressing the active line while out of focus only brings the screen
                // forward.
                LineKeyManager.getInstance().processLine(lineInstance, kaType);
            }

            if (!getApplicationProxy().isAppInFocus()) {
                getApplicationProxy().requestAppFocus();
            }

            // A line key press is a user action, so focus is no longer temporary.
            appFocusTemporary = false;
        }
    }

    protected void processSessionKey(int instance, KeyAction kaType) {
        if (!registered) {
            return;
        }
        if (bIsEmbraceLineSelected() && !getLine(2).isConnected()) {
            return;
        }

        if (kaType.equals(KeyAction.DOWN)) {
            if (instance > 0) {  // calculate session index
                // Session key numbers start at 1: with the first visible row at 2, key 3 maps to
                // row 4.
                int findKey = (getFirstVisibleIndex() + (instance - 1));
                if (findKey >= 0) {
                    SessionItemModel item = (SessionItemModel) getListItem(findKey);
                    if (item != null) {
                        // Only real call rows, with numbers below IDLE_SESSION_NEW_CALL_ID, get
                        // focus and selection; idle rows are still invoked below.
                        if (item.getCallNumber() < CallUiConstants.IDLE_SESSION_NEW_CALL_ID) {
                            focusElement = "LIST";
                            setSelectedIndex(findKey);
                        }
                    }
                }
                invokeSessionFeature(findKey);
            }
        }
    }

    /**
     * Invokes Session Specific features when clicked from a side-key.
     *
     * @param key list index of the session
     */
    private void invokeSessionFeature(int key) {
        SessionItemModel item = null;
        int sessionId = -1;
        SLApplicationManager appMan
                = (SLApplicationManager) SystemManager.getApplicationManager();

        // keys past the filtered sessions open a new call
        if (key >= filteredSessions.size()) {
            // Keys past the listed sessions act as the new-call row.
            sessionId = CallUiConstants.IDLE_SESSION_NEW_CALL_ID;
        } else {
            item = (SessionItemModel) getListItem(key);
            if (item != null) {
                sessionId = item.getCallNumber();
            }
        }

        if (sessionId == -1) {
            return;
        }

        // missed calls and call history are launched without taking focus.
        if (sessionId != CallUiConstants.IDLE_SESSION_MISSED_CALLS_ID && sessionId != CallUiConstants.IDLE_SESSION_ALL_CALLS_ID
                && !getApplicationProxy().isAppInFocus()) {
            // Every row except missed calls and call history takes focus temporarily.
            getApplicationProxy().requestAppFocus();
            appFocusTemporary = true;
        }

        // Rows that are not call sessions report INACTIVE to the children.
        boolean isAudioCall = (item == null ? false : (item.getDataType() == CallUiConstants.TYPE_CALLSESSION));
        // An open child may handle the key itself and stop the default action.
        if (sendSessionKeyToChildren(sessionId,
                isAudioCall ? item.getCallState() : CallControlState.INACTIVE.getId())) {
            return;
        }

        switch (sessionId) {
            case CallUiConstants.IDLE_SESSION_NEW_CALL_ID:
                // The new-call row starts a call on the line the line list model picks.
                getLineListModel().featureInvoked(CallControlFeature.NEW_CALL, 0);
                break;
            case CallUiConstants.IDLE_SESSION_VOICEMAIL_ID:
                appMan.appLaunchRequest("messages", 4, "Key:Messages");
                break;
            case CallUiConstants.IDLE_SESSION_MISSED_CALLS_ID: {
                // The missed calls app is launched only when its internal app data is found.
                ApplicationDataIF appData = AppDataRepository.getInternalAppFromUrl(
                        "Application:Cisco/MissedCalls");
                if (appData != null) {
                    appMan.appLaunchRequest(appData.getApplicationId(), 4,
                            "Application:Cisco/MissedCalls");
                }
                break;
            }
            case CallUiConstants.IDLE_SESSION_ALL_CALLS_ID:
                appMan.appLaunchRequest("Cisco/CallHistory", 2, null);
                break;
            default:
                // The action follows the call state: alerting answers, held or parked resumes, an
                // unanswered outgoing call ends, and connected or in-use calls open detail, video
                // or barge.
                if (item != null && item.getCallCommandProxy() != null) {

                    int callState = item.getCallState();
                    if (callState == CallControlState.RINGIN.getId()
                            || callState == CallControlState.HOLDREVERTED.getId()
                            || callState == CallControlState.PARKREVERTED.getId()) {
                        item.getCallCommandProxy()
                                .featureInvoked(CallControlFeature.ANSWER, 0);
                    } else if (callState == CallControlState.LOCALHOLD.getId()
                            || callState == CallControlState.REMOTEHOLD.getId()
                            || callState == CallControlState.PARKED.getId()) {
                        item.getCallCommandProxy()
                                .featureInvoked(CallControlFeature.RESUME, 0);
                    } else if (callState == CallControlState.RINGOUT.getId()
                            || callState == CallControlState.OFFHOOK.getId()
                            || callState == CallControlState.DIALING.getId()
                            || callState == CallControlState.PROCEEDING.getId()) {
                        item.getCallCommandProxy().featureInvoked(CallControlFeature.END, 0);
                    } else if (callState == CallControlState.CONNECTED.getId()) {
                        // A connected conference opens its list outside CCM mode 1 when the list
                        // is enabled; a video call opens full-screen video, or detail when video
                        // is already open; other calls open detail.
                        if (item.isConferenceCall() && FeatureKeyHandler.getInstance()
                                .getCcmMode() != 1
                                && FeatureKeyHandler.isCnfListEnabled()) {
                            item.getCallCommandProxy()
                                    .featureInvoked(CallControlFeature.CALL_DETAIL, 0);
                        } else if (item.getCallFeature().getVideoAvail() > 0) {
                            if (!videoWindowExists()) {
                                item.setVideoHidden(false);
                                debug("invokeSessionFeature", "connected state: open video");
                                closeAlert();
                                openFullScreenVideo(item.getCallNumber(),
                                        item.getCallFeature().getCallEndToEndSecurity());
                            } else {
                                openShowDetail();
                            }
                        } else {
                            openShowDetail();
                        }
                    } else if (callState == CallControlState.REMOTEINUSE.getId()) {
                        // REMOTEINUSE with neither barge type enabled opens detail. Otherwise a
                        // session offering an enabled barge key gets CBARGE when it is enabled,
                        // else BARGE.
                        if (!FeatureKeyHandler.isBargeEnabled()
                                && !FeatureKeyHandler.isCBargeEnabled()) {
                            openShowDetail();
                        } else if (isBargeAllowed(item)) {
                            if (FeatureKeyHandler.isCBargeEnabled()) {
                                invokeBarge(item, true);
                            } else if (FeatureKeyHandler.isBargeEnabled()) {
                                invokeBarge(item, false);
                            }
                        }
                    } else {
                        // Any other state sends NULL_FEATURE with value 1.
                        item.getCallCommandProxy().featureInvoked(CallControlFeature.NULL_FEATURE, 1);
                    }
                }
                break;
        }
    }

    /**
     * @return whether an enabled barge or cbarge feature is offered for the session
     */
    private boolean isBargeAllowed(SessionItemModel callSession) {
        // True when the session's key set holds BARGE or CBARGE and it is enabled.
        Feature[] callFeatures = callSession.getFeatures();
        for (int i = 0; i < callFeatures.length; i++) {
            if (callFeatures[i] != null && (callFeatures[i].equals(CallControlFeature.CBARGE)
                    || callFeatures[i].equals(CallControlFeature.BARGE))) {
                if (callFeatures[i].getEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param callSession
     * @param isCbarge
     */
    private void invokeBarge(SessionItemModel callSession, boolean isCbarge) {
        // Without the prompt setting, children are closed with force unless an alert is showing,
        // and the barge is sent at once.
        if (prompt4Barge == null || !prompt4Barge.getValue()) {
            if (!isShowingAlert) {
                sendCloseFeatureToChildren(true);
            }
            if (isCbarge) {
                callSession.getCallCommandProxy()
                        .featureInvoked(CallControlFeature.CBARGE, 0);
            } else {
                callSession.getCallCommandProxy()
                        .featureInvoked(CallControlFeature.BARGE, 0);
            }

            return;
        }

        // close any alert first
        if (isShowingAlert) {
            // With the prompt setting, an open alert is closed, or other children with force.
            closeAlert();
        } else {
            sendCloseFeatureToChildren(true);
        }
        debug("invokeBarge",
                "close any alert and display the barge alert sessionId="
                        + callSession.getCallNumber());

        // If children stayed open, the prompt is deferred; childRemoved shows it once the last
        // child closes.
        if (hasChildren()) {
            debug("invokeBarge", "some window is open, cache the barge session");
            delayBargeSession = callSession;
            delayIsCBarge = isCbarge;
            return;
        }
        // Without focus, the prompt is deferred until resumeMe after focus is granted.
        if (!getApplicationProxy().isAppInFocus()) {
            debug("invokeBarge", "request app focus now");
            getApplicationProxy().requestAppFocus();
            delayBargeSession = callSession;
            delayIsCBarge = isCbarge;
            return;
        }

        displayBargeAlert(callSession, isCbarge);

    }

    /**
     * @param callSession
     * @param isCbarge
     */
    private void displayBargeAlert(SessionItemModel callSession, boolean isCbarge) {
        // check again
        if (!isBargeAllowed(callSession)) {
            // Checked again because the key set may have changed while the prompt was deferred.
            return;
        }

        // The prompt opens only in focus; the deferred session is cleared only when the prompt
        // actually opens.
        if (getApplicationProxy().isAppInFocus()) {
            debug("displayBargeAlert", "got foucus and display Barge alert now");
            //the operation is done, set to null
            debug("displayBargeAlert", "open the barge window and clear delayBargeSession");
            delayBargeSession = null;

            // Marks an alert as showing so incoming-call alerts queue behind the barge prompt.
            isShowingAlert = true;
            String title = PhraseTags.getPhraseText(167);
            String contents = PhraseTags.getPhraseText(4424);
            BargeAlertModel bargeAlertModel = new BargeAlertModel(callSession, title, contents,
                    isCbarge);
            SLFullDisplay fullDisplay = new SLFullDisplay("");
            new SLComponentView(bargeAlertModel, fullDisplay);
            addChild(bargeAlertModel);
            openChild(bargeAlertModel.getName());
        } else {
            debug("displayBargeAlert", "still have not got foucus, do nothing ");
        }
    }

    /**
     * @param callNumber
     * @param feature
     */
    private void sendCallFeatureChangesToChildren(int callNumber, CallFeature feature) {
        // Each CallUiChildIF child gets the feature change.
        Object[] chi = getChildrenObjects();
        if (chi.length > 0) {
            for (int i = 0; i < chi.length; i++) {
                SLComponentModel o = (SLComponentModel) chi[i];
                if (o instanceof CallUiChildIF) {
                    ((CallUiChildIF) o).callFeatureChanged(callNumber, feature);
                }
            }
        }
    }

    /**
     * @param callNumber
     * @param fSet
     */
    private boolean sendSelectFeatureSetToChildren(int callNumber, Feature[] fSet) {
        // Returns true whenever any child exists, even one that is not a CallUiChildIF, so
        // selectFeatureSet leaves the soft keys alone while anything is open.
        Object[] chi = getChildrenObjects();
        if (chi.length > 0) {
            for (int i = 0; i < chi.length; i++) {
                SLComponentModel o = (SLComponentModel) chi[i];
                if (o instanceof CallUiChildIF) {
                    ((CallUiChildIF) o).selectFeatureSet(callNumber, fSet);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * @param force
     */
    public boolean sendCloseFeatureToChildren(boolean force) {
        // Closes every CallUiChildIF child, with no exclusions and no line.
        return sendCloseFeatureToChildren(force, false, false, -1);
    }

    public boolean sendCloseFeatureToChildren(boolean force, boolean exclConsultation,
            boolean exclVideo) {
        // Exclusions keep consultation and video windows open, as pauseMe and invokeCallPark need.
        return sendCloseFeatureToChildren(force, exclConsultation, exclVideo, -1);
    }

    /**
     * @param lineInstance
     */
    private boolean sendCloseFeatureToChildren(boolean force, boolean exclConsultation,
            boolean exclVideo, int lineInstance) {
        Object[] chi = getChildrenObjects();
        for (int i = 0; i < chi.length; i++) {
            SLComponentModel o = (SLComponentModel) chi[i];
            if (o instanceof CallUiChildIF) {
                // With a line above 0, barge and actionable alerts close only for that line; the
                // public overloads pass -1, so they close every alert.
                if (o instanceof BargeAlertModel && lineInstance > 0) {
                    ((BargeAlertModel) o).closeFeature(true, lineInstance);
                } else if (o instanceof ActionableNewCallAlertModel && lineInstance > 0) {
                    ((ActionableNewCallAlertModel) o).closeFeature(true, lineInstance);
                } else if (exclConsultation && isConsultationChild(o)) {
                    continue;
                } else if (exclVideo && (o instanceof VideoFullScreenModel)) {
                    continue;
                } else {
                    ((CallUiChildIF) o).closeFeature(force);
                }
            }
        }
        // Simplified new call is closed as well; the result is true when any child existed or
        // simplified dialing was closed.
        boolean simplifiedCallClosed = simplifiedCallModel.closeSimplifiedNewCall(force);
        return chi.length > 0 || simplifiedCallClosed;
    }

    private boolean isConsultationChild(SLComponentModel o) {
        // Consultation children are the completion views and the transfer or conference dial
        // windows that show their active calls.
        return (o instanceof TransferCompleteModel) || (o instanceof ConferenceCompleteModel)
                || ((o instanceof TransferDialModel) && ((TransferDialModel) o)
                .isActiveCallsActive()) || ((o instanceof ConferenceDialModel)
                && ((ConferenceDialModel) o).isActiveCallsActive());
    }

    private void sendFilteredEventToChildren() {
        // Each CallUiChildIF child learns that the list was rebuilt.
        Object[] chi = getChildrenObjects();
        for (int i = 0; i < chi.length; i++) {
            SLComponentModel o = (SLComponentModel) chi[i];
            if (o instanceof CallUiChildIF) {
                ((CallUiChildIF) o).sessionListFiltered();
            }
        }
    }

    /**
     * @param sessionId
     * @param callState
     * @return whether the handle is handled
     */
    private boolean sendSessionKeyToChildren(int sessionId, int callState) {
        // Every CallUiChildIF child gets the key; the result is that of the last such child.
        Object[] chi = getChildrenObjects();
        boolean ret = false;
        for (int i = 0; i < chi.length; i++) {
            SLComponentModel o = (SLComponentModel) chi[i];
            if (o instanceof CallUiChildIF) {
                ret = ((CallUiChildIF) o).sessionKeyEvent(sessionId, callState);
            }
        }

        return ret;
    }

    /**
     * @param key type @return whether the handle is handled
     */
    private boolean sendCallControlKeyToChildren(int key) {
        // Codes as used by callers: 0 conference, 1 transfer, 2 hold. The result is true when any
        // child handled the key, and every child is asked.
        Object[] chi = getChildrenObjects();
        boolean ret = false;
        for (int i = 0; i < chi.length; i++) {
            SLComponentModel o = (SLComponentModel) chi[i];
            if (o instanceof CallUiChildIF && ((CallUiChildIF) o).callControlKeyEvent(key)) {
                ret = true;
            }
        }

        return ret;
    }

    private boolean childExists(String moduleName) {
        // Matches children by model name, such as NewCall or SessionList.
        boolean exists = false;
        Object[] chi = getChildrenObjects();
        for (int i = 0; i < chi.length; i++) {
            SLComponentModel o = (SLComponentModel) chi[i];
            if (o.getName().equals(moduleName)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Performs KEYSIDE: transfer functionality
     */
    protected void processXferKey() {
        // A connected visual voicemail call and a preserved call in edge mode both block transfer.
        if (isVvmTrapCallConnected()) {
            warn("processXferKey()", "Can't support to transfer vvm's trap call.");
            return;
        }

        if (byPassForPreservation()) {
            return;
        }

        // A child, such as transfer dialing, may take the key; otherwise the connected call is
        // transferred unless it is a conference in CCM mode 1 or an intercom call.
        if (!sendCallControlKeyToChildren(1)) // if at transfer dialing, send key to children
        {
            SessionItemModel item = lineListModel.getConnectedSession();
            if (item != null) {
                if (FeatureKeyHandler.getInstance().getCcmMode()
                        == 1 && item.isConferenceCall()) {
                    warn("processXferKey()",
                            "SRST can't support to transfer one conference call");
                    return;
                }

                if (item.isIntercomCall()) {
                    warn("processXferKey()", "Can't support to transfer one intercom call.");
                    return;
                }
                item.getCallCommandProxy().featureInvoked(CallControlFeature.TRANSFER, 0);

                // After the transfer starts, the call's row is selected, switching the filter to
                // its line if needed.
                selecteSessionItem(item); // select the corresponding item and updates UI if necessary
            }
        }
    }

    /**
     * Performs KEYSIDE: conference functionality
     */
    protected void processConfKey() {
        if (isVvmTrapCallConnected()) {
            warn("processConfKey()", "VVM's trap call can't support to invoke conference.");
            return;
        }

        if (byPassForPreservation()) {
            return;
        }

        // Conference follows the same path as transfer with code 0, refusing intercom calls.
        if (!sendCallControlKeyToChildren(0)) // if at conference dialing, send key to children
        {
            SessionItemModel item = lineListModel.getConnectedSession();
            if (item != null) {
                if (item.isIntercomCall()) {
                    warn("processConfKey()", "Intercom call can't support to invoke conference.");
                    return;
                }

                item.getCallCommandProxy().featureInvoked(CallControlFeature.CONFERENCE, 0);

                selecteSessionItem(item); // select the corresponding item and updates UI if necessary
            }
        }
    }

    /**
     * Performs KEYSIDE: hold functionality
     */
    protected void processHoldKey() {
        // Blocked for visual voicemail and preserved edge calls, and while an earlier hold is
        // still being handled.
        if (isVvmTrapCallConnected()) {
            warn("processHoldKey()", "vvm's trap call can't be held.");
            return;
        }

        if (byPassForPreservation()) {
            return;
        }

        if (isHoldEventPending) {
            warn("processHoldKey", "ignore the hold key since there is pending hold event");
            return;
        }

        isHoldEventPending = true;
        // The selected row toggles hold when no child is open: CONNECTED holds, held or parked
        // resumes, and intercom is ignored.
        SessionItemModel item = (SessionItemModel) getSelectedEntry();

        // when hold selected session
        if (item != null && !hasChildren()) {
            if (!item.isIntercomCall()) {
                int callState = item.getCallState();
                if (callState == CallControlState.CONNECTED.getId()) {
                    item.getCallCommandProxy()
                            .featureInvoked(CallControlFeature.HOLD, 0);
                }

                else if (callState == CallControlState.LOCALHOLD.getId()
                        || callState == CallControlState.REMOTEHOLD.getId()
                        || callState == CallControlState.PARKED.getId()) {
                    item.getCallCommandProxy()
                            .featureInvoked(CallControlFeature.RESUME, 0);
                }
            }
        } else {    // if session is not selected or view is on consultation, send keyhold to active sessions

            // Otherwise children get the hold key and the first CONNECTED session is also held,
            // then selected if it is listed.
            if (hasChildren()) { // when in consulting, feature should send to consulting dialing window.
                sendCallControlKeyToChildren(2);
            }
            List connectedSess = lineListModel.getSessionsByState(CallControlState.CONNECTED.getId());
            if (!connectedSess.isEmpty()) {
                item = (SessionItemModel) connectedSess.get(0);
                if (!item.isIntercomCall()) {
                    item.getCallCommandProxy().featureInvoked(CallControlFeature.HOLD, 0);
                    if (filteredSessions.containsKey(new Integer(item.getCallNumber()))) {
                        selecteSessionItem(item);
                    }
                }
            }
        }

        // Cleared at the end of every path that set it.
        isHoldEventPending = false;
    }

    /**
     * Invoke features for endcall keyside
     */
    protected void processReleaseKey() {
        // Only the active session ends, and not when its privacy is full.
        SessionItemModel currentSessionModel = lineListModel.getActiveSession();
        if (currentSessionModel == null) {
            return;
        }

        if ((currentSessionModel.getCallFeature() != null)
                && (currentSessionModel.getCallFeature().getCallPrivacy()
                != PrivacySetting.PRIVACY_FULL)) {
            if (currentSessionModel.getCallCommandProxy() != null) {
                boolean dialToneFromReleaseKey = ((BooleanProperty) SystemManager
                        .getPropertyManager().getProperty(
                                "device.settings.config.vendorconfig.dialToneFromReleaseKey"))
                        .getValue();

                // With dial tone after release configured and preservation off, the session is
                // marked so processSessionClosed starts a new call afterwards.
                if (dialToneFromReleaseKey && !callPreservationProperty.getValue()
                        && !currentSessionModel.isProvidDialTonefromReleaseKey()) {
                    currentSessionModel.setProvidDialTonefromReleaseKey(true);
                    isProvidDialTonefromReleaseKey = true;
                }

                currentSessionModel.getCallCommandProxy()
                        .featureInvoked(CallControlFeature.END, 0);
            }
        }
    }

    private void selecteSessionItem(SessionItemModel item) {
        // Switches the filter to the session's line unless all calls are shown; the alerting
        // filter switches too when the session is not listed.
        int instance = item.getLineInstance();
        if ((!areAllCallsShownOnCurrentFilter()) && (instance != theActiveFilter.getValue())) {
            theActiveFilter.setValue(instance);
        }

        // force to switch to  current line in AlertingFilter
        if (isActiveFilterAlertingCalls() && !filteredSessions.containsValue(item)) {
            theActiveFilter.setValue(instance);
        }

        // The row is selected only when it is already listed; otherwise the refilter from the
        // filter change selects later.
        if (filteredSessions.containsValue(item)) {
            focusElement = "LIST";
            setSelectedIndex(item.getIndex());
        }
    }

    public void setSelectedIndex(int index) {
        // A non-selectable row moves the selection down to the next selectable row. For rows [no,
        // no, yes], index 0 becomes 2; when none below is selectable, it stops on the last call
        // row.
        if (index >= 0 && index < filteredCallSessionSize()) {
            if (!((SessionItemModel) getListItem(index)).isSelectable()) {
                // search down since there are no selectable items in the end.
                while (index < (filteredCallSessionSize() - 1)) {
                    index++;
                    if (((SessionItemModel) getListItem(index)).isSelectable()) {
                        break;
                    }
                }
            }
        }

        super.setSelectedIndex(index);
        // Clearing the selection also restores the simplified call header prompt.
        if (index == -1) {
            simplifiedCallModel.restoreHeaderPrompt();
        }
        // Every selection change queues an LED refresh on the call UI event thread.
        CallUi.getCallUIEventThread().enqueue(createAllSessionLedRunnable());
    }

    private void handleEndCallTimer() {
        // Entries are time ordered, so the scan stops at the first entry younger than 1000 ms. At
        // time 5000 with entries 3800 and 4500, 3800 is removed and 4500 waits.
        long lastTime = System.currentTimeMillis();
        boolean removeSessions = false;
        SessionItemModel lastSession = null;
        Set dispInfo = endedSessions.entrySet();
        synchronized (endedSessions) {
            for (Iterator i = dispInfo.iterator(); i.hasNext();) {
                Map.Entry me = (Map.Entry) i.next();
                Long timeEnded = (Long) me.getKey();
                Integer sessionHandle = (Integer) me.getValue();

                // filter ended calls
                if (lastTime - timeEnded.longValue() < 1000L) {
                    break;
                } else {
                    lastSession = getLineListModel().getSession(sessionHandle);
                    // Removes only sessions that are still INACTIVE. A listed one triggers a
                    // refilter at the end; others update their line key at once.
                    if (isSessionShouldClose(lastSession)) {
                        getLineListModel().removeSessionFromLine(sessionHandle);
                    }

                    if (filteredSessions.containsKey(sessionHandle)) {
                        removeSessions = true;
                    } else if (lastSession != null) {
                        // the session is not in the active filter: update its line key.
                        updateFilterState(lastSession.getLineInstance());
                    }
                    i.remove();
                }
            }

            // With no entries left the timer stops; otherwise it is re-armed for the oldest entry.
            // For an entry from 4500 at time 5000 the delay is 4500 + 1000 - 5000 = 500 ms.
            if (endedSessions.isEmpty()) {
                endCallTimer.cancel();
                endCallTimer = Timer.NULL_TIMER;
            } else {
                Long timeEnded = (Long) endedSessions.keySet().iterator().next();
                long delay = timeEnded.longValue() + 1000L - System.currentTimeMillis();
                if (delay > 1000L) {
                    // filter ended calls
                    Integer sessionHandle = (Integer) endedSessions.get(timeEnded);
                    lastSession = getLineListModel().getSession(sessionHandle);
                    if (isSessionShouldClose(lastSession)) {
                        getLineListModel().removeSessionFromLine(sessionHandle);
                    }

                    if (filteredSessions.containsKey(sessionHandle)) {
                        removeSessions = true;
                    }
                    endedSessions.remove(timeEnded);
                    delay = 100L;
                }

                // A due or overdue entry waits 100 ms rather than 0.
                if (delay <= 0L) {
                    delay = 100L;
                }
                endCallTimer.setInterval(delay, 1);
            }
        }

        // Runs with the last session handled, or null when none was due.
        revertToAllCalls(lastSession);

        if (removeSessions) {
            filterSessionList();
        }
        // Same dial tone after release handling as processSessionClosed.
        if (lastSession != null && lastSession.isProvidDialTonefromReleaseKey()) {
            lastSession.setProvidDialTonefromReleaseKey(false);
            isProvidDialTonefromReleaseKey = false;
            // select the first line if alwaysUsePrimary is true.
            if (((BooleanProperty) SystemManager.getPropertyManager()
                    .getProperty("device.settings.config.sipprofile.alwaysuseprimeline")).getValue()
                    && theActiveFilter.getValue() != 1) {
                theActiveFilter.setValue(1);
            }
            getLineListModel().featureInvoked(CallControlFeature.NEW_CALL, 0);

        }
    }

    private boolean isSessionShouldClose(SessionItemModel sessionItem) {
        if (sessionItem != null) {
            if (sessionItem.getCallState() == CallControlState.INACTIVE.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if call state is one that will display the call timer, false if state will not
     * display call timer
     *
     * @param callState state of call session
     * @return - boolean
     */
    public static boolean isTimerDisplayed(int callState) {
        // States without a running call timer; any state not listed, such as CONNECTED or
        // LOCALHOLD, shows one.
        if (callState == CallControlState.RINGOUT.getId()
                || callState == CallControlState.RINGIN.getId()
                || callState == CallControlState.PROCEEDING.getId()
                || callState == CallControlState.INACTIVE.getId()
                || callState == CallControlState.OFFHOOK.getId()
                || callState == CallControlState.DIALING.getId()
                || callState == CallControlState.REMOTEINUSE.getId()
                || callState == CallControlState.REMOTEHOLD.getId()) {
            return false;
        } else {
            return true;
        }
    }

    int getSessionTimersCount() {
        // Scans the rows on the session keys from the bottom and returns the 1-based position of
        // the lowest call row that shows a timer, or 0 when none does. With 4 keys and rows
        // [timer, no timer, no timer], it returns 1.
        final int iterMax = Math.min(DeviceLines.getLineCount(), getSize());
        int position = iterMax;
        for (int i = iterMax; i > 0; --i, --position) {
            SessionItemModel itemModel = (SessionItemModel) getListItem(i - 1);
            if (itemModel != null
                    && itemModel.getDataType() == CallUiConstants.TYPE_CALLSESSION) {
                if (isTimerDisplayed(itemModel.getCallState())) {
                    break;
                }
            }
        }
        return position;
    }

    /**
     * @return return the current size of the visible filteredSessions
     */
    protected int filteredCallSessionSize() {
        // Counts keys until the first idle row, so idle rows must follow call rows in map order.
        // Keys [101, 102, NEW_CALL, VOICEMAIL] give 2.
        int size = 0;

        synchronized (filteredSessions) {
            Integer key = null;
            for (Iterator i = filteredSessions.keySet().iterator(); i.hasNext();) {
                key = (Integer) i.next();
                int keyVal = key.intValue();
                if ((keyVal == CallUiConstants.IDLE_SESSION_NEW_CALL_ID) || (keyVal
                        == CallUiConstants.IDLE_SESSION_VOICEMAIL_ID) || (keyVal
                        == CallUiConstants.IDLE_SESSION_MISSED_CALLS_ID) || (keyVal
                        == CallUiConstants.IDLE_SESSION_ALL_CALLS_ID)) {
                    break;
                }
                size++;
            }
        }
        return size;
    }

    public int getLineIndexToDialWith() {
        if (!lineListModel.isActiveFilterAllCalls() && !lineListModel.isActiveFilterAlertingCalls()) {
            return theActiveFilter.getValue();
        } else {
            return 0;
        }
    }

    public String getCallSessionPrompt() {
        return simplifiedCallModel.getCallSessionPrompt();
    }

    public void updateCallSessionPrompt() {
        notifyUpdateToView(CallUiConstants.FIELD_HEADER_PROMPT);
    }

    public void onItemSelected(ListItemModel item) {
        // Only session rows update the simplified call prompt.
        if (item instanceof SessionItemModel) {
            simplifiedCallModel.updateCallSessionPrompt((SessionItemModel) item);
        }
    }

    /**
     * @return whether active filter is "alerting" or "all Calls" or "allcallsonprimary"
     */
    public boolean areAllCallsShownOnCurrentFilter() {
        // Precedence gives all calls or alerting or (all-calls-on-primary and filter 1).
        return (isActiveFilterAllCalls() || isActiveFilterAlertingCalls() || CallSessionFilter
                .isAllCallsOnPrimary() && theActiveFilter.getValue() == 1);
    }

    /**
     * @return whether active filter is "all calls"
     */
    public boolean isActiveFilterAllCalls() {
        return lineListModel.isActiveFilterAllCalls();
    }

    /**
     * @return whether active filter is "alerting"
     */
    public boolean isActiveFilterAlertingCalls() {
        return lineListModel.isActiveFilterAlertingCalls();
    }

    /**
     * checks to see if a notification must be shown for an incoming call
     */
    private boolean isNewCallNotificationNeeded(SessionItemModel session, boolean activeFilterChanged, boolean appFocusEvent) {
        // The checks run in order: alerting state, hidden session, queued retry, the all-calls
        // filter, focus and children, vendor config, then key space.
        if (!(session.getCallState() == CallControlState.RINGIN.getId()
                || session.getCallState() == CallControlState.HOLDREVERTED.getId()
                || session.getCallState() == CallControlState.PARKREVERTED.getId())) {
            return false;
        }

        if (isSessionHidden(session)) {
            return false;
        }
        // A retry from the queue needs only the first two checks.
        if (appFocusEvent) {
            return true;
        }

        LineProperty lineProp = (LineProperty) Property
                .getProperty(LineProperty.createPropertyName(session.getLineInstance()));
        String dn = lineProp.getDn();
        // Lines that the all-calls filter excludes from alerts get no notification.
        if (!AllCallsFilterManager.getInstance().showAlertNotification(dn)) {
            notice("isNewCallNotificationNeeded",
                    "Line is not in filter, not displaying notification");
            return false;
        }

        // Out of focus, every alerting call gets a notification.
        if (!getApplicationProxy().isAppInFocus()) {
            notice("isNewCallNotificationNeeded",
                    "CallUi is not in focus, poping up notification");
            return true;
        } else {
            // In focus, any child that is not an SLAlertModel covers the list and triggers a
            // notification; alert-only children fall through to the checks below.
            if (getChildrenObjects().length > 0) {
                Object[] chi = getChildrenObjects();
                for (int i = 0; i < chi.length; i++) {
                    if (!(((SLComponentModel) chi[i]) instanceof SLAlertModel)) {
                        notice("isNewCallNotificationNeeded",
                                "CallUi has child, poping up notification");
                        return true;
                    }
                }
            } else {
                if (getApplicationProxy().isAppInFocus()) {
                    notice("isNewCallNotificationNeeded",
                            "CallUi is in focus, not displaying notification");
                }
                if (getChildrenObjects().length == 0) {
                    notice("isNewCallNotificationNeeded",
                            "CallUi has no children, not displaying notification");
                }
            }
        }

        // The ALL value alerts for every call that passes the checks above.
        if (actionableAlertProperty != null
                && actionableAlertProperty.getValue() == ACTIONABLE_INCOMING_CALL_ALERT_ALL) {
            notice("isNewCallNotificationNeeded",
                    "Actionable Incoming Call Alert configured as Show for all Incoming Call. poping up notification");
            return true;
        }
        if (activeFilterChanged) {
            // A newly alerting call outside the shown line is notified. So is one that lacks a
            // free session key: when rows already fill lineCount keys, or lineCount - 1 for
            // expanded sessions.
            if ((session.getLineInstance() != theActiveFilter.getValue())
                    && !areAllCallsShownOnCurrentFilter()) {
                notice("isNewCallNotificationNeeded",
                        "Session.Line is NOT the active filter, poping up notification");
                return true;
            }
            if (CallSessionFilter.isExpandedSession(session)) {
                // With 5 keys, an expanded session is notified when 4 or more call rows are
                // listed.
                if (filteredCallSessionSize() >= (DeviceLines.getLineCount() - 1)) {
                    notice("isNewCallNotificationNeeded",
                            "Filter has sessions on every session key, poping up notification");
                    return true;
                }
            } else if (filteredCallSessionSize() >= DeviceLines.getLineCount()) {
                notice("isNewCallNotificationNeeded",
                        "Filter has sessions on every session key, poping up notification");
                return true;
            }
        } else {
            // For a repeated state, the call is notified when it is not on a visible session key.
            if (mapSessionIdToButtonIndex(new Integer(session.getCallNumber())) < 0) {
                notice("isNewCallNotificationNeeded",
                        "Session already processed by call state, poping up notification");
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the key position of a listed session among the visible rows. For keys [7, 9, 12]
     * with the first visible row at 1 and 2 keys, session 12 maps to 1; anything not visible gives
     * -1.
     */
    private int mapSessionIdToButtonIndex(Integer sessionId) {
        if (filteredSessions.containsKey(sessionId)) {
            Object[] sessionIds = filteredSessions.keySet().toArray();

            int firstVisibleIndex = getView().getFirstVisibleIndex();
            if (firstVisibleIndex < 0) {
                return -1;
            }
            for (int i = 0;
                    i < DeviceLines.getLineCount() && !((firstVisibleIndex + i) >= sessionIds.length);
                    ++i) {
                if (((Integer) sessionIds[firstVisibleIndex + i]).equals(sessionId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * creates a notification indicating a new call has come in
     */
    private void createNewCallNotification(SessionItemModel session, int callState) {
        // With actionable alerts disabled or not configured, only a toast is shown. Otherwise an
        // alert opens at once only when no other alert is showing and the app is in focus. In
        // every other case the session is queued, and childRemoved() or resumeMe() shows it later.
        if (actionableAlertProperty != null
                && actionableAlertProperty.getValue() != ACTIONABLE_INCOMING_CALL_ALERT_DISABLE) { // Create Actionable New Call Alert if enabled
            if (getChildrenObjects().length > 0) { // children exist.
                Object[] chi = getChildrenObjects();
                // Only the first child is checked: video in front gets a toast now, and the alert
                // is queued.
                if (chi[0] instanceof VideoFullScreenModel) {
                    notice("createNewCallNotification",
                            "The video window is displaying. Do not show alert now.");
                    createNewCallToast(session, callState);
                    synchronized (queuedAlertSessions) {
                        queuedAlertSessions.add(session);
                    }
                } else {
                    if (!isShowingAlert) {
                        if (getApplicationProxy().isAppInFocus()) {
                            isShowingAlert = true;
                            // disable bottom key bar for any open children.
                            for (int i = 0; i < chi.length; i++) {
                                // Each child loses its key bar while the alert shows; childRemoved
                                // gives it back when the alert closes.
                                SLComponentModel o = (SLComponentModel) chi[i];
                                if (o instanceof CallUiChildIF) {
                                    ((CallUiChildIF) o).alertShowing(true);
                                }
                            }
                            createNewCallActionableAlert(session);
                        } else {
                            synchronized (queuedAlertSessions) {
                                queuedAlertSessions.add(session);
                            }
                            // Without focus, the session waits in the queue while focus is
                            // requested; resumeMe then shows it.
                            getApplicationProxy().requestAppFocus();
                        }
                    } else {
                        notice("createNewCallNotification",
                                "There is already another alert displaying. Do not show new call alert now.");
                        synchronized (queuedAlertSessions) {
                            queuedAlertSessions.add(session);
                        }
                    }
                }
            } else {
                if (!isShowingAlert) {
                    if (getApplicationProxy().isAppInFocus()) {
                        isShowingAlert = true;
                        createNewCallActionableAlert(session);
                        notice("createNewCallNotification", "Displaying new call alert.");
                    } else {
                        synchronized (queuedAlertSessions) {
                            queuedAlertSessions.add(session);
                        }
                        getApplicationProxy().requestAppFocus();
                        // The focus request here is temporary, so the screen is given back once
                        // the phone turns idle.
                        appFocusTemporary = true;
                        debug("createNewCallNotification",
                                "requestAppFocus and set appFocusTemporary");
                    }
                }
            }
        } else {
            createNewCallToast(session, callState);
        }
    }

    public void insertNewCallAlert(SessionItemModel session) {
        // The session goes to the front so it is the next one shown, after the alert being
        // replaced is gone.
        queuedAlertSessions.add(0, session);
        tempRemovingAlert = true;
    }

    private void createNewCallActionableAlert(SessionItemModel session) {
        String headerText = null;
        LineItemModel line = getLine(session.getLineInstance());
        String[] customHeader = null;
        ArrayList finalHeaderLabels = null;
        // On the embrace line an empty first label calls waitTrue(2000L) on EmbraceCallInfoObject;
        // the labels are read again after it.
        if (session.getIsEmbraceLine()) {
            customHeader = session.getSessionLabels();
            CallAgent.EmbraceCallInfoObject.clear();
            if (customHeader[0].equals("")) {
                CallAgent.EmbraceCallInfoObject.waitTrue(2000L);
            } else {
                CallAgent.EmbraceCallInfoObject.clear();
            }
        }
        // A ringing call gets the incoming header; a reverted call gets the reverting header, both
        // naming the line label.
        if (session.getCallState() == CallControlState.RINGIN.getId()) {
            headerText = PhraseTags.INCOMING_CALL_ON.toString(line.getLabel());
        } else {
            headerText = PhraseTags.REVERTING_CALL_ON.toString(line.getLabel());
        }

        customHeader = session.getSessionLabels();
        finalHeaderLabels = new ArrayList();
        // The first label is always kept; the others are added for alerting states when non-empty.
        finalHeaderLabels.add(customHeader[0]);
        if (session.getCallState() == CallControlState.RINGIN.getId()
                || session.getCallState() == CallControlState.HOLDREVERTED.getId()
                || session.getCallState() == CallControlState.PARKREVERTED.getId()) {
            for (int i = 1; i < customHeader.length; i++) {
                if (customHeader[i] != null && customHeader[i].length() > 0) {
                    finalHeaderLabels.add(customHeader[i]);
                }
            }
        }

        // The alert gets its own view before it is added and opened as a child.
        ActionableNewCallAlertModel newCallAlert = new ActionableNewCallAlertModel(headerText,
                (String[]) finalHeaderLabels.toArray(new String[0]), session);
        new SLComponentView(newCallAlert, new ActionableNewCallAlertFullDisplay(""))
                .setModel(newCallAlert);
        addChild(newCallAlert);
        openChild(newCallAlert.getName());
    }

    /**
     * creates a pop up notification indicating a new call has come in
     */
    private void createNewCallToast(SessionItemModel session, int callState) {
        // Toasts are only for intercom CONNECTED or WHISPER and for alerting states on other
        // lines; any other state returns without a toast.
        LineItemModel line = getLine(session.getLineInstance());
        String headerText = "";
        String middleText = "";

        int iconID = 1;
        int headerIcon = 6;

        String[] customHeader = null;

        // A toast timer of 0 turns incoming-call toasts off.
        if (incomingCallToastTimer.getValue() == 0) {
            return;
        }

        // Line type 3 waits for caller labels the same way as the actionable alert.
        if (((LineProperty) SystemManager.getPropertyManager()
                .getProperty(LineProperty.createPropertyName(session.getLineInstance())))
                .getLineFeature().getLineType() == 3) {
            customHeader = session.getSessionLabels();
            CallAgent.EmbraceCallInfoObject.clear();
            if (customHeader[0].equals("")) {
                CallAgent.EmbraceCallInfoObject.waitTrue(2000L);
            } else {
                CallAgent.EmbraceCallInfoObject.clear();
            }
        }
        boolean isIntercom = (line.getLineType() == 2);

        //if intercom send one layout, line definition differs to intercom for now.
        if (isIntercom) {
            headerText = PhraseTags.INTERCOM_COLON.toString(line.getLabel());
        } else {
            headerText = PhraseTags.LINE_COLON.toString(line.getLabel());
        }

        if (isIntercom) {
            if (callState == CallControlState.CONNECTED.getId()) {
                middleText = PhraseTags.getPhraseText(3880);
            } else if (callState == CallControlState.WHISPER.getId()) {
                // Whisper text depends on whether the intercom call is outbound.
                if (session.getCallFeature().getCallType() == CallType.OUTBOUND) {
                    middleText = PhraseTags.getPhraseText(3881);
                } else {
                    middleText = PhraseTags.getPhraseText(3882);
                }
            } else {
                return;
            }
        } else {
            if (isAnAlertingState(callState)) {
                if (callState == CallControlState.RINGIN.getId()) {
                    middleText = PhraseTags.getPhraseText(3921);
                } else if (callState == CallControlState.HOLDREVERTED.getId()
                        || callState == CallControlState.PARKREVERTED.getId()) {
                    middleText = PhraseTags.getPhraseText(3922);
                }
            } else {
                return;
            }
        }

        // The body is the state phrase, then the labels separated by <br/>; intercom calls add
        // their secure display text when present.
        customHeader = session.getSessionLabels();
        StringBuffer buf = new StringBuffer(middleText);
        buf.append("<br/>");
        buf.append(customHeader[0]);

        if (session.getCallState() == CallControlState.RINGIN.getId()) {
            for (int i = 1; i < customHeader.length; i++) {
                if (customHeader[i] != null && customHeader[i].length() > 0) {
                    buf.append("<br/>");
                    buf.append(customHeader[i]);
                }
            }
        } else if ((session.getCallState() == CallControlState.CONNECTED.getId()
                || session.getCallState() == CallControlState.WHISPER.getId()) && isIntercom) {
            String secured = session.getCallFeature().getCalDisplayText();
            if (secured != null && secured.length() > 0) {
                buf.append("<br/>");
                buf.append(secured);
            }

        }

        SLNotification noti = new SLNotification(iconID,
                incomingCallToastTimer.getValue() * 1000, buf.toString(), headerText, headerIcon);

        // A new toast for the same session first hides the earlier one, and the map keeps only the
        // latest.
        if (sessionsWithNotifications.containsKey(session)) {
            iNotifier.hideToastNotification((SLNotification) sessionsWithNotifications.get(session));
        }

        iNotifier.startToastNotification(noti);
        sessionsWithNotifications.put(session, noti);
    }

    private boolean isAnAlertingState(int callState) {
        if (callState == CallControlState.RINGIN.getId()
                || callState == CallControlState.HOLDREVERTED.getId()
                || callState == CallControlState.PARKREVERTED.getId()) {
            return true;
        }

        return false;
    }

    /**
     * Reserve the IDLE resource
     */
    private void reserveIdleToken() {
        // Reserves the idle token while calls are active; releaseIdleToken lets it go when the
        // count drops to 0.
        getApplicationProxy().reserveIdleToken(true);
    }

    /**
     * Release the IDLE resource
     */
    private void releaseIdleToken() {
        getApplicationProxy().reserveIdleToken(false);
    }

    /**
     * Logging helpers that check the trace level before building output, tagged with this class
     * name.
     */
    private void debug(String method, String text) {
        if (TraceDefaults.checkLevel(Level.DEBUG)) {
            TraceDefaults.traceInterface.debug(getClass().getName(), method, text);
        }
    }

    private void notice(String method, String text) {
        if (TraceDefaults.checkLevel(Level.NOTICE)) {
            TraceDefaults.traceInterface.notice(getClass().getName(), method, text);
        }
    }

    private void warn(String method, String text) {
        if (TraceDefaults.checkLevel(Level.WARN)) {
            TraceDefaults.traceInterface.warn(getClass().getName(), method, text);
        }
    }

    //ALERT

    public int closeAlert() {
        // Closes the first plain alert through its default action and returns its child index.
        // Actionable alerts before it are closed without force, and -1 means no plain alert was
        // found.
        Object[] chi = getChildrenObjects();
        for (int i = 0; i < chi.length; i++) {
            SLComponentModel o = (SLComponentModel) chi[i];
            if (o instanceof SLAlertModel) {
                debug("closeAlert",
                        "find alert +" + o.getName() + ", performDefaultAction");
                // Dismissing the security alert this way undoes one display count and marks it as
                // held back.
                if (o.getView().getFullDisplay().getName().equals(SECD_ERROR_ALERT_NAME)) {
                    fipsAlertTempSuppress = true;
                    fipsAlertDisplayCount--;
                }
                o.performDefaultAction();
                return i;
            } else if (o instanceof ActionableNewCallAlertModel) {
                ((ActionableNewCallAlertModel) o).closeFeature(false);
            }
        }

        return -1;
    }

    public boolean isOffHookSwitchToUriDialPending() {
        return onhookDialModel.isOffHookSwitchToUriDialPending();
    }

    public void createFipsFailedAlert() {
        notice("displayFipsFailedAlert",
                "fipsAlertDisplayCount:" + fipsAlertDisplayCount);
        // With active calls the alert is held back; a later FIPS event or timer retry tries again.
        if (activeCallCountProperty.getValue() > 0) {
            fipsAlertTempSuppress = true; // don't display the alert while calls are active
            return;
        }
        // First attempt: counter 0 becomes 1 and the alert shows.
        if (fipsAlertDisplayCount == 0) {
            fipsAlertDisplayCount++;
        } else if (fipsAlertDisplayCount == 1) {
            // Second attempt before registration re-arms the 5000 ms retry instead; after
            // registration the counter becomes 2 and the alert shows.
            if (!isRegistered()) {
                // if this alert occurs a second time while phone
                // is still in initialization reset timer.
                if (fipsAlertTimer == Timer.NULL_TIMER) {
                    fipsAlertTimer = new Timer(timerProxy, FIPS_ALERT_INTERVAL, 1,
                            FIPS_ALERT_TIMER);
                } else {
                    fipsAlertTimer.setInterval(FIPS_ALERT_INTERVAL);
                }
                return;
            } else {
                fipsAlertDisplayCount++;
            }
        } else if (fipsAlertDisplayCount == 2) { // no further new request.
            // A third attempt stops the retry timer and resets the counter, so the next FIPS event
            // starts over.
            fipsAlertTimer.cancel();
            fipsAlertTimer = Timer.NULL_TIMER;
            fipsAlertDisplayCount = 0;
            return;
        }

        if (!getApplicationProxy().isAppInFocus()) {
            getApplicationProxy().requestAppFocus();
        }

        // Takes focus and closes every call child with force before opening the alert.
        if (getChildrenObjects().length > 0) {
            Object[] chi = getChildrenObjects();
            for (int i = 0; i < chi.length; i++) {
                SLComponentModel o = (SLComponentModel) chi[i];
                if (o instanceof CallUiChildIF) {
                    ((CallUiChildIF) o).closeFeature(true);
                }
            }
        }
        openSecdAlert();
    }

    /**
     * Opens the OpenSSL error alert.
     */
    private void openSecdAlert() {
        String tittle = PhraseTags.getPhraseText(1218);
        String promptText = PhraseTags.getPhraseText(1441);

        // Marks an alert as showing so incoming-call alerts queue behind it.
        isShowingAlert = true;

        SLAlertModel alert = new SLAlertModel(tittle, promptText) {

            protected Feature[] getFeatures() {
                // Slot 0 is empty, slot 1 is Ignore and slot 2 is Reset.
                Feature[] f = new Feature[3];

                f[0] = null;
                f[1] = Features.createApplicationFeature(Features.IGNORE);
                f[1].setMode(0);
                f[2] = Features.createApplicationFeature(Features.RESET);

                return f;
            }

            protected void featureInvoked(Feature feature, int value) {
                // Reset removes the alert and requests a reboot; Ignore takes the default action.
                if (feature.getData().equals(Features.RESET)) {
                    removeMe();
                    ((IReset) SystemManager.getService(IReset.class)
                            .getInterface(IReset.class)).rebootRequest();
                } else if (feature.getData().equals(Features.IGNORE)) {
                    performDefaultAction();
                }
            }

            public void performDefaultAction() {
                // Dismissing schedules a retry after FIPS_ALERT_INTERVAL, reusing the timer when
                // one exists.
                removeMe();
                if (fipsAlertTimer == Timer.NULL_TIMER) {
                    fipsAlertTimer = new Timer(timerProxy, FIPS_ALERT_INTERVAL, 1,
                            FIPS_ALERT_TIMER);
                } else {
                    fipsAlertTimer.setInterval(FIPS_ALERT_INTERVAL);
                }
            }
        };

        // The display name marks this alert so closeAlert can recognise it.
        final SLFullDisplay fipsAlertDisplay = new SLFullDisplay(SECD_ERROR_ALERT_NAME);
        new SLComponentView(alert, fipsAlertDisplay).setModel(alert);
        addChild(alert);
        openChild(alert.getName());
    }

    public boolean isPaused() {
        return _paused;
    }

    public boolean bIsEmbraceLineSelected() {
        // the embrace line exists, the phone is registered and the embrace line is the active filter
        return ((getLine(2) != null) && registered
                && ((theActiveFilter.getValue() == 2)
                && getLine(2).getLineType() == 3));
    }

    private boolean isEmbraceLineInstance(int lineNum) {
        return lineNum == 2
                && getLine(2) != null && getLine(2).getLineType() == 3;
    }

    /**
     * Launches the Bluetooth app, whatever line is passed.
     */
    public void invokeHFUFeature(LineItemModel line) {
        ((SLApplicationManager) SystemManager.getApplicationManager())
                .appLaunchRequest(BuiltInAppFactory.createAppData("Cisco/Bluetooth"), 0);
    }

    private void revertToAllCalls(SessionItemModel session) {
        int cur = theActiveFilter.getValue();

        if (cur == 1) {
            return;
        }

        if (!getRevertToAllCalls()) {
            return;
        }

        if (lineListModel.isActiveFilterAllCalls() || lineListModel.isActiveFilterAlertingCalls()) {
            return;
        }

        int callAttr = -1;
        int state = -1;
        if (session != null) {
            if (session.getCallFeature() != null) {
                callAttr = session.getCallFeature().getCallAttr();
            }
            state = session.getCallState();
        }
        if ((callAttr == 9)
                && (state == CallControlState.DIALING.getId())) {
            return;
        }

        List callSessions = lineListModel.getAllSessions();
        synchronized (callSessions) {
            for (Iterator i = callSessions.iterator(); i.hasNext();) {
                SessionItemModel callSession = (SessionItemModel) i.next();
                if (callSession.getLineInstance() == cur) {
                    return;
                }
            }
        }

        //Revert to All Calls
        if (getAllCallsOnPrimary()) {
            theActiveFilter.setValue(1);
        } else {
            int allCallsInstance = lineListModel.getAllCallsInstance();
            if (allCallsInstance != -1
                    && allCallsInstance - DeviceLines.getLineCount() <= 0) // not kem
            {
                theActiveFilter.setValue(allCallsInstance);
            } else if (allCallsInstance != -1 && allCallsInstance - DeviceLines.getLineCount() > 0) {
                KEMProperty kemProp
                        = (KEMProperty) KEMProperty.getInstance((allCallsInstance
                        - DeviceLines.getLineCount() - 1) / 36);
                if (kemProp.getStatus() == 1) {
                    theActiveFilter.setValue(allCallsInstance);
                } else {
                    theActiveFilter.setValue(1);
                }
            }
        }
    }

    /**
     * Returns false when the property is missing.
     */
    public boolean getAllCallsOnPrimary() {
        boolean ret = false;
        if (allCallsOnPrimary != null) {
            ret = allCallsOnPrimary.getValue();
        }

        return ret;
    }

    public boolean getRevertToAllCalls() {
        boolean ret = false;
        if (revertToAllCalls != null) {
            ret = revertToAllCalls.getValue();
        }

        return ret;
    }

    protected static IMediaManagerUserInput getMediaManager() {
        return (IMediaManagerUserInput) SystemManager
                .getService(IMediaManagerUserInput.class)
                .getInterface(IMediaManagerUserInput.class);
    }

    protected String getTitleText() {
        return "CallUi";
    }

    protected String getPromptText() {
        return "CallUi";
    }

    protected ModeInfoIF.ModeInfoItemData[] getModeInfoData() {
        // Builds mode info entries only for listed sessions with a display name; it returns null
        // when there are none.
        if (filteredSessions != null && filteredSessions.size() > 0) {
            synchronized (filteredSessions) {
                Integer key = null;
                SessionItemModel session = null;
                ModeInfoIF.ModeInfoItemData[] allItems = null;
                ArrayList validItems = new ArrayList();

                for (Iterator i = filteredSessions.keySet().iterator(); i.hasNext();) {
                    key = (Integer) i.next();
                    session = (SessionItemModel) filteredSessions.get(key);
                    String name = session.getDisplayName();
                    TraceDefaults.traceInterface.debug(getClass().getName(), "getModeInfoData",
                            "name=" + name);
                    if (name != null && name.length() > 0) {
                        ModeInfoIF.ModeInfoItemData data = new ModeInfoIF.ModeInfoItemData();
                        data.type = session.getType();
                        data.name = session.getDisplayName();
                        data.value = session.getDisplayValue();
                        validItems.add(data);
                    }
                }

                if (validItems.size() <= 0) {
                    return null;
                }

                allItems = new ModeInfoIF.ModeInfoItemData[validItems.size()];
                for (int i = 0; i < validItems.size(); i++) {
                    allItems[i]
                            = (ModeInfoIF.ModeInfoItemData) validItems
                            .get(i);
                }

                return allItems;
            }

        }

        return null;
    }

    private String getDateTimeString() {
        // Local date and time, joined by a space, for the Qt clock.
        Date curDate = new Date(System.currentTimeMillis());
        String dateString = TimeFormat.formatDateString(curDate, false);
        String timeString = TimeFormat.formatTimeString(curDate, false, true, " ");

        return dateString + " " + timeString;
    }

    private boolean isVvmTrapCallConnected() {
        boolean isTrapped = false;
        // True only for a connected call with an external UI (not 0) whose app id is the visual
        // voicemail one.
        Call call = CallAgent.getInstance().getConnectedCall();
        if (call != null && call.getCallHandle().getUseExternalAppUI() != 0) {
            if ((call.getCallHandle().getExternalAppId())
                    .equals("Cisco/VisualVoiceMail")) {
                isTrapped = true;
            }
        }

        return isTrapped;
    }

    /**
     * update BT headset header
     */
    public void updateBtHeader() {
        notifyUpdateToView(CallUiConstants.FIELD_HEADER_BT_STATE);
    }

    /**
     * update mobile header
     */
    public void updateMobileHeader() {
        notifyUpdateToView(CallUiConstants.FIELD_HEADER_MOBILE_STATE);
    }

    /**
     * update DND header
     */
    public void updateDNDHeader() {
        notifyUpdateToView(CallUiConstants.FIELD_HEADER_DND_STATE);
    }

    private void refreshDNDHeader(boolean isActive) {
        getHeader().setDND(isActive);
        updateDNDHeader();
    }

    private boolean byPassForPreservation() {
        boolean isMobile = EdgeUtilities.isInHuronMode();
        SessionItemModel item = lineListModel.getActiveSession();
        // In the mode EdgeUtilities reports, a preserved active call blocks call keys and shows a
        // 3000 ms toast.
        if (item != null && item.isPreservedCall() && isMobile) {
            SLNotification noti = new SLNotification(1, 3000,
                    PhraseTags.getPhraseText(5128),
                    PhraseTags.getPhraseText(1092), 8);

            iNotifier.startToastNotification(noti);
            return true;
        }
        return false;
    }

    /**
     * @param prop
     */
    private void handleWlanGeneralNotifyEvent(IntegerProperty prop) {
        // Values 1 and 2 show a 10000 ms toast with their own phrase; any other value shows
        // nothing.
        int generalNotify = prop.getValue();
        debug("propertyChanged",
                "wlan general notify:" + generalNotify);
        String statusText = null;
        if (generalNotify == 1) {
            statusText = PhraseTags.getPhraseText(5129);
        } else if (generalNotify == 2) {
            statusText = PhraseTags.getPhraseText(5130);
        }

        if (StringUtil.isNotEmpty(statusText)) {
            SLNotification notification = new SLNotification(1, 10000, statusText,
                    "", 5);
            iNotifier.startToastNotification(notification);
        }
        // Always reset to 0, so the same value arriving again fires a new event.
        prop.setValue(0);// reset the wlan general notify
    }
}
