package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static core.ConsoleSteps.all;
import static core.ConsoleSteps.await;
import static core.ConsoleSteps.fillActivation;
import static core.ConsoleSteps.fillLogin;
import static core.ConsoleSteps.hsim;
import static core.ConsoleSteps.showing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.Message;
import org.jabber.jabberbeans.Packet;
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
import shared.XMucBuilder;
import support.ActivationPanel;
import support.CaseChangePanel;
import support.CobrowsePanel;
import support.ConferencePanelBasic;
import support.HTMLLinkPanel;
import support.LoginPanel;
import support.StickyNote;
import support.SystemDataBean;
import support.UploadPanel;

/**
 * The chat jobs (the call-back is RosterSessionJobsTest's): the console, logged
 * in as oper of demo against the servers of stubs/start-servers.sh, chats with visitors who are
 * XMPP clients of prosody: the seeded visitor accounts, which the back end knows by client_user,
 * and the visitor proxies cl1..3, whose resource carries the session (the form the console reads
 * session, case and member from).
 * Closing and detaching a tab are SessionPaneTest's; here a conference tab closes.
 * The jobs run in name order (the conference test uses the chat the send test opened).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatJobsTest {

	static final JID OPER = new JID("oper.demo", "localhost.localdomain", null);
	static Visitor alice; // proxy cl1, session A1001
	static Visitor web;   // visitor1 (session A1001 at the back end)
	static Visitor sue;   // the supervisor, in another client

	/** the visitors' own sessions, newest of their visitor, so the ISC commands change these alone */
	static final String[] SESSIONS = {"('T1100', 'visitor1', 'Alice')", "('T1102', 'visitor2', 'Bob')", "('T1103', 'visitor3', 'Carol')"};

	static void sql(String statement) throws Exception {
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mariadb://localhost:3306/websupport", "hs", "hs")) {
			c.createStatement().executeUpdate(statement);
		}
	}

	@BeforeClass
	public static void login() throws Exception {
		sql("DELETE FROM chat_session WHERE session_id IN ('T1100', 'T1102', 'T1103')");
		for (String session : SESSIONS)
			sql("INSERT INTO chat_session (session_id, client_user, client_name, company_id, operator_id, client_ip, started, transcript)"
					+ " VALUES " + session.replace(")", ", 'demo', 'oper', '127.0.0.1', NOW() + INTERVAL 1 MINUTE, '')"));
		System.setProperty("user.home", Files.createTempDirectory("chat").toString());
		new Thread(() -> Hsim.main(new String[0])).start();
		ActivationPanel activation = showing(ActivationPanel.class);
		SwingUtilities.invokeAndWait(() -> fillActivation(activation));
		press(activation, activation.getButtons()[0]);
		LoginPanel login = showing(LoginPanel.class);
		SwingUtilities.invokeAndWait(() -> fillLogin(login, "oper", "oper", "demo"));
		press(login, login.getButtons()[0]);
		await(() -> SystemDataBean.getAttribute("SessionMap") != null && SystemDataBean.getAttribute("ConferenceMap") != null);
		alice = new Visitor("cl1.demo", "visitor", "Alice_A1001#oper");
		web = new Visitor("visitor1.demo", "visitor", "web");
		sue = new Visitor("super.demo", "super", "desk");
		JbUser.sendPresence(sue.cb, OPER, "subscribe", null, null); // the console grants and asks back
		RosterMap roster = (RosterMap) SystemDataBean.getAttribute("RosterMap");
		await(() -> roster.isPresent(sue.jid) && "online".equals(roster.getRosterEntry(sue.jid).getType()));
	}

	@AfterClass
	public static void logout() throws Exception {
		for (Frame f : Frame.getFrames())
			if (f instanceof Hsim)
				SwingUtilities.invokeAndWait(() -> ((Hsim) f).disconnect());
		sql("DELETE FROM chat_session WHERE session_id IN ('T1100', 'T1102', 'T1103')");
		sql("UPDATE chat_session SET case_id = '' WHERE session_id = 'A1001'"); // as seeded
		sql("DELETE FROM sticky_note WHERE session_id = 'A1001'");
	}

	@Test(timeout = 60000)
	public void job18_receiveChat() throws Exception {
		ChatDialog d = chat(alice, "my order 4711 has not arrived");
		assertTrue(d.getDialogManager().isDialogOpen(d));
		assertTrue(texts(d, JLabel.class).stream().anyMatch(t -> t.startsWith("Germany"))); // from the session table
	}

	@Test(timeout = 60000)
	public void job19_chatFromRoster() throws Exception {
		RosterTree tree = all(hsim(), RosterTree.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			for (java.util.Enumeration<?> e = ((RosterNode) tree.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
				RosterNode node = (RosterNode) e.nextElement();
				if (!node.isGroup() && node.getRosterEntry().getRosterItem().getJID().getUsername().equals("super.demo"))
					tree.setSelectionPath(new javax.swing.tree.TreePath(node.getPath()));
			}
		});
		press(tree.getToolBar(), "Chat");
		await(() -> sessions().getSession(sue.jid) != null);
		ChatDialog d = (ChatDialog) sessions().getSession(sue.jid);
		await(() -> d.getDialogManager().isDialogOpen(d) && d.isShowing()); // selected
	}

	@Test(timeout = 60000)
	public void job20_sendMessage() throws Exception {
		ChatDialog d = chat(web, "hello");
		SwingUtilities.invokeAndWait(() -> d.inputPane.getTextPane().setText("<b>Good</b> morning"));
		press(d, "Send");
		Message m = web.next("morning");
		assertTrue(m.getBody().contains("%3Cb%3EGood")); // URL-encoded rich text
		assertTrue(m.toString().contains("timestamp#user")); // Im.timestamp.enabled
		await(() -> d.dialogPane.getText().contains("Otto Operator") && !d.inputPane.getBodyText().contains("morning"));
	}

	@Test(timeout = 60000)
	public void job21_presenceAndTransferred() throws Exception {
		Visitor bob = new Visitor("cl2.demo", "visitor", "Bob_A1002#oper");
		ChatDialog d = chat(bob, "hi");
		JbUser.sendPresence(bob.cb, OPER, "unavailable", null, null);
		await(() -> !d.inputPane.getTextPane().isEnabled() && d.dialogPane.getText().contains(ChatDialogBasic.OFFLINEMSG));

		Visitor carol = new Visitor("cl3.demo", "visitor", "Carol_A1003#super");
		carol.say("#COMMAND:TRANSFERRED"); // not shown; disables the tab and ends its session
		await(() -> tab(carol) != null && !tab(carol).inputPane.getTextPane().isEnabled()
				&& sessions().getSession(carol.jid) == null);
		assertFalse(tab(carol).dialogPane.getText().contains("COMMAND"));
	}

	@Test(timeout = 60000)
	public void job24_richText() throws Exception {
		ChatDialog d = chat(web, "format?");
		SwingUtilities.invokeAndWait(() -> d.getDialogManager().selectDialog(d));
		SwingUtilities.invokeAndWait(() -> {
			d.inputPane.getTextPane().setText("make me bold");
			d.inputPane.getTextPane().selectAll();
			// the tool bar's Bold, as the style keys fire it: on the text pane
			for (AbstractButton b : all(d.inputPane, AbstractButton.class))
				if (b.getAction() != null && "Bold".equals(b.getAction().getValue(Action.NAME)))
					b.getAction().actionPerformed(new java.awt.event.ActionEvent(d.inputPane.getTextPane(), 0, "Bold"));
		});
		await(() -> d.inputPane.getBodyText().contains("<b>"));
		press(d.inputPane, "ClearAll");
		await(() -> !d.inputPane.getBodyText().contains("bold"));
	}

	@Test(timeout = 60000)
	public void job25_insertLink() throws Exception {
		ChatDialog d = chat(web, "link please");
		press(d.inputPane, "Link");
		HTMLLinkPanel empty = showing(HTMLLinkPanel.class);
		press(empty, empty.getButtons()[0]); // no text, no address: refused, asked again
		assertEquals(SystemDataBean.getAttribute("Linkmap.Pane.Error.Message"), closeMessage());
		HTMLLinkPanel panel = showing(HTMLLinkPanel.class);
		JComboBox<?> address = all(panel, JComboBox.class).get(0);
		SwingUtilities.invokeAndWait(() -> { // typing an address offers the addresses that start with it
			JTextField typed = (JTextField) address.getEditor().getEditorComponent();
			typed.setText("http://localhost/c");
			typed.dispatchEvent(new KeyEvent(typed, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_C, 'c'));
		});
		assertEquals(1, address.getItemCount());
		assertEquals("http://localhost/contact.html", address.getItemAt(0));
		SwingUtilities.invokeAndWait(() -> {
			panel.setName("Products");
			panel.setMemory("http://localhost/products.html");
		});
		press(panel, panel.getButtons()[0]);
		await(() -> d.inputPane.getBodyText().contains("<a href=\"http://localhost/products.html\" target=\"_blank\">Products</a>"));
	}

	@Test(timeout = 60000)
	public void job26_spellCheck() throws Exception {
		ChatDialog d = chat(alice, "parlez-vous français?");
		javax.swing.JTextPane pane = d.inputPane.getTextPane();
		SwingUtilities.invokeAndWait(() -> pane.replaceSelection("Bonjour, merci pour wating"));
		await(() -> marked(pane, "Bonjour") && marked(pane, "wating")); // English as the chat starts
		run(d.inputPane, "French");
		await(() -> !marked(pane, "Bonjour") && marked(pane, "wating"));
	}

	static boolean marked(javax.swing.JTextPane pane, String word) throws Exception {
		int start = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(word);
		for (javax.swing.text.Highlighter.Highlight h : pane.getHighlighter().getHighlights())
			if (h.getStartOffset() == start && h.getEndOffset() == start + word.length())
				return true;
		return false;
	}

	@Test(timeout = 90000)
	public void job27_sendFile() throws Exception {
		ChatDialog d = chat(web, "send me the manual");
		File file = new File(System.getProperty("user.home"), "manual.txt");
		Files.write(file.toPath(), "the manual".getBytes());
		SwingUtilities.invokeAndWait(() -> { // a draft with the caret at its start
			d.inputPane.getTextPane().setText("draft");
			d.inputPane.getTextPane().setCaretPosition(0);
		});
		press(d, "UploadFile");
		UploadPanel panel = showing(UploadPanel.class);
		press(panel, panel.getButtons()[0]); // no file: refused
		assertEquals(SystemDataBean.getAttribute("Upload.Error.Message10"), closeMessage());
		UploadPanel again = showing(UploadPanel.class);
		SwingUtilities.invokeAndWait(() -> {
			again.setFile(file.getPath());
			again.setMessage("Here it is");
		});
		press(again, again.getButtons()[0]);
		assertEquals(SystemDataBean.getAttribute("Upload.Status.Message0"), closeMessage());
		Message m = web.next("manual.txt");
		await(() -> d.inputPane.getBodyText().contains("draft")); // put back after the links went out
		Matcher link = Pattern.compile("href=[\"']([^\"']*)").matcher(decoded(m));
		assertTrue(link.find());
		try (InputStream in = new URL(link.group(1)).openStream()) {
			assertEquals("the manual", new String(in.readAllBytes()));
		}
	}

	@Test(timeout = 60000)
	public void job28_enableUploadAndPhone() throws Exception {
		ChatDialog d = chat(web, "can I send you a file?");
		press(d, "UploadEnable");
		assertEquals(support.ExecActionISC.MESSAGESUCCESS + SystemDataBean.getAttribute("ISC.Command.UploadEnable"), closeMessage());
		press(d, "PhoneEnable");
		assertEquals(support.ExecActionISC.MESSAGESUCCESS + SystemDataBean.getAttribute("ISC.Command.PhoneEnable"), closeMessage());
	}

	@Test(timeout = 60000)
	public void job29_cobrowseNotify() throws Exception {
		ChatDialog d = chat(web, "show me");
		press(d, "CobrowseNotify");
		CobrowsePanel panel = showing(CobrowsePanel.class);
		SwingUtilities.invokeAndWait(() -> {
			panel.setMessage("Let us browse together");
			panel.setLinkName("Join");
			panel.setLink("http://localhost.localdomain:8080/hs/cobrowse");
			panel.setSession("012345"); // six digits, but a leading zero: refused
		});
		press(panel, panel.getButtons()[0]);
		assertEquals(SystemDataBean.getAttribute("Cobrowse.Error.Message13"), closeMessage());
		CobrowsePanel again = showing(CobrowsePanel.class);
		SwingUtilities.invokeAndWait(() -> again.setSession("123456"));
		press(again, again.getButtons()[0]);
		String body = decoded(web.next("Session ID: 123456"));
		assertTrue(body.startsWith("Let us browse together") && body.contains("href='http://localhost.localdomain:8080/hs/cobrowse'"));
	}

	@Test(timeout = 90000)
	public void job30_conference() throws Exception {
		ChatDialog d = chat(web, "can I talk to your supervisor?");
		press(d, "Conference");
		ConferencePanelBasic nobody = showing(ConferencePanelBasic.class);
		press(nobody, ((support.ConferencePanel) nobody).getButtons()[0]); // nobody chosen: a notice only
		assertEquals(SystemDataBean.getAttribute("Conference.Invite.ConfirmMsg"), closeMessage());
		assertEquals("chat", d.getChatBean().getChatType());
		press(d, "Conference");
		ConferencePanelBasic panel = showing(ConferencePanelBasic.class);
		SwingUtilities.invokeAndWait(() -> {
			selectSupervisor(all(panel, JList.class).get(0));
			panel.setMessage("please join");
		});
		press(panel, ((support.ConferencePanel) panel).getButtons()[0]);
		Message invite = sue.next("please join");
		assertTrue(invite.getFromAddress().getServer().equals("conference.localhost.localdomain"));
		assertTrue(invite.toString().contains("<invite"));
		web.next(p -> p instanceof Message && p.toString().contains("<invite")); // the visitor is invited too
		assertEquals("groupchat", d.getChatBean().getChatType());
		assertTrue(JIDUtilIsConference(d.getChatBean().getRemoteJID()));
	}

	@Test(timeout = 60000)
	public void job31_joinOnInvitation() throws Exception {
		Visitor sue = new Visitor("super.demo", "super", "laptop");
		JID room = JID.fromString("carol_a1003#super.demo@conference.localhost.localdomain");
		JbUser.sendPresence(sue.cb, new JID(room.getUsername(), room.getServer(), "Sue"), null, null, null);
		sue.next(p -> p instanceof Presence && "Sue".equals(p.getFromAddress().getResource()));
		XMucBuilder invite = new XMucBuilder();
		invite.setInvitee(OPER.toString());
		invite.setReason("help with Carol, 100% sure");
		JbUser.sendMessage(sue.cb, room, null, null, null, null, null, invite.build());
		sue.next(p -> p instanceof Presence && room.getUsername().equals(p.getFromAddress().getUsername())
				&& p.getFromAddress().getResource().startsWith("Otto")); // the console joined
		ChatDialog d = (ChatDialog) sessions().getSession(room);
		await(() -> "groupchat".equals(d.getChatBean().getChatType()));
		await(() -> d.dialogPane.getText().contains("help with Carol, 100% sure"));
		assertFalse(d.dialogPane.getText().contains("reason")); // the reason's text alone
		// as for a chat tab, closing the tab leaves the room
		press(d, "Close");
		sue.next(p -> p instanceof Presence && "unavailable".equals(((Presence) p).getType())
				&& p.getFromAddress().getResource().startsWith("Otto"));
		assertFalse(d.getDialogManager().isDialogOpen(d));
	}

	@Test(timeout = 60000)
	public void job32_transfer() throws Exception {
		Visitor web2 = new Visitor("visitor2.demo", "visitor", "web");
		ChatDialog d = chat(web2, "I want to buy");
		press(d, "Transfer");
		ConferencePanelBasic panel = showing(support.TransferPanel.class);
		press(panel, ((support.TransferPanel) panel).getButtons()[0]); // nobody chosen: a warning only
		assertEquals(((support.TransferPanel) panel).getWarning(), closeMessage());
		press(d, "Transfer");
		ConferencePanelBasic again = showing(support.TransferPanel.class);
		SwingUtilities.invokeAndWait(() -> selectSupervisor(all(again, JList.class).get(0)));
		press(again, ((support.TransferPanel) again).getButtons()[0]);
		assertEquals(support.ExecActionISC.MESSAGESUCCESS + SystemDataBean.getAttribute("ISC.Command.TransferClient"), closeMessage());
	}

	@Test(timeout = 60000)
	public void job33_shutdownClient() throws Exception {
		Visitor web3 = new Visitor("visitor3.demo", "visitor", "web");
		ChatDialog d = chat(web3, "bye");
		press(d, "ShutdownClient");
		assertEquals(support.ExecActionISC.MESSAGESUCCESS + SystemDataBean.getAttribute("ISC.Command.ShutdownClient"), closeMessage());
	}

	@Test(timeout = 60000)
	public void job35_stickyNote() throws Exception {
		ChatDialog d = chat(alice, "note this");
		press(d, "AddNote");
		StickyNote note = showing(StickyNote.class);
		SwingUtilities.invokeAndWait(() -> note.setComments("wants a refund"));
		press(note.getToolBar(), "Save");
		assertEquals(SystemDataBean.getAttribute("Sticky.Db.Status.Message0"), closeMessage());
		await(() -> !note.isShowing());
		StickyNote read = onEdt(() -> new StickyNote((shared.AuthInputBean) SystemDataBean.getAttribute("Auth.Input.Bean"), "A1001"));
		press(read.getToolBar(), "Get");
		await(() -> "wants a refund".equals(read.getComments()));
	}

	@Test(timeout = 60000)
	public void job36_caseID() throws Exception {
		ChatDialog d = chat(alice, "my case?");
		CasePanel cases = all(d, CasePanel.class).get(0);
		run(cases, "Change");
		CaseChangePanel change = showing(CaseChangePanel.class);
		SwingUtilities.invokeAndWait(() -> change.setIDTo("C-1001"));
		press(change, change.getButtons()[0]);
		await(() -> texts(cases, AbstractButton.class).stream().anyMatch(t -> t.contains("C-1001")));
		run(cases, "Copy");
		await(() -> "C-1001".equals(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)));
		run(cases, "Transcript"); // the case's earlier chats
		HistoryRecordPane transcripts = showing(HistoryRecordPane.class);
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(transcripts).dispose());
		run(cases, "AutoAssign");
		await(() -> texts(cases, AbstractButton.class).stream().anyMatch(t -> t.matches(".*\\d[A-Z0-9]{3}\\d{4}")));
	}

	@Test(timeout = 60000)
	public void job37_memberPanel() throws Exception {
		ChatDialog d = chat(alice, "am I a member?");
		MemberPanel members = all(d, MemberPanel.class).get(0);
		run(members, "Profile"); // the member of session A1001, M-100: its page from the back end
		await(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof MemberProfile && w.isShowing()) {
					javax.swing.text.Document page = all(w, javax.swing.JTextPane.class).get(0).getDocument();
					if (page.getText(0, page.getLength()).contains("alice@example.com"))
						return true;
				}
			return false;
		});
	}

	@Test(timeout = 120000)
	public void job38_autoTest() throws Exception {
		// demo has test mode off: alice's tab, open since receiveChat, sent her no test message
		assertTrue(alice.got.stream().noneMatch(p -> p instanceof Message && decoded((Message) p).contains("#AUTOTEST#")));
		// the company autotest has it on (AutoTest.Maximum 3, AutoTest.Delay 2 in its settings): its
		// console, run as its own program, sends a visitor who chats three numbered messages 2 s apart
		File home = Files.createTempDirectory("autotest").toFile();
		ProcessBuilder pb = ConsoleSteps.program(home, JobsDriver.class).redirectErrorStream(true).redirectOutput(new File(home, "out.txt"));
		pb.command().addAll(List.of("oper", "oper", "3", "autotest"));
		Process console = pb.start();
		try {
			Visitor eve = new Visitor("cl1.autotest", "visitor", "Eve_A3001#oper");
			JID oper = new JID("oper.autotest", OPER.getServer(), null);
			eve.next(p -> p instanceof Presence && p.getFromAddress().getUsername().equals(oper.getUsername())
					&& ((Presence) p).getType() == null); // its console is logged in
			JbUser.sendMessage(eve.cb, oper, "hello", null, null, "chat");
			long[] at = new long[3];
			for (int i = 0; i < 3; i++) {
				eve.next("#AUTOTEST#" + i + "-" + i + "-");
				at[i] = System.currentTimeMillis();
			}
			assertEquals(2000, at[2] - at[1], 700);
			Thread.sleep(3000);
			assertTrue(eve.got.stream().noneMatch(p -> p instanceof Message && decoded((Message) p).contains("#AUTOTEST#")));
		} finally {
			console.destroyForcibly().waitFor();
		}
	}

	// ------------------------------------------------------------------ helpers

	static boolean JIDUtilIsConference(JID jid) {
		return shared.JIDUtil.isConference(jid);
	}

	/** a visitor (or another operator): an XMPP client of prosody */
	static class Visitor implements PacketListener {
		final BlockingQueue<Packet> got = new LinkedBlockingQueue<Packet>();
		final ConnectionBean cb;
		final JID jid;

		Visitor(String user, String password, String resource) {
			jid = new JID(user, "localhost.localdomain", resource);
			cb = JbUser.connect("localhost.localdomain", this, null, false, 5222);
			assertTrue(JbUser.login(user, password, resource, cb, false));
			JbUser.sendPresence(cb);
		}

		void say(String text) {
			JbUser.sendMessage(cb, OPER, text, null, null, "chat");
		}

		Message next(String text) throws Exception {
			return (Message) next(p -> p instanceof Message && decoded((Message) p).contains(text));
		}

		Packet next(java.util.function.Predicate<Packet> wanted) throws Exception {
			String seen = "";
			for (Packet p; (p = got.poll(30, TimeUnit.SECONDS)) != null; seen += "\n" + p)
				if (wanted.test(p))
					return p;
			throw new AssertionError("not received; got:" + seen);
		}

		public void receivedPacket(PacketEvent e) {
			Packet p = e.getPacket();
			if (p instanceof Presence && "subscribe".equals(((Presence) p).getType()))
				JbUser.sendPresence(cb, p.getFromAddress(), "subscribed", null, null);
			got.add(p);
		}

		public void sentPacket(PacketEvent e) {
		}

		public void sendFailed(PacketEvent e) {
		}
	}

	static String decoded(Message m) {
		return m.getBody() == null ? "" : URLDecoder.decode(m.getBody(), StandardCharsets.UTF_8);
	}

	static SessionMap sessions() {
		return (SessionMap) SystemDataBean.getAttribute("SessionMap");
	}

	/** the visitor says the text; returns the chat tab it opened once the text shows there */
	static ChatDialog chat(Visitor v, String text) throws Exception {
		v.say(text);
		await(() -> sessions().getSession(v.jid) != null);
		ChatDialog d = (ChatDialog) sessions().getSession(v.jid);
		await(() -> d.dialogPane.getText().contains(text));
		return d;
	}

	/** the chat tab of a visitor among the console's tabs, whether or not its session is on */
	static ChatDialog tab(Visitor v) {
		for (Window w : Window.getWindows())
			if (w instanceof Hsim)
				for (ChatDialog d : all((Container) w, ChatDialog.class))
					if (shared.JIDUtil.removeResource(d.getChatBean().getRemoteJID()).equals(shared.JIDUtil.removeResource(v.jid)))
						return d;
		return null;
	}

	static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}

	/** closes the showing message box and returns its message */
	static String closeMessage() throws Exception {
		AtomicReference<JOptionPane> box = new AtomicReference<JOptionPane>();
		await(() -> {
			for (Window w : Window.getWindows())
				for (JOptionPane p : w.isShowing() ? all(w, JOptionPane.class) : new ArrayList<JOptionPane>())
					if (p.getMessage() instanceof String || p.getMessage() instanceof JLabel)
						box.set(p);
			return box.get() != null;
		});
		JOptionPane pane = box.get();
		String message = pane.getMessage() instanceof JLabel ? ((JLabel) pane.getMessage()).getText() : (String) pane.getMessage();
		SwingUtilities.invokeLater(() -> SwingUtilities.getWindowAncestor(pane).dispose());
		await(() -> !pane.isShowing());
		return message;
	}

	/** clicks, later on the event thread, the button in c whose action name or text is the name */
	static void press(Container c, String name) throws Exception {
		AbstractButton button = onEdt(() -> {
			Container root = c instanceof JOptionPane || c.getParent() == null ? c : SwingUtilities.getWindowAncestor(c);
			for (Container in : new Container[] {c, root})
				for (AbstractButton b : all(in == null ? c : in, AbstractButton.class)) {
					Action a = b.getAction();
					if (a != null && name.equals(a.getValue(Action.NAME)) || name.equals(b.getText()))
						return b;
				}
			return null;
		});
		assertTrue("no button " + name, button != null);
		SwingUtilities.invokeLater(button::doClick);
	}

	/** runs, later on the event thread, the item of the panel's ID menu with the action name */
	static void run(Container panel, String name) throws Exception {
		press(onEdt(() -> {
			for (JMenu m : allMenus(panel))
				for (Component item : m.getMenuComponents())
					if (item instanceof AbstractButton && ((AbstractButton) item).getAction() != null
							&& name.equals(((AbstractButton) item).getAction().getValue(Action.NAME)))
						return m.getPopupMenu();
			return panel;
		}), name);
	}

	static List<JMenu> allMenus(Container panel) throws Exception {
		List<JMenu> menus = new ArrayList<JMenu>();
		for (java.lang.reflect.Field f : panel.getClass().getDeclaredFields())
			if (JMenu.class.isAssignableFrom(f.getType())) {
				f.setAccessible(true);
				menus.add((JMenu) f.get(panel));
			}
		return menus;
	}

	static List<String> texts(Container c, Class<? extends Component> type) {
		List<String> texts = new ArrayList<String>();
		for (Component x : all(c, type))
			texts.add(x instanceof JLabel ? ((JLabel) x).getText() : ((AbstractButton) x).getText());
		return texts;
	}

	/** The rows come from the roster in no fixed order: choose the supervisor's. */
	static void selectSupervisor(JList<?> list) {
		for (int i = 0; i < list.getModel().getSize(); i++) {
			if (list.getModel().getElementAt(i).toString().contains("super.demo@localhost.localdomain")) {
				list.setSelectedIndex(i);
			}
		}
	}
}
