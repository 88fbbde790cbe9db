package core;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.Extension.Extension;
import org.jabber.jabberbeans.Message;
import org.jabber.jabberbeans.Packet;
import org.jabber.jabberbeans.PacketEvent;
import org.jabber.jabberbeans.PacketListener;
import org.jabber.jabberbeans.Presence;
import org.jabber.jabberbeans.util.JID;

import shared.AuthResultBean;
import shared.JIDUtil;
import shared.JbUser;
import shared.SystemUtil;
import shared.XCommand;

import support.Audio;
import support.CallbackPanel;
import support.ChatBean;
import support.GuiUtilities;
import support.HTMLDisplay;
import support.PopupMode;
import support.StyleMap;
import support.SystemDataBean;

/**
 * ChatDialog PacketListener.<br>
 *
 * Handle incoming XMPP packet events and write to dialog pane.<br>
 *
 */
public class ChatDialogPacketListener implements PacketListener {
	private ChatDialogBasic chatDialogBasic;
	private ConnectionBean cb;
	private ChatBean chatBean;
	private DialogManager dm;
	private StyleMap styleMap;
	private HTMLDisplay dialogPane;
	private JFrame window;
	private int popupMode = 0;
	private String lastPresenceStatus = "";

	private static final String KEY_POPUPMODE = "window.popup.mode";
	private static final String KEY_LOCALE = "Locale";

	static final String ENC = "UTF-8";
	static final String PRESENCETYPEUNAVAILABLE = "unavailable";
	static final String KEY_WINDOW = "Window";
	static final String KEY_AUTHRESULT = "Auth.Result.Bean";
	static final String INVITE = "invite:";
	static final char RESOURCESEPARATOR = '/';
	static final String COLON = ": ";
	static final String EMPTY = "";
	static final String DIALPREFIX = "+";

	static boolean ISMUC = ((AuthResultBean)SystemDataBean.getAttribute(KEY_AUTHRESULT)).isConferenceMuc();

	static Logger logger = Logger.getLogger(ChatDialogPacketListener.class);

	/**
	 * Create a Packet Listener, can process incoming packet events for a dialog.
	 */
	public ChatDialogPacketListener(ChatDialogBasic chatDialogBasic) {
		this.chatDialogBasic = chatDialogBasic;
		cb = chatDialogBasic.getConnectionBean();
		dm = chatDialogBasic.getDialogManager();
		chatBean = chatDialogBasic.getChatBean();
		styleMap = chatDialogBasic.getStyleMap();
		dialogPane = chatDialogBasic.getDialogPane();

		window = (JFrame)SystemDataBean.getAttribute(KEY_WINDOW);
		popupMode = Integer.parseInt((String)SystemDataBean.getAttribute(KEY_POPUPMODE));
	}

	/**
	 * dispatches received message and presence packets.
	 */
	public void receivedPacket(PacketEvent event) {

		Packet packet = event.getPacket();

		if (packet instanceof Message) {
			receivedMessage(packet);
		}
		if (packet instanceof Presence) {
			receivedPresence(packet);
		}
	}

	/**
	 * sent packets are ignored.
	 */
	public void sentPacket(PacketEvent event) {
		Packet packet = event.getPacket();
	}

	/**
	 * failed sends are ignored.
	 */
	public void sendFailed(PacketEvent event) {
		Packet packet = event.getPacket();
	}

	/**
	 * handle a message packet.
	 */
	private void receivedMessage(Packet packet) {

		Message message = (Message)packet;

		JID fromAddress = message.getFromAddress();
		String from = JIDUtil.removeResource(fromAddress);
		boolean isConference = JIDUtil.isConference(fromAddress);

		if (from.equals(JIDUtil.removeResource(chatBean.getRemoteJID()))) {

			if (isConference) {
				if (JIDUtil.getName(fromAddress).equals(chatBean.getLocalName())) {
					return;	// don't print messages you send
				}

				boolean isInvite = false;

				// process MUC simple pre-invite
				if (ISMUC && message.Extensions() != null) {
					Enumeration<Extension> _extensions = message.Extensions();
					while (_extensions.hasMoreElements()) {
						Extension ext = _extensions.nextElement();
						if (isInvited(ext.toString())) {
							isInvite = true;
						}
					}
				}

				// process old-school open invite
				String subject = message.getSubject();

				if ((ISMUC && isInvite) || (subject != null && subject.startsWith(INVITE))) {
					String newConference = from;
					JID conferenceJID = JID.fromString(newConference);
					JID leaveJID = JID.fromString(newConference + RESOURCESEPARATOR + chatBean.getLocalName());
					JbUser.sendPresence(cb, leaveJID, null, null, null);
					chatBean.setRemoteJID(conferenceJID);

					String chatTitle = ChatDialogBasic.CONFERENCETOOLTIP + COLON + JIDUtil.getRoomName(conferenceJID);
					dm.setDialog(chatDialogBasic, JIDUtil.getRoomShortName(conferenceJID), ChatDialogBasic.CONFMSGRCDICON, chatTitle);
					chatBean.setChatType("groupchat");
				}

				if ((fromAddress.getResource() == null) && !( ISMUC && isInvite )) {
					return;	// don't print messages without a resource unless invite
				}
			}

			String body = message.getBody();

			if (ISMUC && isInvited(message.toString())) {
				String reason = getReason(message.toString());
				if (reason != null) {
					body = reason;
				}
				logger.debug("REASON:" + reason);
			}

			String msgFrom = JIDUtil.getName(fromAddress);

			String decodedBody = null;
			if (body != null && ! body.equals(EMPTY)) {
				if (! styleMap.containsKey(msgFrom)) {
					styleMap.add(msgFrom);
				}
				String localstyle = styleMap.get(msgFrom);

				try {
					decodedBody = URLDecoder.decode(body, ENC);
				}
				catch (UnsupportedEncodingException e) {
					logger.error("Encoding Exception:" + e);
				}
				catch (IllegalArgumentException e) {
					logger.error("Decoding Exception:" + e);
					decodedBody = body;
				}
				// messages beginning '#COMMAND:' are not printed; 'TRANSFERRED' disables the dialog
				if (decodedBody.startsWith("#COMMAND:")) {
					if (decodedBody.substring(9).equals("TRANSFERRED")) {
						chatDialogBasic.disableAll();
					}
					return;
				}

				final String newRow = chatDialogBasic.buildHTML(SystemUtil.urlDecode(msgFrom), decodedBody, localstyle);

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						dialogPane.insertText(newRow, "</table>");	// note: DO NOT use 'insertHTML()' here
						if (ChatDialogBasic.AUDIOMSGRCDENABLED) {
							Audio.play(Audio.MSGRCD);
						}
						dm.setDialogIcon(chatDialogBasic, isConference ? ChatDialogBasic.CONFMSGRCDICON : ChatDialogBasic.MSGRCDICON);
					}
				} );

				// show the message receive window if it is currently minimized, and popup is enabled
				if (PopupMode.isMessagePopupEnabled(popupMode)) {
					if (window.getState() == Frame.ICONIFIED) {
						window.setState(Frame.NORMAL);
					}
				}
			}

			// do *not* add null commands

			String payload = JbUser.getXCommand((Message)packet);

			if (payload == null) {
				return;
			}
			// payload: id, +prefix, country abbrev, local dial number
			XCommand command = new XCommand(payload);
			String id = command.getID();
			String[] parms = command.getParms();

			if (id.startsWith("callto")) {
				Locale locale = (Locale)SystemDataBean.getAttribute(KEY_LOCALE);
				CallbackPanel callbackPanel = new CallbackPanel(locale);
				callbackPanel.setClient(SystemUtil.urlDecode(msgFrom));
				callbackPanel.setDialPrefix(parms[0]);
				callbackPanel.setCountry(parms[1]);
				callbackPanel.setLocalNumber(parms[2]);
				if (decodedBody != null) {
					callbackPanel.setMessage(decodedBody);
				}
				// modal dialog - callback panel
				JDialog dialog = new JDialog(window, true);	 // center over frame window
				Container dialogContainer = dialog.getContentPane();
				dialogContainer.setLayout(new BorderLayout(0, 5));
				dialogContainer.add(callbackPanel, BorderLayout.CENTER);

				dialog.setTitle(callbackPanel.getTitle());
				GuiUtilities.setFrameSize(dialog, 40, 55);
				GuiUtilities.centerOnScreen(dialog);

				callbackPanel.setDialog(dialog);
				dialog.setVisible(true);
			}
		}

	}

	/**
	 * handle a presence packet.
	 */
	private void receivedPresence(Packet packet) {

		Presence presence = (Presence)packet;
		JID fromAddress = presence.getFromAddress();
		boolean isClient = JIDUtil.isClient(fromAddress);
		boolean isConference = JIDUtil.isConference(fromAddress);
		String from = JIDUtil.removeResource(fromAddress);

		if (from.equals(JIDUtil.removeResource(chatBean.getRemoteJID()))) {

			boolean isUnavailable;
			String presenceType = presence.getType();

			if ((presenceType != null) && (presenceType.equals(PRESENCETYPEUNAVAILABLE)))
				{
				isUnavailable = true;
				}
			else {
				isUnavailable = false;
				}
			String status = presence.getStatus();

			// if no status, fill in with default
			if (status == null) {
				if (!isUnavailable)
					status = ChatDialogBasic.MSGCHAT;
				else
					status = ChatDialogBasic.MSGUNAVAILABLE;
			}

			// if a client goes offline, they won't be reachable; therefore, disallow further submissions
			if (isClient && isUnavailable) {
				chatDialogBasic.delPacketListener();	// they're gone, no more packets will arrive
				chatDialogBasic.disableInput();	// disable in-dialog text entry methods
			}

			/*
			 *  Filter repeated presence messages (anti-spam)
			 *  only to be applied to 1-on-1 chat, not N-on-M conference (special cases apply)
			 */
			boolean statusSameAsLast = false;	// default - show all conference presence, to be safe

			if (!isConference) {
				if (status.equals(lastPresenceStatus)) {
					statusSameAsLast = true;
				}
				lastPresenceStatus = status;
				logger.debug("presence: statusSameAsLast:" + statusSameAsLast);
			}

			// filter - exit immediately if not set to announce or status same as last
			if (!ChatDialogBasic.ANNOUNCEPRESENCE || statusSameAsLast) {
				return;
			}

			// if conference (MUC) and not announcing conference presence, exit also
			if (isConference) {
				if (!ChatDialogBasic.CONFERENCEANNOUNCEPRESENCE) {
					return;	// don't show conference presence
				}
			}

			String presFrom = SystemUtil.urlDecode(JIDUtil.getName(fromAddress));

			String localstyle = null;
			String content;
			if (isUnavailable) {
				// swap icon only if 1 on 1 (not conference)
				if (!isConference) {
					dm.setDialogIcon(chatDialogBasic, ChatDialogBasic.OFFLINEICON);
				}
				content = presFrom + " " + ChatDialogBasic.OFFLINEMSG + COLON + status;
			}
			else {
				if (!isConference) {
					dm.setDialogIcon(chatDialogBasic, ChatDialogBasic.ONLINEICON);
				}
				content = presFrom + " " + ChatDialogBasic.ONLINEMSG + COLON + status;
			}

			final String newRow = chatDialogBasic.buildHTML(ChatDialogBasic.ADMINISTRATOR, content, ChatDialogBasic.ADMINSTYLE, ChatDialogBasic.ADMINSTYLE);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					dialogPane.insertText(newRow, "</table>");	// note: DO NOT use 'insertHTML()' here
				}
			} );

			// show the presence change window if it is currently minimized, and popup is enabled
			if (PopupMode.isPresencePopupEnabled(popupMode)) {
				if (window.getState() == Frame.ICONIFIED) {
					window.setState(Frame.NORMAL);
				}
			}
		}

	}

	// checks for a MUC invite element

	private boolean isInvited(String input) {
		return (input.indexOf("<invite ") != -1);
	}

	// returns null when no reason is present

	private String getReason(String input) {
		Pattern pattern = Pattern.compile("<reason>(.*)</reason>");
		Matcher matcher = pattern.matcher(input);
		if (matcher.find()) {
			return matcher.group(1);
		}
		else {
			return null;
		}
	}

}
