package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static core.ConsoleSteps.all;
import static core.ConsoleSteps.await;
import static core.ConsoleSteps.fillActivation;
import static core.ConsoleSteps.fillLogin;
import static core.ConsoleSteps.hsim;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.PacketEvent;
import org.jabber.jabberbeans.PacketListener;
import org.jabber.jabberbeans.Presence;
import org.jabber.jabberbeans.util.JID;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import shared.JbUser;
import support.ActivationPanel;
import support.LoginPanel;
import support.SystemDataBean;

/**
 * Log in, disconnect, log in again, the status menu and history pages, as a user does them with
 * the console against the servers of stubs/start-servers.sh: the login dialog with a wrong
 * password shows the failure, the seeded operator's login shows the roster filed by the back
 * end's profiles, another XMPP account sees the operator's status change.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginJobTest {

	static final JID SUPER = new JID("super.demo", "localhost.localdomain", null);
	static final JID ALICE = new JID("cl1.demo", "localhost.localdomain", null);

	/** visitor1, watching the operator's presence */
	static ConnectionBean watcher;
	static final BlockingQueue<Presence> seen = new LinkedBlockingQueue<Presence>();
	/** the visitor proxy of session A1001, online */
	static ConnectionBean alice;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("login").toString());
		PacketListener listener = new PacketListener() {
			public void receivedPacket(PacketEvent e) {
				if (e.getPacket() instanceof Presence) seen.add((Presence) e.getPacket());
			}
			public void sentPacket(PacketEvent e) { }
			public void sendFailed(PacketEvent e) { }
		};
		watcher = JbUser.connect("localhost.localdomain", listener, null, false, 5222);
		assertTrue(JbUser.login("visitor1.demo", "visitor", "watch", watcher, false));
		JbUser.sendPresence(watcher);
		alice = JbUser.connect("localhost.localdomain", listener, null, false, 5222);
		assertTrue(JbUser.login("cl1.demo", "visitor", "Alice_A1001#oper", alice, false));
		JbUser.sendPresence(alice);

		new Thread(() -> Hsim.main(new String[0])).start();
		ActivationPanel activation = showing(ActivationPanel.class);
		SwingUtilities.invokeAndWait(() -> fillActivation(activation));
		press(activation, activation.getButtons()[0]);
	}

	@AfterClass
	public static void stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> hsim().disconnect());
		watcher.disconnect();
		alice.disconnect();
	}

	@Test(timeout = 90000)
	public void job04_login() throws Exception {
		login("wrong");
		assertEquals(SystemDataBean.getAttribute("Error.Message.3"), closeMessage());

		login("oper");
		await(() -> SystemDataBean.getAttribute("RosterMap") != null);
		RosterMap roster = (RosterMap) SystemDataBean.getAttribute("RosterMap");
		// the back end's profiles file the contacts: class.department, visitors by their operator
		await(() -> roster.getRosterEntry(SUPER).groupContains("Supervisors.Sales"));
		await(() -> "online".equals(roster.getRosterEntry(ALICE).getType())
				&& roster.getRosterEntry(ALICE).groupContains("Clients.oper"));
	}

	@Test(timeout = 60000)
	public void job04_statusSeenByOthers() throws Exception {
		seen.clear();
		SwingUtilities.invokeAndWait(() -> hsim().getCommandMap().getAction("Away")
				.actionPerformed(new ActionEvent(hsim(), 0, "Away")));
		for (Presence p; (p = seen.poll(20, TimeUnit.SECONDS)) != null;) {
			if (p.getFromAddress().toString().startsWith("oper.demo@localhost.localdomain") && "away".equals(p.getStateShow())) {
				return;
			}
		}
		throw new AssertionError("no away presence from oper");
	}

	@Test(timeout = 90000)
	public void job05_disconnectAndLoginAgain() throws Exception {
		seen.clear();
		SwingUtilities.invokeAndWait(() -> hsim().getCommandMap().getAction("Disconnect")
				.actionPerformed(new ActionEvent(hsim(), 0, "Disconnect")));
		assertNotNull(offline());
		SwingUtilities.invokeLater(() -> hsim().getCommandMap().getAction("Login")
				.actionPerformed(new ActionEvent(hsim(), 0, "Login")));
		login("oper");
		for (Presence p; (p = seen.poll(30, TimeUnit.SECONDS)) != null;) {
			if (p.getFromAddress().toString().startsWith("oper.demo@localhost.localdomain") && p.getType() == null) {
				return;
			}
		}
		throw new AssertionError("oper not back online");
	}

	@Test(timeout = 60000)
	public void job44_historyPages() throws Exception {
		support.HistorySearchPanel paging = HistoryTable.searchPanel; // the history card's status
		int total = paging.getTotalRecords();
		assertEquals(1, paging.getFromRecord());
		assertEquals(5, paging.getToRecord()); // the company's page size
		click("Next");
		assertEquals(6, paging.getFromRecord());
		click("Last");
		assertEquals(total - 4, paging.getFromRecord());
		assertEquals(total, paging.getToRecord());
	}

	@Test(timeout = 60000)
	public void job44_historyPanelOfTheLogin() throws Exception {
		// the panel's no-argument constructor builds it for the logged-in user and company
		AtomicReference<HistoryPanel> panel = new AtomicReference<HistoryPanel>();
		SwingUtilities.invokeAndWait(() -> panel.set(new HistoryPanel()));
		assertTrue(panel.get().isLoaded());
	}

	/** clicks the frame's button of the action with the name */
	private static void click(String name) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (AbstractButton b : all(hsim(), AbstractButton.class))
				if (b.getAction() != null && name.equals(b.getAction().getValue(javax.swing.Action.NAME)))
					b.doClick();
		});
	}

	private static Presence offline() throws Exception {
		for (Presence p; (p = seen.poll(20, TimeUnit.SECONDS)) != null;) {
			if (p.getFromAddress().toString().startsWith("oper.demo@localhost.localdomain") && "unavailable".equals(p.getType())) {
				return p;
			}
		}
		return null;
	}

	/** fills the login dialog (oper, company demo, server localhost.localdomain) and presses Login */
	private static void login(String password) throws Exception {
		LoginPanel login = showing(LoginPanel.class);
		SwingUtilities.invokeAndWait(() -> fillLogin(login, "oper", password, "demo"));
		press(login, login.getButtons()[0]);
	}

	/** waits for a showing window that holds a component of the type, and returns that component */
	private static <T> T showing(Class<T> type) throws Exception {
		T found = ConsoleSteps.showing(type);
		Thread.sleep(300); // JOptionPane clears its value when its shown event is handled
		return found;
	}

	/** closes the showing message box (HsJOptionPane puts the text in a label) and returns its text */
	private static String closeMessage() throws Exception {
		AtomicReference<JOptionPane> box = new AtomicReference<JOptionPane>();
		await(() -> {
			for (Window w : Window.getWindows())
				for (JOptionPane p : w.isShowing() ? all(w, JOptionPane.class) : new ArrayList<JOptionPane>())
					if (p.getMessage() instanceof JLabel)
						box.set(p);
			return box.get() != null;
		});
		SwingUtilities.invokeLater(() -> SwingUtilities.getWindowAncestor(box.get()).dispose());
		return ((JLabel) box.get().getMessage()).getText();
	}

	/** clicks, later on the event thread, the button of the component's dialog with the text */
	private static void press(Container c, String text) throws Exception {
		AtomicReference<AbstractButton> button = new AtomicReference<AbstractButton>();
		SwingUtilities.invokeAndWait(() -> {
			for (AbstractButton b : all(SwingUtilities.getWindowAncestor(c), AbstractButton.class))
				if (text.equals(b.getText()))
					button.set(b);
		});
		assertNotNull("no button " + text, button.get());
		SwingUtilities.invokeLater(button.get()::doClick);
	}
}
