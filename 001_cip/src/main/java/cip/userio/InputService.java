/*
 * Routes the phone's input both ways. Key presses go to the application in focus when it is an
 * SLApplication, and line and session keys go to each registered ILineKeyListener. Lamp requests
 * go out to the Hardware given to setHardware. The service registers itself as InputManager on
 * preload and unregisters on unload.
 */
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
    /**
     * Static, so one Hardware serves all instances; while it is null, lightLamp does nothing.
     */
    private static Hardware hardware;

    /**
     * The phone's lamps.
     */
    public static interface Hardware
    {
        void lightLamp(int type, int index, int state, int color);
    }

    public static void setHardware(Hardware hardware)
    {
        InputService.hardware = hardware;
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

    public Interface getInterface(Class type)
    {
        // Only the InputManager type is answered; any other type gives null.
        return type == InputManager.class ? this : null;
    }

    public void addListener(ILineKeyListener listener, Class type)
    {
        // The type argument is not used: every listener is kept under ILineKeyListener, the one
        // type the key events read back.
        listeners.add(listener, ILineKeyListener.class);
    }

    public void removeListener(ILineKeyListener listener)
    {
        listeners.remove(listener, ILineKeyListener.class);
    }

    public void lightLamp(int type, int index, int state, int color)
    {
        if(hardware != null)
            hardware.lightLamp(type, index, state, color);
    }

    public void keyEvent(Object key, KeyAction action)
    {
        ApplicationManager manager = SystemManager.getApplicationManager();
        Application application = manager != null ? manager.getApplicationInFocus() : null;
        // A missing manager, no focused application, or one that is not an SLApplication drops the
        // key; DOWN is passed as true and UP as false.
        if(application instanceof SLApplication)
            ((SLApplication)application).keyEvent(key, action == KeyAction.DOWN);
    }

    public void lineKeyEvent(int key, KeyAction action)
    {
        Interface[] registered = listeners.getListeners(ILineKeyListener.class);
        for(int j = 0; j < registered.length; j++)
            ((ILineKeyListener)registered[j]).processLineKey(key, action);
    }

    public void sessionKeyEvent(int key, KeyAction action)
    {
        Interface[] registered = listeners.getListeners(ILineKeyListener.class);
        for(int j = 0; j < registered.length; j++)
            ((ILineKeyListener)registered[j]).processSessionKey(key, action);
    }
}
