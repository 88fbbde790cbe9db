package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;

import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.junit.BeforeClass;
import org.junit.Test;

import shared.AuthInputBean;
import shared.RequestBeanReport;
import shared.ResponseBean;
import shared.ResponseBeanReport;
import support.ExecActionReport;

/**
 * The supervisor's report as Hsim's ReportAction asks for it (ReportSelectPanel's parameter map),
 * through ExecActionReport to the running stand-in.
 */
public class ReportServletTest {

	@BeforeClass
	public static void setUpClass() throws Exception {
		Console.setUp();
	}

	static ResponseBean report(AuthInputBean auth, String name, Locale locale) {
		long now = System.currentTimeMillis();
		HashMap<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("companyid", "demo");
		parameterMap.put("datefrom", new Timestamp(now - 30L * 24 * 3600 * 1000));
		parameterMap.put("dateto", new Timestamp(now));
		parameterMap.put(JRParameter.REPORT_LOCALE, locale);
		RequestBeanReport reqBean = new RequestBeanReport(auth);
		reqBean.setName(name);
		reqBean.setMap(parameterMap);
		ExecActionReport report = new ExecActionReport(reqBean);
		report.execute();
		return report.getResponseBean();
	}

	static String text(JasperPrint print) {
		StringBuilder text = new StringBuilder();
		for (Object page : print.getPages()) {
			for (Object element : ((JRPrintPage) page).getElements()) {
				if (element instanceof JRPrintText) {
					text.append(((JRPrintText) element).getText()).append('|');
				}
			}
		}
		return text.toString();
	}

	@Test
	public void sessionsReportIsFilledFromTheDatabase() throws Exception {
		ResponseBean response = report(Console.SUPER, "sessions", Locale.FRANCE);
		assertEquals(0, response.getStatusCode());
		String text = text(((ResponseBeanReport) response).getPrintReport());
		// French texts, the company, the seeded operators, and the total of the seeded sessions
		long total = ((Number) Console.value("SELECT COUNT(*) FROM chat_session WHERE company_id = 'demo'"
				+ " AND started BETWEEN NOW() - INTERVAL 30 DAY AND NOW()")).longValue();
		assertTrue(text, text.contains("Sessions de chat par jour et op\u00e9rateur|"));
		assertTrue(text, text.contains("demo|") && text.contains("|oper|") && text.contains("|super|"));
		assertTrue(text, text.endsWith("Total|" + total + "|"));
	}

	@Test
	public void onlySupervisorsAndOfferedReports() throws Exception {
		assertEquals(3, report(Console.OPER, "sessions", Locale.US).getStatusCode());
		assertEquals(1, report(Console.SUPER, "payroll", Locale.US).getStatusCode());
	}
}
