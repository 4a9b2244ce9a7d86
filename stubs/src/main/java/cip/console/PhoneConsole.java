package cip.console;

import cip.accessories.Bluetooth;
import cip.app.KeypadKey;
import cip.app.NavigationKey;
import cip.app.SLApplicationManager;
import cip.comp.JniJavaQtApi;
import cip.embracecc.EmbraceCcAdapter;
import cip.logger.ITraceCmd;
import cip.mmgr.MediaResource;
import cip.props.Property;
import cip.props.PropertyFormatException;
import cip.sipcc.Presence;
import cip.sipcc.SipCcAdapter;
import cip.sys.Module;
import cip.sys.Service;
import cip.sys.SystemManager;
import cip.userio.InputManager;
import cip.userio.InputService;
import cip.userio.KeyAction;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * Stand-in for the phone's hardware (keypad, navigation cluster, line and session keys, call keys,
 * lamps), the touch of its softkeys and its debug shell: reads typed commands on standard input
 * and hands each to the program where the hardware or the native UI would:
 *   key <0-9|*|#> [hold], nav up|down|left|right|select, line <n>, session <n>, hold, xfer, conf, release
 *     to the input service (cip.userio.InputManager), a key pressed and released;
 *   softkey <slot> through cip.comp.JniJavaQtApi.invokeSoftkey, as the native UI does;
 *   app <key> an application key: the application manager launches the application of that id
 *     (e.g. Services) or built-in key;
 *   cli <debug command> to the debug shell (ITraceCmd);
 *   offhook, onhook to the hook switch, and remote ... for the far end of calls and the call server;
 *   bt ... for a paired mobile phone (cip.embracecc.EmbraceCcAdapter, cip.accessories.Bluetooth);
 *   set <property> <value> a value the OS or a driver changes at run time (network link, WLAN...).
 * Lamps the program lights are printed: "lamp <type> <index> <state> <color>". "quit" or the end
 * of input shuts the phone down.
 */
public class PhoneConsole extends Module
    implements InputService.Hardware
{

    protected boolean onLoad()
    {
        InputService.setHardware(this);
        Thread thread = new Thread(new Runnable() {

            public void run()
            {
                readCommands();
            }
        }, "PhoneConsole");
        thread.setDaemon(true);
        thread.start();
        return super.onLoad();
    }

    private void readCommands()
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try
        {
            for(String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine())
                command(line.trim());
        }
        catch(IOException ioexception)
        {
            System.out.println("console: " + ioexception);
        }
        SystemManager.shutdown();
    }

    public void lightLamp(int type, int index, int state, int color)
    {
        System.out.println("lamp " + type + " " + index + " " + state + " " + color);
    }

    void command(String line)
    {
        int space = line.indexOf(' ');
        String verb = space < 0 ? line : line.substring(0, space);
        String arg = space < 0 ? "" : line.substring(space + 1).trim();
        try
        {
            if(verb.equals("cli"))
            {
                ITraceCmd itracecmd = (ITraceCmd)SystemManager.getService(ITraceCmd.class).getInterface(ITraceCmd.class);
                System.out.println(itracecmd.userRequest(arg));
            } else
            if(verb.equals("key") && arg.length() == 1 && "0123456789*#".indexOf(arg.charAt(0)) >= 0)
                press(KeypadKey.getKey(arg.charAt(0)));
            else
            if(verb.equals("key") && arg.length() == 6 && arg.endsWith(" hold") && "0123456789*#".indexOf(arg.charAt(0)) >= 0)
                hold(KeypadKey.getKey(arg.charAt(0)));
            else
            if(verb.equals("nav") && NavigationKey.getKey(arg) != null)
                input().keyEvent(NavigationKey.getKey(arg), KeyAction.DOWN);
            else
            if(verb.equals("softkey"))
                JniJavaQtApi.invokeSoftkey(Integer.parseInt(arg), 0, "");
            else
            if(verb.equals("app") && arg.length() > 0)
                ((SLApplicationManager)SystemManager.getApplicationManager()).appLaunchRequest(arg, 1, null);
            else
            if(verb.equals("line"))
            {
                input().lineKeyEvent(Integer.parseInt(arg), KeyAction.DOWN);
                input().lineKeyEvent(Integer.parseInt(arg), KeyAction.UP);
            } else
            if(verb.equals("session"))
            {
                input().sessionKeyEvent(Integer.parseInt(arg), KeyAction.DOWN);
                input().sessionKeyEvent(Integer.parseInt(arg), KeyAction.UP);
            } else
            if(line.equals("hold"))
                press(InputManager.HOLD);
            else
            if(line.equals("xfer"))
                press(InputManager.TRANSFER);
            else
            if(line.equals("conf"))
                press(InputManager.CONFERENCE);
            else
            if(line.equals("release"))
                press(InputManager.RELEASE);
            else
            if(verb.equals("bt") && bt(arg.split(" +")))
                return;
            else
            if(verb.equals("set") && arg.length() > 0)
                set(arg);
            else
            if(line.length() > 0 && !hookOrRemote(line))
                System.out.println("console: unknown command: " + line);
        }
        catch(NumberFormatException numberformatexception)
        {
            System.out.println("console: not a number: " + line);
        }
    }

    private static InputManager input()
    {
        Service service = SystemManager.getService(InputManager.class);
        return (InputManager)service.getInterface(InputManager.class);
    }

    private static void press(Object key)
    {
        input().keyEvent(key, KeyAction.DOWN);
        input().keyEvent(key, KeyAction.UP);
    }

    /**
     * A key held down for 1.5 s, then released (a long press).
     */
    private static void hold(Object key)
    {
        input().keyEvent(key, KeyAction.DOWN);
        try
        {
            Thread.sleep(1500);
        }
        catch(InterruptedException interruptedexception)
        {
            Thread.currentThread().interrupt();
        }
        input().keyEvent(key, KeyAction.UP);
    }

    /**
     * "<name> [value]": the existing property takes the value in its text form.
     */
    private static void set(String arg)
    {
        int space = arg.indexOf(' ');
        String name = space < 0 ? arg : arg.substring(0, space);
        if(!Property.propertyExists(name))
        {
            System.out.println("console: no property " + name);
            return;
        }
        try
        {
            Property.getProperty(name).fromString(space < 0 ? "" : arg.substring(space + 1).trim());
        }
        catch(PropertyFormatException propertyformatexception)
        {
            System.out.println("console: " + propertyformatexception.getMessage());
        }
    }

    /**
     * "remote incoming <number> [name] [via <number> [name]] [pilot <number>] [secure]" (a name is
     * one word): a call, forwarded to this phone by the party after "via", through the hunt group
     * of the "pilot" number, "secure" or not. Keywords are not taken for names.
     */
    private static void incoming(String[] words)
    {
        int via = Arrays.asList(words).indexOf("via");
        int pilot = Arrays.asList(words).indexOf("pilot");
        boolean forwarded = via > 2 && via + 1 < words.length;
        SipCcAdapter.getInstance().remoteIncoming(words[2], name(words, 3), forwarded ? words[via + 1] : "", forwarded ? name(words, via + 2) : "", pilot > 2 && pilot + 1 < words.length ? words[pilot + 1] : "", Arrays.asList(words).contains("secure"));
    }

    private static String name(String[] words, int i)
    {
        return i < words.length && !Arrays.asList("via", "pilot", "secure").contains(words[i]) ? words[i] : "";
    }

    /**
     * The hook switch ("offhook", "onhook") through its media resource, and the far end of calls
     * ("remote incoming <number> [name] [via <number> [name]] [pilot <number>] [secure]",
     * "remote answer|busy|hangup|revert", "remote inuse|intercom <number> [name]", "remote mlpp",
     * "remote intercept on|off", "remote pickup <number>") and the call server ("remote
     * unregister|register|preserve", "remote mwi <line> <count>", "remote prompt [text]", "remote
     * video [on|off]") through the call-control stand-in, the presence of a number ("remote
     * presence <number> <state>") through its presence service.
     */
    private boolean hookOrRemote(String line)
    {
        String[] words = line.split(" +", 4);
        SipCcAdapter stack = SipCcAdapter.getInstance();
        if(line.equals("offhook") || line.equals("onhook"))
            ((MediaResource)SystemManager.getResource(line + "switch")).hookSwitch();
        else if(line.startsWith("remote incoming ") && words.length > 2)
            incoming(line.split(" +"));
        else if(line.startsWith("remote pickup ") && words.length > 2)
            stack.remotePickup(words[2]);
        else if(line.startsWith("remote inuse ") && words.length > 2)
            stack.remoteInUse(words[2], words.length > 3 ? words[3] : "");
        else if(line.startsWith("remote intercom ") && words.length > 2)
            stack.remoteIntercom(words[2], words.length > 3 ? words[3] : "");
        else if(line.equals("remote mlpp"))
            stack.remoteMlpp();
        else if(line.equals("remote intercept on") || line.equals("remote intercept off"))
            stack.remoteIntercept(line.endsWith("on"));
        else if(line.equals("remote answer"))
            stack.remoteAnswer();
        else if(line.equals("remote busy"))
            stack.remoteBusy();
        else if(line.equals("remote hangup"))
            stack.remoteHangup();
        else if(line.equals("remote video") || line.equals("remote video on") || line.equals("remote video off"))
            stack.remoteVideo(!line.endsWith("off"));
        else if(line.equals("remote unregister"))
            stack.remoteUnregister();
        else if(line.equals("remote register"))
            stack.remoteRegister();
        else if(line.equals("remote preserve"))
            stack.remotePreserve();
        else if(line.startsWith("remote mwi ") && words.length == 4)
            stack.remoteMessages(Integer.parseInt(words[2]), Integer.parseInt(words[3]));
        else if(line.equals("remote prompt") || line.startsWith("remote prompt "))
            stack.remotePrompt(line.substring("remote prompt".length()).trim());
        else if(line.equals("remote revert"))
            stack.remoteRevert();
        else if(line.startsWith("remote presence ") && words.length == 4)
            Presence.getInstance().remotePresence(words[2], words[3]);
        else
            return false;
        return true;
    }

    /**
     * The paired mobile phone: "bt connect [battery signal]", "bt disconnect",
     * "bt incoming <number> [name]", "bt calllog missed|received|placed <number> [name]".
     */
    private static boolean bt(String[] words)
    {
        EmbraceCcAdapter link = EmbraceCcAdapter.getInstance();
        // the kinds of BTPBAPItem: PBAP_INCOMING_CALL 1, PBAP_MISSED_CALL 2, PBAP_OUTGOING_CALL 3
        String[] kinds = {"", "received", "missed", "placed"};
        int kind = words.length > 2 ? Arrays.asList(kinds).indexOf(words[1]) : -1;
        if(words[0].equals("connect") && (words.length == 1 || words.length == 3))
            link.connect(words.length == 3 ? Integer.parseInt(words[1]) : 5, words.length == 3 ? Integer.parseInt(words[2]) : 5);
        else if(words[0].equals("disconnect"))
            link.disconnect();
        else if(words[0].equals("incoming") && words.length > 1)
            link.incoming(words[1], words.length > 2 ? words[2] : "");
        else if(words[0].equals("calllog") && kind > 0)
            Bluetooth.callLog(kind, words[2], words.length > 3 ? words[3] : "");
        else
            return false;
        return true;
    }
}
