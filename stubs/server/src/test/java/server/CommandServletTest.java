package server;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;

import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.Message;
import org.jabber.jabberbeans.PacketEvent;
import org.jabber.jabberbeans.PacketListener;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import shared.AuthInputBean;
import shared.JIDUtil;
import shared.JbUser;
import shared.RequestBean;
import shared.RequestBeanCommand;
import shared.ResponseBeanAuth;
import shared.XCommand;
import support.ExecActionAuth;
import support.ExecActionCommand;

/**
 * Shop open / close as Hsim's ShopOpenAction and ShopCloseAction send them, through
 * ExecActionCommand to the running stand-in.
 */
public class CommandServletTest {

	@BeforeClass
	public static void setUpClass() throws Exception {
		Console.setUp();
	}

	/** the shop open, nothing pending */
	@Before
	@After
	public void reset() throws Exception {
		Console.sql("UPDATE company SET shop_open = 1, shop_next_open = NULL, shop_change_at = NULL"
				+ " WHERE company_id = 'demo'");
	}

	/** CommandAction.sendCommand with the action's setAction */
	static int command(AuthInputBean auth, String name, int minutes) {
		RequestBeanCommand reqBean = new RequestBeanCommand(auth);
		reqBean.setName(name);
		reqBean.setParm("duration", Integer.valueOf(minutes));
		ExecActionCommand cmd = new ExecActionCommand(reqBean);
		cmd.execute();
		return cmd.getResponseBean().getStatusCode();
	}

	/** Shop.Open.Status as the next login gets it */
	static Object shopOpenAtLogin() throws Exception {
		ExecActionAuth auth = new ExecActionAuth(new RequestBean(Console.SUPER), new URL(Console.SERVER + "/auth"));
		auth.execute();
		return ((ResponseBeanAuth) auth.getResponseBean()).getAuthResultBean().getAttribute("Shop.Open.Status");
	}

	@Test
	public void closeAndOpenNowAreSeenAtTheNextLogin() throws Exception {
		assertEquals(0, command(Console.SUPER, "SHOPCLOSE", 0));
		assertEquals(Boolean.FALSE, shopOpenAtLogin());
		assertEquals(0, command(Console.SUPER, "SHOPOPEN", 0));
		assertEquals(Boolean.TRUE, shopOpenAtLogin());
	}

	@Test
	public void closeLaterIsPendingUntilItsTime() throws Exception {
		assertEquals(0, command(Console.SUPER, "SHOPCLOSE", 30));
		assertEquals(Boolean.TRUE, shopOpenAtLogin());
		assertEquals(Boolean.FALSE, Console.value("SELECT shop_next_open FROM company WHERE company_id = 'demo'"));
		assertEquals(1, ((Number) Console.value("SELECT shop_change_at > NOW() + INTERVAL 29 MINUTE"
				+ " FROM company WHERE company_id = 'demo'")).intValue());
	}

	@Test(timeout = 60000)
	public void signedInOperatorsAreToldByTheAdmin() throws Exception {
		LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
		ConnectionBean con = JbUser.connect("localhost.localdomain", new PacketListener() {
			public void receivedPacket(PacketEvent event) {
				if (event.getPacket() instanceof Message) {
					received.add((Message) event.getPacket());
				}
			}

			public void sentPacket(PacketEvent event) {
			}

			public void sendFailed(PacketEvent event) {
			}
		});
		try {
			JbUser.login("oper.demo", "oper", "shoptest", con, false);
			JbUser.sendPresence(con);
			assertEquals(0, command(Console.SUPER, "SHOPCLOSE", 0));
			// what support.StatusBar acts on: a shopstatus command from the admin JID
			XCommand shopStatus;
			Message message;
			do {
				message = received.take();
			} while (JbUser.getXCommand(message) == null);
			shopStatus = new XCommand(JbUser.getXCommand(message));
			assertEquals("admin.demo@localhost.localdomain", JIDUtil.removeResource(message.getFromAddress()));
			assertEquals("shopstatus", shopStatus.getID());
			assertEquals("close", shopStatus.getParms()[0]);
		} finally {
			con.disconnect();
		}
	}

	@Test
	public void onlySupervisorsAndKnownCommands() throws Exception {
		assertEquals(3, command(Console.OPER, "SHOPCLOSE", 0));
		assertEquals(1, command(Console.SUPER, "SHOPREOPEN", 0));
		assertEquals(Boolean.TRUE, shopOpenAtLogin());
	}
}
