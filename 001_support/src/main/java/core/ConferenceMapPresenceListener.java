/*
 * Keeps a ConferenceMap of room occupants in step with presence packets from conference addresses.
 * ConferenceMap registers it on its own connection. Each incoming conference presence is looked up
 * by full JID, meaning room plus resource. An unknown occupant is added and the listeners rebuild
 * the roster; a status change updates the entry and the listeners repaint; an unavailable presence
 * removes the entry and triggers a rebuild. Sent and failed packets are ignored.
 */
package core;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.Packet;
import org.jabber.jabberbeans.PacketEvent;
import org.jabber.jabberbeans.PacketListener;
import org.jabber.jabberbeans.Presence;
import org.jabber.jabberbeans.RosterItem;
import org.jabber.jabberbeans.RosterItemBuilder;
import org.jabber.jabberbeans.util.JID;

import shared.JIDUtil;
import shared.SystemUtil;

public class ConferenceMapPresenceListener implements PacketListener {
    private static final boolean DEBUG = false;
    private ConferenceMap conferenceMap;
    private ConnectionBean cb;
    
    private final static String kPresenceTypeOnline = "online";           
    private final static String kPresenceTypeOffline = "offline";

                
    // Constance for incoming & outgoing <presence> types
    private final static String kPresenceTypeUnavailable = "unavailable";
    private final static String kPresenceTypeSubscribe = "subscribe";
    private final static String kPresenceTypeSubscribed = "subscribed"; 
    private final static String kPresenceTypeUnsubscribe = "unsubscribe";
    private final static String kPresenceTypeUnsubscribed = "unsubscribed";
    private final static String kPresenceTypeProbe = "probe";
    private final static String kPresenceTypeError = "error";

    // Constance for <show> types
    private final static String kPresenceShowChat = "chat";

    private static final String kPresenceShowEmpty = "";
    private static final String kPresenceStatusAvailable = "Available";
    private static final String kPresenceStatusDisconnected = "Disconnected";
                                        
    static Logger logger = Logger.getLogger(ConferenceMapPresenceListener.class);

    public ConferenceMapPresenceListener(ConferenceMap conferenceMap) {
        this.conferenceMap = conferenceMap;
        this.cb = conferenceMap.getConnectionBean();
    }
    
    public void receivedPacket(PacketEvent event) {
        Packet p = event.getPacket();
        if (!(p instanceof Presence)) {
            return;
        }
        JID fullJID = ((Presence) p).getFromAddress();
        // If not directed to conference server, exit
        if (!JIDUtil.isConference(fullJID)) {
            return;
        }

        logger.debug("Presence packet received: " + p);

            
        String type = ((Presence) p).getType();
        String show = ((Presence) p).getStateShow();
        String status = ((Presence) p).getStatus();

        // If not in the list, add it if not unavailable or an error
        if (!conferenceMap.isPresent(fullJID)) {
            // An unavailable or error presence from someone not in the map is dropped, so a
            // departure never creates an entry.
            if (type != null && (type.equals(kPresenceTypeUnavailable) || type.equals(kPresenceTypeError))) {
                return;
            }
            RosterItem ri = null;
            RosterItemBuilder rib = new RosterItemBuilder();
            rib.setJID(fullJID);
            // The display name is the URL-decoded resource and the group is the room name, so
            // occupants are grouped by room.
            rib.setFriendlyName(SystemUtil.urlDecode(fullJID.getResource()));
            rib.addGroup(JIDUtil.getRoomName(fullJID));

            try {
                ri = rib.build();
            } catch (Exception e) {
                logger.error("RosterItemBuilderException:" + e);
            } 
            // an available presence has no type or show; the tree built next reads and draws both
            RosterEntry re = new RosterEntry(ri, type == null ? kPresenceTypeOnline : type,
                    show == null ? kPresenceShowEmpty : show, status);
            // Adding triggers buildRoster, and the same packet then falls through to the status
            // update below, so a first plain presence both rebuilds and repaints.
            conferenceMap.addRosterEntry(fullJID, re);
            conferenceMap.buildRoster();
        }
                
        logger.debug("Conference map:" + conferenceMap.toString());
        
        RosterEntry re = conferenceMap.getRosterEntry(fullJID);
        if (re == null) {
            logger.error("Problem in ConferenceMapPresenceListener " +
                "- roster entry is null:" + re);
            return;
        }
            
        // Vanilla presence
        if (type == null) {
            // No type means available, with show defaulting to empty and status to "Available";
            // e.g. a bare presence from room@conf/alice ends as "online", "", "Available".
            logger.debug("Conference map: type is null");
            type = kPresenceTypeOnline;
            if (show == null) {
                show = kPresenceShowEmpty;
            }
            if (status == null) {
                status = kPresenceStatusAvailable;
            }
            updateUserStatus(fullJID, type, show, status);
            logger.debug("Conference map - re:" + re);
            conferenceMap.repaintRoster();
        } else if ((type.equals(kPresenceTypeUnavailable)   ||
                type.equals(kPresenceTypeSubscribe)     ||
                type.equals(kPresenceTypeSubscribed)    ||
                type.equals(kPresenceTypeUnsubscribe)   ||
                type.equals(kPresenceTypeUnsubscribed)  ||
                type.equals(kPresenceTypeProbe)         ||
                type.equals(kPresenceTypeError))        == false)           {
            // Any type outside the seven listed values, e.g. a nonstandard "invisible", is also
            // treated as online.
            type = kPresenceTypeOnline;
            if (show == null) {
                show = kPresenceShowEmpty;
            }
            if (status == null) {
                status = kPresenceStatusAvailable;
            }
            updateUserStatus(fullJID, type, show, status);
            conferenceMap.repaintRoster();
        } else if (type.equals(kPresenceTypeUnavailable)) {
            // Unavailable removes the occupant and rebuilds; subscription, probe and error types
            // for a known occupant change nothing.
            conferenceMap.removeRosterEntry(fullJID);
            conferenceMap.buildRoster();
        }
    }
            
    /**
     * Only incoming presence affects the map, so send events are ignored.
     */
    public void sentPacket(PacketEvent ev) {}
    
    public void sendFailed(PacketEvent ev) {}

    private void updateUserStatus(JID fullJID, 
                                  String type, 
                                  String show, 
                                  String status) {
        // Callers reach this only after confirming that the entry exists, so re is not null here.
        RosterEntry re = conferenceMap.getRosterEntry(fullJID);
        re.setType(type);
        re.setShow(show);
        re.setStatus(status);
    }
}
