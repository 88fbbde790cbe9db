package server;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jabber.jabberbeans.util.JID;

import shared.JIDUtil;
import shared.SystemUtil;
import support.ClientBean;
import support.OperatorBean;
import support.SessionBeanBasic;

/**
 * Http.Listener servlet of the back-end stand-in (written from the console's calls:
 * core.httplistener.client.HttpListener for core.ChatMonitor). GET with the cookies host (the
 * URL-encoded bare JID of a visitor), sessionkey (one per monitor window) and command:
 * open answers the SessionBeanBasic of the visitor's active session and starts a Monitor, which
 * follows the visitor's chat over XMPP; listen answers the session's next message (a jabberbeans
 * Message), "#COMMAND:UNBOUND" once the session has ended, or null after LISTENWAIT with
 * nothing to say; close ends the Monitor.
 */
public class ListenerServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	static final String UNBOUND = "#COMMAND:UNBOUND";

	/** how long a listen waits for something to answer */
	static final long LISTENWAIT = 20000;

	/** the monitors by session key */
	private final Map<String, Monitor> monitors = new ConcurrentHashMap<String, Monitor>();

	public void destroy() {
		for (Monitor monitor : monitors.values()) {
			monitor.close();
		}
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String host = cookie(req, "host");
		String key = cookie(req, "sessionkey");
		String command = cookie(req, "command");
		Serializable answer = null;
		try {
			if (host == null || key == null || command == null) {
				answer = null;
			} else if (command.equals("open")) {
				answer = open(JID.fromString(SystemUtil.urlDecode(host)), key);
			} else if (command.equals("listen")) {
				answer = listen(key);
			} else if (command.equals("close")) {
				Monitor monitor = monitors.remove(key);
				if (monitor != null) {
					monitor.close();
				}
				answer = Boolean.TRUE;
			}
		} catch (Exception e) {
			log("listener " + command, e);
		}
		resp.setContentType("application/x-java-serialized-object");
		ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
		out.writeObject(answer);
		out.flush();
	}

	private static String cookie(HttpServletRequest req, String name) {
		if (req.getCookies() != null) {
			for (Cookie cookie : req.getCookies()) {
				if (cookie.getName().equals(name)) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	/** the visitor's active session as the chat monitor shows it, and a Monitor following it */
	private SessionBeanBasic open(JID visitor, String key) throws Exception {
		String companyID = JIDUtil.getCompanyID(visitor, false);
		SessionBeanBasic bean = null;
		String imPassword;
		try (Connection con = Db.get()) {
			String sessionID = IscServlet.activeSession(con, companyID, visitor.toString());
			if (sessionID == null) {
				return null;
			}
			try (PreparedStatement st = con.prepareStatement("SELECT s.client_name, s.operator_id,"
					+ " o.display_name, v.im_password, c.admin_user, c.admin_resource"
					+ " FROM chat_session s JOIN company c ON c.company_id = s.company_id"
					+ " JOIN app_user o ON o.company_id = s.company_id AND o.user_id = s.operator_id"
					+ " JOIN app_user v ON v.company_id = s.company_id AND v.user_id = s.client_user"
					+ " WHERE s.session_id = ?")) {
				st.setString(1, sessionID);
				try (ResultSet rs = st.executeQuery()) {
					if (!rs.next()) {
						return null;
					}
					String server = visitor.getServer();
					// the visitor's resource carries its session: <name>_<SESSIONID>#<operator>
					ClientBean client = new ClientBean();
					client.setClientJID(new JID(visitor.getUsername(), server,
							SystemUtil.urlEncode(rs.getString(1)) + "_" + sessionID + "#" + rs.getString(2)));
					// the operator's resource is its URL-encoded display name, as the console logs in
					OperatorBean operator = new OperatorBean();
					operator.setOperatorJID(new JID(JIDUtil.getImUsername(rs.getString(2), companyID, false),
							server, SystemUtil.urlEncode(rs.getString(3))));
					bean = new SessionBeanBasic();
					bean.setSessionID(sessionID);
					bean.setChatType("chat");
					bean.setChatAdmin(new JID(JIDUtil.getImUsername(rs.getString(5), companyID, false),
							server, rs.getString(6)).toString());
					bean.setClientBean(client);
					bean.setOperatorBean(operator);
					imPassword = rs.getString(4);
				}
			}
		}
		Monitor old = monitors.put(key, new Monitor(visitor, imPassword, key, bean.getSessionID()));
		if (old != null) {
			old.close();
		}
		return bean;
	}

	/** the next thing to show in the monitor window, or null after LISTENWAIT */
	private Serializable listen(String key) throws Exception {
		Monitor monitor = monitors.get(key);
		long end = System.currentTimeMillis() + LISTENWAIT;
		while (System.currentTimeMillis() < end) {
			if (monitor == null || monitor.ended) {
				// nothing more to say: wait, so that the console's polling loop does not spin
				Thread.sleep(end - System.currentTimeMillis());
				break;
			}
			Serializable next = monitor.queue.poll(1, TimeUnit.SECONDS);
			if (next == null && !sessionActive(monitor.sessionID)) {
				next = UNBOUND;
			}
			if (UNBOUND.equals(next)) {
				// the session ended
				monitor.ended = true;
				monitor.close();
			}
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	private static boolean sessionActive(String sessionID) throws Exception {
		try (Connection con = Db.get(); PreparedStatement st = con.prepareStatement(
				"SELECT 1 FROM chat_session WHERE session_id = ? AND ended IS NULL")) {
			st.setString(1, sessionID);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next();
			}
		}
	}
}
