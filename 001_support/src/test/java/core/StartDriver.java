package core;

import static core.ConsoleSteps.all;
import static core.ConsoleSteps.fillActivation;
import static core.ConsoleSteps.hsim;

import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import support.ActivationPanel;
import support.LoginPanel;

/**
 * The console started as a user starts it, for ConsoleStartTest, which runs this class as its own
 * program (fresh JVM, its own user.home). Prints what it sees: the first dialog ("activation" or
 * "login"), the files of the user data directory once the login dialog shows, the menus of the
 * menu bar and the buttons of the tool bar; then cancels the login and clicks every menu item
 * enabled before login (Exit last), closing each dialog an item opens; prints "uncaught ..." for
 * any exception nobody caught. Without the argument "activate" it only prints the first dialog.
 */
public class StartDriver {

	public static void main(String[] args) throws Exception {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> System.out.println("uncaught " + e));
		Thread console = new Thread(() -> Hsim.main(new String[0]));
		console.start();

		JDialog first = dialog();
		boolean activation = !all(first, ActivationPanel.class).isEmpty();
		System.out.println("first dialog: " + (activation ? "activation" : "login"));
		if (args.length == 0) System.exit(0);
		if (activation) {
			ActivationPanel panel = all(first, ActivationPanel.class).get(0);
			JDialog activationDialog = first;
			SwingUtilities.invokeLater(() -> {
				fillActivation(panel);
				press(activationDialog, panel.getButtons()[0]);
			});
			Thread.sleep(500);
			first = dialog();
		}
		if (all(first, LoginPanel.class).isEmpty()) {
			System.out.println("no login dialog");
			System.exit(1);
		}
		System.out.println("files: " + String.join(" ",
				new File(System.getProperty("user.home"), ".websupport").list((d, n) -> n.endsWith(".properties"))));
		Hsim hsim = hsim();
		StringBuilder menus = new StringBuilder("menus:");
		for (int i = 0; i < hsim.getJMenuBar().getMenuCount(); i++) menus.append(' ').append(hsim.getJMenuBar().getMenu(i).getText());
		System.out.println(menus);
		StringBuilder tools = new StringBuilder("tool bar:");
		for (AbstractButton b : all(hsim.getToolBar(), AbstractButton.class)) tools.append(" [").append(b.getText()).append(']');
		System.out.println(tools);

		LoginPanel login = all(first, LoginPanel.class).get(0);
		JDialog loginDialog = first;
		SwingUtilities.invokeLater(() -> press(loginDialog, login.getButtons()[1]));
		console.join(10000);

		JMenuItem exit = null;
		for (JMenuItem item : all(hsim.getJMenuBar(), JMenuItem.class)) {
			if (item instanceof JMenu || !item.isEnabled() || !enabledPath(item)) continue;
			if ("Exit".equals(item.getAction().getValue(javax.swing.Action.NAME))) { exit = item; continue; }
			SwingUtilities.invokeLater(item::doClick);
			Thread.sleep(1500);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					List<AbstractButton> buttons = all((JDialog) w, AbstractButton.class);
					AbstractButton last = buttons.get(buttons.size() - 1); // Cancel, or the only OK
					SwingUtilities.invokeLater(last::doClick);
					Thread.sleep(500);
				}
			}
			System.out.println("ran: " + item.getAction().getValue(javax.swing.Action.NAME));
		}
		JMenuItem quit = exit;
		SwingUtilities.invokeLater(quit::doClick);
		Thread.sleep(10000);
		System.out.println("Exit did not end the program");
		System.exit(3);
	}

	/** an item inside a disabled menu cannot be reached */
	private static boolean enabledPath(JMenuItem item) {
		for (java.awt.Component c = item; c != null; c = c instanceof javax.swing.JPopupMenu ? ((javax.swing.JPopupMenu) c).getInvoker() : c.getParent())
			if (c instanceof JMenu && !c.isEnabled()) return false;
		return true;
	}

	/** waits for a showing dialog with an ActivationPanel or a LoginPanel */
	private static JDialog dialog() throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()
						&& !(all((JDialog) w, ActivationPanel.class).isEmpty()
						&& all((JDialog) w, LoginPanel.class).isEmpty()))
					return (JDialog) w;
			Thread.sleep(100);
		}
		System.out.println("no dialog");
		System.exit(1);
		return null;
	}

	private static void press(JDialog dialog, String text) {
		for (AbstractButton b : all(dialog, AbstractButton.class))
			if (text.equals(b.getText())) b.doClick();
	}
}
