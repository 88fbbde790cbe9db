package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.util.JID;
import org.junit.Test;

import shared.AuthInputBean;
import shared.AuthResultBean;
import shared.JIDUtil;
import shared.SystemUtil;
import support.ChatBean;
import support.SystemDataBean;

/**
 * A chat tab detaches into its own window, comes back when that window closes, and closes
 * from its right-click menu. Needs the back-end stand-in (the tables load from it).
 */
public class SessionPaneTest {

	private SessionPane pane;
	private Component dialog;

	@Test(timeout = 60000) // a failed server call would leave a modal message box
	public void detachAndCloseTab() throws Exception {
		SystemUtil.saveBundleInto(SystemUtil.readBundle("resources.system"), new SystemDataBean());
		SystemUtil.saveBundleInto(SystemUtil.readBundle("resources.messages"), new SystemDataBean());
		SystemDataBean.setAttribute("AutoTest.Enabled", Boolean.FALSE);
		SystemDataBean.setAttribute("Locale", Locale.ENGLISH);
		// as the login leaves them
		SystemDataBean.setAttribute("SP.Servlet.URL", new URL("http://localhost.localdomain:8080/hs/sp"));
		SystemDataBean.setAttribute("Auth.Result.Bean", new AuthResultBean());
		SystemDataBean.setAttribute("Phone.Flag", Integer.valueOf(0));
		SystemDataBean.setAttribute("UserPassword", "oper");
		JIDUtil.setConferenceServer("conference.localhost.localdomain");
		SwingUtilities.invokeAndWait(() -> {
			AuthInputBean auth = new AuthInputBean("demo", "oper", "oper".toCharArray(), Locale.ENGLISH);
			SystemDataBean.setAttribute("sessionTable", new SessionTable(auth, "demo"));
			SystemDataBean.setAttribute("keymapTable", new KeymapTable(auth));
			SystemDataBean.setAttribute("linkmapTable", new LinkmapTable(auth));
			SystemDataBean.setAttribute("Desktop", new JSplitPane());
			pane = new SessionPane();
			dialog = pane.addDialog(new ConnectionBean(), new ChatBean(new JID("oper.demo", "localhost.localdomain", "console"),
					new JID("visitor1.demo", "localhost.localdomain", "web")));
		});
		String title = pane.getTitleAt(0);

		SwingUtilities.invokeAndWait(() -> visibleButton(pane.getTabComponentAt(0)).doClick()); // detach
		assertEquals(0, pane.getTabCount());
		assertEquals(1, pane.getDialogCount());
		JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(dialog);
		assertTrue(frame.isShowing());
		assertEquals(title, frame.getTitle());

		SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		assertFalse(frame.isDisplayable());
		assertEquals(1, pane.getTabCount());
		assertSame(dialog, pane.getSelectedComponent());
		assertEquals(title, pane.getTitleAt(0));

		// the tab's right-click menu closes it through the dialog's Close button
		JFrame main = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			main.add(pane);
			main.setSize(400, 300);
			main.setVisible(true);
			Rectangle tab = pane.getBoundsAt(0);
			pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
					tab.x + 2, tab.y + 2, 1, true, MouseEvent.BUTTON3));
		});
		SwingUtilities.invokeAndWait(() -> {
			JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			for (Component item : popup.getComponents())
				if ("Close".equals(((JMenuItem) item).getText()))
					((JMenuItem) item).doClick();
		});
		assertEquals(0, pane.getDialogCount());
		assertFalse(pane.isDialogOpen(dialog));
		main.dispose();
	}

	/** the tab's one visible button: the close button is hidden by SessionPane */
	private static AbstractButton visibleButton(Component tab) {
		for (Component c : ((java.awt.Container) tab).getComponents())
			if (c instanceof AbstractButton && c.isVisible())
				return (AbstractButton) c;
		throw new AssertionError("no button on the tab");
	}
}
