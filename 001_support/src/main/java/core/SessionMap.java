/*
 * Maps chat partners to their chat dialog components, keyed by JIDUtil.removeResource of the JID,
 * so JIDs with the same key share one session. A listener registered on the connection opens or
 * raises a session for each incoming message. It also drops a non-conference client session when
 * that client sends presence of type unavailable. New dialogs are built and shown through a
 * DialogManager. The SessionDisplayManager is asked to refresh before a new session is created and
 * after one is removed. Every stored value is cast to ChatDialog, so only ChatDialogs may be put
 * in the map.
 */
package core;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.Message;
import org.jabber.jabberbeans.Packet;
import org.jabber.jabberbeans.PacketEvent;
import org.jabber.jabberbeans.PacketListener;
import org.jabber.jabberbeans.Presence;
import org.jabber.jabberbeans.util.JID;

import shared.JIDUtil;

import support.ChatBean;
import support.PopupMode;
import support.SystemDataBean;

/**
 * Hashtable that associates instances of ChatDialog with JIDs.
 */
public class SessionMap extends Hashtable<String, Component> {
  private static final long serialVersionUID = 1L;

  // presence type that ends a chat session
  private static final String PRESENCETYPEUNAVAILABLE = "unavailable";

  // hold references to view

  private DialogManager dm;
  private SessionDisplayManager sdm;
  /**
   * Read again from SystemDataBean each time a new session is created.
   */
  private int popupMode = 0;
  private JFrame window;

  private ConnectionBean cb;


  // key used to lookup global value
  private static final String KEY_USERJID = "UserJID";

  // key used to lookup window reference
  private static final String KEY_WINDOW = "Window";

  // window.popup.mode
  private static final String KEY_POPUPMODE = "window.popup.mode";
  static Logger logger = Logger.getLogger(SessionMap.class);

  public SessionMap(DialogManager dm, SessionDisplayManager sdm,
      ConnectionBean cb) {

    this.dm = dm;
    this.sdm = sdm;

    // Called after dm and sdm are set. The map is still empty here, so only the listener
    // registration takes effect; window is read afterwards.
    setConnectionBean(cb);

    // borrow this windows icon
    window = (JFrame) SystemDataBean.getAttribute(KEY_WINDOW);
  }

  public void setConnectionBean(ConnectionBean cb) {
    this.cb = cb;
    // Each call registers an additional listener on the given bean, and existing dialogs are then
    // pointed at the new bean.
    cb.addPacketListener(new ImPacketListener());

    // reassign connectionBean to client dialogs
    Component component;
    for (Enumeration enumeration = elements(); enumeration.hasMoreElements();) {
      component = (Component) enumeration.nextElement();
      ((ChatDialog) component).setConnectionBean(cb);
    }
  }

  public boolean isActive(JID jid) {
    final String jidWOR = JIDUtil.removeResource(jid);
    logger.debug(
        "jidWOR:" + jidWOR + "*****" + " is in sessionmap:" + 
        containsKey(jidWOR));

    return (containsKey(jidWOR));
  }

  public void addSession(JID jid, boolean selected) {
    addSession(jid, selected, null);
  }

  public void addSession(JID jid, boolean selected, PacketEvent packetEvent) {
    addSession(jid, selected, packetEvent, dm);
  }


  public void addSession(JID jid, boolean selected, 
                         PacketEvent packetEvent, DialogManager dm) {

    Component dialog;
    logger.debug("Hashtable keys:" + this.toString() + "*****");
    // An existing session is only reopened in the view if it was closed, and packetEvent is not
    // forwarded to it; only a newly created dialog receives the packet.
    if (isActive(jid)) {
      dialog = getSession(jid);



      if (!dm.isDialogOpen(dialog)) {
        dm.addDialog(dialog);
      }

      // The only session is selected even when selected is false, because the map then has exactly
      // one entry.
      if (selected || size() == 1) {
        dm.selectDialog(dialog);
      }

    } else {
      logger.debug("jid:" + JIDUtil.removeResource(jid) + 
                   " is not in sessionmap");
      // Check if this session should be displayed in view
      if (JIDUtil.isAdmin(jid)) {

        // Admin JIDs never get a session or a dialog.
        return;
      }
      
      // show all our windows, they may be minimized
      popupMode = 
          Integer.parseInt((String)SystemDataBean.getAttribute(KEY_POPUPMODE));
        
        
      // The main window is restored from its iconified state only when the popup mode enables
      // session popups.
      if (PopupMode.isSessionPopupEnabled(popupMode)) {
          if(window.getState() == JFrame.ICONIFIED) {
              window.setState(JFrame.NORMAL);
          }
      }
      sdm.refreshDisplay();

      // create Dialog for jidWithoutResource and its bean
      // put it in the map and add it to the view
      JID userJID = (JID) SystemDataBean.getAttribute(KEY_USERJID);
      // The ChatBean pairs the local user JID with the full remote JID as received, while the map
      // key uses JIDUtil.removeResource.
      ChatBean sessionBean = new ChatBean(userJID, jid);
      dialog = dm.addDialog(cb, sessionBean);

      put(JIDUtil.removeResource(jid), dialog);

      // Example: a first incoming message arrives with selected false. After put, size() is 1, so
      // the new dialog is still selected.
      if (selected || size() == 1) {
        dm.selectDialog(dialog);
      }
      logger.debug("sessionMap: size:" + size());
      logger.debug("Hashtable keys: after addSession:" + this.toString() + 
                   "*****");
      // Hands the triggering message to the new dialog's own packet listener so that the message
      // is processed there.
      if (packetEvent != null) {
        Packet packet = packetEvent.getPacket();
        ((ChatDialog) dialog).getPacketListener().receivedPacket(packetEvent);
      }
    }
  }

  public Component getSession(JID jid) {
    return get(JIDUtil.removeResource(jid));
  }

  public boolean removeSession(JID jid) {
    String jidWithoutResource = JIDUtil.removeResource(jid);
    // Only the map entry is dropped; the dialog is not removed from the DialogManager here.
    Object session = remove(jidWithoutResource);
    logger.debug("Session entry removed for: " + jidWithoutResource);
    logger.debug("Hashtable keys only: " + this.toString());

    // return if our session is not in SessionMap
    if (session == null) {
      return false;
    }

    ChatDialog cd = (ChatDialog) session;
    cd = null;

    // The refresh happens only when an entry was actually removed.
    sdm.refreshDisplay();
    return true;
  }

  /**
   * Expects a session under oldJid, since Hashtable rejects a null value. removeSession also
   * triggers a display refresh.
   */
  public void replaceKey(JID oldJid, JID newJid) {
    Component component = getSession(oldJid);
    removeSession(oldJid);
    put(JIDUtil.removeResource(newJid), component);
  }

  /**
   * Keys are joined by "|": keys k1 and k2 give "k1|k2", and an empty map gives "".
   */
  public String toString() {
    String retString = "";
    for (Enumeration enumeration = keys(); enumeration.hasMoreElements();) {
      if (retString.equals("")) {
        retString = enumeration.nextElement().toString();
      } else {
        retString = retString + "|" + enumeration.nextElement().toString();
      }
    }
    return retString;
  }



  class ImPacketListener implements PacketListener {

    public void receivedPacket(PacketEvent event) {


      Packet packet = event.getPacket();
      logger.debug("ReceivedPacket: " + packet);

      // Check for unavailable presence
      if (packet instanceof Presence) {


        JID jid = ((Presence) packet).getFromAddress();

        boolean isConference = JIDUtil.isConference(jid);
        boolean isClient = JIDUtil.isClient(jid);

        JID presenceJID = ((Presence) packet).getFromAddress();
        String type = ((Presence) packet).getType();
        // if item is a chat session and presence is unavailable toss it
        if (isActive(presenceJID) && isClient & !isConference) {


          // A session closes only for a client, non-conference sender whose presence type is
          // unavailable. Other presence types, or a null type, leave the session open.
          if ((type != null) && (type.equals(PRESENCETYPEUNAVAILABLE))) {
            removeSession(presenceJID);
          }
        }
      }

      // Agent Session Dialog may not be up, open new session

      if (packet instanceof Message) {

        JID jid = ((Message) packet).getFromAddress();
        logger.debug("Packet is a message:" + packet);

        // Any message sender opens or raises a session. The session is left unselected unless it
        // is the only one, and the event is passed on so a new dialog receives the first message.
        addSession(jid, false, event);

      }

    }

    public void sentPacket(PacketEvent event) {}

    public void sendFailed(PacketEvent event) {}

  }



}
