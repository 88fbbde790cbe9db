package core;

import java.util.Enumeration;

import org.jabber.jabberbeans.RosterItem;

/**
 * One roster item with its presence state: type ("online" or "offline"),
 * show and status. An entry made from a roster load or push starts offline,
 * until presence arrives.
 */
public class RosterEntry {

	private static final String kPresenceTypeOffline = "offline";
	private static final String kPresenceShowEmpty = "";

	private RosterItem ri;
	private String type;
	private String show;
	private String status;

	/**
	 * Entry of a roster item whose presence is not known yet: offline, empty show, no status.
	 */
	public RosterEntry(RosterItem ri) {
		this(ri, kPresenceTypeOffline, kPresenceShowEmpty, null);
	}

	public RosterEntry(RosterItem ri, String type, String show, String status) {
		this.ri = ri;
		this.type = type;
		this.show = show;
		this.status = status;
	}

	public RosterItem getRosterItem() {
		return ri;
	}

	public void setRosterItem(RosterItem ri) {
		this.ri = ri;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getShow() {
		return show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * True if one of the item's groups contains the text: client groups are named
	 * like "class.$QUEUE", so groupContains("$QUEUE") finds them. False without an item.
	 */
	public boolean groupContains(String text) {
		if (ri == null) {
			return false;
		}
		Enumeration groups = ri.enumerateGroups();
		while (groups.hasMoreElements()) {
			if (groups.nextElement().toString().indexOf(text) > -1) {
				return true;
			}
		}
		return false;
	}

	public String toString() {
		return ri + " type:" + type + " show:" + show + " status:" + status;
	}
}
