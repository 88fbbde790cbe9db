package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.Locale;

import org.junit.Test;

import core.KeymapTableModel;
import core.LinkmapTableModel;
import core.SessionTableBasic;
import shared.AuthResultBean;
import shared.DbTableModel;
import shared.RequestBean;
import shared.ResponseBeanAuth;
import support.ExecActionAuth;

/** Log in: the Auth servlet and the procedures the login loads, through the console's classes. */
public class LoginTest {

	private static ExecActionAuth auth(String user, String password) throws Exception {
		ExecActionAuth exec = new ExecActionAuth(new RequestBean(Console.auth(user, password)),
				new URL(Console.BASE + "auth"));
		exec.execute();
		return exec;
	}

	@Test
	public void authAnswersTheSeededOperatorWithTypedSettings() throws Exception {
		ExecActionAuth exec = auth("oper", "oper");
		assertEquals(0, exec.getResponseBean().getStatusCode());
		AuthResultBean result = ((ResponseBeanAuth) exec.getResponseBean()).getAuthResultBean();
		assertEquals("oper", result.getImPassword());
		assertEquals("admin.demo@localhost.localdomain/Administrator", result.getImAdminJID().toString());
		assertEquals("Sales", result.getDeptNames()[1]);
		assertFalse(result.isSupervisor());
		assertTrue(result.getAttribute("Phone.Flag") instanceof Integer);
		assertTrue(result.getAttribute("Shop.Open.Status") instanceof Boolean);
		assertEquals(Boolean.FALSE, result.getAttribute("AutoTest.Enabled"));
		assertTrue(result.getAttribute("Company.Max.Sessions") instanceof Integer);
		assertEquals("true", result.getAttribute("Im.timestamp.enabled"));
		assertEquals(":8080/hs/sp", result.getAttribute("SP.Servlet"));
	}

	@Test
	public void authRefusesAWrongPassword() throws Exception {
		ExecActionAuth exec = auth("oper", "wrong");
		assertEquals(3, exec.getResponseBean().getStatusCode());
	}

	@Test
	public void loginLoadsKeymapLinkmapSessionsAndProfiles() throws Exception {
		KeymapTableModel keymap = new KeymapTableModel(Console.OPER, "oper", Locale.US);
		assertEquals(5, keymap.getColumnCount());
		assertEquals("F1", keymap.getValueAt(0, 0));
		assertEquals(Boolean.TRUE, keymap.getValueAt(3, 3)); // F4 with Shift
		assertEquals(Boolean.class, keymap.getColumnClass(3)); // a check box

		LinkmapTableModel linkmap = new LinkmapTableModel(Console.OPER, "oper", Locale.US);
		assertEquals("Home page", linkmap.getName(0));
		assertTrue(linkmap.getLinkNO(0) > 0);

		SessionTableBasic sessions = new SessionTableBasic(Console.OPER, "demo");
		assertEquals(10, sessions.getColumnCount());
		assertEquals(Console.value("SELECT session_id FROM chat_session WHERE company_id = 'demo'"
				+ " AND ended IS NULL ORDER BY started LIMIT 1"), sessions.getSessionID(0));

		DbTableModel profile = Console.call("ROSTER_GetUserProfile", 0, "demo", 0, "visitor1");
		assertEquals("Alice", profile.getValueAt(0, 0));
		assertEquals(Integer.valueOf(0), profile.getValueAt(0, 1));
		assertEquals(0, Console.call("ROSTER_GetUserProfile", 0, "demo", 0, "nobody").getRowCount());
	}
}
