package server;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRProperties;

import shared.RequestBean;
import shared.RequestBeanReport;
import shared.ResponseBean;
import shared.ResponseBeanReport;

/**
 * Report servlet of the back-end stand-in (written from the console's calls: core.Hsim's
 * ReportAction). For supervisors: the request's name is the id of one of the reports that the
 * Auth servlet offers (table report); its JRXML template (resources /reports/ID.jrxml) is
 * compiled by JasperReports, filled from the database with the request's map (companyid,
 * datefrom, dateto, REPORT_LOCALE) and answered as the JasperPrint of a ResponseBeanReport.
 */
public class ReportServlet extends BeanServlet {

	private static final long serialVersionUID = 1L;

	/** compiled templates by name */
	private final Map<String, JasperReport> compiled = new HashMap<String, JasperReport>();

	public void init() {
		// JasperReports 3.7.6's own JDT compiler cannot read Java 17's classes: javac compiles
		// the templates' expressions instead, against the jasperreports jar
		JRProperties.setProperty(JRProperties.COMPILER_CLASS,
				"net.sf.jasperreports.engine.design.JRJdk13Compiler");
		JRProperties.setProperty(JRProperties.COMPILER_TEMP_DIR, System.getProperty("java.io.tmpdir"));
		JRProperties.setProperty(JRProperties.COMPILER_CLASSPATH,
				JasperReport.class.getProtectionDomain().getCodeSource().getLocation().getPath());
	}

	ResponseBean answer(RequestBean request, Caller caller) throws Exception {
		RequestBeanReport report = (RequestBeanReport) request;
		if (!caller.isSupervisor()) {
			return status(NOTAUTHORIZED);
		}
		if (report.getName() == null || report.getMap() == null) {
			return status(BADREQUEST);
		}
		ResponseBeanReport response = new ResponseBeanReport();
		try (Connection con = Db.get()) {
			String template = template(con, caller.companyID, report.getName());
			if (template == null) {
				return status(UNKNOWN);
			}
			HashMap<String, Object> parms = new HashMap<String, Object>(report.getMap());
			// a supervisor reports on its own company only
			parms.put("companyid", caller.companyID);
			response.setPrintReport(JasperFillManager.fillReport(compile(template), parms, con));
		}
		response.setStatusCode(0);
		return response;
	}

	/** the template (the id) of a report offered to the company (company_id NULL: to all) */
	private static String template(Connection con, String companyID, String reportID)
			throws Exception {
		try (PreparedStatement st = con.prepareStatement("SELECT report_id FROM report"
				+ " WHERE report_id = ? AND (company_id = ? OR company_id IS NULL)")) {
			st.setString(1, reportID);
			st.setString(2, companyID);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	private synchronized JasperReport compile(String template) throws Exception {
		JasperReport jasperReport = compiled.get(template);
		if (jasperReport == null) {
			try (InputStream in = getClass().getResourceAsStream("/reports/" + template + ".jrxml")) {
				if (in == null) {
					throw new IllegalStateException("no template " + template);
				}
				jasperReport = JasperCompileManager.compileReport(in);
			}
			compiled.put(template, jasperReport);
		}
		return jasperReport;
	}
}
