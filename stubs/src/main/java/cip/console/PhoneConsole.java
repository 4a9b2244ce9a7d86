package cip.console;

import cip.logger.ITraceCmd;
import cip.sys.Module;
import cip.sys.SystemManager;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Stand-in for the phone's hardware (keypad, softkeys, hook switch, lamps) and its debug shell:
 * reads typed commands on standard input and hands each to the program where the hardware would.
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
        if(line.length() > 0)
            System.out.println("console: unknown command: " + line);
    }
}
