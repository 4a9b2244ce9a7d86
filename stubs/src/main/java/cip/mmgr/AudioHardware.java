package cip.mmgr;

import java.util.Hashtable;

/**
 * Stand-in for the phone's audio hardware (handset, speaker, tone generator, ringer, DSP media
 * streams): prints "audio <part> <setting>" on standard output whenever a part changes; every part starts
 * "off".
 */
public class AudioHardware
{
    private static final Hashtable parts = new Hashtable();

    public static synchronized void set(String part, String setting)
    {
        if(setting.equals(parts.containsKey(part) ? parts.get(part) : "off"))
            return;
        parts.put(part, setting);
        System.out.println("audio " + part + " " + setting);
    }
}
