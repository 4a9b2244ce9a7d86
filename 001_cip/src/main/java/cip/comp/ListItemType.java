/*
 * Integer codes for list item kinds, numbered 0 to 22 with no gaps or repeats, each held in a
 * public static int field. QtProvider passes each item's getType() int through to the native layer
 * unchanged.
 */
package cip.comp;

public class ListItemType {
	public static int TYPE_NORMAL		      = 0;
	public static int TYPE_MENU		         = 1;
	public static int TYPE_TEXTFILED		   = 2;
	public static int TYPE_TOGGLE		      = 3;
	public static int TYPE_IPV4_ADDR		   = 4;
	public static int TYPE_IPV6_ADDR		   = 5;
	public static int TYPE_VALUE		      = 6;
	public static int TYPE_APPMENU		   = 7;
	public static int TYPE_BLANK		      = 8;
	public static int TYPE_VALUEMENU		   = 9; //when show value and items at the same time
	public static int TYPE_CALLHISTORY		= 10;
	public static int TYPE_TRUSTINFO		   = 11;
	public static int TYPE_CALLDETAIL		= 12;
	public static int TYPE_SESSIONITEM		= 13;
	public static int TYPE_ICONITEM		   = 14;
	public static int TYPE_ICONMENUITEM		= 15;
	public static int TYPE_XSIMENU		   = 16;
	public static int TYPE_TEXTFILED_WITHPREFIX		= 17;
	public static int TYPE_ICONTOGGLEITEM		= 18;
	public static int TYPE_VVM_MSG		    = 19;
	public static int TYPE_NOTEITEM			= 20;
	public static int TYPE_BLFITEM          = 21;
   public static int TYPE_SEGMENTAL_INPUT  = 22;
}
