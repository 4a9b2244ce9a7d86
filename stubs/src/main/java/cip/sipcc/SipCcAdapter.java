package cip.sipcc;

/**
 * Stand-in for the call-control stack's adapter (native SIP stack). Only the IP stack states the
 * config module hands to it so far.
 */
public class SipCcAdapter
{
    public static int ipv4StackState = -99;
    public static int ipv6StackState = -99;
}
