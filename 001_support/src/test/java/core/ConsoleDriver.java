package core;

import static core.ConsoleSteps.all;
import static core.ConsoleSteps.fillActivation;
import static core.ConsoleSteps.fillLogin;
import static core.ConsoleSteps.hsim;
import static core.ConsoleSteps.menu;

import java.awt.Component;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.util.JID;

import shared.JbUser;
import support.ActivationPanel;
import support.LoginPanel;
import support.Settings1Panel;
import support.SystemDataBean;

/**
 * The console as a user runs it, for TunnelLoginTest, which starts this class as its own program
 * (a fresh JVM and user.home): starts Hsim.main, answers the activation dialog and then the login
 * dialog (oper/oper, company demo, server localhost.localdomain) with the IM mode (Http.Tunnel.Setting) set
 * as Local Settings sets it, prints the status bar's link type, sends a chat message to visitor1 (resource tunneltest)
 * on the console's own connection, changes the web home page in Local Settings, and clicks
 * the main-menu items of the named actions.
 * Arguments: IM mode, then action names.
 */
public class ConsoleDriver {

	public static void main(String[] args) throws Exception {
		Thread console = new Thread(() -> Hsim.main(new String[0]));
		console.start();

		ActivationPanel activation = shown(ActivationPanel.class);
		SwingUtilities.invokeLater(() -> {
			fillActivation(activation);
			click(activation, activation.getButtons()[0]);
		});

		LoginPanel login = shown(LoginPanel.class);
		SystemDataBean.setAttribute("Http.Tunnel.Setting", args[0]);
		SwingUtilities.invokeLater(() -> {
			fillLogin(login, "oper", "oper", "demo");
			click(login, login.getButtons()[0]);
		});
		console.join(60000); // the constructor returns once the login has succeeded
		if (console.isAlive()) {
			System.out.println("login: failed");
			System.exit(2);
		}

		Hsim hsim = hsim();
		for (JLabel label : all(hsim.statusBar, JLabel.class)) {
			String tip = label.getToolTipText();
			if (tip != null && tip.startsWith("Link type")) {
				System.out.println("link: " + tip);
			}
		}
		JbUser.sendMessage((ConnectionBean) SystemDataBean.getAttribute("ConnectionBean"),
				new JID("visitor1.demo", "localhost.localdomain", "tunneltest"), "hello");

		menu(hsim, "LocalSettings");
		Settings1Panel general = shown(Settings1Panel.class);
		SwingUtilities.invokeLater(() -> {
			all(general, JTextField.class).get(0).setText("http://localhost.localdomain:8080/hs/home.html");
			click(general, "Save");
		});
		Thread.sleep(1000);
		JOptionPane saved = shown(JOptionPane.class);
		for (JLabel label : all(saved, JLabel.class)) System.out.println("settings: " + label.getText());
		SwingUtilities.invokeLater(() -> click(saved, "OK"));
		for (int i = 1; i < args.length; i++) {
			menu(hsim, args[i]);
		}
		Thread.sleep(3000); // lets the programs started record their arguments
		Hsim h = hsim;
		SwingUtilities.invokeAndWait(() -> h.disconnect());
		System.exit(0);
	}

	/** waits for a showing dialog that holds a component of the given class, and returns it */
	private static <T extends Component> T shown(Class<T> type) throws Exception {
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, type).isEmpty()) {
					// JOptionPane clears its value when the dialog's shown event is handled: click after it
					Thread.sleep(500);
					SwingUtilities.invokeAndWait(() -> { });
					return all((JDialog) w, type).get(0);
				}
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no dialog with a " + type.getSimpleName());
	}

	/** clicks the button of the panel's option dialog that has the text */
	private static void click(Component panel, String text) {
		for (AbstractButton b : all(SwingUtilities.getWindowAncestor(panel), AbstractButton.class)) {
			if (text.equals(b.getText())) {
				b.doClick();
			}
		}
	}
}
