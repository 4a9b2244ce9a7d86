package cip.setg;

import cip.cfg.DeviceNetworkCapabilities;
import cip.io.IpAddress;
import cip.logger.Level;
import cip.props.IntegerProperty;
import cip.props.Property;
import cip.props.StringProperty;
import cip.sys.SystemManager;
import cip.util.StringTokenizer;

/** This class provides the interface to the IpStacksStateProperty.
  * The IP stack state property is two integers (ipv4 and ipv6)
  * concatenated with a comma.
 */

public final class IpStacksStateProperty
    extends StringProperty
    implements Cloneable
{

    /** These values are requested states rather than actual states
     */
    public static final int RESET_NETWORK_SETTINGS        = -100;
    /**
     * These requested-state codes share one integer space with the actual states in the tables
     * below. A new actual state must not reuse -100, -99, -1, 0 or 14, or isFakeState would report
     * it as a request.
     */
    public static final int DHCP_NOT_CHANGED              = -99;
    public static final int SET_DHCP_COLDBOOT             = 14;
    public static final int SET_DHCP_DISABLED             = -1;
    public static final int SET_DHCP_FAST                 = 0;
    
    /**
     * The same timeout code, 20, is used for both the IPv4 and the IPv6 stack.
     */
    public static final int DHCP_TIMEOUT                  = 20;
    
    public static final int IPV4_DUPLICATE_IP_DETECTED_DISABLED    = 15;
    public static final int IPV6_DUPLICATE_IP_DETECTED_DHCP6       = 116;
    public static final int IPV6_DUPLICATE_IP_DETECTED_RA          = 124;
    public static final int IPV6_DUPLICATE_IP_DETECTED_DISABLED  = 200;
    
    
    /** boolean function isFakeState(int state)
     *  @return TRUE if state is not an actual state, but a requested value
     */
    public static boolean isFakeState (int state){
    	switch(state)
    	{
    	case SET_DHCP_COLDBOOT        :
    	case SET_DHCP_DISABLED        : 
    	case SET_DHCP_FAST            :
    	case RESET_NETWORK_SETTINGS   :
    	case DHCP_NOT_CHANGED         : return true;
    	default                       : return false;
    	}    	
    }
    
    /** boolean function isNetWorkReady()
     *  @return TRUE if the wired port, or else the WLAN, has a link and the IPv4 stack is valid
     */
    public static boolean isNetWorkReady(){
    	boolean valid_network = false;
    	// This loop is a breakable block. Every path ends in break, so the body runs exactly once.
    	while(true)
    	{
			// check if no link at all 
			// if network port has no link, check WLAN as the fallback connect mode
          	if(((PortConfigProperty)SystemManager.getPropertyManager().getProperty("device.settings.network.swportstatus")).isNoLink()) 	
          	{
          	    // With no wired link, a device without WLAN support is never reported ready.
          	    if(!DeviceNetworkCapabilities.supportsWlan())
          	    	break;
          	    	
          	    int wlanstate = ((IntegerProperty)SystemManager.getPropertyManager().getProperty("device.settings.wlan.state")).getValue(); 
          	    
          	    // Any WLAN state other than 9 leaves the result false.
          	    if (wlanstate != 9)
          		    break;

          	    valid_network = ((IpStacksStateProperty)SystemManager.getPropertyManager().getProperty("device.settings.network.ipstacksstate")).isIPv4Valid();
          	    break;
          	}
          	
          	// With a wired link, only the IPv4 stack state decides the result. WLAN is not
          	// consulted.
          	valid_network = ((IpStacksStateProperty)SystemManager.getPropertyManager().getProperty("device.settings.network.ipstacksstate")).isIPv4Valid();
	    	break;
    	}
    		
    	return valid_network;
    }
    
    /** boolean function isIPStackAndAddressValid ()
     *  @return TRUE only if both the IP Address and IP stack state are valid.
     *
     *  The IP Address mode determines which IP stack and IP Address
     *  must be valid; in dual mode, either address being valid is enough.
     */
    public static boolean isIPStackAndAddressValid (){
        boolean rtn = false;
	try {
            IPAddressingModeProperty ipaddrmode =
		( IPAddressingModeProperty ) Property.getProperty ("device.settings.config.ipaddressingmode");
	    IpStacksStateProperty ipstackstate = 
		( IpStacksStateProperty )SystemManager.getPropertyManager().getProperty ( "device.settings.network.ipstacksstate" );

            // If the mode matches but its stack is invalid, control falls to the later branches.
            // Their mode tests fail, so rtn stays false.
            if ( ipaddrmode.onlyOperateIpV4Mode() && ipstackstate.isIPv4Valid() ){
	        if (IpAddress.isIpv4AddressValid() == true) rtn = true;     //If only IPV4, use both conditions to check
	    } else if ( ipaddrmode.onlyOperateIpV6Mode() && ipstackstate.isIPv6Valid() ){
	        if (IpAddress.isIpv6AddressValid() == true) rtn = true;     //If only IPV6, use both conditions to check
	    } else if ( ipaddrmode.operateInDualIpMode() && ipstackstate.haveAValidIpStack() ){
	        if (IpAddress.isIpv4AddressValid() == true) rtn = true;    //If IPV4 Address is valid ok!
	        if (IpAddress.isIpv6AddressValid() == true) rtn = true;    //Or if IPV6 Address is valid ok!
	    }
	} catch ( Throwable e ) {
	    e.printStackTrace();
	}
	return rtn;
    }
    
    /** boolean function hasValidTftpAddress()
     *  @return TRUE if at least one TFTP address is valid.
     *  If IP Mode is Dual mode, TFTP may be configured with both IPV4 and IPV6
     *  and only one may be valid at any one time.
     */
    public static boolean hasValidTftpAddress(){
        
        boolean rtn = false;
	try {
            IPAddressingModeProperty ipaddrmode =
		( IPAddressingModeProperty ) Property.getProperty ("device.settings.config.ipaddressingmode");
	    IpStacksStateProperty ipstackstate = 
		( IpStacksStateProperty )SystemManager.getPropertyManager().getProperty ( "device.settings.network.ipstacksstate" );

            if ( ipaddrmode.onlyOperateIpV4Mode() && ipstackstate.isIPv4Valid() ){
	        // Index 0 is queried for IPv4 and index 1 for IPv6.
	        rtn = IpAddress.isTFTPAddressValid( 0 );
	    } else if ( ipaddrmode.onlyOperateIpV6Mode() && ipstackstate.isIPv6Valid() ){
	        rtn = IpAddress.isTFTPAddressValid( 1 );
	    } else if ( ipaddrmode.operateInDualIpMode() && ipstackstate.haveAValidIpStack() ){
	        // Both addresses are always evaluated in dual mode, and either being valid is enough.
	        boolean ret1 = IpAddress.isTFTPAddressValid( 0 );
                boolean ret2 = IpAddress.isTFTPAddressValid( 1 );
                
                //Will be true only if at least one of the TFTP servers defined is valid
	        rtn = (ret1 || ret2);
	    }
	} catch ( Throwable e ) {
	    e.printStackTrace();
	}
	return rtn;
    }

    //Fields

    private int ipv4State = 5; // DHCP init
    /**
     * 5 decodes as DHCP INIT, which matches the "5,5" value set by the constructor.
     */
    private int ipv6State = 5;

    /**
     * This holds the string last decoded. extractValues re-parses only when getValue() no longer
     * equals it.
     */
    private String nativeVal = "";

    /**
     * Set by reDhcp and cleared only by the Fetch...InvalidPendingState methods.
     */
    private boolean ipv4InvalidPending = false;
    
    private boolean ipv6InvalidPending = false;
  
    /** Constructor, initializes the value to "5,5"
     */
    public IpStacksStateProperty ()
    {
   super (Integer.toString (5) + "," + Integer.toString (5));
   // Indicate that a notification is to be made to other threads
   //  when this property changes
   notifyPropertyCopy = true;
    }

    /** method to set the value.
     * @param v The new value to assign.
     * @see cip.props.StringProperty#setValue(String)
     */
    public boolean setValue (String v)
    {
   // For a badly formed v, getIPStacksString logs its own error and returns "", so the trace shows
   // an empty target.
   if (TraceDefaults.checkLevel (Level.NOTICE))
       TraceDefaults.traceInterface.
       notice (this.getClass ().getName (),
          "?",
          "IpStacksStateProperty changed from \"" +
          this.toString () + "\" " +
          "to \"" + getIPStacksString (v) + "\"");
   // Compare the new value with the current existing value
   boolean diff = ((getValue () == null && v != null) ||
          (!getValue ().equals (v)));

   // Set the new value
   boolean changed = super.setValue (v);

   // If the original value is the same as the new value, set
   //  the property to changed. This is needed to update the non-
   //  cached data (i.e. int and string) no matter if the serialized
   //  value changed.

   if (!diff)
   {
       super.setPropertyChanged ();
   }
   return (changed);
    }

    /** Method to set the value.
     * @see cip.props.StringProperty#setValue(String)
     */
    public void setValue (int ipv4, int ipv6)
    {
   // This calls the StringProperty setter directly, so it skips the change trace and the forced
   // change marking of setValue(String).
   super.setValue (packValues (ipv4, ipv6));
    }

    /**  Sets both states and commits the property.
      *  A state of -1 marks the invalid state of that stack as pending.
    */
    public void reDhcp (int ipv4, int ipv6) {

	// Only -1 (SET_DHCP_DISABLED) sets a pending flag. Other values never clear a flag that is
	// already set.
	if (ipv4 == SET_DHCP_DISABLED) {
	    ipv4InvalidPending = true;
	}
	
	
	if(ipv6 == SET_DHCP_DISABLED) {
 	    ipv6InvalidPending = true;
	}

	// The value is stored before commit so that the commit carries both new states. For example,
	// (-1, 100) stores "-1,100".
	super.setValue (packValues (ipv4, ipv6));
	commit ();
    }

    /** Booleans which determine if the IPv4 state, the IPv6 state, or either of them is valid.
     */
    public boolean isIPv4Valid ()          {return isIPStackValid (getIPv4State ());}
    public boolean isIPv6Valid ()          {return isIPStackValid (getIPv6State ());}
    public boolean haveAValidIpStack ()    {return (isIPv4Valid () || isIPv6Valid () );}
    
    /** String representation of the current IPv4 / IPv6 state.
        */
    public String IPv4StatetoString ()     {return IPv4StatetoString (getIPv4State ());}
    public String IPv6StatetoString ()     {return IPv6StatetoString (getIPv6State ());}
    
    /** Method to get the state in a human readable form (i.e a string)
     * @param state The state.
     * @return The state name, or an illegal state string for unknown states.
     */
    public static String IPv4StatetoString (int state)
    {
   	StringBuffer sb = new StringBuffer ();
   	switch (state)
   	{
   	case 5                       : sb.append ("DHCP INIT"); break;
   	case 6                       : sb.append ("DHCP REBOOT"); break;
   	case 7                       : sb.append ("DHCP REQUESTING"); break;
   	case 4                       : sb.append ("DHCP RESYNC"); break;
   	case 1                       : sb.append ("DHCP BOUND"); break;
   	case 8                       : sb.append ("DHCP RENEWING"); break;
   	case 9                       : sb.append ("DHCP REBINDING"); break;
   	case DHCP_TIMEOUT            : sb.append ("DHCP TIMEOUT"); break;
   	case 10                      : sb.append ("DHCP INVALID"); break;
   	case 11                      : sb.append ("DHCP UNRECOGNIZED"); break;
   	case RESET_NETWORK_SETTINGS  : sb.append ("RESET NETWORK SETTINGS"); break;
   	case DHCP_NOT_CHANGED        : sb.append ("DHCP NOT CHANGED"); break;
   	case SET_DHCP_COLDBOOT       : sb.append ("SET DHCP COLDBOOT");break;
   	case 12                      : sb.append ("DHCP WAITING COLDBOOT TIMEOUT"); break;
   	case SET_DHCP_DISABLED       : sb.append ("SET DHCP DISABLED"); break;
   	case 2                       : sb.append ("DHCP DISABLED"); break;
   	case SET_DHCP_FAST           : sb.append ("SET DHCP FAST"); break;
	case 3 		             : sb.append ("CDP INIT"); break;
	case 13 		     : sb.append ("CDP BOUND"); break;
	case IPV4_DUPLICATE_IP_DETECTED_DISABLED : sb.append ("DISABLED DUPLICATE IP"); break;
	
	case 99                      : sb.append ("IPV4 STACK TURNED OFF"); break;

	default                      : sb.append ("ILLEGAL IPV4 STATE " + state); break;
   	}

   	return (sb.toString ());
    }

    
    public static String IPv6StatetoString (int state)
    {
   	StringBuffer sb = new StringBuffer ();
   	switch (state)
   	{
   	case RESET_NETWORK_SETTINGS  : sb.append ("RESET NETWORK SETTINGS"); break;
   	case DHCP_NOT_CHANGED        : sb.append ("DHCP6 NOT CHANGED"); break;
   	case SET_DHCP_DISABLED       : sb.append ("SET DHCP6 DISABLED"); break;
   	case SET_DHCP_FAST           : sb.append ("SET DHCP6 FAST"); break;
   	case SET_DHCP_COLDBOOT       : sb.append ("SET DHCP6 COLDBOOT"); break;
   	case 100                     : sb.append ("DHCP6 INIT"); break;
	case 101                     : sb.append ("DHCP6 SOLICIT"); break;
	case 102                     : sb.append ("DHCP6 REQUEST"); break;
	case 103                     : sb.append ("DHCP6 RENEW"); break;
	case 104                     : sb.append ("DHCP6 REBIND"); break;
	case 105                     : sb.append ("DHCP6 RELEASING"); break;
	case 106                     : sb.append ("DHCP6 RELEASED"); break;
    case 125  	    	         : sb.append ("DHCP6 DADING"); break;
	case 107                     : sb.append ("DHCP6 BOUND"); break;
	case 108                     : sb.append ("DHCP6 DISABLING"); break;
	case 109                     : sb.append ("DHCP6 DISABLED"); break;
	case 112                     : sb.append ("DHCP6 INFOREQ"); break;
	case 113                     : sb.append ("DHCP6 INFOREQ DONE"); break;
	case DHCP_TIMEOUT            : sb.append ("DHCP6 TIMEOUT"); break;
	case 114                     : sb.append ("DHCP6 INVALID"); break;
	case 115                     : sb.append ("DHCP6 UNRECOGNIZED"); break;
	case 121                     : sb.append ("DHCP6 WAITING COLDBOOT TIMEOUT"); break;
	case 110                     : sb.append ("DHCP6 DECLINING"); break;
	case 111                     : sb.append ("DHCP6 DECLINED"); break;
	case 122                     : sb.append ("DHCP6 TIMEOUT USING RESTORED VAL"); break;
	case 123                     : sb.append ("DHCP6 TIMEOUT. CANNOT RESTORE"); break;
	
	case 3                       : sb.append ("CDP INIT"); break;
	case 13                      : sb.append ("CDP BOUND"); break;
	
	case IPV6_DUPLICATE_IP_DETECTED_DHCP6 : sb.append ("DHCP6 DECLINED DUPLICATE IP"); break;

	case IPV6_DUPLICATE_IP_DETECTED_DISABLED :sb.append ("DISABLED DUPLICATE IPV6"); break;


	// Router advertisement states
	case 117                         : sb.append ("ROUTER ADVERTISE., (GOOD IP)"); break;
	case 119                         : sb.append ("UNRECOGNIZED MANAGED BY"); break;
	case 118                         : sb.append ("ROUTER ADVERTISE., (BAD IP)"); break;
	case 120                         : sb.append ("ROUTER ADVERTISE., DISREGARDED"); break;
	case IPV6_DUPLICATE_IP_DETECTED_RA    : sb.append ("ROUTER ADVERTISE., (DUPLICATE IP)"); break;

	case 199 : sb.append ("IPV6 STACK TURNED OFF"); break;


	default                      : sb.append ("ILLEGAL IPV6 STATE " + state); break;
        }

        return (sb.toString ());
    }
    /** Method to return the decoded IPv4 state
     */
    public int getIPv4State () {extractValues (); return ipv4State;}
    /** Method to return the decoded IPv6 state
     */
    public int getIPv6State () {extractValues (); return ipv6State;}

    
    /** Method to decode the internal value into its individual IP stack state components
      */
    private void extractValues ()
    {
   	boolean parse_error = false;

   	// On a parse error nativeVal is still updated, so the same bad string is logged once and not
   	// re-parsed. The states keep their previous values.
   	if (!nativeVal.equals (getValue ()))
   	{
       // Save the new value...
       nativeVal = getValue ();
       
       // Extract the individual IP stack values
       StringTokenizer st = new StringTokenizer (nativeVal, ",");
       // -- two tokens are expected
       if (st.countTokens () == 2)
       {
      	 String ipv4Token = st.nextToken ();
      	 String ipv6Token = st.nextToken ();
      	 // Attempt to extract the numeric values
      	 try {
      	     // If the IPv4 token parses but the IPv6 token does not, ipv4State takes the new value
      	     // and ipv6State keeps the old one. Integer.parseInt does not trim, so " 107" fails.
      	     ipv4State = Integer.parseInt (ipv4Token);
      	     ipv6State = Integer.parseInt (ipv6Token);
      	 } catch (NumberFormatException e) {
      	     parse_error = true;
      	 }
       } else
      	 parse_error = true;

       // Log that a parse error was detected
       if ( parse_error && TraceDefaults.checkLevel (Level.ERROR))
      	 TraceDefaults.traceInterface.error (getClass ().getName (),
      				     "?",
      				     "Incorrect format received for IpStacksStateProperty " +
      		"[" + nativeVal + "]");

   	}
    }

    /** Method to pack a pair of IP stack states into one string.
     */
    private String packValues (int ipv4, int ipv6)
    {
   	// For example, (1, 107) packs to "1,107", the form that extractValues expects.
   	return
    	    Integer.toString (ipv4) + "," + Integer.toString (ipv6);
    }

    /** Boolean which determines if the IP stack state indicates a bound condition
     *  @return TRUE if the IP stack state is DHCP BOUND or DHCP6 BOUND.
     */
    public static boolean isDHCPBound(int state)
    {
	boolean bound = false;
	switch(state)
	{
	// 1 is DHCP BOUND for IPv4 and 107 is DHCP6 BOUND for IPv6.
	case 1: case 107: bound =  true; break;
	default: bound = false;
   	}
   	return bound;
    }
    public boolean isDHCPv4Bound() {   return isDHCPBound(getIPv4State ()); }
    public boolean isDHCPv6Bound() {   return isDHCPBound(getIPv6State ()); }
    
    //===========================================================
    public static boolean isDHCPDisabled(int state)
    {
	
	boolean disabled =  false;
	switch(state)
	{
	// Disabled covers DHCP DISABLED (2), DHCP6 DISABLED (109), DHCP6 DISABLING (108), the
	// requested SET_DHCP_DISABLED and both duplicate-IP disabled states.
	case 2: case 109: disabled =  true; break;
	case 108 : disabled = true; break;
	case SET_DHCP_DISABLED: disabled = true; break;
	case IPV4_DUPLICATE_IP_DETECTED_DISABLED :
	case IPV6_DUPLICATE_IP_DETECTED_DISABLED : disabled = true; break;   
   	}
   	return (disabled);
    }
    public boolean isDHCPv4Disabled(){  return isDHCPDisabled(getIPv4State ()); }
    public boolean isDHCPv6Disabled(){  return isDHCPDisabled(getIPv6State ()); }

    //===========================================================
    public static boolean isDHCPTimedOut(int state)
    {
	boolean timedout = false;

	switch (state)
	{
	case DHCP_TIMEOUT:
	// 122, a timeout with a restored value, also counts as a valid stack in isIPStackValid.
	case 122:
	case 123: timedout = true; break;
	}
	return (timedout);
    }
    public boolean isDHCPv4TimedOut () {   return isDHCPTimedOut(getIPv4State ());}
    public boolean isDHCPv6TimedOut () {   return isDHCPTimedOut(getIPv6State ());}

    //===========================================================

    public static boolean isIPStackValid(int state){
    	boolean valid = false;
	// One table serves both stacks. IPv4 codes 1, 2, 4, 8, 9 and IPv6 codes 103, 104, 107, 109,
	// 122, 117 do not overlap. A disabled stack (2 or 109) counts as valid.
	switch(state){
	case 1			: 	valid = true; break;
	case 2			:	valid = true; break;
	case 4			:	valid = true; break;
	case 8			:	valid = true; break;
	case 9			: 	valid = true; break;
	
	case 103 		: 	valid = true; break;
	case 104 		: 	valid = true; break;
	case 107 		: 	valid = true; break;
	case 109		:	valid = true; break;
	case 122		: 	valid = true; break;
	case 117		:	valid = true; break;
	
	default 			:	 valid = false; break;
	}
	return (valid);
    }
   
    /** Boolean which is TRUE if IPv4 or IPv6 stack is duplicated address
     */
    public static boolean isDuplicated(int state)
    {
       	boolean enabled = false;
       	switch (state)
       	{
       	case IPV4_DUPLICATE_IP_DETECTED_DISABLED  :
        case IPV6_DUPLICATE_IP_DETECTED_RA    :
       	case IPV6_DUPLICATE_IP_DETECTED_DHCP6 :
       	case IPV6_DUPLICATE_IP_DETECTED_DISABLED:
       	    enabled = true;
       	}

   	return (enabled);
    }
    public boolean isIPv4Duplicated () {   return isDuplicated(getIPv4State ()); }
    public boolean isIPv6Duplicated () {   return isDuplicated(getIPv6State ()); }

    /**   Boolean which is TRUE if either IPv4 or IPv6 stack is duplicated
     */
    public boolean isDuplicateIPAddress (){
        extractValues ();
        // Unlike isDuplicated, this accepts 15 only in the IPv4 slot and the three IPv6 codes only
        // in the IPv6 slot.
        if ((ipv4State == IPV4_DUPLICATE_IP_DETECTED_DISABLED) ||
      (ipv6State == IPV6_DUPLICATE_IP_DETECTED_DHCP6)||
      (ipv6State == IPV6_DUPLICATE_IP_DETECTED_RA    )||
      (ipv6State == IPV6_DUPLICATE_IP_DETECTED_DISABLED)
        )
            return true;
        else
            return false;
    }

    public boolean isDuplicateIPv4Address (){
    	extractValues ();
        if (ipv4State == IPV4_DUPLICATE_IP_DETECTED_DISABLED) return true;
        else return false;
    }

    public boolean isDuplicateIPv6Address (){
        extractValues ();

        if ((ipv6State == IPV6_DUPLICATE_IP_DETECTED_DHCP6)||
		(ipv6State == IPV6_DUPLICATE_IP_DETECTED_RA    )||
		(ipv6State == IPV6_DUPLICATE_IP_DETECTED_DISABLED))
        {
            return true;
        }
        else
	{
            return false;
        }
    }    

    // Inherited from Property
    public final int getClassVersion ()
    {
   	return 1;
    }



    /**
     * Read-and-clear: a second call returns false until reDhcp sets the flag again.
     */
    public boolean FetchIpv4InvalidPendingState()
    {
	boolean v = ipv4InvalidPending;

	ipv4InvalidPending = false;

	return v;
    }
    
    public boolean FetchIpv6InvalidPendingState()
    {
	
	boolean v = ipv6InvalidPending;
	ipv6InvalidPending = false;
	return v;
    }
    
    /** Method to clone
     * @return A clone
     * @see cip.props.StringProperty#clone()
     */
    public Object clone ()
   throws CloneNotSupportedException
    {
   return (super.clone ());
    }

    /** String representation of state.
     * The result format is IPv4-stack-state:1 (DHCP BOUND), IPv6-stack-state:107 (DHCP6 BOUND) for example.
     */
    public String toString () {
	// Calling getIPv4State re-decodes the value, so toString can log a format error.
	StringBuffer result = new StringBuffer();
	result.append("IPv4-stack-state:");
	result.append(getIPv4State());
	result.append(" (");
	result.append(IPv4StatetoString());
	result.append("), ");

	result.append("IPv6-stack-state:");
	result.append(getIPv6State());
	result.append(" (");
	result.append(IPv6StatetoString());
	result.append(")");
	return result.toString();
    }
    
        /** 
     * @param v A string representation of two integers, comma separated
     *  
     * Decodes the incoming string into two integers, for IPV4 and IPV6 states.
     * If successful, it produces a formatted string of the same form as toString().
     * 
     * If there is a parse error, it logs an error and returns an empty string.
     */
    public static String getIPStacksString (String v)
    {
	// A null or blank input returns "" without logging.
	if ( ( v == null ) || ( v.trim ().length () == 0 ) ){
	    return "";
	    
	}
	boolean parse_error = false;

   	// Extract the individual IP stack values
   	StringTokenizer st = new StringTokenizer (v, ",");
   	int ipv4;
   	int ipv6;
	// Any token count other than two is logged as a format error and gives "".
	if (st.countTokens () == 2)
   	{
    	    String ipv4Token = st.nextToken ();
    	    String ipv6Token = st.nextToken ();
    	    // Attempt to extract the numeric values
    	    try { 
		ipv4 = Integer.parseInt (ipv4Token);
    		ipv6 = Integer.parseInt (ipv6Token);

		StringBuffer result = new StringBuffer();
		result.append("IPv4-stack-state:");
		result.append(ipv4);
		result.append(" (");
		result.append(IPv4StatetoString(ipv4));
		result.append("), ");

		result.append("IPv6-stack-state:");
		result.append(ipv6);
		result.append(" (");
		result.append(IPv6StatetoString(ipv6));
		result.append(")");

		return result.toString();
		    
    	    } 
	    catch (NumberFormatException e) {
		parse_error = true;
	    }
   	}
	else
	    parse_error = true;
	    
   	// Log that a parse error was detected
	if ( parse_error && TraceDefaults.checkLevel (Level.ERROR))
	    TraceDefaults.traceInterface.error ("IpStacksStateProperty",
						"?",
						"Incorrect format \"" + v + "\"");
	
	return "";

    }

   

}
