package server;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Member profile page of the back-end stand-in (replacement written from the console's calls,
 * core.MemberProfile), the company web site's page that Member.Profile.URL names: the console
 * appends CO=company&LC=locale&UID=user&UPW=password&MID=member to the URL's path. Company, user
 * and password are checked as for the other servlets; the page shows, as plain HTML for the
 * console's JEditorPane, what the chat sessions hold about the member: the visitors' names and
 * e-mails, how many sessions, the first and the last visit.
 */
public class MemberProfileServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String path = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
		for (String pair : path.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String body;
		try {
			if (p.get("CO") == null || p.get("UID") == null || p.get("UPW") == null || p.get("MID") == null) {
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				body = "<p>Bad request: CO, UID, UPW and MID are needed.</p>";
			} else if (AuthCheck.userClass(p.get("CO"), p.get("UID"), p.get("UPW").toCharArray()) == null) {
				resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
				body = "<p>Refused: unknown company, user or password.</p>";
			} else {
				body = profile(p.get("CO"), p.get("MID"));
			}
		} catch (Exception e) {
			log("member profile failed", e);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			body = "<p>Server error.</p>";
		}
		resp.setContentType("text/html; charset=UTF-8");
		resp.getWriter().print("<html><body>" + body + "</body></html>");
	}

	private static String profile(String companyID, String memberID) throws Exception {
		try (Connection c = Db.get(); PreparedStatement ps = c.prepareStatement("SELECT COUNT(*),"
				+ " GROUP_CONCAT(DISTINCT client_name ORDER BY client_name SEPARATOR ', '),"
				+ " GROUP_CONCAT(DISTINCT NULLIF(client_email, '') ORDER BY client_email SEPARATOR ', '),"
				+ " DATE_FORMAT(MIN(started), '%Y-%m-%d %H:%i'), DATE_FORMAT(MAX(started), '%Y-%m-%d %H:%i')"
				+ " FROM chat_session WHERE company_id = ? AND member_id = ?")) {
			ps.setString(1, companyID);
			ps.setString(2, memberID);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				if (rs.getInt(1) == 0) {
					return "<p>No member " + html(memberID) + " is known.</p>";
				}
				return "<h3>Member " + html(memberID) + "</h3><table>"
						+ "<tr><td>Names:</td><td>" + html(rs.getString(2)) + "</td></tr>"
						+ "<tr><td>E-mails:</td><td>" + html(rs.getString(3)) + "</td></tr>"
						+ "<tr><td>Chat sessions:</td><td>" + rs.getInt(1) + "</td></tr>"
						+ "<tr><td>First visit:</td><td>" + rs.getString(4) + "</td></tr>"
						+ "<tr><td>Last visit:</td><td>" + rs.getString(5) + "</td></tr></table>";
			}
		}
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
