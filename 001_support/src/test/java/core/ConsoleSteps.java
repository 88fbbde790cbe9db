package core;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import support.ActivationPanel;
import support.LoginPanel;

/**
 * The steps the console tests and their drivers share: the components under a container, the
 * activation and login forms as a user fills them, the main window, waiting for a condition or a
 * window, and the console run as its own program.
 */
class ConsoleSteps {

	/** the components of a class in the tree under c, in tree order, menus included */
	static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	/** fills the activation form (licensee Tester of Demo Company) and accepts the user agreement; on the event thread */
	static void fillActivation(ActivationPanel activation) {
		List<JTextField> fields = all(activation, JTextField.class);
		fields.get(0).setText("Tester");
		fields.get(1).setText("Demo Company");
		fields.get(3).setText("localhost.localdomain"); // the stand-ins' server base
		all(activation, JCheckBox.class).get(0).doClick(); // accepts the user agreement
	}

	/** fills the login form, its server field as activation or the settings left it; on the event thread */
	static void fillLogin(LoginPanel login, String user, String password, String company) {
		List<JTextField> fields = all(login, JTextField.class);
		fields.get(0).setText(user);
		fields.get(1).setText(password);
		fields.get(2).setText(company);
	}

	static Hsim hsim() {
		for (Frame f : Frame.getFrames())
			if (f instanceof Hsim)
				return (Hsim) f;
		return null;
	}

	/** clicks, later on the event thread, the main-menu item of the named action */
	static void menu(Hsim hsim, String action) {
		for (JMenuItem item : all(hsim.getJMenuBar(), JMenuItem.class)) {
			if (item.getAction() != null && action.equals(item.getAction().getValue(javax.swing.Action.NAME))) {
				SwingUtilities.invokeLater(item::doClick);
				return;
			}
		}
		throw new IllegalStateException("no menu item " + action);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/** polls the check for 30 s; fails if it is not met then */
	static void await(Check check) throws Exception {
		for (int i = 0; i < 300; i++) {
			try {
				if (check.ok())
					return;
			} catch (Exception notYet) {
			}
			Thread.sleep(100);
		}
		assertTrue("timed out", check.ok());
	}

	/** waits for a showing window that holds a component of the type, and returns that component */
	static <T> T showing(Class<T> type) throws Exception {
		AtomicReference<T> found = new AtomicReference<T>();
		await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && !all(w, type).isEmpty())
					found.set(all(w, type).get(0));
			return found.get() != null;
		});
		return found.get();
	}

	/**
	 * runs the driver class as its own program (a fresh JVM with the JVM options) with its own
	 * user.home and the stand-ins of stubs/bin on its PATH, which log to home/stubs-bin.log
	 */
	static ProcessBuilder program(File home, Class<?> driver, String... jvmOptions) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + home,
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		pb.command().addAll(java.util.Arrays.asList(jvmOptions));
		pb.command().add(driver.getName());
		pb.environment().put("PATH", new File("../stubs/bin").getCanonicalPath() + File.pathSeparator + System.getenv("PATH"));
		pb.environment().put("STUBS_BIN_LOG", new File(home, "stubs-bin.log").getPath());
		return pb;
	}
}
