package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import shared.AuthInputBean;
import shared.ISCPacket;
import shared.RequestBeanISC;
import support.ExecActionISC;

/**
 * ISC commands as the console sends them (ChatDialog, ConferenceAction, TransferAction,
 * ShutdownClientAction, DistributorTree), through ExecActionISC to the running stand-in.
 */
public class IscServletTest {

	static final String VISITOR = "visitor9.demo@localhost.localdomain";

	@BeforeClass
	public static void setUpClass() throws Exception {
		Console.setUp();
	}

	@Before
	public void setUp() throws Exception {
		Console.sql("INSERT INTO chat_session (session_id, company_id, operator_id, client_user, client_name,"
				+ " client_ip, started, transcript) VALUES ('T9001', 'demo', 'oper', 'visitor9', 'Zoe',"
				+ " '127.0.0.1', NOW(), '')");
	}

	@After
	public void tearDown() throws Exception {
		Console.sql("DELETE FROM chat_session WHERE session_id = 'T9001'");
	}

	/** sends one packet as the console's actions build it and answers the status */
	static int isc(AuthInputBean auth, String command, int type, String sid, String... parms) {
		ISCPacket packet = new ISCPacket();
		packet.setType(type);
		packet.setSID(sid);
		packet.setCommand(command);
		if (parms.length > 0) {
			packet.setParms(parms);
		}
		RequestBeanISC reqBean = new RequestBeanISC(auth);
		reqBean.setISCPacket(packet);
		ExecActionISC exec = new ExecActionISC(reqBean);
		exec.execute();
		return exec.getResponseBean().getStatusCode();
	}

	static Object column(String column) throws Exception {
		return Console.value("SELECT " + column + " FROM chat_session WHERE session_id = 'T9001'");
	}

	@Test
	public void uploadAndPhoneEnableFlagTheSession() throws Exception {
		assertEquals(0, isc(Console.OPER, "UPLOADENABLE", 0, VISITOR));
		assertEquals(0, isc(Console.OPER, "PHONEENABLE", 0, VISITOR));
		assertEquals(Boolean.TRUE, column("upload_enabled"));
		assertEquals(Boolean.TRUE, column("phone_enabled"));
	}

	@Test
	public void transferRebindsTheSession() throws Exception {
		assertEquals(0, isc(Console.OPER, "CHATTRANSFER", 1, VISITOR, "super.demo@localhost.localdomain",
				"Please take over", "You are being transferred"));
		assertEquals("super", column("operator_id"));
	}

	@Test
	public void scheduleAssignsTheQueuedVisitorToTheCaller() throws Exception {
		Console.sql("UPDATE chat_session SET operator_id = '$QUEUE' WHERE session_id = 'T9001'");
		assertEquals(0, isc(Console.SUPER, "SCHEDULECLIENT", 1, VISITOR, "super.demo@localhost.localdomain/Sue+Supervisor"));
		assertEquals("super", column("operator_id"));
	}

	@Test
	public void shutdownEndsTheSession() throws Exception {
		assertEquals(0, isc(Console.OPER, "SHUTDOWNCLIENT", 2, VISITOR));
		assertNotNull(column("ended"));
		// no longer active
		assertEquals(5, isc(Console.OPER, "SHUTDOWNCLIENT", 2, VISITOR));
	}

	@Test
	public void conferenceMovesTheSessionIntoItsRoom() throws Exception {
		assertEquals(0, isc(Console.OPER, "CONFERENCE", 1, VISITOR));
		String room = "visitor9.demo@conference.localhost.localdomain";
		assertEquals(room, column("conference_room"));
		// the conference tab sends the room as SID
		assertEquals(0, isc(Console.OPER, "UPLOADENABLE", 0, room));
	}

	@Test
	public void refusals() throws Exception {
		// not a session of the company, unknown command, a transferee who is no operator
		assertEquals(5, isc(Console.OPER, "UPLOADENABLE", 0, "visitor9.other@localhost.localdomain"));
		assertEquals(1, isc(Console.OPER, "LAUNCH", 1, VISITOR));
		assertEquals(4, isc(Console.OPER, "CHATTRANSFER", 1, VISITOR, "visitor1.demo@localhost.localdomain", "", ""));
		// a wrong password
		AuthInputBean wrong = new AuthInputBean("demo", "oper", "x".toCharArray(), Locale.US);
		assertEquals(3, isc(wrong, "UPLOADENABLE", 0, VISITOR));
	}
}
