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
    private static void add(String s, Property property, boolean persist)
    {
        if(!Property.propertyExists(s))
            SystemManager.getPropertyManager().addProperty(property, s, persist);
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

    public Interface getInterface(Class class1)
    {
        return class1 == ICallAgent.class || class1 == ICti.class || class1 == ICallHistory.class ? this : null;
    }

    private static void trace(String method, String s)
    {
        if(TraceDefaults.checkLevel(Level.INFO))
            TraceDefaults.traceInterface.info("CallAgent", method, s);
    }

    // ---- lines

    private static String config(int i, String s)
    {
        return config("device.settings.config.lines." + i + "." + s);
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
    private static String label(int i)
    {
        return config(i, "label").length() > 0 ? config(i, "label") : config(i, "dn");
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
    private Feature featureKey(int i)
    {
        int id;
        try
        {
            id = Integer.parseInt(config(i, "featureid"));
        }
        catch(NumberFormatException numberformatexception)
        {
            return null;
        }
        if(id == FeatureID.getURLServiceID())
            return config(i, "url").length() > 0 ? new UriFeature(i, config(i, "url"), label(i)) : null;
        if(id == 0 || !DeviceLines.isFeatureSupported(id) && id != FeatureID.getANSWERID())
            return null;
        return new DynamicFeature(i, id, label(i), state(id, config(i, "dn")));
    }

    /**
     * A feature key's state: on (5) or off (6) for do not disturb and the hunt group login, the
     * presence of the number of a BLF speed dial (21) or park slot (22).
     */
    private static int state(int id, String dn)
    {
        if(id == 21 || id == 22)
            return Presence.getInstance().getState(dn);
        String s = id == DynamicFeature.DO_NOT_DISTURB.intValue() ? DND : id == 139 ? HLOG : null;
        return s != null && Property.propertyExists(s) && ((BooleanProperty)Property.getProperty(s)).getValue() ? DynamicFeature.STATE_ON.getId() : 6;
    }

    /**
     * The feature or URI key of the button goes, and the new one (if any) is kept as a property
     * and offered to the subscribers; a BLF speed dial or park slot watches its number's presence.
     */
    private void featureChanged(int i, Feature feature)
    {
        Feature old = (Feature)features.remove(Integer.valueOf(i));
        String name = old instanceof UriFeature || feature instanceof UriFeature ? "device.callagent.uri." + i : "device.callagent.dynamicfeatures." + i;
        if(old != null)
        {
            SystemManager.getPropertyManager().removeProperty(name);
            if(watched.containsKey(Integer.valueOf(i)))
                Presence.getInstance().unsubscribe((String)watched.remove(Integer.valueOf(i)), this);
            for(int j = 0; j < listeners.size(); j++)
                ((ICallAgentListener)listeners.elementAt(j)).disposeDynamicFeature(old);
        }
        if(feature != null)
        {
            features.put(Integer.valueOf(i), feature);
            add(name, feature instanceof UriFeature ? (Property)new UriProperty((UriFeature)feature) : new DynamicFeatureProperty((DynamicFeature)feature), false);
            for(int j = 0; j < listeners.size(); j++)
                ((ICallAgentListener)listeners.elementAt(j)).createDynamicFeature(i - 1, feature);
            int id = feature instanceof DynamicFeature ? ((DynamicFeature)feature).getFeatureId() : 0;
            if(id == 21 || id == 22)
            {
                watched.put(Integer.valueOf(i), config(i, "dn"));
                Presence.getInstance().subscribe(config(i, "dn"), this);
            }
        }
        trace("featureChanged", "button " + i + (feature == null ? " no feature" : " " + feature.getLabel() + " " + feature.getData()));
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
    private void speedChanged(int i, SpeedDialFeature speeddialfeature)
    {
        SpeedDialFeature old = (SpeedDialFeature)speeds.remove(Integer.valueOf(i));
        if(old != null)
        {
            SystemManager.getPropertyManager().removeProperty("device.callagent.speeddials." + i);
            for(int j = 0; j < listeners.size(); j++)
                ((ICallAgentListener)listeners.elementAt(j)).disposeSpeed(old);
        }
        if(speeddialfeature != null)
        {
            speeds.put(Integer.valueOf(i), speeddialfeature);
            add("device.callagent.speeddials." + i, new SpeedDialProperty(speeddialfeature), false);
            for(int j = 0; j < listeners.size(); j++)
                ((ICallAgentListener)listeners.elementAt(j)).createSpeed(i - 1, speeddialfeature);
        }
        trace("speedChanged", "button " + i + (speeddialfeature == null ? " no speed dial" : " speed dial " + speeddialfeature.getSpeedIndx() + " " + speeddialfeature.getDestinationAddress()));
    }

    /**
     * The speed-dial key of the button is changed in place.
     */
    private void speedSet(int i, SpeedDialFeature speeddialfeature)
    {
        speeds.put(Integer.valueOf(i), speeddialfeature);
        SystemManager.getPropertyManager().removeProperty("device.callagent.speeddials." + i);
        add("device.callagent.speeddials." + i, new SpeedDialProperty(speeddialfeature), false);
        for(int j = 0; j < listeners.size(); j++)
            ((ICallAgentListener)listeners.elementAt(j)).setSpeedFeature(speeddialfeature);
        trace("speedSet", "button " + i + " speed dial " + speeddialfeature.getSpeedIndx() + " " + speeddialfeature.getDestinationAddress());
    }

    /**
     * The line's type from its button: 2 an intercom line, else 1.
     */
    private static int lineType(int i)
    {
        return config(i, "featureid").equals(String.valueOf(FeatureID.getIntercomID())) ? 2 : 1;
    }

    public void lineRegistered(final int i, final boolean flag)
    {
        getQueueManager().post(new Runnable() {

            public void run()
            {
                lineChanged(i, flag);
            }
        });
    }

    /**
     * A registered line gets its properties (and its ring from the config) and is offered to the
     * subscribers, its key invoking it on the line; a line that went is taken back, and with the
     * last one every key (unavailable). The first line registered again offers all anew. A line
     * registered again is changed in place. The registration state and its header prompt follow.
     */
    private synchronized void lineChanged(int i, boolean registered)
    {
        Integer key = Integer.valueOf(i);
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
            manager.removeProperty(LineProperty.createPropertyName(i));
            manager.removeProperty(MessageProperty.createPropertyName(i));
            manager.removeProperty(ForwardProperty.createPropertyName(i));
        }
        boolean paired = i == EmbraceCcAdapter.LINE && mobile.isPaired();
        if(registered)
        {
            boolean back = lines.isEmpty();
            line = new Line(paired ? new LineFeature(i, i - 1, "", mobile.getMobileLabel(), 3) : new LineFeature(i, i - 1, config(i, "dn"), label(i), lineType(i)));
            line.feature.setListener(line);
            lines.put(key, line);
            add(LineProperty.createPropertyName(i), new LineProperty(line.feature), false);
            add(MessageProperty.createPropertyName(i), new MessageProperty(new MessageFeature(i, 0)), false);
            add(ForwardProperty.createPropertyName(i), new ForwardProperty(), false);
            statusChanged(i);
            if(config(i, "ring").length() > 0)
                ((LineRingProperty)Property.getProperty(LineRingProperty.PROPERTY_NAME)).set(i, Integer.parseInt(config(i, "ring")));
            for(int j = 0; j < listeners.size(); j++)
                if(back)
                    subscribe((ICallAgentListener.Proxy)listeners.elementAt(j));
                else
                    ((ICallAgentListener)listeners.elementAt(j)).createLine(i - 1, line.feature, null, line);
            if(paired)
                tellMobile();
        }
        trace("lineChanged", "line " + i + (registered ? " registered " + line.feature.getDn() + " type " + line.feature.getLineType() : " unregistered"));
        ((BooleanProperty)Property.getProperty("device.settings.fullyregistered")).setValue(!lines.isEmpty());
        ((StringProperty)Property.getProperty("device.callagent.headerprompt.pri")).setValue(lines.isEmpty() ? PhraseTags.getPhraseText(1401) : "");
    }

    /**
     * The line's number and label as provisioned now, told to the subscribers in place.
     */
    private void relabel(Line line)
    {
        int i = line.feature.getInstance();
        line.feature.setDn(config(i, "dn"));
        line.feature.setLabel(label(i));
        for(int j = 0; j < listeners.size(); j++)
            ((ICallAgentListener)listeners.elementAt(j)).updateLineDn(i, i - 1, config(i, "displayname"), config(i, "dn"), label(i), line.feature.getLineType());
        for(int j = 0; j < line.listeners.size(); j++)
            ((ILineListener)line.listeners.elementAt(j)).featureChanged(line.feature);
        trace("relabel", "line " + i + " " + config(i, "dn") + " " + label(i));
    }

    public void lineStatus(final int i)
    {
        getQueueManager().post(new Runnable() {

            public void run()
            {
                statusChanged(i);
            }
        });
    }

    /**
     * What the call server reports of the line besides its calls: the messages waiting and the
     * number its calls are forwarded to; of line 0 (the phone) the messages and the header prompt.
     */
    private synchronized void statusChanged(int i)
    {
        SipLineProperty status = SipLineProperty.getInstance(i);
        if(Property.propertyExists(MessageProperty.createPropertyName(i)))
            MessageProperty.getInstance(i).setMessageFeature(new MessageFeature(i, status.messages));
        if(Property.propertyExists(ForwardProperty.createPropertyName(i)))
            ForwardProperty.getInstance(i).setValue(status.forwardAll);
        if(i == 0)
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
        int i = EmbraceCcAdapter.LINE;
        boolean connected = mobile.isConnected();
        trace("tellMobile", "mobile line " + i + (connected ? " connected battery " + mobile.getBatteryLevel() + " signal " + mobile.getSignalLevel() : " not connected"));
        for(int j = 0; j < listeners.size(); j++)
        {
            ICallAgentListener listener = (ICallAgentListener)listeners.elementAt(j);
            if(connected)
                listener.mobileConnected(i, 1);
            else
                listener.mobileDisconnected(i, 0);
            listener.mobileServiceStatus(i, connected ? 1 : 0, connected);
            listener.mobileBatteryStatus(i, connected ? 1 : 0, mobile.getBatteryLevel());
            listener.mobileSignalStatus(i, connected ? 1 : 0, mobile.getSignalLevel());
        }
    }

    private int defaultLine()
    {
        for(int i = 1; i <= DeviceLines.getMaxConfigLines(); i++)
            if(lines.containsKey(Integer.valueOf(i)))
                return i;
        return 0;
    }

    private LineFeature lineFeature(int i)
    {
        Line line = (Line)lines.get(Integer.valueOf(i));
        return line == null ? new LineFeature(i, i - 1, "", "", 1) : line.feature;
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
    synchronized void lineFeatureInvoked(int i, Feature feature)
    {
        int line = i == 0 || !lines.containsKey(Integer.valueOf(i)) ? defaultLine() : i;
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
    private static boolean inUse(ObservedCall observedcall)
    {
        int state = observedcall.state;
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

    public void callChanged(final ObservedCall observedcall)
    {
        getQueueManager().post(new Runnable() {

            public void run()
            {
                callUpdated(observedcall);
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
    private synchronized void callUpdated(ObservedCall observedcall)
    {
        Line line = (Line)lines.get(Integer.valueOf(observedcall.line));
        Call call = findCall(observedcall.handle);
        preservation(observedcall);
        if(call == null)
        {
            if(line == null || observedcall.state == CallControlState.INACTIVE.getId())
                return;
            String[] app = (String[])apps.remove(Integer.valueOf(observedcall.handle));
            call = new Call(this, line.feature, app == null ? "" : app[0], app == null ? 0 : Integer.parseInt(app[1]));
            call.update(observedcall);
            calls.addElement(call);
            for(int i = 0; i < line.listeners.size(); i++)
            {
                ((ILineListener)line.listeners.elementAt(i)).callCreated(call.getHandle(), call);
                ((ILineListener)line.listeners.elementAt(i)).callBegin(call.getHandle());
            }
        }
        else
            call.update(observedcall);
        // the mobile phone's call info is here: an alert waiting for it goes on
        if(line != null && line.feature.getLineType() == 3)
            EmbraceCallInfoObject.set();
        trace("callUpdated", call.getCallFeature().toString());
        if(observedcall.state == CallControlState.INACTIVE.getId())
        {
            calls.removeElement(call);
            record(call);
            for(int i = 0; line != null && i < line.listeners.size(); i++)
            {
                ((ILineListener)line.listeners.elementAt(i)).callEnd(call.getHandle(), observedcall.cause, false);
                ((ILineListener)line.listeners.elementAt(i)).callDisposed(call.getHandle());
            }
        }
        lineFeature(observedcall.line).setState(observedcall.state == CallControlState.INACTIVE.getId() ? 0 : observedcall.state);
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
    private void preservation(ObservedCall observedcall)
    {
        boolean active = observedcall.preserved && observedcall.state != CallControlState.INACTIVE.getId();
        for(int i = 0; i < calls.size(); i++)
            if(((Call)calls.elementAt(i)).getNumber() != observedcall.handle && ((Call)calls.elementAt(i)).getRecord().preserved)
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

    public synchronized Call[] getCallsByState(CallControlState callcontrolstate)
    {
        Vector v = new Vector();
        for(int i = 0; i < calls.size(); i++)
            if(((Call)calls.elementAt(i)).getRecord().state == callcontrolstate.getId())
                v.addElement(calls.elementAt(i));
        Call[] a = new Call[v.size()];
        v.copyInto(a);
        return a;
    }

    /**
     * Whether calls can be placed on the line (0: on any line).
     */
    public synchronized boolean isDialingAllowed(int i)
    {
        return i == 0 ? !lines.isEmpty() : lines.containsKey(Integer.valueOf(i));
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
    private void cti(final ICtiListener.CtiResultCodes ctiresultcodes, ObservedCall observedcall)
    {
        final CallInfo info = observedcall == null ? CallInfo.NULL_CALL_INFO : Call.callInfo(observedcall, lineFeature(observedcall.line));
        final CallControlState state = observedcall == null ? CallControlState.INACTIVE : CallControlState.getState(observedcall.state);
        final String tag = observedcall == null ? "" : String.valueOf(observedcall.handle);
        trace("cti", ctiresultcodes + " " + state + " " + tag);
        getQueueManager().post(new Runnable() {

            public void run()
            {
                synchronized(CallAgent.this)
                {
                    for(int i = 0; i < ctiListeners.size(); i++)
                        ((ICtiListener)ctiListeners.elementAt(i)).callStatus(ctiresultcodes, info, state, tag);
                }
            }
        });
    }

    /**
     * Dials the target on the line (0: the default line). A call in the way is moved aside as
     * the dispatch feature says (hold a connected call, else end it), or without one the request
     * is answered BUSY.
     */
    private synchronized void dispatch(int i, String target, ICti.CtiDispatchFeature ctidispatchfeature, String appId, int extUi)
    {
        int line = i == 0 ? defaultLine() : i;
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
                if(ctidispatchfeature == null)
                {
                    cti(ICtiListener.CtiResultCodes.BUSY, all[j]);
                    return;
                }
                if(ctidispatchfeature == ICti.CtiDispatchFeature.CALL_DISPATCH_HOLD && all[j].state == CallControlState.CONNECTED.getId())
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

    public void callEnbloc(String source, String target, ICti.CtiDispatchFeature ctidispatchfeature)
    {
        ObservedCall call = null;
        try
        {
            call = stack.getCall(Integer.parseInt(source));
        }
        catch(NumberFormatException numberformatexception)
        {
        }
        dispatch(call == null ? 0 : call.line, target, ctidispatchfeature, null, 0);
    }

    public void callEnbloc(String target, ICti.CtiDispatchFeature ctidispatchfeature)
    {
        dispatch(0, target, ctidispatchfeature, null, 0);
    }

    public void callEnbloc(int i, String target)
    {
        dispatch(i, target, null, null, 0);
    }

    public void callEnblocOnLine(int i, String target)
    {
        dispatch(i, target, null, null, 0);
    }

    public void externalAppCall(String target, int i, String appId, int extUi, int audible)
    {
        dispatch(i, target, null, appId, extUi);
    }

    public void externalAppQuickCall(String target, int i, String appId, int extUi, int audible)
    {
        dispatch(i, target, ICti.CtiDispatchFeature.CALL_DISPATCH_HOLD, appId, extUi);
    }

    public synchronized void externalAppSendDigits(String digits, String appId, int audible, String context, PendingElement pendingelement)
    {
        Call call = getConnectedCall();
        if(call != null)
            stack.sendDigits(call.getNumber(), digits);
        cti(call == null ? ICtiListener.CtiResultCodes.ERROR : ICtiListener.CtiResultCodes.OK, call == null ? null : call.getRecord());
        // context: the pushed URI, answered here
        if(pendingelement != null)
            pendingelement.addUriResponse(context, call == null ? "No Active Call" : "Success", call == null ? 6 : 0);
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

    public synchronized void clearMissedCallCount(int i)
    {
        missed.remove(Integer.valueOf(i));
        tellMissed(i);
    }

    private int getMissedCount(int i)
    {
        Integer count = (Integer)missed.get(Integer.valueOf(i));
        return count == null ? 0 : count.intValue();
    }

    private void tellMissed(int i)
    {
        for(int j = 0; j < historyListeners.size(); j++)
            ((ICallHistoryListener)historyListeners.elementAt(j)).missedCallUpdate(i, getMissedCount(i));
    }

    /**
     * A line of the call agent: its calls are told to its subscribers.
     */
    private class Line
        implements ILine, IFeatureListener
    {
        final LineFeature feature;
        final Vector listeners = new Vector();

        Line(LineFeature linefeature)
        {
            feature = linefeature;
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

        public void featureInvoked(Feature feature1, int key)
        {
            lineFeatureInvoked(feature.getInstance(), feature1);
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
                catch(InterruptedException interruptedexception)
                {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
