/*
 * Renders objects from the monitor stream into the monitor's chat dialog instead of reacting to
 * XMPP events, whose callbacks are left empty. A Message with a sender and a body becomes a styled
 * row in the dialog pane. The string '#COMMAND:UNBOUND' marks the monitored party offline and
 * disables the monitor's actions. It is called from the monitor's read thread and writes the pane
 * directly.
 */
package core;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.Message;
import org.jabber.jabberbeans.PacketEvent;
import org.jabber.jabberbeans.PacketListener;
import org.jabber.jabberbeans.util.JID;

import shared.JIDUtil;
import shared.SystemUtil;

import support.StyleMap;

/**
 * ChatMonitor PacketListener.<br>
 *
 * Handle objects read by the chat monitor and write them to the dialog pane.<br>
 *
 */
public class ChatMonitorPacketListener implements PacketListener {
	private ChatMonitorBasic chatMonitorBasic;
	private ChatDialogBasic chatDialogBasic;

	static final String ENC = "UTF-8";

	static Logger logger = Logger.getLogger(ChatDialogPacketListener.class);

	/**
	 * Create a Packet Listener, can process incoming objects for a chat monitor.
	 */
	public ChatMonitorPacketListener(ChatDialogBasic chatDialogBasic, ChatMonitorBasic chatMonitorBasic) {
		this.chatDialogBasic = chatDialogBasic;
		this.chatMonitorBasic = chatMonitorBasic;

	}

	public void receivedPacket(PacketEvent event) {
		;
	}
	 /**
   	  * sent packets are ignored.
   	  */
    public void sentPacket(PacketEvent event) {
    	;
	}

	/**
	 * failed sends are ignored.
	 */
	public void sendFailed(PacketEvent event) {
		;
	}

	/**
	 * Other object types, and strings other than the unbind command, are ignored.
	 */
	public void receivedPacket(Object o) {

		if (o instanceof Message) {
			JID fromAddress = ((Message)o).getFromAddress();
			if (fromAddress == null) {
				return;
			}
			String from = JIDUtil.removeResource(fromAddress);
			boolean isConference = JIDUtil.isConference(fromAddress);
			String body = ((Message)o).getBody();

			if (body != null) {
				String msgFrom = JIDUtil.getName(fromAddress);
				StyleMap styleMap = chatDialogBasic.getStyleMap();
				// Each sender name gets a style the first time it appears and keeps it afterwards,
				// so one speaker's rows look alike.
				if (! styleMap.containsKey(msgFrom)) {
					styleMap.add(msgFrom);
				}
				String localstyle = styleMap.get(msgFrom);

				String decodedBody = null;
				// Example: 'hi+there%21' decodes to 'hi there!'. A malformed escape such as '100%'
				// throws IllegalArgumentException, and the raw body is shown instead; an
				// UnsupportedEncodingException would leave decodedBody null.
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
				String newRow = chatDialogBasic.buildHTML(SystemUtil.urlDecode(msgFrom), decodedBody, localstyle);

				chatDialogBasic.getDialogPane().insertText(newRow, "</table>");	// note: DO NOT use 'insertHTML()' here
				chatDialogBasic.getDialogManager().setDialogIcon(chatDialogBasic, isConference ? ChatDialogBasic.CONFMSGRCDICON : ChatDialogBasic.MSGRCDICON);
			}
		}

		if (o instanceof String) {
			if (((String)o).equals("#COMMAND:UNBOUND")) {
				chatMonitorBasic.disableActions();
				chatDialogBasic.getDialogManager().setDialogIcon(chatDialogBasic, ChatDialogBasic.OFFLINEICON);
				String msgFrom = JIDUtil.getName(chatDialogBasic.getChatBean().getRemoteJID());
				// The offline row carries only the remote name and the offline text, with no
				// status, and is written in the administrator style.
				String content = SystemUtil.urlDecode(msgFrom) + " " + ChatDialogBasic.OFFLINEMSG;

				String newRow = chatDialogBasic.buildHTML(ChatDialogBasic.ADMINISTRATOR, content, ChatDialogBasic.ADMINSTYLE, ChatDialogBasic.ADMINSTYLE);

				chatDialogBasic.getDialogPane().insertText(newRow, "</table>");	// note: DO NOT use 'insertHTML()' here
			}

		}
	}
}
