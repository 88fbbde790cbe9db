package server;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.RowSetMetaData;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import shared.AuthInputBean;
import shared.RequestBeanSP;
import shared.ResponseBean;
import shared.ResponseBeanSP;

/**
 * SP servlet of the back-end stand-in (replacement written from the console's calls,
 * support.ExecActionSP): runs the stored procedure named in the RequestBeanSP with its parameters
 * (schema.sql) and answers ResponseBeanSP with the first result set as a CachedRowSet. With the
 * output flag set, the procedure has three more OUT parameters: total, from and to record.
 * USER_UpdatePassword also sets the user's IM password in the XMPP server.
 */
public class SPServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** the procedures the console calls */
	static final Set<String> PROCEDURES = new HashSet<String>(Arrays.asList(
			"KEYMAP_Get", "KEYMAP_Count_Rows", "KEYMAP_InsertRecord", "KEYMAP_UpdateRecord",
			"KEYMAP_DeleteRecord", "KEYMAP_Replace",
			"LINKMAP_Get", "LINKMAP_Count_Rows", "LINKMAP_InsertRecord", "LINKMAP_UpdateRecord",
			"LINKMAP_DeleteRecord", "LINKMAP_Replace",
			"SESSION_GetActive", "SESSION_GetHistory", "SESSION_GetTranscript", "SESSION_GetTranscripts4Case",
			"SESSION_GetTranscripts4Member", "SESSION_UpdateRecordCaseID", "SESSION_GetStickyNote",
			"USER_SaveStickyNote", "USER_UpdatePassword", "USER_GetProfile", "USER_UpdateProfile",
			"ROSTER_GetUserProfile", "ROSTER_GetDefaults"));

	static final String PASSWORD = "USER_UpdatePassword";

	/** the XMPP account script (stubs/prosody/register.sh USER HOST PASSWORD) */
	static final String REGISTER = System.getProperty("hs.home", ".") + "/stubs/prosody/register.sh";

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		ResponseBean response;
		try {
			RequestBeanSP bean = (RequestBeanSP) Wire.read(req);
			AuthInputBean auth = bean.getAuthInputBean();
			if (bean.getName() == null || !PROCEDURES.contains(bean.getName())) {
				response = AuthServlet.status(Wire.UNKNOWN);
			} else if (auth == null || !known(auth.getCompanyID(), auth.getUserID())) {
				response = AuthServlet.status(Wire.NOTAUTHORIZED);
			} else {
				response = call(bean);
				if (PASSWORD.equals(bean.getName()) && !imPassword((String) bean.getParmObject(0),
						(String) bean.getParmObject(1), (String) bean.getParmObject(2))) {
					response = AuthServlet.status(Wire.ERROR);
				}
			}
		} catch (ClassCastException | ClassNotFoundException | java.io.InvalidClassException e) {
			log("bad SP request", e);
			response = AuthServlet.status(Wire.BADREQUEST);
		} catch (Exception e) {
			log("SP failed", e);
			response = AuthServlet.status(Wire.ERROR);
		}
		Wire.write(resp, response);
	}

	/**
	 * The user of a request's AuthInputBean exists. The password is not checked here: after a
	 * password change the console goes on sending the old one (core.Hsim.ChangePasswordAction).
	 */
	static boolean known(String companyID, String userID) throws Exception {
		try (Connection c = Db.get(); PreparedStatement ps = c.prepareStatement(
				"SELECT 1 FROM app_user WHERE company_id = ? AND user_id = ?")) {
			ps.setString(1, companyID);
			ps.setString(2, userID);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	/** runs the procedure: IN parameters as the bean sends them, then total/from/to if asked for */
	static ResponseBeanSP call(RequestBeanSP bean) throws Exception {
		int n = bean.getNoOfParms();
		int outs = bean.getOutputParmsFlag() ? 3 : 0;
		StringBuilder sql = new StringBuilder("{call ").append(bean.getName()).append("(");
		for (int i = 0; i < n + outs; i++) {
			sql.append(i == 0 ? "?" : ",?");
		}
		sql.append(")}");
		ResponseBeanSP response = new ResponseBeanSP();
		try (Connection c = Db.get(); CallableStatement cs = c.prepareCall(sql.toString())) {
			for (int i = 0; i < n; i++) {
				Object value = bean.getParmObject(i);
				switch (bean.getParmType(i)) {
				case RequestBeanSP.STRING:
					cs.setString(i + 1, (String) value);
					break;
				case RequestBeanSP.INT:
					if (value == null) cs.setNull(i + 1, Types.INTEGER);
					else cs.setInt(i + 1, ((Integer) value).intValue());
					break;
				case RequestBeanSP.TIMESTAMP:
					cs.setTimestamp(i + 1, (Timestamp) value);
					break;
				case RequestBeanSP.LONG:
					if (value == null) cs.setNull(i + 1, Types.BIGINT);
					else cs.setLong(i + 1, ((Long) value).longValue());
					break;
				default:
					throw new ClassCastException("parameter type " + bean.getParmType(i));
				}
			}
			for (int i = n; i < n + outs; i++) {
				cs.registerOutParameter(i + 1, Types.INTEGER);
			}
			boolean isResultSet = cs.execute();
			while (!isResultSet && cs.getUpdateCount() != -1) {
				isResultSet = cs.getMoreResults();
			}
			if (isResultSet) {
				CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
				try (ResultSet rs = cs.getResultSet()) {
					rows.populate(rs);
				}
				// Connector/J reports BIT(1) as BOOLEAN; the console's DbTableModel shows BIT as a check box
				RowSetMetaData meta = (RowSetMetaData) rows.getMetaData();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					if (meta.getColumnType(i) == Types.BOOLEAN) meta.setColumnType(i, Types.BIT);
				}
				rows.beforeFirst();
				response.setCachedRowSet(rows);
			}
			if (outs > 0) {
				response.setTotalRecords(cs.getInt(n + 1));
				response.setFromRecord(cs.getInt(n + 2));
				response.setToRecord(cs.getInt(n + 3));
			}
		}
		response.setStatusCode(0);
		return response;
	}

	/** sets the new password of the user's XMPP account too, so that it works at the next login */
	boolean imPassword(String companyID, String userID, String password) throws Exception {
		boolean virtual;
		try (Connection c = Db.get(); PreparedStatement ps = c.prepareStatement(
				"SELECT virtual_domain FROM company WHERE company_id = ?")) {
			ps.setString(1, companyID);
			try (ResultSet rs = ps.executeQuery()) {
				virtual = rs.next() && rs.getBoolean(1);
			}
		}
		Process p = new ProcessBuilder(REGISTER, shared.JIDUtil.getImUsername(userID, companyID, virtual),
				shared.JIDUtil.getImServer(AuthServlet.SERVERBASE, companyID, virtual), password)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (p.waitFor() != 0) {
			log(REGISTER + " failed for " + userID + "." + companyID);
			return false;
		}
		return true;
	}
}
