/*
 * Runs a small state machine for device resets and SIP registration. After each change it pushes
 * an immutable snapshot of that state to every subscribed IResetListener. A request method moves
 * the reset state from idle to a REQUEST state (reboot goes straight to its pending state).
 * resetReady then advances it to the matching PENDING state, and resetComplete broadcasts
 * RESET_COMPLETED and drops back to NO_RESET. Registration runs beside it as NORMAL, PAUSE or
 * STOP, and most reset requests pause it first, so listeners see one update for the pause and
 * another for the new reset state. The reset state, registration state, DHCP option and dead IP
 * stack are shared fields that every notification copies.
 */
package cip.sys;

import cip.cfg.SipConfig;
import cip.edge.Edge;
import cip.edge.EdgeUtilities;
import cip.edge.HEdgeProvider;
import cip.logger.Level;
import cip.props.IntegerProperty;
import cip.props.Property;
import cip.props.PropertyHelper;
import cip.setg.SettingsMediatorFactory;
import cip.util.IntEnum;

/**
 * Tracks the phone's reset and registration state and notifies the subscribed
 * IResetListener instances whenever it changes.
 */
public final class ResetService extends Module implements IReset, Service {

    /**
     * Current reset phase. NO_RESET means idle, and soft, dual-stack and re-DHCP requests are
     * accepted only from that value.
     */
    private ResetStates state = ResetStates.NO_RESET;
    /**
     * Stack index passed in by dualStackPhoneResetRequest. It starts at -1 and resetComplete does
     * not clear it, so later snapshots keep the last value set.
     */
    private int deadIpStack = -1;
    /**
     * Registration phase reported alongside the reset state. Most reset requests set PAUSE, and
     * the re-DHCP path in resetReady sets STOP.
     */
    private RegistrationStates registration = RegistrationStates.NORMAL;
    /**
     * DHCP option reported to listeners. setDhcpOption sets it on a re-DHCP request, and
     * resetComplete puts it back to DHCP_FAST.
     */
    private DhcpOptions reDhcpDelay = DhcpOptions.DHCP_FAST;
    /**
     * Queued proxy for this module. onPreload builds it and getInterface hands it out; it is null
     * until onPreload runs.
     */
    private IReset resetInterface;
    /**
     * Holds the subscribers that sendUpdate notifies, keyed by the IResetListener interface.
     */
    private final ListenerManager listenerManager = new ListenerManager(IResetListener.class);

    /**
     * Creates new instance of ResetService
     */
    public ResetService() {
    }

    /**
     * Builds the queued proxy before registering the service. Callers that look up IReset through
     * the system therefore get a proxy whose dispatcher calls back into this instance.
     */
    public boolean onPreload() {
        //  Create the proxy/dispatch for this module
        resetInterface = (IReset) getQueueManager().createProxy(new IReset.Dispatcher(this), IReset.FAMILY);

        //  Tell the system that this module supports the following interface
        SystemManager.registerService(IReset.class, this);

        // The base-class result decides whether preloading succeeded; the proxy and registration
        // are already in place either way.
        return (super.onPreload());
    }

    public boolean onLoad() {
        return (super.onLoad());
    }

    /**
     * Removes the proxy created in onPreload. The field is not cleared, so getInterface still
     * returns the same object after unloading.
     */
    public void onUnload() {

        //  Remove the proxy/dispatch registration for this module

        getQueueManager().removeProxy((InterfaceProxy) resetInterface);

        super.onUnload();
    }

    /**
     *   IReset    *
     */
    public Interface getInterface(Class iid) {
        // Returns the proxy only when asked for the IReset class. Any other class, or a call made
        // before onPreload, yields null.
        Interface resetIf = null;

        if (iid.equals(IReset.class)) {
            resetIf = resetInterface;
        }

        return (resetIf);
    }

    public void loadUpdateResetRequest() {
        if (TraceDefaults.checkLevel(Level.INFO)) {
            TraceDefaults.traceInterface.info(this.getClass().getName(), "?", " loadUpdateResetRequest in ResetService ");
        }
        // Accepted from any state except the load-update request and pending states, so it
        // replaces a soft, hard or other reset already recorded. Repeated calls send no duplicate
        // update.
        if (state != ResetStates.LOAD_UPDATE_RESET_PENDING && state != ResetStates.LOAD_UPDATE_RESET_REQUEST) {
            state = ResetStates.LOAD_UPDATE_RESET_REQUEST;
            sendUpdate();
        }
    }

    public void rebootRequest() {
        TraceDefaults.traceInterface.notice(getClass().getName(), "rebootRequest", "rebootRequest in ResetService CurrentState=" + state.toString());
        // Goes straight to REBOOT_PENDING rather than REBOOT_REQUEST, so resetReady has no request
        // to advance for it. It is refused while a load-update request is outstanding or a reboot
        // is already pending.
        if (state != ResetStates.REBOOT_PENDING && state != ResetStates.LOAD_UPDATE_RESET_REQUEST) {
            state = ResetStates.REBOOT_PENDING;
            sendUpdate();
        }

    }

    public void factoryResetRequest() {

        // Refused only while a factory reset is already requested or pending. sendUpdate turns the
        // request into FACTORY_RESET_PENDING at once, so one call produces two notifications and
        // the stored state ends as pending.
        if (state != ResetStates.FACTORY_RESET_PENDING && state != ResetStates.FACTORY_RESET_REQUEST) {
            state = ResetStates.FACTORY_RESET_REQUEST;
            sendUpdate();
        }
    }

    public void hardResetRequest() {
        if (TraceDefaults.checkLevel(Level.INFO)) {
            TraceDefaults.traceInterface.info(this.getClass().getName(), "?", "ResetService hardResetRequest() CurrentState=" + state);
        }

        if (state != ResetStates.HARD_RESET_REQUESTED && state != ResetStates.HARD_RESET_PENDING) {
            // Pausing first means listeners receive a PAUSE update that still carries the old
            // reset state, then a second update with HARD_RESET_REQUESTED.
            pauseRegistration();
            state = ResetStates.HARD_RESET_REQUESTED;
            sendUpdate();
        }
    }

    /**
     * A soft reset is dropped when the settings mediator reports a factory reset. Otherwise it is
     * accepted only from NO_RESET, so it never overrides another reset in progress.
     */
    public void softResetRequest() {

        if (TraceDefaults.checkLevel(Level.INFO)) {
            TraceDefaults.traceInterface.info(this.getClass().getName(), "?", "ResetService softResetRequest() CurrentState=" + state);
        }
        // Ignore any soft reset request while a factory reset is in progress.
        if (SettingsMediatorFactory.getMediator().isFactoryReset()) {
            if (TraceDefaults.checkLevel(Level.INFO)) {
                TraceDefaults.traceInterface.info(this.getClass().getName(), "?", "ResetService softResetRequest(), but the case is factory reset, ignore it");
            }

            return;
        }

        if (state == ResetStates.NO_RESET) {
            // Same pause-then-request order as the hard reset, so two updates reach listeners.
            pauseRegistration();
            state = ResetStates.SOFT_RESET_REQUESTED;
            sendUpdate();
        }
    }

    public void powerDownResetRequest() {
        if (TraceDefaults.checkLevel(Level.WARN)) {
            TraceDefaults.traceInterface.warn(this.getClass().getName(), "?", "ResetService powerDownResetRequest() CurrentState=" + state);
        }
        // Refused only when a power-down request or pending state already exists, so it can take
        // over from any other reset state after pausing registration.
        if (state != ResetStates.POWERDOWN_RESET_REQUEST && state != ResetStates.POWERDOWN_RESET_PENDING) {
            pauseRegistration();
            state = ResetStates.POWERDOWN_RESET_REQUEST;
            sendUpdate();
        }
    }

    public void dualStackPhoneResetRequest(int deadIpStack) {
        if (TraceDefaults.checkLevel(Level.INFO)) {
            TraceDefaults.traceInterface.info(this.getClass().getName(), "?", "ResetService dualStackPhoneResetRequest() CurrentState=" + state + " deadIpStack=" + deadIpStack);
        }
        if (state == ResetStates.NO_RESET) {
            // The index is stored before any update goes out, so both the PAUSE notification and
            // the request notification carry it. A request made outside NO_RESET leaves the old
            // index in place.
            this.deadIpStack = deadIpStack;
            pauseRegistration();
            state = ResetStates.DUAL_STACK_RESET_REQUEST;
            sendUpdate();
        }
    }

    public void pauseRegistration() {
        if (TraceDefaults.checkLevel(Level.INFO)) {
            TraceDefaults.traceInterface.info(this.getClass().getName(), "?", "ResetService pauseRegistration() CurrentState=" + state);
        }
        // Sets PAUSE even over STOP and notifies every time, so a repeated call still sends an
        // update.
        registration = RegistrationStates.PAUSE;
        sendUpdate();
    }

    private void resumeRegistration() {
        if (TraceDefaults.checkLevel(Level.INFO)) {
            TraceDefaults.traceInterface.info(this.getClass().getName(), "?", "ResetService resumeRegistration() CurrentState=" + state + " reg=" + registration);
        }
        // STOP is left alone here, so after stopRegistration only startRegistration brings
        // registration back. With PAUSE or NORMAL the value becomes NORMAL, and an update is sent
        // even if nothing changed.
        if (registration == RegistrationStates.PAUSE || registration == RegistrationStates.NORMAL) {
            registration = RegistrationStates.NORMAL;
            sendUpdate();
        }
    }

    /**
     * Forces STOP and notifies. resetReady also relies on it to announce RE_DHCP_PENDING in the
     * same update.
     */
    public void stopRegistration() {
        if (TraceDefaults.checkLevel(Level.INFO)) {
            TraceDefaults.traceInterface.info(this.getClass().getName(), "?", "ResetService stopRegistration() CurrentState=" + state);
        }
        registration = RegistrationStates.STOP;
        sendUpdate();
    }

    public void startRegistration() {
        if (TraceDefaults.checkLevel(Level.INFO)) {
            TraceDefaults.traceInterface.info(this.getClass().getName(), "?", "ResetService startRegistration() CurrentState=" + state + " reg=" + registration);
        }
        // Unlike resumeRegistration, this also clears STOP.
        registration = RegistrationStates.NORMAL;
        sendUpdate();
    }

    private void setDhcpOption(DhcpOptions dhcpOption) {
        if (TraceDefaults.checkLevel(Level.INFO)) {
            TraceDefaults.traceInterface.info(this.getClass().getName(), "?", "ResetService setDhcpOption() CurrentState=" + state + " DhcpOption=" + dhcpOption);
        }
        // Options are compared by identity, because several constants share id 0. Any listed
        // option is kept, while NA, null or any other instance falls back to DHCP_FAST. For
        // example, passing NA (id -99) stores DHCP_FAST.
        if (DhcpOptions.DHCP_COLDBOOT == dhcpOption || DhcpOptions.DHCP_FAST == dhcpOption || DhcpOptions.DHCP_DISABLED == dhcpOption
                || DhcpOptions.DHCPv4_ENABLED_DHCPv6_DISABLED == dhcpOption || DhcpOptions.DHCPv4_DISABLED_DHCPv6_ENABLED == dhcpOption
                || DhcpOptions.DHCPv4_DISABLED_DHCPv6_DISABLED == dhcpOption || DhcpOptions.DHCPv4_ENABLED_DHCPv6_ENABLED == dhcpOption
                || DhcpOptions.WLAN_DHCPv4_ENABLED_DHCPv6_DISABLED == dhcpOption || DhcpOptions.WLAN_DHCPv4_DISABLED_DHCPv6_ENABLED == dhcpOption
                || DhcpOptions.WLAN_DHCPv4_DISABLED_DHCPv6_DISABLED == dhcpOption || DhcpOptions.WLAN_DHCPv4_ENABLED_DHCPv6_ENABLED == dhcpOption) {
            reDhcpDelay = dhcpOption;
        } else {
            reDhcpDelay = DhcpOptions.DHCP_FAST;
        }
    }

    public void dhcpRequest(DhcpOptions dhcpOption) {
        if (TraceDefaults.checkLevel(Level.INFO)) {
            TraceDefaults.traceInterface.info(this.getClass().getName(), "?", "ResetService dhcpRequest() CurrentState=" + state + " DhcpOption=" + dhcpOption);
        }
        // Only accepted while idle. The option is stored before the state changes, so the
        // RE_DHCP_REQUEST update already carries it.
        if (state == ResetStates.NO_RESET) {
            setDhcpOption(dhcpOption);
            state = ResetStates.RE_DHCP_REQUEST;
            sendUpdate();
        }
    }

    /**
     * Each REQUEST state moves to its PENDING state and listeners are told. A state without its
     * own branch, such as NO_RESET, FACTORY_RESET_PENDING or any other pending state, only resumes
     * a paused registration.
     */
    public void resetReady() {
        if (TraceDefaults.checkLevel(Level.INFO)) {
            TraceDefaults.traceInterface.info(this.getClass().getName(), "?", "ResetService got resetReady! CurrentState=" + state + " reg=" + registration);
        }
        // For a soft reset, the config sanity check runs before the state becomes pending. The
        // update then goes out through resumeRegistration; if registration is STOP, no update is
        // sent for this step.
        if (state == ResetStates.SOFT_RESET_REQUESTED) {
            SipConfig.sanityCheckForConfigFileInRam();
            state = ResetStates.SOFT_RESET_PENDING;
            resumeRegistration();
        } else if (state == ResetStates.HARD_RESET_REQUESTED) {
            // update the reset cause
            if (Property.propertyExists("device.status.vm.resettype")) {
                // The VM reset type is copied to device.status.resetcause only when it matches one
                // of the four listed codes, and is then removed so it is not copied twice. Any
                // other value stays where it is.
                IntegerProperty resetCause = (IntegerProperty) Property.getProperty("device.status.vm.resettype");
                if (resetCause.getValue() == 0x0209 || resetCause.getValue() == 0x0F78 || resetCause.getValue() == 0x1392 || resetCause.getValue() == 0x13BF) {
                    PropertyHelper.createIntegerProperty("device.status.resetcause", resetCause.getValue(), true);
                    Property.removeProperty("device.status.vm.resettype");
                }
            }
            state = ResetStates.HARD_RESET_PENDING;
            sendUpdate();
        } else if (state == ResetStates.LOAD_UPDATE_RESET_REQUEST) {
            // In edge mode with non-persistent credentials, the service domain is stored on the
            // Edge instance when it is non-null and non-empty. The CE credentials are then made
            // persistent before the load-update reset proceeds.
            if (EdgeUtilities.isInEdgeMode() && !EdgeUtilities.isEdgePWDPersistent()) {
                //Save the domain name to cip config area
                String tempName = HEdgeProvider.getServiceDomain();
                EdgeUtilities.debug("load_update_reset --- serviceDomain:" + tempName);
                if (tempName != null && tempName.length() > 0) {
                    Edge.getInstance().setDomain(tempName);
                }
                //Make the CE credentials persistent
                HEdgeProvider.setCECredentialsPersistent(1);
            }
            // The reset cause is written with a fixed code before the pending update goes out.
            PropertyHelper.createIntegerProperty("device.status.resetcause", 5098, true);
            state = ResetStates.LOAD_UPDATE_RESET_PENDING;
            sendUpdate();

        } else if (state == ResetStates.REBOOT_REQUEST) {
            // Reached only when the state is REBOOT_REQUEST, which rebootRequest itself never
            // sets.
            state = ResetStates.REBOOT_PENDING;
            sendUpdate();
        } else if (state == ResetStates.RE_DHCP_REQUEST) {
            // stopRegistration sends the only update for this step, carrying RE_DHCP_PENDING
            // together with STOP.
            state = ResetStates.RE_DHCP_PENDING;
            stopRegistration();
        } else if (state == ResetStates.DUAL_STACK_RESET_REQUEST) {
            state = ResetStates.DUAL_STACK_RESET_PENDING;
            // As with the soft reset, the update goes out through resumeRegistration and is
            // skipped when registration is STOP.
            resumeRegistration();
        } else if (state == ResetStates.POWERDOWN_RESET_REQUEST) {
            state = ResetStates.POWERDOWN_RESET_PENDING;
            sendUpdate();
        } else if (registration == RegistrationStates.PAUSE) {
            // With no reset to advance, a paused registration is resumed. Registration in NORMAL
            // or STOP sends nothing.
            resumeRegistration();
        }
    }

    public void resetComplete() {
        if (TraceDefaults.checkLevel(Level.INFO)) {
            TraceDefaults.traceInterface.info(this.getClass().getName(), "?", "ResetService resetComplete() CurrentState=" + state);
        }
        // Only the hard, soft, re-DHCP, dual-stack, factory and power-down pending states are
        // closed here. Load-update and reboot pending, all request states and NO_RESET are left
        // unchanged, and no update is sent for them.
        if (isHardResetPending() || isSoftResetPending() || isReDhcpPending() || isStackResetPending()
                        || isFactoryResetPending() ||isPowerDownResetPending() ) {

            state = ResetStates.RESET_COMPLETED;

            // The DHCP option goes back to DHCP_FAST before notifying, so the RESET_COMPLETED
            // snapshot already shows it.
            reDhcpDelay = DhcpOptions.DHCP_FAST;
            // Listeners see RESET_COMPLETED as their last update. The switch to NO_RESET that
            // follows is not announced, and registration state is left as it was.
            sendUpdate();
            //actually, now we need to reset the variable so that we don't do redhcp after soft reset
            state = ResetStates.NO_RESET;
        }
    }

    public void noReset() {
        // Same effect as resetComplete.
        resetComplete();
    }

    public void subscribe(IResetListener listener) {
        // Only listeners added here receive statusChanged calls from sendUpdate.
        listenerManager.add(listener, IResetListener.class);
    }

    public void unsubscribe(IResetListener listener) {
        listenerManager.remove(listener, IResetListener.class);
    }

    private void sendUpdate() {
        // Builds a fresh snapshot for each listener, so no two listeners share an instance. All of
        // them see the same field values, unless a listener calls back into this service while the
        // loop runs.
        Interface listener[] = listenerManager.getListeners(IResetListener.class);
        for (int ii = 0; ii < listener.length; ii++) {
            ((IResetListener) listener[ii]).statusChanged(new ResetStatusData(state, registration, reDhcpDelay, deadIpStack));
        }
        // A factory request is turned into FACTORY_RESET_PENDING and broadcast again. The
        // recursive call stops because the state is no longer a request.
        if (state == ResetStates.FACTORY_RESET_REQUEST) {
            // A factory reset request is followed right away by a pending notification
            state = ResetStates.FACTORY_RESET_PENDING;
            sendUpdate();
        }
    }

    /**
     * resetComplete uses these checks to decide which pending states it closes.
     */
    private boolean isHardResetPending() {
        return state == ResetStates.HARD_RESET_PENDING;
    }

    private boolean isSoftResetPending() {
        return state == ResetStates.SOFT_RESET_PENDING;
    }

    private boolean isReDhcpPending() {
        return state == ResetStates.RE_DHCP_PENDING;
    }

    private boolean isFactoryResetPending() {
        return state == ResetStates.FACTORY_RESET_PENDING;
    }

    private boolean isLoadUpdateResetPending() {
        return state == ResetStates.LOAD_UPDATE_RESET_PENDING;
    }

    /**
     * Public form of the same check for the dual-stack pending state.
     */
    public boolean isStackResetPending() {
        return state == ResetStates.DUAL_STACK_RESET_PENDING;
    }

    private boolean isPowerDownResetPending() {
        return state == ResetStates.POWERDOWN_RESET_PENDING;
    }

    /**
     * Immutable copy of the service state taken at notification time. Later changes in
     * ResetService do not alter an instance already delivered.
     */
    public static final class ResetStatusData {
        public final ResetStates resetState;
        public final RegistrationStates registrationState;
        public final DhcpOptions dhcpOption;
        public final int deadIpStack;

        /**
         * Package-private; instances are created by ResetService.
         */
        ResetStatusData(ResetStates resetState, RegistrationStates registrationState, DhcpOptions dhcpOption, int deadStack) {
            super();

            this.resetState = resetState;
            this.registrationState = registrationState;
            this.dhcpOption = dhcpOption;
            this.deadIpStack = deadStack;
        }

        /**
         * Each of these checks compares the copied reset state against a single constant.
         */
        public boolean isHardResetRequested() {
            return resetState == ResetStates.HARD_RESET_REQUESTED;
        }

        public boolean isHardResetPending() {
            return resetState == ResetStates.HARD_RESET_PENDING;
        }

        public boolean isFactoryResetPending() {
            return resetState == ResetStates.FACTORY_RESET_PENDING;
        }

        public boolean isFactoryResetRequested() {
            return resetState == ResetStates.FACTORY_RESET_REQUEST;
        }

        public boolean isLoadUpdateResetRequested() {
            return resetState == ResetStates.LOAD_UPDATE_RESET_REQUEST;
        }

        public boolean isSoftResetPending() {
            return resetState == ResetStates.SOFT_RESET_PENDING;
        }

        public boolean isDualStackResetRequested() {
            return resetState == ResetStates.DUAL_STACK_RESET_REQUEST;
        }

        public boolean isDualStackResetPending() {
            return resetState == ResetStates.DUAL_STACK_RESET_PENDING;
        }
        
        public boolean isPowerDownResetPending(){
            return resetState == ResetStates.POWERDOWN_RESET_PENDING;
        }
        
        public boolean isPowerDownResetRequested(){
            return resetState == ResetStates.POWERDOWN_RESET_REQUEST;
        }
        
        public boolean isResetRequested(){
            // True for each of the eight REQUEST states. NO_RESET and RESET_COMPLETED fall outside
            // both this check and isResetPending.
            return resetState == ResetStates.HARD_RESET_REQUESTED
                    || resetState == ResetStates.SOFT_RESET_REQUESTED
                    || resetState == ResetStates.RE_DHCP_REQUEST
                    || resetState == ResetStates.FACTORY_RESET_REQUEST
                    || resetState == ResetStates.LOAD_UPDATE_RESET_REQUEST
                    || resetState == ResetStates.REBOOT_REQUEST
                    || resetState == ResetStates.DUAL_STACK_RESET_REQUEST
                    || resetState == ResetStates.POWERDOWN_RESET_REQUEST;
        }

        public boolean isResetPending() {
            return resetState == ResetStates.HARD_RESET_PENDING
                    || resetState == ResetStates.SOFT_RESET_PENDING
                    || resetState == ResetStates.RE_DHCP_PENDING
                    || resetState == ResetStates.FACTORY_RESET_PENDING
                    || resetState == ResetStates.LOAD_UPDATE_RESET_PENDING
                    || resetState == ResetStates.REBOOT_PENDING
                    || resetState == ResetStates.DUAL_STACK_RESET_PENDING
                    || resetState == ResetStates.POWERDOWN_RESET_PENDING;
        }
        
        public boolean noResetsUnderway(){            
            // True for NO_RESET and RESET_COMPLETED, so the snapshot sent by resetComplete already
            // counts as no reset underway.
            return (!isResetRequested() && !isResetPending());
        }

        public boolean isRegistrationPaused() {
            // Registration checks read the copied registration state; NORMAL gives false to both.
            return registrationState == RegistrationStates.PAUSE;
        }

        public boolean isRegistrationStopped() {
            return registrationState == RegistrationStates.STOP;
        }

        public boolean isReDhcpPending() {
            return resetState == ResetStates.RE_DHCP_PENDING;
        }

        public boolean isResetCompleted() {
            return resetState == ResetStates.RESET_COMPLETED;
        }

        /**
         * Null fields are skipped, while deadIpStack is always printed. For the initial state the
         * text is "resetState:NO_RESET registrationState:NORMAL dhcpOption:DHCP_FAST
         * deadIpStack:-1".
         */
        public String toString() {
            StringBuffer myString = new StringBuffer();

            if (resetState != null) {
                myString.append("resetState:");
                myString.append(resetState.toString());
                myString.append(" ");
            }
            if (registrationState != null) {
                myString.append("registrationState:");
                myString.append(registrationState.toString());
                myString.append(" ");
            }
            if (dhcpOption != null) {
                myString.append("dhcpOption:");
                myString.append(dhcpOption.toString());
                myString.append(" ");
            }
            myString.append("deadIpStack:" + deadIpStack);

            return myString.toString();

        }
    }

    /**
     * Reset phases with distinct ids from 0 to 17. The private constructor keeps the set fixed to
     * these eighteen constants.
     */
    public static final class ResetStates extends IntEnum {
        private ResetStates(int id) {
            super(id);
        }
        public static final ResetStates NO_RESET = new ResetStates(0);
        public static final ResetStates HARD_RESET_REQUESTED = new ResetStates(1);
        public static final ResetStates SOFT_RESET_REQUESTED = new ResetStates(2);
        public static final ResetStates LOAD_UPDATE_RESET_REQUEST = new ResetStates(3);
        public static final ResetStates HARD_RESET_PENDING = new ResetStates(4);
        public static final ResetStates SOFT_RESET_PENDING = new ResetStates(5);
        public static final ResetStates RE_DHCP_REQUEST = new ResetStates(6);
        public static final ResetStates RE_DHCP_PENDING = new ResetStates(7);
        public static final ResetStates FACTORY_RESET_REQUEST = new ResetStates(8);
        public static final ResetStates FACTORY_RESET_PENDING = new ResetStates(9);
        public static final ResetStates LOAD_UPDATE_RESET_PENDING = new ResetStates(10);
        public static final ResetStates DUAL_STACK_RESET_REQUEST = new ResetStates(11);
        public static final ResetStates DUAL_STACK_RESET_PENDING = new ResetStates(12);
        public static final ResetStates POWERDOWN_RESET_REQUEST=new ResetStates(13);
        public static final ResetStates POWERDOWN_RESET_PENDING=new ResetStates(14);
        public static final ResetStates REBOOT_REQUEST = new ResetStates(15);
        public static final ResetStates REBOOT_PENDING = new ResetStates(16);
        public static final ResetStates RESET_COMPLETED = new ResetStates(17);

        /**
         * Matches by id against each constant in turn, and any id outside 0 to 17 gives "Unknown
         * State". POWERDOWN_RESET_REQUEST prints as POWERDOWN_RESET_REQUESTED.
         */
        public String toString() {
            if (super.getId() == NO_RESET.getId()) {
                return "NO_RESET";
            } else if (super.getId() == HARD_RESET_REQUESTED.getId()) {
                return "HARD_RESET_REQUESTED";
            } else if (super.getId() == SOFT_RESET_REQUESTED.getId()) {
                return "SOFT_RESET_REQUESTED";
            } else if (super.getId() == HARD_RESET_PENDING.getId()) {
                return "HARD_RESET_PENDING";
            } else if (super.getId() == SOFT_RESET_PENDING.getId()) {
                return "SOFT_RESET_PENDING";
            } else if (super.getId() == RE_DHCP_REQUEST.getId()) {
                return "RE_DHCP_REQUEST";
            } else if (super.getId() == RE_DHCP_PENDING.getId()) {
                return "RE_DHCP_PENDING";
            } else if (super.getId() == FACTORY_RESET_REQUEST.getId()) {
                return "FACTORY_RESET_REQUEST";
            } else if (super.getId() == FACTORY_RESET_PENDING.getId()) {
                return "FACTORY_RESET_PENDING";
            } else if (super.getId() == LOAD_UPDATE_RESET_PENDING.getId()) {
                return "LOAD_UPDATE_RESET_PENDING";
            } else if (super.getId() == LOAD_UPDATE_RESET_REQUEST.getId()) {
                return "LOAD_UPDATE_RESET_REQUEST";
            } else if (super.getId() == DUAL_STACK_RESET_REQUEST.getId()) {
                return "DUAL_STACK_RESET_REQUEST";
            } else if (super.getId() == DUAL_STACK_RESET_PENDING.getId()) {
                return "DUAL_STACK_RESET_PENDING";
            } else if(super.getId() == POWERDOWN_RESET_REQUEST.getId()) {
                return "POWERDOWN_RESET_REQUESTED";
            } else if (super.getId() == POWERDOWN_RESET_PENDING.getId()) {
                return "POWERDOWN_RESET_PENDING";
            } else if(super.getId() == REBOOT_REQUEST.getId()) {
                return "REBOOT_REQUEST";
            }else if(super.getId() == REBOOT_PENDING.getId()) {
                return "REBOOT_PENDING";
            }
            else if(super.getId() == RESET_COMPLETED.getId()) {
                return "RESET_COMPLETED";
            }
            else {
                return "Unknown State";
            }
        }
    }

    /**
     * Registration phases whose ids come from the IntEnum no-argument constructor.
     */
    public static final class RegistrationStates extends IntEnum {
        public static final RegistrationStates NORMAL = new RegistrationStates();
        public static final RegistrationStates PAUSE = new RegistrationStates();
        public static final RegistrationStates STOP = new RegistrationStates();

        /**
         * Matches by id, checking NORMAL first, then PAUSE, then STOP.
         */
        public String toString() {
            if (super.getId() == NORMAL.getId()) {
                return "NORMAL";
            } else if (super.getId() == PAUSE.getId()) {
                return "PAUSE";
            } else if (super.getId() == STOP.getId()) {
                return "STOP";
            } else {
                return "Unknown State";
            }
        }

        private RegistrationStates() {
        }
    }

    /**
     * DHCP choices handed to listeners. Ids are not unique: DHCP_FAST and all eight DHCPv4 and
     * WLAN variants share id 0, so these constants must be told apart by identity, not by getId.
     */
    public static final class DhcpOptions extends IntEnum {
        public static final DhcpOptions DHCP_COLDBOOT = new DhcpOptions(10);
        public static final DhcpOptions DHCP_FAST = new DhcpOptions(0);
        public static final DhcpOptions DHCP_DISABLED = new DhcpOptions(-1);

        public static final DhcpOptions DHCPv4_ENABLED_DHCPv6_DISABLED = new DhcpOptions(0);
        public static final DhcpOptions DHCPv4_DISABLED_DHCPv6_ENABLED = new DhcpOptions(0);
        public static final DhcpOptions DHCPv4_DISABLED_DHCPv6_DISABLED = new DhcpOptions(0);
        public static final DhcpOptions DHCPv4_ENABLED_DHCPv6_ENABLED = new DhcpOptions(0);
        public static final DhcpOptions WLAN_DHCPv4_ENABLED_DHCPv6_DISABLED = new DhcpOptions(0);
        public static final DhcpOptions WLAN_DHCPv4_DISABLED_DHCPv6_ENABLED = new DhcpOptions(0);
        public static final DhcpOptions WLAN_DHCPv4_DISABLED_DHCPv6_DISABLED = new DhcpOptions(0);
        public static final DhcpOptions WLAN_DHCPv4_ENABLED_DHCPv6_ENABLED = new DhcpOptions(0);
        /**
         * NA is the only constant that setDhcpOption does not accept as-is.
         */
        public static final DhcpOptions NA = new DhcpOptions(-99);

        /**
         * Compares by identity for that reason. Any instance not listed, including NA, falls
         * through to "Unknown Dhcp Option state".
         */
        public String toString() {
            if (this == DHCP_DISABLED) {
                return "DHCP_DISABLED";
            }
            if (this == DHCP_FAST) {
                return "DHCP_FAST";
            }
            if (this == DHCP_COLDBOOT) {
                return "DHCP_COLDBOOT";
            }
            if (this == DHCPv4_ENABLED_DHCPv6_DISABLED) {
                return "DHCPv4_ENABLED_DHCPv6_DISABLED";
            }
            if (this == DHCPv4_DISABLED_DHCPv6_ENABLED) {
                return "DHCPv4_DISABLED_DHCPv6_ENABLED";
            }
            if (this == DHCPv4_DISABLED_DHCPv6_DISABLED) {
                return "DHCPv4_DISABLED_DHCPv6_DISABLED";
            }
            if (this == DHCPv4_ENABLED_DHCPv6_ENABLED) {
                return "DHCPv4_ENABLED_DHCPv6_ENABLED";
            }
            if (this == WLAN_DHCPv4_ENABLED_DHCPv6_DISABLED) {
                return "WLAN_DHCPv4_ENABLED_DHCPv6_DISABLED";
            }
            if (this == WLAN_DHCPv4_DISABLED_DHCPv6_ENABLED) {
                return "WLAN_DHCPv4_DISABLED_DHCPv6_ENABLED";
            }
            if (this == WLAN_DHCPv4_DISABLED_DHCPv6_DISABLED) {
                return "WLAN_DHCPv4_DISABLED_DHCPv6_DISABLED";
            }
            if (this == WLAN_DHCPv4_ENABLED_DHCPv6_ENABLED) {
                return "WLAN_DHCPv4_ENABLED_DHCPv6_ENABLED";
            }

            return "Unknown Dhcp Option state";
        }

        /**
         * Private, so the set stays at these twelve constants.
         */
        private DhcpOptions(int id) {
            super(id);
        }
    }
}
