package cip.mmgr;

import cip.app.KeypadKey;
import cip.props.BooleanProperty;
import cip.props.IntegerProperty;
import cip.props.Property;
import cip.sys.Interface;
import cip.sys.Module;
import cip.sys.Service;
import cip.sys.SystemManager;

/**
 * The media manager module: offers the hook switch resources and drives the audio hardware: the
 * path (handset while off hook, else the speaker while a tone or call is heard), tones, the
 * ringer ("device.mediamanager.ringeractive") and call streams.
 */
public class MediaManager extends Module
    implements Service, IMediaManager, IMediaManagerUserInput
{
    private static MediaManager instance;
    private boolean offHook;
    private String path = "off";
    private String tone = "off";
    private String stream = "off";

    public static MediaManager getInstance()
    {
        return instance;
    }

    protected boolean onPreload()
    {
        instance = this;
        if(!Property.propertyExists("device.mediamanager.ringeractive"))
            SystemManager.getPropertyManager().addProperty(new BooleanProperty(), "device.mediamanager.ringeractive");
        SystemManager.registerResource(new MediaResource("offhookswitch"));
        SystemManager.registerResource(new MediaResource("onhookswitch"));
        SystemManager.registerService(IMediaManager.class, this);
        SystemManager.registerService(IMediaManagerUserInput.class, this);
        return super.onPreload();
    }

    protected void onUnload()
    {
        SystemManager.unregisterService(IMediaManager.class);
        SystemManager.unregisterService(IMediaManagerUserInput.class);
        SystemManager.unregisterResource(SystemManager.getResource("offhookswitch"));
        SystemManager.unregisterResource(SystemManager.getResource("onhookswitch"));
        super.onUnload();
    }

    public Interface getInterface(Class type)
    {
        return type == IMediaManager.class || type == IMediaManagerUserInput.class ? this : null;
    }

    public synchronized boolean isHeadsetOn()
    {
        return path.equals("headset");
    }

    public synchronized boolean isSpeakerOn()
    {
        return path.equals("speaker");
    }

    public synchronized boolean isOffHook()
    {
        return offHook;
    }

    synchronized void setOffHook(boolean offHook)
    {
        this.offHook = offHook;
        updatePath();
    }

    public void dtmfOn(KeypadKey key, ToneDirection direction)
    {
        AudioHardware.set("dtmf", String.valueOf(key.value));
    }

    public void dtmfOff()
    {
        AudioHardware.set("dtmf", "off");
    }

    /**
     * The tone heard (dial, ringback, busy) or "off".
     */
    public synchronized void setTone(String tone)
    {
        this.tone = tone;
        AudioHardware.set("tone", tone);
        updatePath();
    }

    /**
     * The call whose media is open, or "off"; the header's audio icon
     * ("device.sessionui.personaicon") shows whether one is.
     */
    public synchronized void setStream(String stream)
    {
        this.stream = stream;
        ((IntegerProperty)Property.getProperty("device.sessionui.personaicon")).setValue(stream.equals("off") ? 0 : 1);
        AudioHardware.set("stream", stream);
        updatePath();
    }

    /**
     * The ringer rings with the ring of that name, or is off.
     */
    public void setRinger(boolean ringing, String ring)
    {
        AudioHardware.set("ringer", ringing ? "on " + ring : "off");
        ((BooleanProperty)Property.getProperty("device.mediamanager.ringeractive")).setValue(ringing);
    }

    private void updatePath()
    {
        path = offHook ? "handset" : !tone.equals("off") || !stream.equals("off") ? "speaker" : "off";
        AudioHardware.set("path", path);
    }
}
