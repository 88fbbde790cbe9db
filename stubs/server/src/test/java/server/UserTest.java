package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.URL;

import org.junit.After;
import org.junit.Test;

import shared.DbTableModel;
import shared.RequestBean;
import shared.RequestBeanSP;
import support.ExecActionAuth;
import support.ExecActionSP;

/** Roster, password and profile, and the SP servlet's refusals. */
public class UserTest {

	@After
	public void restoreSeed() throws Exception {
		Console.sql("UPDATE app_user SET first_name = 'Otto', dept_id = 2, max_sessions = 5 WHERE user_id = 'oper'");
	}

	private static int auth(String user, String password) throws Exception {
		ExecActionAuth exec = new ExecActionAuth(new RequestBean(Console.auth(user, password)),
				new URL(Console.BASE + "auth"));
		exec.execute();
		return exec.getResponseBean().getStatusCode();
	}

	@Test
	public void profileIsReadAndUpdated() {
		DbTableModel profile = Console.call("USER_GetProfile", 0, "demo", 0, "oper");
		assertEquals("Otto", profile.getValueAt(0, 0));
		assertEquals(Integer.valueOf(2), profile.getValueAt(0, 3));
		// UserProfileChange: company, user, three fields, department, maximum sessions
		Console.call("USER_UpdateProfile", 0, "demo", 0, "oper", 0, "Ottokar", 0, "Operator", 0, "Otto Operator",
				1, 1, 1, 7);
		profile = Console.call("USER_GetProfile", 0, "demo", 0, "oper");
		assertEquals("Ottokar", profile.getValueAt(0, 0));
		assertEquals(Integer.valueOf(7), profile.getValueAt(0, 4));
	}

	@Test
	public void rosterDefaultsAreTheOtherOperators() {
		DbTableModel roster = Console.call("ROSTER_GetDefaults", 0, "demo", 0, "oper");
		assertEquals(1, roster.getRowCount());
		assertEquals("super", roster.getValueAt(0, 0));
		assertEquals(Integer.valueOf(2), roster.getValueAt(0, 2));
	}

	@Test
	public void changedPasswordWorksForTheNextLogin() throws Exception {
		try {
			// PasswordChange: company, user, new password
			assertNotNull(Console.call("USER_UpdatePassword", 0, "demo", 0, "visitor3", 0, "secret"));
			assertEquals(0, auth("visitor3", "secret"));
			assertEquals(3, auth("visitor3", "visitor"));
		} finally {
			Console.call("USER_UpdatePassword", 0, "demo", 0, "visitor3", 0, "visitor");
		}
	}

	@Test
	public void requestsAfterAPasswordChangeGoOnWithTheLoginPassword() throws Exception {
		try {
			assertEquals(0, auth("super", "super"));
			// PasswordChange as the supervisor; the console's AuthInputBean keeps "super"
			assertNotNull(Console.call("USER_UpdatePassword", 0, "demo", 0, "super", 0, "secret"));
			assertEquals(0, CommandServletTest.command(Console.SUPER, "SHOPOPEN", 0));
			assertEquals(0, auth("super", "secret"));
			assertEquals(3, CommandServletTest.command(Console.SUPER, "SHOPOPEN", 0));
		} finally {
			Console.call("USER_UpdatePassword", 0, "demo", 0, "super", 0, "super");
		}
	}

	@Test
	public void unknownProcedureOrUserIsRefused() {
		assertNull(Console.call("USER_DropEverything", 0, "demo"));
		RequestBeanSP req = new RequestBeanSP(Console.auth("nobody", "x"));
		req.setName("USER_GetProfile");
		req.addParm(0, "demo");
		req.addParm(0, "oper");
		ExecActionSP exec = new ExecActionSP(req);
		exec.execute();
		assertEquals(3, exec.getResponseBean().getStatusCode());
	}
}
