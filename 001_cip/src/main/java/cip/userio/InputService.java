package cip.userio;

import cip.app.Application;
import cip.app.ApplicationManager;
import cip.go4.SLApplication;
import cip.sys.Interface;
import cip.sys.ListenerManager;
import cip.sys.Module;
import cip.sys.Service;
import cip.sys.SystemManager;

/**
 * The input service (InputManager), a module of the module list. The phone's hardware hands it
 * the keys and lights the lamps it is asked for (Hardware).
 */
public class InputService extends Module
    implements Service, InputManager
{
    private final ListenerManager listeners = new ListenerManager(ILineKeyListener.class);
    private static Hardware hardware;

    /**
     * The phone's lamps.
     */
    public static interface Hardware
    {
        void lightLamp(int type, int index, int state, int color);
    }

    public static void setHardware(Hardware hardware1)
    {
        hardware = hardware1;
    }

    protected boolean onPreload()
    {
        SystemManager.registerService(InputManager.class, this);
        return super.onPreload();
    }

    protected void onUnload()
    {
        SystemManager.unregisterService(InputManager.class);
    }

    public Interface getInterface(Class class1)
    {
        return class1 == InputManager.class ? this : null;
    }

    public void addListener(ILineKeyListener ilinekeylistener, Class class1)
    {
        listeners.add(ilinekeylistener, ILineKeyListener.class);
    }

    public void removeListener(ILineKeyListener ilinekeylistener)
    {
        listeners.remove(ilinekeylistener, ILineKeyListener.class);
    }

    public void lightLamp(int type, int index, int state, int color)
    {
        if(hardware != null)
            hardware.lightLamp(type, index, state, color);
    }

    public void keyEvent(Object key, KeyAction keyaction)
    {
        ApplicationManager applicationmanager = SystemManager.getApplicationManager();
        Application application = applicationmanager != null ? applicationmanager.getApplicationInFocus() : null;
        if(application instanceof SLApplication)
            ((SLApplication)application).keyEvent(key, keyaction == KeyAction.DOWN);
    }

    public void lineKeyEvent(int i, KeyAction keyaction)
    {
        Interface[] ainterface = listeners.getListeners(ILineKeyListener.class);
        for(int j = 0; j < ainterface.length; j++)
            ((ILineKeyListener)ainterface[j]).processLineKey(i, keyaction);
    }

    public void sessionKeyEvent(int i, KeyAction keyaction)
    {
        Interface[] ainterface = listeners.getListeners(ILineKeyListener.class);
        for(int j = 0; j < ainterface.length; j++)
            ((ILineKeyListener)ainterface[j]).processSessionKey(i, keyaction);
    }
}
