/*
 * Lets the user invite people into a multi-user room, starting from a one-to-one chat or from an
 * existing conference. actionPerformed shows a ConferencePanel for choosing invitees. execute then
 * sends an ISC CONFERENCE request for the remote address, and only on status 0 does it send
 * invites. If the chat is not yet a conference, it first moves the chat dialog onto the room
 * address, joins the room by presence and invites the original partner. The ISMUC flag decides
 * once whether invites are plain "invite:" messages or MUC extensions.
 */
package core;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.Extension.Extension;
import org.jabber.jabberbeans.Extension.MessageExtension;
import org.jabber.jabberbeans.util.JID;

import shared.AuthInputBean;
import shared.AuthResultBean;
import shared.ISCPacket;
import shared.JIDUtil;
import shared.JbUser;
import shared.RequestBeanISC;
import shared.ResponseBean;
import shared.XMucBuilder;

import support.ConferencePanel;
import support.ExecActionISC;
import support.HsJOptionPane;
import support.MessageDialog;
import support.SystemDataBean;

public class ConferenceAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    
    private ChatDialog chatDialog;
    /**
     * The chat partner or room this action works on; execute derives the room from it and, on a
     * first invite, invites it ahead of the selected invitees.
     */
    JID remoteJID;
    String room;
    JID roomJID;
    /**
     * Filled by addInvitee, but actionPerformed replaces it with the panel's selection; execute
     * uses whatever vector it is passed.
     */
    Vector<JID> invitees;
    ConferencePanel conferencePanel;
    private static final boolean DEBUG = true;
    private static final char ATCHAR = '@';
    private static final char UNDERSCORE = '_';
    private static final String INVITE = "invite:";
    private static final char RESOURCESEPARATOR = '/';
    private static final String COLON = ": ";

    private static final String KEY_CONNECTIONBEAN = "ConnectionBean";
    private static final String KEY_SESSIONMAP = "SessionMap";
    private static final String KEY_AUTHINPUTBEAN = "Auth.Input.Bean";
    private static final String KEY_AUTHRESULT = "Auth.Result.Bean";
    private static final String KEY_CONFERENCECLIENTMSG = 
        "Conference.Invite.ClientMessage";
    private static final String KEY_CONFIRMTITLE = 
        "Conference.Invite.ConfirmTitle";
    private static final String KEY_CONFIRMMSG = 
        "Conference.Invite.ConfirmMsg";

    /**
     * These statics are read from SystemDataBean once, when the class is first loaded, and are
     * shared by every instance; later changes to these entries are not seen, unlike the
     * connection, which execute reads again.
     */
    private static SessionMap sessionMap = 
        (SessionMap) SystemDataBean.getAttribute(KEY_SESSIONMAP);
    private static final String CONFERENCECLIENTMSG = 
        (String) SystemDataBean.getAttribute(KEY_CONFERENCECLIENTMSG);
    private static final String CONFIRMTITLE = 
        (String) SystemDataBean.getAttribute(KEY_CONFIRMTITLE);
    private static final String CONFIRMMSG = 
        (String) SystemDataBean.getAttribute(KEY_CONFIRMMSG);

    private AuthInputBean authInputBean;
    static ConnectionBean cb = 
        (ConnectionBean) SystemDataBean.getAttribute(KEY_CONNECTIONBEAN);
    static Logger logger = Logger.getLogger(ConferenceAction.class);
    /**
     * The auth result bean must already be in SystemDataBean when the class loads, because
     * isConferenceMuc is called on it directly during class initialization; true selects MUC
     * invite extensions, false the plain-message form.
     */
    static boolean ISMUC = 
        ((AuthResultBean) SystemDataBean.getAttribute(KEY_AUTHRESULT)).
        isConferenceMuc();

    public ConferenceAction(String id) {
        this(id, null, null);
    }

    public ConferenceAction(String id, ChatDialog cd) {
        this(id, cd, null);
    }

    public ConferenceAction(String id, JID jid) {
        this(id, null, jid);
    }
    
    /**
     * When both a dialog and a JID are given, the dialog's remote JID wins because it is assigned
     * second; with neither, remoteJID stays null.
     */
    public ConferenceAction(String id, ChatDialog cd, JID jid) {
        super(id);
        if (jid != null) {
            remoteJID = jid;
        }
        if (cd != null) {
            this.chatDialog = cd;
            remoteJID = cd.getChatBean().getRemoteJID();
        }
        invitees = new Vector<JID>();
        authInputBean = (AuthInputBean) SystemDataBean.
            getAttribute(KEY_AUTHINPUTBEAN);
    }
    
    
    public void addInvitee(JID jid) {
        invitees.addElement(jid);
    }
    
    public void actionPerformed(ActionEvent e) {
        // A fresh panel is built on each invocation so earlier selections and message text do not
        // carry over; execute later reads the invite message from this panel.
        resetPanel(remoteJID);
        int result = HsJOptionPane.showOptionDialog(chatDialog,
                conferencePanel,
                conferencePanel.getTitle(),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                null,
                conferencePanel.getButtons(),
                conferencePanel.getButtons()[0]);
        // Any other result sends nothing and leaves invitees as it was; focus still returns to the
        // chat dialog below.
        if (result == JOptionPane.OK_OPTION) {
            invitees = conferencePanel.getSelectedJIDs();
            execute(invitees);
        }
        if (chatDialog != null) {
            chatDialog.requestFocus();
        }
    }
    
    public void resetPanel(JID remoteJID) {
        conferencePanel = new ConferencePanel(remoteJID);
    }
    
    public void execute(Vector<JID> invitees) {
        // the connection of this login: connect() stores a new one on every (re)connect
        cb = (ConnectionBean) SystemDataBean.getAttribute(KEY_CONNECTIONBEAN);
        room = JIDUtil.buildConferenceRoom(this.remoteJID);
        roomJID = JID.fromString(room);

        boolean conference = JIDUtil.isConference(this.remoteJID);

        // An empty selection stops here, before the server request, so no room is created and no
        // message is sent.
        if (invitees.size() == 0) {
            logger.debug("No one invited");
            HsJOptionPane.showMessageDialog(chatDialog, 
                                          CONFIRMMSG, 
                                          CONFIRMTITLE, 
                                          JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        // Add conferencing to SC
        ISCPacket requestPacket = new ISCPacket();
        // Type 1 request with the remote party's base address (no resource) as session id; the
        // server must answer with status code 0 before any invite goes out.
        requestPacket.setType(1);
        requestPacket.setSID(remoteJID.getBaseAddress());
        requestPacket.setCommand("CONFERENCE");

        RequestBeanISC requestBeanISC = new RequestBeanISC(authInputBean);
        requestBeanISC.setISCPacket(requestPacket);
        ExecActionISC requestActionISC = new ExecActionISC(requestBeanISC);
        requestActionISC.execute();
        
        ResponseBean responseBean = requestActionISC.getResponseBean();
        if (responseBean != null && responseBean.getStatusCode() == 0) {
          // Now that the conference server has been started, send the invites

          // If this is the first invite, need to create the room through
          // joining.
          if (!conference) {
              // Need a new chat dialog for this chat
              if (chatDialog!=null) {
                  // Rekeying the session from the partner to the room keeps the same open dialog,
                  // which from now on addresses the room as a group chat.
                  sessionMap.replaceKey(remoteJID, roomJID);
                  chatDialog.getChatBean().setRemoteJID(roomJID);
              } else {
                  // With no dialog, a new session is registered under the room address and its
                  // dialog is fetched back from the session map.
                  sessionMap.addSession(roomJID, true);
                  chatDialog = (ChatDialog) sessionMap.getSession(roomJID);
              }
              chatDialog.getChatBean().setChatType("groupchat");
              chatDialog.getDialogManager().setDialog(chatDialog,
                  JIDUtil.getRoomShortName(roomJID),
                  ChatDialogBasic.CONFMSGSENTICON,
                  ChatDialogBasic.CONFERENCETOOLTIP + COLON +
                  JIDUtil.getRoomName(roomJID));
              // The member address is room plus nickname, e.g. room "r@conf" and local name "bob"
              // give "r@conf/bob"; presence sent there joins the room and creates it if it is new.
              String memberAddress = room + RESOURCESEPARATOR +
                  chatDialog.getChatBean().getLocalName();
              // Join and create room
              JbUser.sendPresence(cb,
                  JID.fromString(memberAddress),
                  null, null, null);

              // Invite first guest; assume always at least one so don't need
              // to test result.
              if (!ISMUC) {
                  // The original partner is invited first, with the fixed client message as the
                  // reason, because they were in the chat before it became a room.
                  JbUser.sendMessage(cb,
                      roomJID,
                      CONFERENCECLIENTMSG,     // comments
                      null,                    // type
                      INVITE + remoteJID.toString());          // invitee JID
              } else {
                  JbUser.sendMessage(cb, 
                          roomJID,
                          null, null, null, null, null,
                          buildInviteExtension(remoteJID.toString(),
                                               CONFERENCECLIENTMSG));
              }
          }
          
          // Every selected invitee gets the message typed in the panel. conferencePanel must have
          // been set by resetPanel, as actionPerformed does, before this loop runs. For an
          // existing conference, this loop sends all the invites.
          Enumeration e = invitees.elements();
          while (e.hasMoreElements()) {
              JID invitee = (JID) e.nextElement();
              if (!ISMUC) {
                  JbUser.sendMessage(cb,
                      roomJID,
                      conferencePanel.getMessage(),   // comments
                      null,                         // type
                      INVITE + invitee.toString());               // invitee JID
              } else {
                  JbUser.sendMessage(cb, 
                         roomJID,
                         null, null, null, null, null, 
                         buildInviteExtension(invitee.toString(), 
                                      conferencePanel.getMessage()));
              }
          }
        } else if (responseBean == null) {
          // With no response at all, the generic failure text is shown.
          HsJOptionPane.showMessageDialog(chatDialog,
                                          ExecActionISC.MESSAGEFAILURE,
                                          ExecActionISC.TITLE,
                                          JOptionPane.ERROR_MESSAGE);
        } else {
          // A non-zero status is appended to the failure text, e.g. status 3 gives MESSAGEFAILURE
          // followed by "3".
          String MESSAGEFAILURE1 = ExecActionISC.MESSAGEFAILURE +
              responseBean.getStatusCode();
          MessageDialog dialog = new MessageDialog(ExecActionISC.TITLE,
              responseBean.getStatusCode(),
              MESSAGEFAILURE1);
          dialog.showDialog();
        }
    }

    // Build the message extension for use with message
    public Extension buildInviteExtension(String invitee, String msg) {
        // A null invitee yields no extension; a build exception is logged and also yields null.
        if (invitee == null) {
            return null;
        }
        MessageExtension ext = null;
        // The builder carries the invitee JID and the reason text that go into the MUC invite.
        XMucBuilder builder = new XMucBuilder();
        builder.setInvitee(invitee);
        builder.setReason(msg);

        try {
            ext = (MessageExtension) builder.build();
        } catch (InstantiationException eae) {
            logger.error("Error creating message extension: ");
            logger.error(eae.toString());
        }
        return ext;
    }
        
}
