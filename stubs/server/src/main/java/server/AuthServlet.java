package server;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jabber.jabberbeans.util.JID;

import shared.AuthInputBean;
import shared.AuthResultBean;
import shared.JIDUtil;
import shared.ReportBean;
import shared.RequestBean;
import shared.ResponseBean;
import shared.ResponseBeanAuth;

/**
 * Auth servlet of the back-end stand-in (replacement written from the console's calls,
 * core.HsimBasic.connect): takes RequestBean(AuthInputBean), checks company, user and password
 * against the database and answers ResponseBeanAuth with an AuthResultBean filled from the
 * company and user rows. A failed sign-in answers status 3.
 */
public class AuthServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** the server base the console logs in to (its ServerBase setting) */
	static final String SERVERBASE = System.getProperty("hs.serverbase", "localhost.localdomain");

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		ResponseBean response;
		try {
			AuthInputBean auth = ((RequestBean) Wire.read(req)).getAuthInputBean();
			if (auth == null || auth.getCompanyID() == null || auth.getUserID() == null
					|| auth.getPassword() == null) {
				response = status(Wire.BADREQUEST);
			} else if (AuthCheck.signIn(auth.getCompanyID(), auth.getUserID(), auth.getPassword()) == null) {
				response = status(Wire.NOTAUTHORIZED);
			} else {
				ResponseBeanAuth bean = new ResponseBeanAuth();
				bean.setAuthResultBean(result(auth.getCompanyID(), auth.getUserID(), req.getRemoteAddr()));
				bean.setStatusCode(0);
				response = bean;
			}
		} catch (ClassCastException | ClassNotFoundException | java.io.InvalidClassException e) {
			log("bad auth request", e);
			response = status(Wire.BADREQUEST);
		} catch (Exception e) {
			log("auth failed", e);
			response = status(Wire.ERROR);
		}
		Wire.write(resp, response);
	}

	static ResponseBean status(int code) {
		ResponseBean bean = new ResponseBean();
		bean.setStatusCode(code);
		return bean;
	}

	/** the AuthResultBean of a signed-in user, from the company, user and lookup rows */
	static AuthResultBean result(String companyID, String userID, String ipAddress) throws Exception {
		AuthResultBean r = new AuthResultBean();
		try (Connection c = Db.get()) {
			try (PreparedStatement ps = c.prepareStatement("SELECT * FROM company WHERE company_id = ?")) {
				ps.setString(1, companyID);
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					boolean virtual = rs.getBoolean("virtual_domain");
					r.setVirtualDomain(virtual);
					r.setSSLFlags(rs.getInt("ssl_flags"));
					r.setConfigFlags(rs.getInt("config_flags"));
					r.setImPort(rs.getInt("im_port"));
					r.setImPortSSL(rs.getInt("im_port_ssl"));
					r.setImConferenceService(rs.getString("im_conference_service"));
					r.setImClientDefaultPrefix(rs.getString("client_default_prefix"));
					r.setHistoryLimit(rs.getInt("history_limit_days"));
					r.setCaseIDFormat(rs.getString("case_id_format"));
					r.setUploadLimit(rs.getInt("upload_limit_kb"));
					r.setRecordPageLimit(rs.getInt("record_page_limit"));
					r.setUploadDir(rs.getString("upload_dir"));
					r.setImAdminJID(new JID(JIDUtil.getImUsername(rs.getString("admin_user"), companyID, virtual),
							JIDUtil.getImServer(SERVERBASE, companyID, virtual), rs.getString("admin_resource")));
					r.setAttribute("Phone.Flag", Integer.valueOf(rs.getInt("phone_flag")));
					r.setAttribute("Shop.Open.Status", Boolean.valueOf(rs.getBoolean("shop_open")));
					r.setAttribute("Company.Max.Sessions", Integer.valueOf(rs.getInt("max_sessions")));
					r.setAttribute("SpellCheck.Flag", Boolean.valueOf(rs.getBoolean("spellcheck_flag")));
					r.setAttribute("Cobrowse.Flag", Boolean.valueOf(rs.getBoolean("cobrowse_flag")));
					r.setAttribute("AutoTest.Enabled", Boolean.valueOf(rs.getBoolean("autotest_flag")));
				}
			}
			try (PreparedStatement ps = c.prepareStatement(
					"SELECT im_password, display_name, user_class FROM app_user WHERE company_id = ? AND user_id = ?")) {
				ps.setString(1, companyID);
				ps.setString(2, userID);
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					r.setImPassword(rs.getString(1));
					r.setUserFriendlyName(rs.getString(2));
					r.setUserClass(rs.getInt(3));
				}
			}
			List<String> depts = new ArrayList<String>();
			depts.add("");
			depts.addAll(strings(c, "SELECT name FROM department WHERE company_id = ? ORDER BY dept_id", companyID));
			r.setDeptNames(depts.toArray(new String[0]));
			r.setClassNames(strings(c, "SELECT label FROM user_class ORDER BY class_id").toArray(new String[0]));
			r.setQueueNames(new String[0]);
			Vector<ReportBean> reports = new Vector<ReportBean>();
			try (PreparedStatement ps = c.prepareStatement("SELECT report_id, name, description FROM report"
					+ " WHERE company_id IS NULL OR company_id = ? ORDER BY sort_order")) {
				ps.setString(1, companyID);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						ReportBean report = new ReportBean();
						report.setId(rs.getString(1));
						report.setName(rs.getString(2));
						report.setDescription(rs.getString(3));
						reports.add(report);
					}
				}
			}
			r.setReports(reports);
			try (PreparedStatement ps = c.prepareStatement(
					"SELECT name, value FROM company_setting WHERE company_id = ?")) {
				ps.setString(1, companyID);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						r.setAttribute(rs.getString(1), rs.getString(2));
					}
				}
			}
		}
		r.setIpAddress(ipAddress);
		r.setStatusCode(0);
		return r;
	}

	private static List<String> strings(Connection c, String sql, String... parms) throws Exception {
		List<String> list = new ArrayList<String>();
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < parms.length; i++) {
				ps.setString(i + 1, parms[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					list.add(rs.getString(1));
				}
			}
		}
		return list;
	}
}
