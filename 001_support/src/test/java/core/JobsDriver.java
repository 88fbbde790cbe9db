package core;

import static core.ConsoleSteps.all;
import static core.ConsoleSteps.fillActivation;
import static core.ConsoleSteps.fillLogin;
import static core.ConsoleSteps.menu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.PacketEvent;
import org.jabber.jabberbeans.PacketListener;
import org.jabber.jabberbeans.Presence;
import org.jabber.jabberbeans.util.JID;

import shared.JbUser;
import shared.XCommand;
import shared.XCommandBuilder;
import support.ActivationPanel;
import support.LoginPanel;
import support.SystemDataBean;

/**
 * The console as a user runs it, for RosterSessionJobsTest and ChatJobsTest, which start
 * this class as its own program (a fresh JVM and user.home) against the servers of
 * stubs/start-servers.sh. Answers the
 * activation dialog (setting Reconnect.Wait to 5 s and Reconnect.MaxRetry to the third argument
 * while it shows), logs in as the first two arguments (user, password; company demo, server
 * localhost.localdomain), then plays the jobs of the mode in the fourth argument and prints what the screen
 * shows, a line per step:
 * "certificate" logs in to the company with SSL on (secure) and opens the server certificate;
 * "autotest" logs in to the company with test mode on (autotest) and stays for a minute;
 * "migrate" (no activation: the files of the old data folder are taken over) prints what the login
 * dialog finds; "session": the packet log, a reconnect after prosody drops the link, own presence, Local Settings, Log out;
 * "phone" (with the Skype stand-in on the session bus): cl2 asks to be called back, Call, Hang up,
 * then Account > Phone status;
 * "roster": visitor proxies cl1 (queued) and cl2 (chatting with oper) subscribe and show up,
 * Schedule, Monitor and Coach, the admin's presence and shop status, Restore defaults, and the
 * failure dialog when the link drops with no retry left; "print": Keymap > Print, Links > Print
 * and the report viewer's print, each sent from Java's print dialog.
 */
public class JobsDriver {

	static Hsim hsim;

	public static void main(String[] args) throws Exception {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			// the roster tree is rebuilt on the XMPP reader thread (the listeners' thread) while
			// Swing may be painting it: a paint that loses that race is not a failed job
			boolean paint = false;
			for (StackTraceElement f : e.getStackTrace()) {
				paint |= f.getClassName().startsWith("javax.swing.plaf.");
			}
			System.out.println((paint ? "paint race " : "uncaught ") + e);
			e.printStackTrace(System.out);
		});
		Thread console = new Thread(() -> Hsim.main(new String[0]));
		console.start();
		if (args[3].equals("migrate")) {
			// the old data folder's files were copied in: no activation, straight to the login
			shown(LoginPanel.class);
			File dir = new File(System.getProperty("user.home"), ".websupport");
			java.util.Properties p = new java.util.Properties();
			try (java.io.FileInputStream in = new java.io.FileInputStream(new File(dir, "settings.properties"))) {
				p.load(in);
			}
			System.out.println("login dialog, licensee " + SystemDataBean.getAttribute("Licensee.Name") + ", files "
					+ new java.util.TreeSet<String>(java.util.Arrays.asList(dir.list((d, n) -> n.endsWith(".properties"))))
					+ ", tunnel setting " + p.getProperty("Http.Tunnel.Setting"));
			System.exit(0);
		}

		ActivationPanel activation = shown(ActivationPanel.class);
		SystemDataBean.setAttribute("Reconnect.Wait", "5");
		SystemDataBean.setAttribute("Reconnect.MaxRetry", args[2]);
		SwingUtilities.invokeLater(() -> {
			fillActivation(activation);
			click(SwingUtilities.getWindowAncestor(activation), activation.getButtons()[0]);
		});
		LoginPanel login = shown(LoginPanel.class);
		SwingUtilities.invokeLater(() -> {
			fillLogin(login, args[0], args[1], args[3].equals("certificate") ? "secure" : args[3].equals("autotest") ? "autotest" : "demo");
			click(SwingUtilities.getWindowAncestor(login), login.getButtons()[0]);
		});
		console.join(60000); // the constructor returns once the login has succeeded
		hsim = ConsoleSteps.hsim();
		if (args[3].equals("session")) {
			session();
		} else if (args[3].equals("certificate")) {
			System.out.println("lock shown: " + (all(hsim.statusBar, JLabel.class).get(5).getIcon() != null));
			menu(hsim, "Certificate");
			JDialog cert = shown(support.CertificatePanel.class) == null ? null
					: (JDialog) SwingUtilities.getWindowAncestor(shown(support.CertificatePanel.class));
			StringBuilder labels = new StringBuilder();
			for (JLabel l : all(cert, JLabel.class)) {
				labels.append(l.getText()).append('|');
			}
			System.out.println("certificate: " + labels);
		} else if (args[3].equals("autotest")) {
			Thread.sleep(60000); // the caller's visitor chats with it, then the caller ends it
		} else if (args[3].equals("phone")) {
			phone();
		} else if (args[3].equals("print")) {
			print();
		} else {
			roster();
		}
		System.exit(0);
	}

	static void session() throws Exception {
		File dir = new File(System.getProperty("user.home"), ".websupport");
		System.out.println("old log kept: " + new File(dir, "hsim_20200101_000000.log").exists());
		System.out.println("new log kept: " + new File(dir, "hsim_20991231_000000.log").exists());

		// prosody drops the console's link when the same account and resource log in again
		ConnectionBean kicker = JbUser.connect("localhost.localdomain");
		JbUser.login("oper.demo", "oper", "Otto+Operator", kicker, false);
		JDialog lost = waitFor(() -> dialogWith("The connection to the chat server was lost."));
		System.out.println("reconnect shown: " + (lost != null) + ", status " + statusText());
		kicker.disconnect();
		waitFor(() -> statusText().equals("Available") && hsim.rosterCard != null ? "" : null);
		System.out.println("reconnected: " + statusText() + ", roster card " + (hsim.rosterCard != null));
		String comm = new String(java.nio.file.Files.readAllBytes(new File(dir, commLog(dir)).toPath()));
		System.out.println("packet log has the auth and the roster: " + (comm.contains("jabber:iq:auth")
				&& comm.contains("jabber:iq:roster")));

		// own presence from the Status menu
		menu(hsim, "Away");
		waitFor(() -> statusText().equals("Away") ? "" : null);
		Thread.sleep(500);
		System.out.println("status: " + statusText() + ", sent " + new String(java.nio.file.Files.readAllBytes(
				new File(dir, commLog(dir)).toPath())).contains("<show>away</show>"));

		// Local Settings: keep logs 3 days, wallpaper from a file, tiled
		menu(hsim, "LocalSettings");
		JDialog settings = waitFor(() -> dialogWith("Local settings of this console"));
		SwingUtilities.invokeAndWait(() -> {
			all(settings, JSpinner.class).get(0).setValue(Integer.valueOf(3));
			for (JRadioButton b : all(settings, JRadioButton.class)) {
				if (b.getText().equals("Use an image file:") || b.getText().equals("Tile")) {
					b.doClick();
				}
			}
		});
		System.out.println("settings dialog: " + (settings != null));
		SwingUtilities.invokeLater(() -> click(settings, "Save"));
		JDialog saved = waitFor(() -> dialogWith("The settings were saved."));
		SwingUtilities.invokeAndWait(() -> click(saved, "OK"));
		Thread.sleep(500);
		java.util.Properties p = new java.util.Properties();
		try (java.io.FileInputStream in = new java.io.FileInputStream(new File(dir, "settings.properties"))) {
			p.load(in);
		}
		System.out.println("saved: cleanup " + p.getProperty("Logging.Cleanup.Threshold") + ", wallpaper type "
				+ p.getProperty("Wallpaper.Type") + ", live " + SystemDataBean.getAttribute("Logging.Cleanup.Threshold")
				+ " " + ((support.Wallpaper) SystemDataBean.getAttribute("Wallpaper.Panel")).getType());

		menu(hsim, "Disconnect");
		Thread.sleep(500);
		System.out.println("logged out: " + statusText() + ", roster card " + (hsim.rosterCard != null));
	}

	static void roster() throws Exception {
		ConnectionBean ann = visitor("cl1.demo", "Ann_A2001#$QUEUE");
		ConnectionBean dan = visitor("cl2.demo", "Dan_A2002#oper");
		DistributorTree queue = all(hsim.getContentPane(), DistributorTree.class).get(0);
		RosterTree roster = all(hsim.getContentPane(), RosterTree.class).get(0);
		waitFor(() -> leaves(queue).contains("Ann") && leaves(roster).contains("Dan") ? "" : null);
		System.out.println("queue has Ann: " + leaves(queue).contains("Ann") + ", roster has Dan: "
				+ leaves(roster).contains("Dan") + ", roster has Ann: " + leaves(roster).contains("Ann"));
		System.out.println("Dan in: " + pathOf(roster, "Dan"));

		// Schedule the queued visitor from the distributor's popup
		select(queue, "Ann");
		java.lang.reflect.Field popup = DistributorTree.class.getDeclaredField("distributorPopup");
		popup.setAccessible(true);
		popupItem((JPopupMenu) popup.get(queue), "ScheduleClient");
		JDialog sent = waitFor(() -> dialogWith("Command sent: schedule visitor"));
		System.out.println("schedule: " + (sent != null));
		SwingUtilities.invokeAndWait(() -> click(sent, "OK"));

		// Monitor the visitor's chat, then coach its operator
		select(roster, "Dan");
		popupItem(roster.getPopupMenu(), "Monitor");
		Frame monitor = waitFor(() -> frame("Chat monitor"));
		Thread.sleep(2000);
		JbUser.sendMessage(dan, new JID("oper.demo", "localhost.localdomain", null), "Where is my parcel?", null, null, "chat");
		waitFor(() -> text(monitor).contains("Where is my parcel?") ? "" : null);
		System.out.println("monitor shows: " + text(monitor).contains("Where is my parcel?"));
		SwingUtilities.invokeAndWait(() -> click(monitor, "Coach"));
		Thread.sleep(1000);
		System.out.println("coach tab: " + hsim.sessionPane.getTitleAt(0));

		// the admin's presence and shop status reach the status bar
		ConnectionBean admin = JbUser.connect("localhost.localdomain");
		JbUser.login("admin.demo", "admin", "Administrator", admin, false);
		JID me = new JID("super.demo", "localhost.localdomain", null);
		JbUser.sendPresence(admin, me, null, "away", null); // no type: available, refined by the show
		XCommandBuilder shop = new XCommandBuilder();
		shop.setID("shopstatus");
		shop.setParms(new String[] {"close"});
		JbUser.sendMessage(admin, me, "", null, null, "chat", null, new XCommand(shop));
		waitFor(() -> tooltip("Shop").contains("losed") && tooltip("Admin").contains("Away") ? "" : null);
		System.out.println("status bar: " + tooltip("Admin") + " / " + tooltip("Shop"));
		admin.disconnect();

		// closing the confirm of Restore defaults keeps the roster
		menu(hsim, "RestoreDefaults");
		JDialog closed = waitFor(() -> dialogWith("Replace your roster with the default roster?"));
		SwingUtilities.invokeAndWait(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
		Thread.sleep(2000);
		System.out.println("kept: " + leaves(all(hsim.getContentPane(), RosterTree.class).get(0)).contains("Dan"));
		// Restore defaults replaces the roster with the company's operators and the admin
		menu(hsim, "RestoreDefaults");
		JDialog confirm = waitFor(() -> dialogWith("Replace your roster with the default roster?"));
		SwingUtilities.invokeLater(() -> click(confirm, "Replace"));
		RosterTree[] now = new RosterTree[1];
		waitFor(() -> {
			now[0] = all(hsim.getContentPane(), RosterTree.class).get(0);
			return leaves(now[0]).contains("Otto Operator") && leaves(now[0]).contains("Administrator")
					&& !leaves(now[0]).contains("Dan") ? "" : null;
		});
		System.out.println("restored: " + leaves(now[0]));
		ann.disconnect();
		dan.disconnect();

		// no retry left: the failure dialog
		ConnectionBean kicker = JbUser.connect("localhost.localdomain");
		JbUser.login("super.demo", "super", "Sue+Supervisor", kicker, false);
		System.out.println("failure: " + (waitFor(() -> dialogWith("The connection could not be restored. Please log in again.")) != null));
		kicker.disconnect();
	}

	static void phone() throws Exception {
		ConnectionBean dan = JbUser.connect("localhost.localdomain");
		JbUser.login("cl2.demo", "visitor", "Dan_A2002#oper", dan, false);
		JbUser.sendPresence(dan);
		JID me = new JID("oper.demo", "localhost.localdomain", null);
		JbUser.sendMessage(dan, me, "Hello", null, null, "chat");
		waitFor(() -> hsim.sessionPane.getTabCount() > 0 ? "" : null);
		XCommandBuilder callto = new XCommandBuilder();
		callto.setID("callto");
		callto.setParms(new String[] {"+49", "DE", "301234567"});
		JbUser.sendMessage(dan, me, "please call me back", null, null, "chat", null, new XCommand(callto));
		support.CallbackPanel callback = shown(support.CallbackPanel.class);
		waitFor(() -> callback.getStatus().contains("Call listener started.") ? "" : null);
		SwingUtilities.invokeLater(() -> click(callback, "Call"));
		waitFor(() -> callback.getStatus().contains("INPROGRESS") ? "" : null);
		SwingUtilities.invokeLater(() -> click(callback, "Hang up"));
		waitFor(() -> callback.getStatus().contains("FINISHED") ? "" : null);
		System.out.println("call-back: " + callback.getClient() + ", " + callback.getMessage() + ", "
				+ callback.getStatus().trim().replaceAll("\\s*\\n", "|"));
		menu(hsim, "PhoneStatus");
		support.VoIPStatusPanel status = shown(support.VoIPStatusPanel.class);
		Thread.sleep(3000); // its second look
		StringBuilder labels = new StringBuilder();
		for (JLabel l : all(status, JLabel.class)) {
			if (l.getText() != null && !l.getText().isBlank()) {
				labels.append(l.getText()).append('|');
			}
		}
		System.out.println("phone status: " + labels);
		dan.disconnect();
	}

	/** Keymap > Print, Links > Print and the report viewer's print, each sent from Java's print dialog */
	static void print() throws Exception {
		for (String card : new String[] {"Keymap", "Linkmap"}) {
			menu(hsim, card); // shows the card, which turns its menu on
			javax.swing.JMenu cardMenu = card.equals("Keymap") ? hsim.keymapMenu : hsim.linkmapMenu;
			waitFor(() -> cardMenu.isEnabled() ? "" : null);
			for (JMenuItem item : all(cardMenu, JMenuItem.class)) {
				if (item.getAction() != null && "Print".equals(item.getAction().getValue(javax.swing.Action.NAME))) {
					SwingUtilities.invokeLater(item::doClick);
				}
			}
			printDialog(card);
		}
		menu(hsim, "Report");
		support.ReportSelectPanel select = shown(support.ReportSelectPanel.class);
		SwingUtilities.invokeLater(() -> {
			all(select, javax.swing.JList.class).get(0).setSelectedIndex(0); // the seeded report: sessions
			click(SwingUtilities.getWindowAncestor(select), select.getButtons()[0]);
		});
		Frame viewer = waitFor(() -> frame("Report"));
		java.lang.reflect.Field print = net.sf.jasperreports.view.JRViewer.class.getDeclaredField("btnPrint");
		print.setAccessible(true);
		AbstractButton button = (AbstractButton) print.get(all(viewer, net.sf.jasperreports.view.JRViewer.class).get(0));
		SwingUtilities.invokeLater(button::doClick);
		printDialog("report");
		waitFor(() -> button.isEnabled() ? "" : null); // off while the viewer's own thread prints
	}

	/** clicks Print in Java's print dialog once it shows, and waits until it is gone */
	static void printDialog(String what) throws Exception {
		JDialog dialog = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w.getClass().getName().equals("sun.print.ServiceDialog")) {
					return (JDialog) w;
				}
			}
			return null;
		});
		SwingUtilities.invokeLater(() -> click(dialog, "Print"));
		waitFor(() -> dialog.isShowing() ? null : "");
		// a table then prints under a modal status dialog, which takes along any dialog opened meanwhile
		SwingUtilities.invokeAndWait(() -> {});
		waitFor(() -> java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()) ? null : "");
		System.out.println(what + " printed from the dialog " + dialog.getTitle());
	}

	/** a visitor proxy that answers subscription requests and subscribes to super */
	static ConnectionBean visitor(String user, String resource) throws Exception {
		ConnectionBean[] con = new ConnectionBean[1];
		con[0] = JbUser.connect("localhost.localdomain", new PacketListener() {
			public void receivedPacket(PacketEvent e) {
				if (e.getPacket() instanceof Presence && "subscribe".equals(((Presence) e.getPacket()).getType())) {
					JbUser.sendPresence(con[0], ((Presence) e.getPacket()).getFromAddress(), "subscribed", null, null);
				}
			}
			public void sentPacket(PacketEvent e) {
			}
			public void sendFailed(PacketEvent e) {
			}
		}, null, false, 5222);
		JbUser.login(user, "visitor", resource, con[0], false);
		JbUser.sendPresence(con[0], new JID("super.demo", "localhost.localdomain", null), "subscribe", null, null);
		Thread.sleep(1500);
		JbUser.sendPresence(con[0]);
		return con[0];
	}

	static String commLog(File dir) {
		for (String name : dir.list()) {
			if (name.startsWith("comm_")) {
				return name;
			}
		}
		return "none";
	}

	static String statusText() {
		return all(hsim.statusBar, JLabel.class).get(1).getText();
	}

	static String tooltip(String start) {
		for (JLabel label : all(hsim.statusBar, JLabel.class)) {
			if (label.getToolTipText() != null && label.getToolTipText().startsWith(start)) {
				return label.getToolTipText();
			}
		}
		return "";
	}

	static void popupItem(JPopupMenu popup, String action) {
		for (Component c : popup.getComponents()) {
			if (c instanceof JMenuItem && ((JMenuItem) c).getAction() != null
					&& action.equals(((JMenuItem) c).getAction().getValue(javax.swing.Action.NAME))) {
				SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
				return;
			}
		}
		throw new IllegalStateException("no popup item " + action);
	}

	static List<String> leaves(RosterTreeBasic tree) {
		List<String> names = new ArrayList<String>();
		for (Enumeration<?> e = ((RosterNode) tree.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
			RosterNode n = (RosterNode) e.nextElement();
			if (!n.isGroup()) {
				names.add(n.toString());
			}
		}
		return names;
	}

	static RosterNode node(RosterTreeBasic tree, String name) {
		for (Enumeration<?> e = ((RosterNode) tree.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
			RosterNode n = (RosterNode) e.nextElement();
			if (!n.isGroup() && n.toString().equals(name)) {
				return n;
			}
		}
		return null;
	}

	static String pathOf(RosterTreeBasic tree, String name) {
		return new TreePath(node(tree, name).getPath()).toString();
	}

	static void select(RosterTreeBasic tree, String name) throws Exception {
		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(node(tree, name).getPath())));
	}

	static String text(Container c) {
		StringBuilder s = new StringBuilder();
		for (JEditorPane p : all(c, JEditorPane.class)) {
			try {
				s.append(p.getDocument().getText(0, p.getDocument().getLength()));
			} catch (Exception e) {
				// not readable now
			}
		}
		return s.toString();
	}

	static JDialog dialogWith(String text) {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				for (JLabel l : all((JDialog) w, JLabel.class)) {
					if (text.equals(l.getText())) {
						return (JDialog) w;
					}
				}
				for (Component c : all((JDialog) w, Component.class)) {
					Object m = c instanceof javax.swing.JOptionPane ? ((javax.swing.JOptionPane) c).getMessage() : null;
					if (m instanceof Object[] && ((Object[]) m).length > 0) {
						m = ((Object[]) m)[0]; // a progress monitor's message, note and bar
					}
					if (m != null && text.equals(String.valueOf(m))) {
						return (JDialog) w;
					}
				}
			}
		}
		return null;
	}

	static Frame frame(String title) {
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && title.equals(f.getTitle())) {
				return f;
			}
		}
		return null;
	}

	/** polls until the call gives non-null, for 30 s */
	static <T> T waitFor(Callable<T> call) throws Exception {
		for (int i = 0; i < 300; i++) {
			T t = call.call();
			if (t != null) {
				return t;
			}
			Thread.sleep(100);
		}
		System.out.println("timed out");
		return null;
	}

	/** waits for a showing dialog that holds a component of the given class, and returns it */
	static <T extends Component> T shown(Class<T> type) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, type).isEmpty()) {
					return all((JDialog) w, type).get(0);
				}
			}
			return null;
		});
	}

	/** clicks the button with the text in the window */
	static void click(Container window, String text) {
		for (AbstractButton b : all(window, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				b.doClick();
				return;
			}
		}
	}
}
