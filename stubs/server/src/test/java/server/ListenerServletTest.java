package server;

import static org.junit.Assert.assertEquals;

import java.io.ObjectInputStream;
import java.net.URL;

import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.Message;
import org.jabber.jabberbeans.util.JID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import core.httplistener.client.HttpListener;
import shared.JbUser;
import support.SessionBeanBasic;

/**
 * The chat monitor's feed as RosterTree's MonitorAction opens it: HttpListener open / listen /
 * close against the running stand-in, while a visitor and an operator chat over prosody.
 */
public class ListenerServletTest {

	static final JID VISITOR = JID.fromString("visitor3.demo@localhost.localdomain/Carol_T9002#oper");
	static final JID OPERATOR = JID.fromString("oper.demo@localhost.localdomain/Otto+Operator");

	private ConnectionBean visitor, operator;

	@Before
	public void setUp() throws Exception {
		Console.sql("INSERT INTO chat_session (session_id, company_id, operator_id, client_user, client_name,"
				+ " client_ip, started, transcript) VALUES ('T9002', 'demo', 'oper', 'visitor3', 'Carol',"
				+ " '127.0.0.1', NOW(), '')");
	}

	@After
	public void tearDown() throws Exception {
		for (ConnectionBean con : new ConnectionBean[] { visitor, operator }) {
			if (con != null) {
				con.disconnect();
			}
		}
		Console.sql("DELETE FROM chat_session WHERE session_id = 'T9002'");
	}

	static ConnectionBean login(JID jid, String password) {
		ConnectionBean con = JbUser.connect(jid.getServer());
		JbUser.login(jid.getUsername(), password, jid.getResource(), con, false);
		JbUser.sendPresence(con);
		return con;
	}

	@Test(timeout = 60000)
	public void monitorShowsTheChatUntilTheSessionEnds() throws Exception {
		HttpListener listener = new HttpListener(VISITOR.getBaseAddress(), new URL(Console.SERVER + "/listener"));
		SessionBeanBasic session = (SessionBeanBasic) listener.open();
		assertEquals("T9002", session.getSessionID());
		assertEquals(VISITOR.toString(), session.getClientBean().getClientJID().toString());
		assertEquals(OPERATOR.toString(), session.getOperatorBean().getOperatorJID().toString());
		listener.startListening();
		visitor = login(VISITOR, "visitor");
		operator = login(OPERATOR, "oper");
		ObjectInputStream in = new ObjectInputStream(listener.getInputStream());

		JbUser.sendMessage(visitor, OPERATOR, "Hello there", null, null, "chat");
		Message said = (Message) in.readObject();
		assertEquals(VISITOR.toString(), said.getFromAddress().toString());
		assertEquals("Hello+there", said.getBody());
		JbUser.sendMessage(operator, VISITOR, "How can I help?", null, null, "chat");
		Message answered = (Message) in.readObject();
		assertEquals(OPERATOR.toString(), answered.getFromAddress().toString());
		assertEquals("How+can+I+help%3F", answered.getBody());

		Console.sql("UPDATE chat_session SET ended = NOW() WHERE session_id = 'T9002'");
		assertEquals("#COMMAND:UNBOUND", in.readObject());
		assertEquals(Boolean.TRUE, listener.close());
	}
}
