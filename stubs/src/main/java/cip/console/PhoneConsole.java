package cip.console;

import cip.logger.ITraceCmd;
import cip.mmgr.MediaResource;
import cip.sipcc.SipCcAdapter;
import cip.sys.Module;
import cip.sys.SystemManager;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Stand-in for the phone's hardware (keypad, softkeys, hook switch, lamps) and its debug shell:
 * reads typed commands on standard input and hands each to the program where the hardware would,
 * and for the far end of calls ("remote ...").
 * "quit" or the end of input shuts the phone down.
 */
public class PhoneConsole extends Module
{

    protected boolean onLoad()
    {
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

    void command(String line)
    {
        if(line.startsWith("cli "))
        {
            ITraceCmd itracecmd = (ITraceCmd)SystemManager.getService(ITraceCmd.class).getInterface(ITraceCmd.class);
            System.out.println(itracecmd.userRequest(line.substring(4)));
        } else
        if(!hookOrRemote(line) && line.length() > 0)
            System.out.println("console: unknown command: " + line);
    }

    /**
     * The hook switch ("offhook", "onhook") through its media resource, and the far end of calls
     * ("remote incoming <number> [name]", "remote answer|busy|hangup") through the call-control
     * stand-in.
     */
    private boolean hookOrRemote(String line)
    {
        String[] words = line.split(" +", 4);
        SipCcAdapter stack = SipCcAdapter.getInstance();
        if(line.equals("offhook") || line.equals("onhook"))
            ((MediaResource)SystemManager.getResource(line + "switch")).hookSwitch();
        else if(line.startsWith("remote incoming ") && words.length > 2)
            stack.remoteIncoming(words[2], words.length > 3 ? words[3] : "");
        else if(line.equals("remote answer"))
            stack.remoteAnswer();
        else if(line.equals("remote busy"))
            stack.remoteBusy();
        else if(line.equals("remote hangup"))
            stack.remoteHangup();
        else
            return false;
        return true;
    }
}
