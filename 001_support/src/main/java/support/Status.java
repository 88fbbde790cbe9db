/*
 * Holds integer status codes that double as indices into parallel lookup tables of description
 * strings and icons, filled once at class load from SystemDataBean attributes. The codes fall into
 * four groups: presence, connection, link and shop. Each group has its own predicate, and isValid
 * joins them. Every public getter checks its predicate first, so it returns null for an unknown
 * code instead of indexing out of range.
 */
package support;

import javax.swing.ImageIcon;

public class Status {
	/**
	 * Codes 0 to 12 are the positions read in descriptions and icons, and codes 0 to 4 also index
	 * shows and types. The predicates below split them into presence 0–4, connection 5–8, link
	 * 9–10 and shop 11–12.
	 */
	public static final int UNAVAILABLE = 0;
	public static final int CHAT = 1;
	public static final int AWAY = 2;
	public static final int XA = 3;
	public static final int DND = 4;
	public static final int CONNECTING = 5;
	public static final int CONNECTED = 6;
	public static final int DISCONNECTED = 7;
	public static final int CONNECTFAILED = 8;
	public static final int SOCKET = 9;
	public static final int TUNNEL = 10;
	public static final int SHOPOPEN = 11;
	public static final int SHOPCLOSE = 12;
	
	private static final String 
		KEY_MSGUNAVAILABLE = "Status.Msg.Unavailable",
		KEY_MSGCHAT = "Status.Msg.Chat",
		KEY_MSGAWAY = "Status.Msg.Away",
		KEY_MSGXA = "Status.Msg.Xa",
		KEY_MSGDND = "Status.Msg.Dnd",
		KEY_ICONUNAVAILABLE = "Status.Icon.Unavailable",
		KEY_ICONCHAT = "Status.Icon.Chat",
		KEY_ICONAWAY = "Status.Icon.Away",
		KEY_ICONXA = "Status.Icon.Xa",
		KEY_ICONDND = "Status.Icon.Dnd",
		KEY_MSGCONNECTING = "Status.Msg.Connecting",
		KEY_MSGCONNECTED = "Status.Msg.Connected",
		KEY_MSGDISCONNECTED = "Status.Msg.Disconnected",
		KEY_MSGCONNECTFAILED = "Status.Msg.ConnectFailed",
		KEY_MSGSOCKET = "Status.Msg.Socket",
		KEY_MSGTUNNEL = "Status.Msg.Tunnel",
		KEY_ICONSOCKET = "Status.Icon.Socket",
		KEY_ICONTUNNEL = "Status.Icon.Tunnel",
		KEY_MSGSHOPOPEN = "Status.Msg.Shop.Open",
		KEY_MSGSHOPCLOSE = "Status.Msg.Shop.Close",
		KEY_ICONSHOPOPEN = "Status.Icon.Shop.Open",
		KEY_ICONSHOPCLOSE = "Status.Icon.Shop.Close";

	// Note that the elements of 'shows' corresponds to the descriptions and icons!
	// i.e. shows[3] = XA = "xa" 
	static final String[] shows = {
	    	null, "chat", "away", "xa", "dnd", null, null, null, null
	    };

	/**
	 * Only UNAVAILABLE has a type string, so getType(UNAVAILABLE) gives "unavailable" while
	 * getType(AWAY) gives null.
	 */
	static final String[] types = {
			"unavailable", null, null, null, null, null, null, null, null
		};

	/**
	 * Read from SystemDataBean when Status is first loaded, so these attributes must be set before
	 * any use of Status. The order must match the code constants: entry 3 is read for XA.
	 */
	static final String[] descriptions = {
	    	(String) SystemDataBean.getAttribute(KEY_MSGUNAVAILABLE),
	    	(String) SystemDataBean.getAttribute(KEY_MSGCHAT),
	    	(String) SystemDataBean.getAttribute(KEY_MSGAWAY),
	    	(String) SystemDataBean.getAttribute(KEY_MSGXA),
	    	(String) SystemDataBean.getAttribute(KEY_MSGDND),
	    	(String) SystemDataBean.getAttribute(KEY_MSGCONNECTING),
	    	(String) SystemDataBean.getAttribute(KEY_MSGCONNECTED),
	    	(String) SystemDataBean.getAttribute(KEY_MSGDISCONNECTED),
	    	(String) SystemDataBean.getAttribute(KEY_MSGCONNECTFAILED),
	    	(String) SystemDataBean.getAttribute(KEY_MSGSOCKET),
	    	(String) SystemDataBean.getAttribute(KEY_MSGTUNNEL),
	    	(String) SystemDataBean.getAttribute(KEY_MSGSHOPOPEN),
	    	(String) SystemDataBean.getAttribute(KEY_MSGSHOPCLOSE)
        };
    
	/**
	 * The connection codes reuse presence icons. CONNECTING, DISCONNECTED and CONNECTFAILED show
	 * the unavailable icon, and CONNECTED shows the chat icon. Each attribute holds a resource
	 * path resolved through Status.class.getResource.
	 */
	private static final ImageIcon[] icons = {
	    	new ImageIcon(Status.class.getResource((String) SystemDataBean.getAttribute(KEY_ICONUNAVAILABLE))),
	    	new ImageIcon(Status.class.getResource((String) SystemDataBean.getAttribute(KEY_ICONCHAT))),
	    	new ImageIcon(Status.class.getResource((String) SystemDataBean.getAttribute(KEY_ICONAWAY))),
	    	new ImageIcon(Status.class.getResource((String) SystemDataBean.getAttribute(KEY_ICONXA))),
	    	new ImageIcon(Status.class.getResource((String) SystemDataBean.getAttribute(KEY_ICONDND))),
	    	new ImageIcon(Status.class.getResource((String) SystemDataBean.getAttribute(KEY_ICONUNAVAILABLE))),
	    	new ImageIcon(Status.class.getResource((String) SystemDataBean.getAttribute(KEY_ICONCHAT))),
	    	new ImageIcon(Status.class.getResource((String) SystemDataBean.getAttribute(KEY_ICONUNAVAILABLE))),
	    	new ImageIcon(Status.class.getResource((String) SystemDataBean.getAttribute(KEY_ICONUNAVAILABLE))),
	    	new ImageIcon(Status.class.getResource((String) SystemDataBean.getAttribute(KEY_ICONSOCKET))),
	    	new ImageIcon(Status.class.getResource((String) SystemDataBean.getAttribute(KEY_ICONTUNNEL))),
	    	new ImageIcon(Status.class.getResource((String) SystemDataBean.getAttribute(KEY_ICONSHOPOPEN))),
	    	new ImageIcon(Status.class.getResource((String) SystemDataBean.getAttribute(KEY_ICONSHOPCLOSE)))
	    };

	/**
	 * True only for codes 0 to 4, the presence codes that index shows and types.
	 */
	public static boolean isValidPresence(int status) {
		if (	status == Status.UNAVAILABLE ||
				status == Status.CHAT ||
				status == Status.AWAY ||
				status == Status.XA ||
				status == Status.DND)
			return true;

		return false;
	}
	
	/**
	 * Connection codes 5 to 8, set by StatusBar from connection events.
	 */
	public static boolean isValidConnection(int status) {
		if (	status == Status.CONNECTING ||
				status == Status.CONNECTED ||
				status == Status.DISCONNECTED ||
				status == Status.CONNECTFAILED)
			return true;
			
		return false;
	}
	
	public static boolean isValidLink(int status) {
		if (		status == Status.SOCKET ||
				status == Status.TUNNEL)
			return true;
		
		return false;
	}
	
	public static boolean isValidShopStatus(int status) {
		if(		status == Status.SHOPOPEN ||
				status == Status.SHOPCLOSE)
			return true;
		
		return false;
	}
	
	/**
	 * Covers all thirteen constants, so any code from 0 to 12 passes; getDescription and getIcon
	 * rely on this to stay inside their 13-entry arrays.
	 */
	public static boolean isValid(int status) {
		if (	Status.isValidPresence(status) ||
				Status.isValidConnection(status) ||
				Status.isValidLink(status)||
				Status.isValidShopStatus(status))
			return true;
			
		return false;
	}
	
	/**
	 * getShow(UNAVAILABLE) returns null because shows[0] is null; only CHAT through DND have a
	 * show string.
	 */
	public static String getShow(int status)
		{ return (Status.isValidPresence(status))? Status.shows[status] : null; }

	public static String getType(int status)
	{ return (Status.isValidPresence(status))? Status.types[status] : null; }
	
	/**
	 * Example: getDescription(XA) passes isValid(3) and returns descriptions[3], the Status.Msg.Xa
	 * attribute; getDescription(13) returns null.
	 */
	public static String getDescription(int status)
		{ return (Status.isValid(status))? Status.descriptions[status] : null; }
	
	/**
	 * Same guard as getDescription. getIcon(CONNECTED) returns icons[6], which holds the chat
	 * icon.
	 */
	public static ImageIcon getIcon(int status)
		{ return (Status.isValid(status))? Status.icons[status] : null; }

}
