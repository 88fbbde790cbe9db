package server;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.InfoQueryBuilder;
import org.jabber.jabberbeans.Message;
import org.jabber.jabberbeans.MessageBuilder;
import org.jabber.jabberbeans.PacketEvent;
import org.jabber.jabberbeans.PacketListener;
import org.jabber.jabberbeans.XMLData;
import org.jabber.jabberbeans.Extension.QueryExtension;
import org.jabber.jabberbeans.util.JID;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import shared.JbUser;

/**
 * Follows one visitor's chat for the Http.Listener servlet of the back-end stand-in: signs in to
 * the XMPP server as the visitor with a resource of its own and asks for message carbons
 * (XEP-0280), so that it gets a copy of every chat message the visitor sends or receives. Each
 * one is queued as a jabberbeans Message (from, to, body as on the wire). The end of the session
 * is the ListenerServlet's (the session row ended).
 */
class Monitor implements PacketListener {

	static final String CARBONS = "urn:xmpp:carbons:2";

	final LinkedBlockingQueue<Serializable> queue = new LinkedBlockingQueue<Serializable>();
	final String sessionID;
	volatile boolean ended;
	private final String resource;
	private ConnectionBean con;

	Monitor(JID visitor, String password, String key, String sessionID) throws Exception {
		this.sessionID = sessionID;
		this.resource = "monitor-" + key;
		con = JbUser.connect(visitor.getServer(), this, null, false, Integer.getInteger("hs.im.port", 5222));
		if (con == null) {
			throw new IllegalStateException("no XMPP connection to " + visitor.getServer());
		}
		JbUser.login(visitor.getUsername(), password, resource, con, false);
		InfoQueryBuilder iq = new InfoQueryBuilder();
		iq.setType("set");
		iq.addExtension(new Enable());
		con.send(iq.build());
		// no available presence: the operators' consoles would take this resource for the visitor's
		// chat (it has no <name>_<SESSIONID>#<operator> form), and its later unavailable would hide the visitor
	}

	void close() {
		if (con != null) {
			con.disconnect();
			con = null;
		}
	}

	public void receivedPacket(PacketEvent event) {
		if (event.getPacket() instanceof Message) {
			Message message = (Message) event.getPacket();
			Serializable copy = carbon(message);
			if (copy == null && message.getBody() != null && "chat".equals(message.getType())) {
				copy = message;
			}
			if (copy != null) {
				queue.add(copy);
			}
		}
	}

	public void sentPacket(PacketEvent event) {
	}

	public void sendFailed(PacketEvent event) {
	}

	/** the chat message that a carbon (sent or received) carries, or null */
	private static Message carbon(Message message) {
		try {
			for (Enumeration<?> e = message.Extensions(); e.hasMoreElements();) {
				String xml = e.nextElement().toString();
				if (!xml.contains(CARBONS)) {
					continue;
				}
				Element forwarded = find(new SAXBuilder().build(new StringReader(xml)).getRootElement(), "message");
				if (forwarded == null || forwarded.getAttributeValue("from") == null) {
					return null;
				}
				Element body = find(forwarded, "body");
				if (body == null || !"chat".equals(forwarded.getAttributeValue("type"))) {
					return null;
				}
				MessageBuilder builder = new MessageBuilder();
				builder.setFromAddress(JID.fromString(forwarded.getAttributeValue("from")));
				if (forwarded.getAttributeValue("to") != null) {
					builder.setToAddress(JID.fromString(forwarded.getAttributeValue("to")));
				}
				builder.setType("chat");
				builder.setBody(body.getText());
				return (Message) builder.build();
			}
		} catch (Exception ex) {
			// not a carbon the monitor can show
		}
		return null;
	}

	/** the first descendant (or the element itself) with that local name */
	private static Element find(Element element, String name) {
		if (element.getName().equals(name)) {
			return element;
		}
		for (Iterator<?> i = element.getChildren().iterator(); i.hasNext();) {
			Element found = find((Element) i.next(), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** &lt;enable xmlns="urn:xmpp:carbons:2"/&gt;, the payload of the iq that turns carbons on */
	static class Enable extends XMLData implements QueryExtension {
		private static final long serialVersionUID = 1L;

		public void appendItem(StringBuffer buf) {
			buf.append("<enable xmlns=\"").append(CARBONS).append("\"/>");
		}
	}
}
