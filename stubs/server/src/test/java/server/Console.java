package server;

import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

import javax.sql.rowset.CachedRowSet;

import shared.AuthInputBean;
import shared.DbTableModel;
import shared.RequestBeanSP;
import shared.ResponseBeanSP;
import support.ExecActionSP;
import support.SystemDataBean;

/**
 * Shared by the back-end stand-in's tests: what the console holds after its login
 * (HsimBasic.connect: the servlet URLs, timeouts and the AuthInputBean), and direct SQL for
 * set-up and checks. The tests run against the servers of stubs/start-servers.sh.
 */
class Console {

	static final String SERVER = "http://localhost.localdomain:8080/hs";
	static final String BASE = SERVER + "/";

	static AuthInputBean auth(String user, String password) {
		return new AuthInputBean("demo", user, password.toCharArray(), Locale.US);
	}

	static final AuthInputBean OPER = auth("oper", "oper");
	static final AuthInputBean SUPER = auth("super", "super");

	static {
		setUp();
	}

	/** the settings the console's Exec actions read when their classes load */
	static void setUp() {
		for (String x : new String[] { "SP", "ISC", "Command", "Report" }) {
			try {
				SystemDataBean.setAttribute(x + ".Servlet.URL", new URL(BASE + x.toLowerCase()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			SystemDataBean.setAttribute(x + ".Exec.Timeout", "20000");
			SystemDataBean.setAttribute(x + ".Exec.Connection.Retry", "0");
		}
		SystemDataBean.setAttribute("Session.ColumnNames", "Start|Name|Operator|Case|Member|IP|Country|Region|City|Session");
		SystemDataBean.setAttribute("Session.ColumnWidth.Preferred", "1|1|1|1|1|1|1|1|1|1");
		SystemDataBean.setAttribute("Session.ColumnWidth.Min", "1|1|1|1|1|1|1|1|1|1");
		SystemDataBean.setAttribute("Session.ColumnWidth.Max", "999|999|999|999|999|999|999|999|999|999");
	}

	/** runs SQL on the stand-in's database */
	static void sql(String sql) throws Exception {
		try (Connection c = Db.get(); Statement s = c.createStatement()) {
			s.execute(sql);
		}
	}

	/** the first column of the first row of a query, or null */
	static Object value(String sql) throws Exception {
		try (Connection c = Db.get(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** runs a stored procedure through the SP servlet as the console's callers do; null when it failed */
	static DbTableModel call(String name, Object... typeValuePairs) {
		RequestBeanSP request = new RequestBeanSP(OPER);
		request.setName(name);
		for (int i = 0; i < typeValuePairs.length; i += 2) {
			request.addParm(((Integer) typeValuePairs[i]).intValue(), typeValuePairs[i + 1]);
		}
		ExecActionSP exec = new ExecActionSP(request);
		if (!exec.execute()) {
			return null;
		}
		CachedRowSet rows = ((ResponseBeanSP) exec.getResponseBean()).getCachedRowSet();
		return new DbTableModel(rows);
	}
}
