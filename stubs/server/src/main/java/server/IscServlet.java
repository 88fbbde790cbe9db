package server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.jabber.jabberbeans.util.JID;

import shared.ISCPacket;
import shared.JIDUtil;
import shared.RequestBean;
import shared.RequestBeanISC;
import shared.ResponseBean;

/**
 * ISC servlet of the back-end stand-in (written from the console's calls: core.ChatDialog,
 * ConferenceAction, TransferAction, ShutdownClientAction, DistributorTree). The real server
 * commands the visitors' side; this one checks that the packet's SID (the bare JID of the
 * visitor, or of the conference room) is an active session of the caller's company and applies
 * the command's effect on that session row. Answers a ResponseBean with the status alone.
 */
public class IscServlet extends BeanServlet {

	private static final long serialVersionUID = 1L;

	ResponseBean answer(RequestBean request, Caller caller) throws Exception {
		ISCPacket packet = ((RequestBeanISC) request).getISCPacket();
		if (packet == null || packet.getSID() == null || packet.getCommand() == null) {
			return status(BADREQUEST);
		}
		String command = packet.getCommand();
		String[] parms = packet.getParms();
		try (Connection con = Db.get()) {
			String sessionID = activeSession(con, caller.companyID, packet.getSID());
			if (sessionID == null) {
				return status(NOSESSION);
			}
			String sql;
			String value = null;
			if (command.equals("UPLOADENABLE")) {
				sql = "UPDATE chat_session SET upload_enabled = 1 WHERE session_id = ?";
			} else if (command.equals("PHONEENABLE")) {
				sql = "UPDATE chat_session SET phone_enabled = 1 WHERE session_id = ?";
			} else if (command.equals("CONFERENCE")) {
				sql = "UPDATE chat_session SET conference_room = ? WHERE session_id = ?";
				value = conferenceRoom(con, sessionID, JID.fromString(packet.getSID()));
			} else if (command.equals("CHATTRANSFER") || command.equals("SCHEDULECLIENT")) {
				// CHATTRANSFER names the transferee's bare JID, SCHEDULECLIENT the caller's full JID
				if (parms == null || parms.length < 1 || parms[0] == null) {
					return status(BADREQUEST);
				}
				JID operator = JID.fromString(parms[0]);
				value = JIDUtil.getUserID(operator, false);
				if (value == null || !caller.companyID.equals(JIDUtil.getCompanyID(operator, false))
						|| !isOperator(con, caller.companyID, value)) {
					return status(BADREQUEST);
				}
				sql = "UPDATE chat_session SET operator_id = ? WHERE session_id = ?";
			} else if (command.equals("SHUTDOWNCLIENT")) {
				sql = "UPDATE chat_session SET ended = NOW() WHERE session_id = ?";
			} else {
				return status(UNKNOWN);
			}
			try (PreparedStatement st = con.prepareStatement(sql)) {
				int i = 1;
				if (value != null) {
					st.setString(i++, value);
				}
				st.setString(i, sessionID);
				st.executeUpdate();
			}
		}
		return status(0);
	}

	/**
	 * The active session of the company that a SID names: a visitor's bare JID
	 * (client_user.company@server), or the conference room the session was moved into.
	 */
	static String activeSession(Connection con, String companyID, String sid) throws Exception {
		JID jid = JID.fromString(sid.toLowerCase());
		String sql;
		String key;
		if (jid.getServer().equals(conferenceServer())) {
			sql = "SELECT session_id FROM chat_session WHERE company_id = ? AND conference_room = ?"
					+ " AND ended IS NULL";
			key = JIDUtil.removeResource(jid);
		} else {
			if (!companyID.equals(JIDUtil.getCompanyID(jid, false))) {
				return null;
			}
			sql = "SELECT session_id FROM chat_session WHERE company_id = ? AND client_user = ?"
					+ " AND ended IS NULL ORDER BY started DESC";
			key = JIDUtil.getUserID(jid, false);
		}
		try (PreparedStatement st = con.prepareStatement(sql)) {
			st.setString(1, companyID);
			st.setString(2, key);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/**
	 * The room ConferenceAction builds for the visitor (JIDUtil.buildConferenceRoom), from its full
	 * JID: the visitor's resource carries its session, &lt;name&gt;_&lt;SESSIONID&gt;#&lt;operator&gt;.
	 */
	private static String conferenceRoom(Connection con, String sessionID, JID visitor) throws Exception {
		try (PreparedStatement st = con.prepareStatement(
				"SELECT client_name, operator_id FROM chat_session WHERE session_id = ?")) {
			st.setString(1, sessionID);
			try (ResultSet rs = st.executeQuery()) {
				rs.next();
				String resource = shared.SystemUtil.urlEncode(rs.getString(1)) + "_" + sessionID + "#"
						+ rs.getString(2);
				JIDUtil.setVirtualDomain(false);
				JIDUtil.setConferenceServer(conferenceServer());
				return JIDUtil.buildConferenceRoom(new JID(visitor.getUsername(), visitor.getServer(), resource))
						.toLowerCase();
			}
		}
	}

	private static boolean isOperator(Connection con, String companyID, String userID)
			throws Exception {
		try (PreparedStatement st = con.prepareStatement(
				"SELECT 1 FROM app_user WHERE company_id = ? AND user_id = ? AND user_class > 0")) {
			st.setString(1, companyID);
			st.setString(2, userID);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next();
			}
		}
	}

	/** the conference host the console uses: Conference.Subdomain + "." + ServerBase */
	static String conferenceServer() {
		return System.getProperty("hs.conference.server", "conference.localhost.localdomain");
	}
}
