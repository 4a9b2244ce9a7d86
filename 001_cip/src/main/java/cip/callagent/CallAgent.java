package cip.callagent;

import cip.app.Feature;
import cip.app.IFeatureListener;
import cip.callhist.ICallHistory;
import cip.callhist.ICallHistoryListener;
import cip.cfg.DeviceLines;
import cip.cfg.FeatureID;
import cip.embracecc.EmbraceCcAdapter;
import cip.l10n.PhraseTags;
import cip.logger.Category;
import cip.logger.Level;
import cip.logger.TraceManager;
import cip.props.BooleanProperty;
import cip.props.IPropertyListener;
import cip.props.IntegerProperty;
import cip.props.Property;
import cip.props.PropertyManagerServices;
import cip.props.StringProperty;
import cip.push.PendingElement;
import cip.sessionmgr.impl.SessionManagerImpl;
import cip.setg.LineRingProperty;
import cip.sipcc.ObservedCall;
import cip.sipcc.Presence;
import cip.sipcc.SipCcAdapter;
import cip.sipcc.SipLineProperty;
import cip.sys.Interface;
import cip.sys.Module;
import cip.sys.Service;
import cip.sys.SystemManager;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The call agent module: registers the provisioned lines ("device.settings.config.lines.<n>.dn"
 * and ".label", n from 1, of ".featureid" 9) with the call-control stack and turns the stack's
 * reports into lines and calls for its subscribers (ICallAgent); the other buttons are speed
 * dials (2), URI keys (20, URL service: ".url") and feature keys (the ids the phone supports). It
 * dials for applications (ICti), records each call in the call log as it ends and counts the
 * missed calls of each line (ICallHistory). It keeps the registration state, header prompts,
 * waiting messages, forward-all numbers and call preservation as properties. A paired mobile
 * phone's line (type 3) takes line instance 2 in place of the provisioned button 2, and its link's
 * state is told as mobile status. Stack and link reports are handled on the module's own queue,
 * in the order they came.
 */
public class CallAgent extends Module
    implements Service, ICallAgent, ICti, ICallHistory, SipCcAdapter.Listener, IPropertyListener, EmbraceCcAdapter.Listener, Presence.Listener
{
    private static final String DND = "device.settings.config.sipprofile.sipcallfeatures.dndcontrol";
    private static final String HLOG = "device.settings.config.sipprofile.sipcallfeatures.hlog";
    /**
     * Set as a mobile phone's call (its info) arrives.
     */
    public static final Latch EmbraceCallInfoObject = new Latch();
    private static final Category CATEGORY = new Category("cip.callagent", "debug", "callagent", "trace of lines, calls and the call log", "", Level.POSSIBLE_VALUES);
    private static final String[] LOGS = {"missed", "received", "placed", "intercom"};
    private static CallAgent instance;
    private final SipCcAdapter stack = SipCcAdapter.getInstance();
    private final EmbraceCcAdapter mobile = EmbraceCcAdapter.getInstance();
    private final Vector listeners = new Vector();
    private final Vector ctiListeners = new Vector();
    private final Vector historyListeners = new Vector();
    private final Hashtable lines = new Hashtable();
    private final Hashtable speeds = new Hashtable();
    /**
     * The feature and URI keys of the buttons; the do not disturb feature of no key tells its
     * state.
     */
    private final Hashtable features = new Hashtable();
    private final DynamicFeature dnd = new DynamicFeature(-1, DynamicFeature.DO_NOT_DISTURB.intValue(), "", 6);
    /**
     * The number whose presence each BLF speed dial or park slot watches.
     */
    private final Hashtable watched = new Hashtable();
    /**
     * The number and label (and speed-dial index) each button was last set up with.
     */
    private final Hashtable requested = new Hashtable();
    private final Vector calls = new Vector();
    private final Hashtable missed = new Hashtable();
    private final Hashtable apps = new Hashtable();
    private IPropertyListener.Proxy propertyProxy;

    public static CallAgent getInstance()
    {
        return instance;
    }

    SipCcAdapter getStack()
    {
        return stack;
    }

    protected boolean getUsesSystemQueue()
    {
        return false;
    }

    protected boolean onPreload()
    {
        instance = this;
        TraceManager.getInstance().registerCategory(CATEGORY, TraceDefaults.traceInterface);
        CallFeaturesProperty features = new CallFeaturesProperty();
        features.setValue(true);
        add("device.callagent.callfeaturesenabled", features, false);
        add("device.callagent.callcount", new IntegerProperty(0), false);
        add("device.callagent.callpreservationisactive", new BooleanProperty(false), false);
        add("device.callagent.idleprompt", new StringProperty(), false);
        add("device.callagent.headerprompt.pri", new StringProperty(), false);
        add("device.callagent.headerprompt.sub", new StringProperty(), false);
        add("device.settings.fullyregistered", new BooleanProperty(false), false);
        add(MessageProperty.createPropertyName(0), new MessageProperty(new MessageFeature(0, 0)), false);
        for(int i = 0; i < LOGS.length; i++)
            add("device.calls." + LOGS[i], new CallHistoryProperty(), true);
        SystemManager.registerService(ICallAgent.class, this);
        SystemManager.registerService(ICti.class, this);
        SystemManager.registerService(ICallHistory.class, this);
        SystemManager.registerService(SessionManagerImpl.class, SessionManagerImpl.getInstance());
        return super.onPreload();
    }

    /**
     * Adds the property unless one of the name exists.
     */
    private static void add(String name, Property property, boolean persist)
    {
        if(!Property.propertyExists(name))
            SystemManager.getPropertyManager().addProperty(property, name, persist);
    }

    protected boolean onLoad()
    {
        stack.setListener(this);
        mobile.setListener(this);
        propertyProxy = (IPropertyListener.Proxy)getQueueManager().createProxy(new IPropertyListener.Dispatcher(this), IPropertyListener.FAMILY);
        SystemManager.getPropertyManager().addListener(propertyProxy, "device.settings.config.lines*");
        SystemManager.getPropertyManager().addListener(propertyProxy, "device.settings.config.idleprompt");
        SystemManager.getPropertyManager().addListener(propertyProxy, DND);
        SystemManager.getPropertyManager().addListener(propertyProxy, HLOG);
        syncLines();
        featuresChanged();
        return super.onLoad();
    }

    protected void onUnload()
    {
        SystemManager.getPropertyManager().removeListener(propertyProxy, "device.settings.config.lines*");
        SystemManager.getPropertyManager().removeListener(propertyProxy, "device.settings.config.idleprompt");
        SystemManager.getPropertyManager().removeListener(propertyProxy, DND);
        SystemManager.getPropertyManager().removeListener(propertyProxy, HLOG);
        getQueueManager().removeProxy(propertyProxy);
        for(int i = 1; i <= DeviceLines.getMaxConfigLines(); i++)
            stack.unregisterLine(i);
        SystemManager.unregisterService(ICallAgent.class);
        SystemManager.unregisterService(ICti.class);
        SystemManager.unregisterService(ICallHistory.class);
        SystemManager.unregisterService(SessionManagerImpl.class);
        TraceManager.getInstance().unregisterCategory(CATEGORY);
        super.onUnload();
    }

    public Interface getInterface(Class type)
    {
        return type == ICallAgent.class || type == ICti.class || type == ICallHistory.class ? this : null;
    }

    private static void trace(String method, String message)
    {
        if(TraceDefaults.checkLevel(Level.INFO))
            TraceDefaults.traceInterface.info("CallAgent", method, message);
    }

    // ---- lines

    private static String config(int button, String setting)
    {
        return config("device.settings.config.lines." + button + "." + setting);
    }

    private static String config(String name)
    {
        return Property.propertyExists(name) ? ((StringProperty)Property.getProperty(name)).getValue().trim() : "";
    }

    public void propertyChanged(Property property)
    {
        if(property.getName().equals(DND) || property.getName().equals(HLOG))
            featuresChanged();
        else
            syncLines();
    }

    public void propertyAdded(Property property)
    {
        syncLines();
    }

    public void propertyRemoved(Property property)
    {
        syncLines();
    }

    /**
     * The line's label: the provisioned one, else its number.
     */
    private static String label(int button)
    {
        return config(button, "label").length() > 0 ? config(button, "label") : config(button, "dn");
    }

    /**
     * Registers the provisioned lines (featureid 9, cip.cfg.FeatureID) that are new and
     * unregisters those no longer provisioned or whose button changed kind; buttons of featureid 2
     * are speed-dial keys instead, numbered from 1 in button order for abbreviated dialing, and
     * buttons of other featureids feature or URI keys. A line's changed number or label is
     * registered again and a changed speed dial set, both in place (calls stay up). The config's
     * idle prompt becomes the call agent's. Buttons of the intercom featureid are intercom lines.
     */
    private synchronized void syncLines()
    {
        ((StringProperty)Property.getProperty("device.callagent.idleprompt")).setValue(config("device.settings.config.idleprompt"));
        int speedIndx = 0;
        for(int i = 1; i <= DeviceLines.getMaxConfigLines(); i++)
        {
            Integer key = Integer.valueOf(i);
            boolean paired = i == EmbraceCcAdapter.LINE && mobile.isPaired();
            String dn = paired ? "" : config(i, "dn");
            boolean speed = !paired && config(i, "featureid").equals(String.valueOf(FeatureID.getSpeedDialID()));
            boolean line = !paired && (config(i, "featureid").equals(String.valueOf(FeatureID.getLineID())) || lineType(i) == 2);
            Feature feature = paired || speed || line ? null : featureKey(i);
            if(speed)
                speedIndx++;
            String want = paired ? "\nmobile" : feature != null ? config(i, "featureid") + "\n" + label(i) + "\n" + dn + "\n" + config(i, "url")
                : (speed || line) && dn.length() > 0 ? dn + "\n" + label(i) + "\n" + config(i, "featureid") + (speed ? "\n" + speedIndx : "") : null;
            Object had = requested.get(key);
            if(want == null ? had == null : want.equals(had))
                continue;
            // a line that stays a line of its type, or a speed dial, changes in place
            boolean inPlace = want != null && !paired && !"\nmobile".equals(had) && (speed ? speeds.containsKey(key) : line && lines.containsKey(key) && lineFeature(i).getLineType() == lineType(i));
            if(!inPlace)
            {
                if(speeds.containsKey(key))
                    speedChanged(i, null);
                else if(features.containsKey(key))
                    featureChanged(i, null);
                else if(had != null)
                    stack.unregisterLine(i);
            }
            if(want == null)
                requested.remove(key);
            else
            {
                requested.put(key, want);
                if(speed && inPlace)
                    speedSet(i, new SpeedDialFeature(i, speedIndx, dn, label(i)));
                else if(speed)
                    speedChanged(i, new SpeedDialFeature(i, speedIndx, dn, label(i)));
                else if(feature != null)
                    featureChanged(i, feature);
                else if(lineType(i) == 2)
                    stack.registerIntercom(i, dn);
                else
                    stack.registerLine(i, dn);
            }
        }
    }

    /**
     * The key of a button that is neither a line nor a speed dial: a URL service (20) runs its
     * "url"; a feature the phone supports (DeviceLines), or answer (62), is a feature key; else
     * none.
     */
    private Feature featureKey(int button)
    {
        int id;
        try
        {
            id = Integer.parseInt(config(button, "featureid"));
        }
        catch(NumberFormatException e)
        {
            return null;
        }
        if(id == FeatureID.getURLServiceID())
            return config(button, "url").length() > 0 ? new UriFeature(button, config(button, "url"), label(button)) : null;
        if(id == 0 || !DeviceLines.isFeatureSupported(id) && id != FeatureID.getANSWERID())
            return null;
        return new DynamicFeature(button, id, label(button), state(id, config(button, "dn")));
    }

    /**
     * A feature key's state: on (5) or off (6) for do not disturb and the hunt group login, the
     * presence of the number of a BLF speed dial (21) or park slot (22).
     */
    private static int state(int id, String dn)
    {
        if(id == 21 || id == 22)
            return Presence.getInstance().getState(dn);
        String setting = id == DynamicFeature.DO_NOT_DISTURB.intValue() ? DND : id == 139 ? HLOG : null;
        return setting != null && Property.propertyExists(setting) && ((BooleanProperty)Property.getProperty(setting)).getValue() ? DynamicFeature.STATE_ON.getId() : 6;
    }

    /**
     * The feature or URI key of the button goes, and the new one (if any) is kept as a property
     * and offered to the subscribers; a BLF speed dial or park slot watches its number's presence.
     */
    private void featureChanged(int button, Feature feature)
    {
        Feature old = (Feature)features.remove(Integer.valueOf(button));
        String name = old instanceof UriFeature || feature instanceof UriFeature ? "device.callagent.uri." + button : "device.callagent.dynamicfeatures." + button;
        if(old != null)
        {
            SystemManager.getPropertyManager().removeProperty(name);
            if(watched.containsKey(Integer.valueOf(button)))
                Presence.getInstance().unsubscribe((String)watched.remove(Integer.valueOf(button)), this);
            for(int j = 0; j < listeners.size(); j++)
                ((ICallAgentListener)listeners.elementAt(j)).disposeDynamicFeature(old);
        }
        if(feature != null)
        {
            features.put(Integer.valueOf(button), feature);
            add(name, feature instanceof UriFeature ? new UriProperty((UriFeature)feature) : new DynamicFeatureProperty((DynamicFeature)feature), false);
            for(int j = 0; j < listeners.size(); j++)
                ((ICallAgentListener)listeners.elementAt(j)).createDynamicFeature(button - 1, feature);
            int id = feature instanceof DynamicFeature ? ((DynamicFeature)feature).getFeatureId() : 0;
            if(id == 21 || id == 22)
            {
                watched.put(Integer.valueOf(button), config(button, "dn"));
                Presence.getInstance().subscribe(config(button, "dn"), this);
            }
        }
        trace("featureChanged", "button " + button + (feature == null ? " no feature" : " " + feature.getLabel() + " " + feature.getData()));
    }

    public void presenceChanged(String number, int state)
    {
        getQueueManager().post(new Runnable() {

            public void run()
            {
                featuresChanged();
            }
        });
    }

    /**
     * Tells the subscribers each feature key whose state changed; the stack does not disturb
     * while the setting is on.
     */
    private synchronized void featuresChanged()
    {
        stack.setDoNotDisturb(state(dnd.getFeatureId(), "") == DynamicFeature.STATE_ON.getId());
        Vector all = new Vector(features.values());
        all.addElement(dnd);
        for(int i = 0; i < all.size(); i++)
        {
            if(!(all.elementAt(i) instanceof DynamicFeature))
                continue;
            DynamicFeature feature = (DynamicFeature)all.elementAt(i);
            int state = state(feature.getFeatureId(), config(feature.getInstance(), "dn"));
            if(state == feature.getState())
                continue;
            feature.setState(state);
            for(int j = 0; j < listeners.size(); j++)
                ((ICallAgentListener)listeners.elementAt(j)).setDynamicFeature(feature);
        }
    }

    /**
     * The speed-dial key of the button goes, and the new one (if any) is kept as a property and
     * offered to the subscribers.
     */
    private void speedChanged(int button, SpeedDialFeature speedDial)
    {
        SpeedDialFeature old = (SpeedDialFeature)speeds.remove(Integer.valueOf(button));
        if(old != null)
        {
            SystemManager.getPropertyManager().removeProperty("device.callagent.speeddials." + button);
            for(int j = 0; j < listeners.size(); j++)
                ((ICallAgentListener)listeners.elementAt(j)).disposeSpeed(old);
        }
        if(speedDial != null)
        {
            speeds.put(Integer.valueOf(button), speedDial);
            add("device.callagent.speeddials." + button, new SpeedDialProperty(speedDial), false);
            for(int j = 0; j < listeners.size(); j++)
                ((ICallAgentListener)listeners.elementAt(j)).createSpeed(button - 1, speedDial);
        }
        trace("speedChanged", "button " + button + (speedDial == null ? " no speed dial" : " speed dial " + speedDial.getSpeedIndx() + " " + speedDial.getDestinationAddress()));
    }

    /**
     * The speed-dial key of the button is changed in place.
     */
    private void speedSet(int button, SpeedDialFeature speedDial)
    {
        speeds.put(Integer.valueOf(button), speedDial);
        SystemManager.getPropertyManager().removeProperty("device.callagent.speeddials." + button);
        add("device.callagent.speeddials." + button, new SpeedDialProperty(speedDial), false);
        for(int j = 0; j < listeners.size(); j++)
            ((ICallAgentListener)listeners.elementAt(j)).setSpeedFeature(speedDial);
        trace("speedSet", "button " + button + " speed dial " + speedDial.getSpeedIndx() + " " + speedDial.getDestinationAddress());
    }

    /**
     * The line's type from its button: 2 an intercom line, else 1.
     */
    private static int lineType(int button)
    {
        return config(button, "featureid").equals(String.valueOf(FeatureID.getIntercomID())) ? 2 : 1;
    }

    public void lineRegistered(final int lineInstance, final boolean registered)
    {
        getQueueManager().post(new Runnable() {

            public void run()
            {
                lineChanged(lineInstance, registered);
            }
        });
    }

    /**
     * A registered line gets its properties (and its ring from the config) and is offered to the
     * subscribers, its key invoking it on the line; a line that went is taken back, and with the
     * last one every key (unavailable). The first line registered again offers all anew. A line
     * registered again is changed in place. The registration state and its header prompt follow.
     */
    private synchronized void lineChanged(int lineInstance, boolean registered)
    {
        Integer key = Integer.valueOf(lineInstance);
        PropertyManagerServices manager = SystemManager.getPropertyManager();
        Line line = (Line)lines.get(key);
        if(registered && line != null)
        {
            relabel(line);
            return;
        }
        lines.remove(key);
        if(line != null)
        {
            for(int j = 0; j < listeners.size(); j++)
                if(lines.isEmpty())
                    ((ICallAgentListener)listeners.elementAt(j)).unavailable();
                else
                    ((ICallAgentListener)listeners.elementAt(j)).disposeLine(line.feature);
            manager.removeProperty(LineProperty.createPropertyName(lineInstance));
            manager.removeProperty(MessageProperty.createPropertyName(lineInstance));
            manager.removeProperty(ForwardProperty.createPropertyName(lineInstance));
        }
        boolean paired = lineInstance == EmbraceCcAdapter.LINE && mobile.isPaired();
        if(registered)
        {
            boolean back = lines.isEmpty();
            line = new Line(paired ? new LineFeature(lineInstance, lineInstance - 1, "", mobile.getMobileLabel(), 3) : new LineFeature(lineInstance, lineInstance - 1, config(lineInstance, "dn"), label(lineInstance), lineType(lineInstance)));
            line.feature.setListener(line);
            lines.put(key, line);
            add(LineProperty.createPropertyName(lineInstance), new LineProperty(line.feature), false);
            add(MessageProperty.createPropertyName(lineInstance), new MessageProperty(new MessageFeature(lineInstance, 0)), false);
            add(ForwardProperty.createPropertyName(lineInstance), new ForwardProperty(), false);
            statusChanged(lineInstance);
            if(config(lineInstance, "ring").length() > 0)
                ((LineRingProperty)Property.getProperty(LineRingProperty.PROPERTY_NAME)).set(lineInstance, Integer.parseInt(config(lineInstance, "ring")));
            for(int j = 0; j < listeners.size(); j++)
                if(back)
                    subscribe((ICallAgentListener.Proxy)listeners.elementAt(j));
                else
                    ((ICallAgentListener)listeners.elementAt(j)).createLine(lineInstance - 1, line.feature, null, line);
            if(paired)
                tellMobile();
        }
        trace("lineChanged", "line " + lineInstance + (registered ? " registered " + line.feature.getDn() + " type " + line.feature.getLineType() : " unregistered"));
        ((BooleanProperty)Property.getProperty("device.settings.fullyregistered")).setValue(!lines.isEmpty());
        ((StringProperty)Property.getProperty("device.callagent.headerprompt.pri")).setValue(lines.isEmpty() ? PhraseTags.getPhraseText(1401) : "");
    }

    /**
     * The line's number and label as provisioned now, told to the subscribers in place.
     */
    private void relabel(Line line)
    {
        int lineInstance = line.feature.getInstance();
        line.feature.setDn(config(lineInstance, "dn"));
        line.feature.setLabel(label(lineInstance));
        for(int j = 0; j < listeners.size(); j++)
            ((ICallAgentListener)listeners.elementAt(j)).updateLineDn(lineInstance, lineInstance - 1, config(lineInstance, "displayname"), config(lineInstance, "dn"), label(lineInstance), line.feature.getLineType());
        for(int j = 0; j < line.listeners.size(); j++)
            ((ILineListener)line.listeners.elementAt(j)).featureChanged(line.feature);
        trace("relabel", "line " + lineInstance + " " + config(lineInstance, "dn") + " " + label(lineInstance));
    }

    public void lineStatus(final int lineInstance)
    {
        getQueueManager().post(new Runnable() {

            public void run()
            {
                statusChanged(lineInstance);
            }
        });
    }

    /**
     * What the call server reports of the line besides its calls: the messages waiting and the
     * number its calls are forwarded to; of line 0 (the phone) the messages and the header prompt.
     */
    private synchronized void statusChanged(int lineInstance)
    {
        SipLineProperty status = SipLineProperty.getInstance(lineInstance);
        if(Property.propertyExists(MessageProperty.createPropertyName(lineInstance)))
            MessageProperty.getInstance(lineInstance).setMessageFeature(new MessageFeature(lineInstance, status.messages));
        if(Property.propertyExists(ForwardProperty.createPropertyName(lineInstance)))
            ForwardProperty.getInstance(lineInstance).setValue(status.forwardAll);
        if(lineInstance == 0)
            ((StringProperty)Property.getProperty("device.callagent.headerprompt.sub")).setValue(status.prompt);
    }

    public void mobileChanged()
    {
        getQueueManager().post(new Runnable() {

            public void run()
            {
                mobileUpdated();
            }
        });
    }

    /**
     * A newly paired phone's line takes its instance (registered like a line, lineChanged tells
     * its status); the status of a mobile line there is told now.
     */
    private synchronized void mobileUpdated()
    {
        syncLines();
        Line line = (Line)lines.get(Integer.valueOf(EmbraceCcAdapter.LINE));
        if(line != null && line.feature.getLineType() == 3)
            tellMobile();
    }

    /**
     * The mobile line's link (connected or not), service, battery and signal levels.
     */
    private void tellMobile()
    {
        int lineInstance = EmbraceCcAdapter.LINE;
        boolean connected = mobile.isConnected();
        trace("tellMobile", "mobile line " + lineInstance + (connected ? " connected battery " + mobile.getBatteryLevel() + " signal " + mobile.getSignalLevel() : " not connected"));
        for(int j = 0; j < listeners.size(); j++)
        {
            ICallAgentListener listener = (ICallAgentListener)listeners.elementAt(j);
            if(connected)
                listener.mobileConnected(lineInstance, 1);
            else
                listener.mobileDisconnected(lineInstance, 0);
            listener.mobileServiceStatus(lineInstance, connected ? 1 : 0, connected);
            listener.mobileBatteryStatus(lineInstance, connected ? 1 : 0, mobile.getBatteryLevel());
            listener.mobileSignalStatus(lineInstance, connected ? 1 : 0, mobile.getSignalLevel());
        }
    }

    private int defaultLine()
    {
        for(int i = 1; i <= DeviceLines.getMaxConfigLines(); i++)
            if(lines.containsKey(Integer.valueOf(i)))
                return i;
        return 0;
    }

    private LineFeature lineFeature(int lineInstance)
    {
        Line line = (Line)lines.get(Integer.valueOf(lineInstance));
        return line == null ? new LineFeature(lineInstance, lineInstance - 1, "", "", 1) : line.feature;
    }

    // ---- ICallAgent

    public synchronized void subscribe(ICallAgentListener.Proxy proxy)
    {
        if(!listeners.contains(proxy))
            listeners.addElement(proxy);
        proxy.available();
        for(int i = 1; i <= DeviceLines.getMaxConfigLines(); i++)
            if(lines.containsKey(Integer.valueOf(i)))
                proxy.createLine(i - 1, lineFeature(i), null, (Line)lines.get(Integer.valueOf(i)));
            else if(speeds.containsKey(Integer.valueOf(i)))
                proxy.createSpeed(i - 1, (SpeedDialFeature)speeds.get(Integer.valueOf(i)));
            else if(features.containsKey(Integer.valueOf(i)))
                proxy.createDynamicFeature(i - 1, (Feature)features.get(Integer.valueOf(i)));
        proxy.createDynamicFeature(-1, dnd);
        int[] ids = stack.getIdleFeatureIds();
        Feature[] idle = new Feature[ids.length];
        for(int i = 0; i < ids.length; i++)
            idle[i] = Call.getFeature(ids[i]);
        proxy.selectFeatureSet(idle);
    }

    public synchronized void unsubscribe(ICallAgentListener.Proxy proxy)
    {
        listeners.removeElement(proxy);
    }

    public void featureInvoked(Feature feature, int key)
    {
        lineFeatureInvoked(0, feature);
    }

    /**
     * NEW_CALL, REDIAL (the newest placed call again), speed dials and abbreviated dials (the
     * speed dial of the index) and forward all act on the line (0: the default line); ONHOOK ends
     * the call in use; an intercom line's key answers its whispering call, else starts one.
     * Other features are not offered here.
     */
    synchronized void lineFeatureInvoked(int lineInstance, Feature feature)
    {
        int line = lineInstance == 0 || !lines.containsKey(Integer.valueOf(lineInstance)) ? defaultLine() : lineInstance;
        CallHistoryProperty placed = CallHistoryProperty.getCallHistoryProperty("device.calls.placed");
        if(CallControlFeature.NEW_CALL.equals(feature))
        {
            if(waitingCall(line) == 0)
                stack.newCall(line);
        }
        else if(CallControlFeature.REDIAL.equals(feature) && placed.getNumberCalls() > 0)
        {
            CallPartyId called = placed.getCall(0).calledParty;
            dial(line, called.getCallPartyDisplay());
        }
        else if(CallControlFeature.ONHOOK.equals(feature))
        {
            for(int j = 0; j < calls.size(); j++)
                if(inUse(((Call)calls.elementAt(j)).getRecord()))
                    stack.end(((Call)calls.elementAt(j)).getNumber());
        }
        else if(feature instanceof SpeedDialFeature)
            dial(line, ((SpeedDialFeature)feature).getDestinationAddress());
        else if(feature instanceof AbbreviatedDialFeature)
        {
            for(Enumeration e = SystemManager.getPropertyManager().getProperties("device.callagent.speeddials.*"); e.hasMoreElements();)
            {
                SpeedDialFeature speed = ((SpeedDialProperty)e.nextElement()).getSpeedDialFeature();
                if(speed.getSpeedIndx() == ((AbbreviatedDialFeature)feature).getSpeedDialNumber())
                    dial(line, speed.getDestinationAddress());
            }
        }
        else if(CallControlFeature.CALL_FWD_ALL.equals(feature))
            stack.forwardAll(line);
        else if(feature instanceof DynamicFeature)
            dynamicFeatureInvoked(line, (DynamicFeature)feature);
        else if(feature instanceof LineFeature && ((LineFeature)feature).getLineType() == 2)
        {
            ObservedCall[] all = stack.getCalls();
            int whisper = 0;
            for(int j = 0; j < all.length; j++)
                if(all[j].line == line && all[j].inbound && all[j].state == CallControlState.WHISPER.getId())
                    whisper = all[j].handle;
            if(whisper != 0)
                stack.answer(whisper);
            else if(waitingCall(line) == 0)
                stack.newCall(line);
        }
        else if(!CallControlFeature.REDIAL.equals(feature))
            for(int j = 0; j < listeners.size(); j++)
                ((ICallAgentListener)listeners.elementAt(j)).notifyDisplay(PhraseTags.getPhraseText(145), 3, 1);
    }

    /**
     * A feature key on the line: a BLF speed dial dials its number, a park slot parks the
     * connected call there (else dials it), answer (62) answers the first ringing (or reverted
     * parked) call, do not disturb and the hunt group login toggle their settings; the call
     * server carries out the others and its answer is shown.
     */
    private void dynamicFeatureInvoked(int line, DynamicFeature feature)
    {
        int id = feature.getFeatureId();
        String dn = config(feature.getInstance(), "dn");
        Call connected = getConnectedCall();
        Call[] ringing = getCallsByState(CallControlState.RINGIN);
        if(ringing.length == 0)
            ringing = getCallsByState(CallControlState.PARKREVERTED);
        if((id == 21 || id == 22 && connected == null) && dn.length() > 0)
            dial(line, dn);
        else if(id == 22 && connected != null)
            stack.park(connected.getNumber(), dn);
        else if(id == FeatureID.getANSWERID())
        {
            if(ringing.length > 0)
                stack.answer(ringing[0].getNumber());
        }
        else if(id == DynamicFeature.DO_NOT_DISTURB.intValue() || id == 139)
        {
            BooleanProperty setting = (BooleanProperty)Property.getProperty(id == 139 ? HLOG : DND);
            setting.setValue(!setting.getValue());
        }
        else
        {
            String answer = stack.feature(line, id);
            for(int j = 0; j < listeners.size(); j++)
                ((ICallAgentListener)listeners.elementAt(j)).notifyDisplay(answer, 3, 1);
        }
    }

    /**
     * An off-hook call on the line that has had no digit, or 0.
     */
    private int waitingCall(int line)
    {
        ObservedCall[] all = stack.getCalls();
        for(int i = 0; i < all.length; i++)
            if(all[i].line == line && all[i].state == CallControlState.OFFHOOK.getId() && all[i].digits.length() == 0)
                return all[i].handle;
        return 0;
    }

    /**
     * A call that is off hook, dialing, ringing out or connected: the one heard.
     */
    private static boolean inUse(ObservedCall call)
    {
        int state = call.state;
        return state == CallControlState.OFFHOOK.getId() || state == CallControlState.DIALING.getId() || state == CallControlState.PROCEEDING.getId() || state == CallControlState.RINGOUT.getId() || state == CallControlState.CONNECTED.getId();
    }

    /**
     * Dials the number en bloc on the line's waiting call or a new one; returns the call's handle.
     */
    private int dial(int line, String number)
    {
        int handle = waitingCall(line);
        if(handle == 0)
            handle = stack.newCall(line);
        stack.dialEnbloc(handle, number);
        return handle;
    }

    /**
     * Divert (id 31): a ringing call goes on to the server's voicemail, so it ends here.
     */
    private static final CallControlFeature DIVERT = new CallControlFeature("Divert", 31);

    /**
     * The softkeys of a call: answer, end (and decline of a ringing mobile call; ignoring it leaves
     * it ringing on the mobile phone), hold, resume, transfer and conference (the first press
     * starts the consultation call, the press on that call completes it), cancel of a
     * consultation (on either call), backspace, barge and cBarge; line features go to the call's
     * line.
     */
    synchronized void callFeatureInvoked(Call call, Feature feature)
    {
        int handle = call.getNumber();
        ObservedCall record = call.getRecord();
        if(CallControlFeature.ANSWER.equals(feature))
            stack.answer(handle);
        else if(CallControlFeature.END.equals(feature) || (DIVERT.equals(feature) || CallControlFeature.HFU_DECLINE.equals(feature)) && record.state == CallControlState.RINGIN.getId())
            stack.end(handle);
        else if(CallControlFeature.CANCEL_XFRCONF.equals(feature))
            stack.cancel(handle);
        else if(CallControlFeature.HOLD.equals(feature))
            stack.hold(handle);
        else if(CallControlFeature.RESUME.equals(feature))
            stack.resume(handle);
        else if(CallControlFeature.TRANSFER.equals(feature) || CallControlFeature.CONFERENCE.equals(feature))
        {
            int attr = CallControlFeature.TRANSFER.equals(feature) ? 1 : 2;
            if(record.attr == attr)
                stack.complete(handle);
            else
                stack.consult(handle, attr);
        }
        else if(CallControlFeature.BACKSPACE.equals(feature))
            stack.backspace(handle);
        else if(CallControlFeature.PARK.equals(feature))
            stack.park(handle, "");
        else if(CallControlFeature.BARGE.equals(feature) || CallControlFeature.CBARGE.equals(feature))
            stack.barge(handle, CallControlFeature.CBARGE.equals(feature));
        else if(CallControlFeature.NEW_CALL.equals(feature) || CallControlFeature.REDIAL.equals(feature) || feature instanceof SpeedDialFeature || feature instanceof AbbreviatedDialFeature)
            lineFeatureInvoked(record.line, feature);
        else if(!CallControlFeature.NULL_FEATURE.equals(feature) && !CallControlFeature.HFU_IGNORE.equals(feature))
            call.status(PhraseTags.getPhraseText(145), 3);
    }

    // ---- calls

    public void callChanged(final ObservedCall report)
    {
        getQueueManager().post(new Runnable() {

            public void run()
            {
                callUpdated(report);
            }
        });
    }

    /**
     * A notice of the server goes to the subscribers: with no time given, in the form that the
     * call screen times itself.
     */
    public void notified(final String text, final int timeout)
    {
        getQueueManager().post(new Runnable() {

            public void run()
            {
                synchronized(CallAgent.this)
                {
                    for(int i = 0; i < listeners.size(); i++)
                        if(timeout == 0)
                            ((ICallAgentListener)listeners.elementAt(i)).notifyDisplay(text, 1);
                        else
                            ((ICallAgentListener)listeners.elementAt(i)).notifyDisplay(text, timeout, 1);
                }
            }
        });
    }

    private Call findCall(int handle)
    {
        for(int i = 0; i < calls.size(); i++)
            if(((Call)calls.elementAt(i)).getNumber() == handle)
                return (Call)calls.elementAt(i);
        return null;
    }

    /**
     * A new call is told to its line (callCreated, callBegin), each record to the call's
     * listeners; an ended call goes into the call log, then is told to its line (callEnd,
     * callDisposed). The media follow the calls, ringing for a line whose ring setting for an
     * idle phone is not off (1).
     */
    private synchronized void callUpdated(ObservedCall report)
    {
        Line line = (Line)lines.get(Integer.valueOf(report.line));
        Call call = findCall(report.handle);
        preservation(report);
        if(call == null)
        {
            if(line == null || report.state == CallControlState.INACTIVE.getId())
                return;
            String[] app = (String[])apps.remove(Integer.valueOf(report.handle));
            call = new Call(this, line.feature, app == null ? "" : app[0], app == null ? 0 : Integer.parseInt(app[1]));
            call.update(report);
            calls.addElement(call);
            for(int i = 0; i < line.listeners.size(); i++)
            {
                ((ILineListener)line.listeners.elementAt(i)).callCreated(call.getHandle(), call);
                ((ILineListener)line.listeners.elementAt(i)).callBegin(call.getHandle());
            }
        }
        else
            call.update(report);
        // the mobile phone's call info is here: an alert waiting for it goes on
        if(line != null && line.feature.getLineType() == 3)
            EmbraceCallInfoObject.set();
        trace("callUpdated", call.getCallFeature().toString());
        if(report.state == CallControlState.INACTIVE.getId())
        {
            calls.removeElement(call);
            record(call);
            for(int i = 0; line != null && i < line.listeners.size(); i++)
            {
                ((ILineListener)line.listeners.elementAt(i)).callEnd(call.getHandle(), report.cause, false);
                ((ILineListener)line.listeners.elementAt(i)).callDisposed(call.getHandle());
            }
        }
        lineFeature(report.line).setState(report.state == CallControlState.INACTIVE.getId() ? 0 : report.state);
        ((IntegerProperty)Property.getProperty("device.callagent.callcount")).setValue(calls.size());
        Vector features = new Vector();
        int ring = 0;
        for(int i = 0; i < calls.size(); i++)
        {
            ObservedCall r = ((Call)calls.elementAt(i)).getRecord();
            features.addElement(((Call)calls.elementAt(i)).getCallFeature());
            if(r.state == CallControlState.RINGIN.getId() && SipLineProperty.getInstance(r.line).ringSettingIdle != 1)
                ring = r.line;
        }
        SessionManagerImpl.getInstance().callsChanged(features, ring);
    }

    /**
     * Call preservation is active while call control reports a preserved call (its server lost);
     * as it begins the subscribers are told that only End call is available.
     */
    private void preservation(ObservedCall report)
    {
        boolean active = report.preserved && report.state != CallControlState.INACTIVE.getId();
        for(int i = 0; i < calls.size(); i++)
            if(((Call)calls.elementAt(i)).getNumber() != report.handle && ((Call)calls.elementAt(i)).getRecord().preserved)
                active = true;
        BooleanProperty property = (BooleanProperty)Property.getProperty("device.callagent.callpreservationisactive");
        for(int i = 0; active && !property.getValue() && i < listeners.size(); i++)
            ((ICallAgentListener)listeners.elementAt(i)).notifyDisplay(PhraseTags.getPhraseText(1318), 0, 1);
        property.setValue(active);
    }

    /**
     * An ended call goes into the log of placed calls, of received calls, or of missed calls
     * (one never answered here), which also counts for its line; a forwarded call with both its
     * caller and the party that forwarded it.
     * A shared line's call that was only in use elsewhere is not logged.
     */
    private void record(Call call)
    {
        ObservedCall r = call.getRecord();
        CallFeature feature = call.getCallFeature();
        String log = r.inbound ? (r.connected != 0 ? "received" : "missed") : "placed";
        if(!r.inbound && r.number.length() == 0 || r.shared && r.connected == 0)
            return;
        long seconds = (r.end - r.connected) / 1000;
        String duration = r.connected == 0 ? null : seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
        LineFeature line = lineFeature(r.line);
        CallHistoryProperty.getCallHistoryProperty("device.calls." + log).addCall(new CallHistoryProperty.CallHistoryItem(r.line, line.getDn(), line.getLabel(), feature.getCalledParty(), feature.getCallingParty(), feature.getRedirectParty(), Integer.valueOf(r.handle), r.start, duration));
        trace("record", "call log " + log + ": " + (r.inbound ? feature.getCallingParty() : feature.getCalledParty()) + " line " + r.line + (duration == null ? "" : " " + duration));
        if(r.inbound && r.connected == 0)
        {
            missed.put(Integer.valueOf(r.line), Integer.valueOf(getMissedCount(r.line) + 1));
            tellMissed(r.line);
        }
    }

    public synchronized int getNumActiveCallsOnAllLines()
    {
        return calls.size();
    }

    public synchronized Call getConnectedCall()
    {
        Call[] connected = getCallsByState(CallControlState.CONNECTED);
        return connected.length > 0 ? connected[0] : null;
    }

    public synchronized Call[] getCallsByState(CallControlState state)
    {
        Vector matching = new Vector();
        for(int i = 0; i < calls.size(); i++)
            if(((Call)calls.elementAt(i)).getRecord().state == state.getId())
                matching.addElement(calls.elementAt(i));
        Call[] found = new Call[matching.size()];
        matching.copyInto(found);
        return found;
    }

    /**
     * Whether calls can be placed on the line (0: on any line).
     */
    public synchronized boolean isDialingAllowed(int lineInstance)
    {
        return lineInstance == 0 ? !lines.isEmpty() : lines.containsKey(Integer.valueOf(lineInstance));
    }

    // ---- ICti

    public synchronized void register(ICtiListener.Proxy proxy)
    {
        if(!ctiListeners.contains(proxy))
            ctiListeners.addElement(proxy);
    }

    public synchronized void unregister(ICtiListener.Proxy proxy)
    {
        ctiListeners.removeElement(proxy);
    }

    /**
     * Tells the CTI listeners the outcome, after the stack's reports of the request.
     */
    private void cti(final ICtiListener.CtiResultCodes result, ObservedCall call)
    {
        final CallInfo info = call == null ? CallInfo.NULL_CALL_INFO : Call.callInfo(call, lineFeature(call.line));
        final CallControlState state = call == null ? CallControlState.INACTIVE : CallControlState.getState(call.state);
        final String tag = call == null ? "" : String.valueOf(call.handle);
        trace("cti", result + " " + state + " " + tag);
        getQueueManager().post(new Runnable() {

            public void run()
            {
                synchronized(CallAgent.this)
                {
                    for(int i = 0; i < ctiListeners.size(); i++)
                        ((ICtiListener)ctiListeners.elementAt(i)).callStatus(result, info, state, tag);
                }
            }
        });
    }

    /**
     * Dials the target on the line (0: the default line). A call in the way is moved aside as
     * the dispatch feature says (hold a connected call, else end it), or without one the request
     * is answered BUSY.
     */
    private synchronized void dispatch(int lineInstance, String target, ICti.CtiDispatchFeature dispatchFeature, String appId, int extUi)
    {
        int line = lineInstance == 0 ? defaultLine() : lineInstance;
        if(!lines.containsKey(Integer.valueOf(line)) || target == null || target.length() == 0)
        {
            cti(ICtiListener.CtiResultCodes.ERROR, null);
            return;
        }
        if(waitingCall(line) == 0)
        {
            ObservedCall[] all = stack.getCalls();
            for(int j = 0; j < all.length; j++)
            {
                if(!inUse(all[j]))
                    continue;
                if(dispatchFeature == null)
                {
                    cti(ICtiListener.CtiResultCodes.BUSY, all[j]);
                    return;
                }
                if(dispatchFeature == ICti.CtiDispatchFeature.CALL_DISPATCH_HOLD && all[j].state == CallControlState.CONNECTED.getId())
                    stack.hold(all[j].handle);
                else
                    stack.end(all[j].handle);
            }
        }
        int handle = dial(line, target);
        if(appId != null)
            apps.put(Integer.valueOf(handle), new String[] {appId, String.valueOf(extUi)});
        cti(ICtiListener.CtiResultCodes.OK, stack.getCall(handle));
    }

    public void callEnbloc(String source, String target, ICti.CtiDispatchFeature dispatchFeature)
    {
        ObservedCall call = null;
        try
        {
            call = stack.getCall(Integer.parseInt(source));
        }
        catch(NumberFormatException e)
        {
        }
        dispatch(call == null ? 0 : call.line, target, dispatchFeature, null, 0);
    }

    public void callEnbloc(String target, ICti.CtiDispatchFeature dispatchFeature)
    {
        dispatch(0, target, dispatchFeature, null, 0);
    }

    public void callEnbloc(int lineInstance, String target)
    {
        dispatch(lineInstance, target, null, null, 0);
    }

    public void callEnblocOnLine(int lineInstance, String target)
    {
        dispatch(lineInstance, target, null, null, 0);
    }

    public void externalAppCall(String target, int lineInstance, String appId, int extUi, int audible)
    {
        dispatch(lineInstance, target, null, appId, extUi);
    }

    public void externalAppQuickCall(String target, int lineInstance, String appId, int extUi, int audible)
    {
        dispatch(lineInstance, target, ICti.CtiDispatchFeature.CALL_DISPATCH_HOLD, appId, extUi);
    }

    public synchronized void externalAppSendDigits(String digits, String appId, int audible, String context, PendingElement pendingElement)
    {
        Call call = getConnectedCall();
        if(call != null)
            stack.sendDigits(call.getNumber(), digits);
        cti(call == null ? ICtiListener.CtiResultCodes.ERROR : ICtiListener.CtiResultCodes.OK, call == null ? null : call.getRecord());
        // context: the pushed URI, answered here
        if(pendingElement != null)
            pendingElement.addUriResponse(context, call == null ? "No Active Call" : "Success", call == null ? 6 : 0);
    }

    // ---- ICallHistory

    public synchronized void addCallHistoryListener(ICallHistoryListener.Proxy proxy)
    {
        if(!historyListeners.contains(proxy))
            historyListeners.addElement(proxy);
    }

    public synchronized void removeCallHistoryListener(ICallHistoryListener.Proxy proxy)
    {
        historyListeners.removeElement(proxy);
    }

    public synchronized void missedCallNotify()
    {
        for(int i = 1; i <= DeviceLines.getMaxConfigLines(); i++)
            if(lines.containsKey(Integer.valueOf(i)))
                tellMissed(i);
    }

    public synchronized void clearMissedCallCount(int lineInstance)
    {
        missed.remove(Integer.valueOf(lineInstance));
        tellMissed(lineInstance);
    }

    private int getMissedCount(int lineInstance)
    {
        Integer count = (Integer)missed.get(Integer.valueOf(lineInstance));
        return count == null ? 0 : count.intValue();
    }

    private void tellMissed(int lineInstance)
    {
        for(int j = 0; j < historyListeners.size(); j++)
            ((ICallHistoryListener)historyListeners.elementAt(j)).missedCallUpdate(lineInstance, getMissedCount(lineInstance));
    }

    /**
     * A line of the call agent: its calls are told to its subscribers.
     */
    private class Line
        implements ILine, IFeatureListener
    {
        final LineFeature feature;
        final Vector listeners = new Vector();

        Line(LineFeature feature)
        {
            this.feature = feature;
        }

        /**
         * The line's calls are told to the new subscriber at once.
         */
        public void subscribe(ILineListener.Proxy proxy)
        {
            synchronized(CallAgent.this)
            {
                if(!listeners.contains(proxy))
                    listeners.addElement(proxy);
                for(int i = 0; i < calls.size(); i++)
                {
                    Call call = (Call)calls.elementAt(i);
                    if(call.getRecord().line == feature.getInstance())
                    {
                        proxy.callCreated(call.getHandle(), call);
                        proxy.callBegin(call.getHandle());
                    }
                }
            }
        }

        public void unsubscribe(ILineListener.Proxy proxy)
        {
            synchronized(CallAgent.this)
            {
                listeners.removeElement(proxy);
            }
        }

        public void featureInvoked(Feature invoked, int key)
        {
            lineFeatureInvoked(feature.getInstance(), invoked);
        }
    }

    /**
     * A flag that can be waited for.
     */
    public static final class Latch
    {
        private boolean set;

        public synchronized void clear()
        {
            set = false;
        }

        public synchronized void set()
        {
            set = true;
            notifyAll();
        }

        /**
         * Waits until the flag is set, at most the given ms.
         */
        public synchronized void waitTrue(long ms)
        {
            long end = System.currentTimeMillis() + ms;
            for(long left = ms; !set && left > 0; left = end - System.currentTimeMillis())
            {
                try
                {
                    wait(left);
                }
                catch(InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
