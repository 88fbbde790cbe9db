package core;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.util.JID;

import shared.JIDUtil;

/**
 * Occupants of conference rooms, keyed by the full JID string including the resource, so each
 * nickname in a room is its own entry.
 */
public class ConferenceMap extends Hashtable<String, RosterEntry> {
    private static final boolean DEBUG = false;
    private static final long serialVersionUID = 1L;
    private ConnectionBean cb;

    private Vector<RosterDisplay> conferenceMapListeners;

    public ConferenceMap(ConnectionBean cb) {
        this.cb = cb;
        // The presence listener is registered on construction and never removed here, so the map
        // follows presence packets for as long as the connection holds it.
        cb.addPacketListener(new ConferenceMapPresenceListener(this));

        conferenceMapListeners = new Vector<RosterDisplay>();
    }

    public boolean isPresent(JID jid){
        return containsKey(jid.toString());
    }
    
    public void addRosterEntry(JID jid, RosterEntry re) {
        put(jid.toString(), re);
    }
    
    public RosterEntry removeRosterEntry(JID jid) {
        Object o = remove(jid.toString());
        if (o == null) {
            return null;
        }
        return (RosterEntry) o;
    }

    /**
     * Removes every entry sharing the bare address. For example, "room@host/x" removes both
     * "room@host/alice" and "room@host/bob".
     */
    public void removeAll(JID jid) {
        // Remove all based on jid w/o the resource portion
        String withoutResource = JIDUtil.removeResource(jid);

        Enumeration keys = keys();

        while (keys.hasMoreElements()) {
            JID jidEl = JID.fromString((String) keys.nextElement());
            String withoutResourcEl = JIDUtil.removeResource(jidEl);
            if (withoutResourcEl.equals(withoutResource)) {
                removeRosterEntry(jidEl);
            }
        }
    }

    public RosterEntry getRosterEntry(JID jid) {
        Object o = get(jid.toString());
        if (o == null) {
            return null;
        }
        return (RosterEntry) o;
    }

    public ConnectionBean getConnectionBean() {
        return cb;
    }
    
    /**
     * Keys are joined with "|" in Hashtable enumeration order, which is unspecified. An empty map
     * yields "".
     */
    public String toString() {
        String s = "";
        Enumeration e = this.keys();
        while (e.hasMoreElements()) {
            if (s.equals("")) {
                s = e.nextElement().toString();
            } else {
                s = s + "|" + e.nextElement().toString();
            }
        }
        return s;
    }

    /**
     * Add a roster display listener.  The listener will be notified of any
     * changes to the conference roster.  This is implemented to support other
     * classes that want to know when there are roster updates.
     *
     * @param rl a RosterDisplay that wants roster update notification
     *
     */
    public void addConferenceMapListener(RosterDisplay rl) {
        conferenceMapListeners.addElement(rl);
    }

    /**
     * Delete a roster display listener.  When a listener no longer
     * wants to be notified of roster changes, it will call this
     * method to delete itself.
     *
     * @param rl a RosterDisplay that no longer wants roster update 
     *
     */
    public void deleteConferenceMapListener(RosterDisplay rl) {
        conferenceMapListeners.removeElement(rl);
    }

    /**
     * Notify RosterDisplays of a roster display change.
     *
     */
    public void buildRoster() {
        // Listeners are called in the order they were added. Use buildRoster when membership
        // changes and repaintRoster when only status changes.
        Enumeration e = conferenceMapListeners.elements();
        while (e.hasMoreElements()) {
            RosterDisplay rl = (RosterDisplay) e.nextElement();
            rl.buildRoster(this);
        }
    }

    public void repaintRoster() {
        Enumeration e = conferenceMapListeners.elements();
        while (e.hasMoreElements()) {
            RosterDisplay rl = (RosterDisplay) e.nextElement();
            rl.repaintRoster();
        }
    }

    /** Reset roster display for all lists. */
    public void resetRoster() {
        Enumeration e = conferenceMapListeners.elements();
        while (e.hasMoreElements()) {
            RosterDisplay rl = (RosterDisplay) e.nextElement();
            rl.resetRoster();
        }
    }
}
