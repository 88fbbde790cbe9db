/*
 * Holds the two ends of a chat, a local and a remote JID, together with its type, "chat" or
 * "groupchat". One constructor takes the JIDs directly and sets the type to chat. The other copies
 * the operator JID as local, the client JID as remote and the chat type from a session bean,
 * without checking that type.
 */
package support;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.util.JID;

import shared.JIDUtil;

public class ChatBean {

	public final static String CHAT = "chat";
	public final static String GROUPCHAT = "groupchat";

	static Logger logger = Logger.getLogger(ChatBean.class);

	private JID localJID;
	private JID remoteJID;
	
	// chat or groupchat
	private String chatType = null;
    
	public ChatBean(JID localJID, JID remoteJID) {
		this.localJID = localJID;
		this.remoteJID = remoteJID;
		this.chatType = CHAT;
	}
	
	public ChatBean(SessionBeanBasic sb) {
		this.localJID = sb.getOperatorBean().getOperatorJID();
		this.remoteJID = sb.getClientBean().getClientJID();
		this.chatType = sb.getChatType();
	}
	
	public JID getLocalJID() {
		return localJID;
	}
	
	public void setLocalJID(JID jid) {
		localJID = jid;
	}

	public String getLocalName() {
		return JIDUtil.getName(localJID);
	}
 
	public JID getRemoteJID() {
		return remoteJID;
	}
	
	public void setRemoteJID(JID jid) {
		remoteJID = jid;	
	}

	public String getRemoteName() {
		return JIDUtil.getName(remoteJID);
	}

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String type) {
		// Accepts null or either of the two constants; any other value is logged and the current
		// type stays unchanged.
		if (type == null || type.equals(CHAT) || type.equals(GROUPCHAT)) {
			chatType = type;
		}
		else {
			logger.error("setChatType: wrong type:" + type);
		}
	}

}
