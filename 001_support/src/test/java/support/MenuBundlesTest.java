package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import org.junit.Test;

/**
 * Every resources/mtb*.properties bundle builds, through MenuToolBarBuilder, the menus, pop-ups and
 * tool bars its class builds, with the action names of that class; every action gets a button,
 * and the buttons the code clicks or relabels are the first ones registered.
 */
public class MenuBundlesTest {

	/** Stands in for a class's action: only the name and the buttons bound to it matter here. */
	static class Named extends MtbAbstractAction {
		private static final long serialVersionUID = 1L;
		Named(String name) { super(name); }
		public void actionPerformed(ActionEvent e) { }
	}

	private List<Named> actions;
	private MenuToolBarBuilder builder;

	private void load(String bundle, String... names) {
		actions = new ArrayList<Named>();
		for (String n : names) actions.add(new Named(n));
		ResourceBundle rb = ResourceBundle.getBundle("resources." + bundle, Locale.US);
		builder = new MenuToolBarBuilder(rb, new CommandMap(actions.toArray(new Action[0])));
	}

	private Named action(String name) {
		for (Named a : actions) if (a.getValue(Action.NAME).equals(name)) return a;
		throw new AssertionError(name);
	}

	private JMenu menu(String key) { JMenu m = builder.buildMenu(key); assertNotNull(key, m); return m; }
	private JToolBar toolBar(String key) { JToolBar t = builder.buildToolBar(key); assertNotNull(key, t); return t; }
	private JPopupMenu popup(String key) { return builder.buildPopupMenu(key); }

	/** The action bound to the first entry of a pop-up: the one a double-click runs. */
	private static Object firstAction(JPopupMenu p) {
		return ((AbstractButton) p.getComponent(0)).getAction().getValue(Action.NAME);
	}

	private void assertEveryActionHasAButton(String bundle) {
		for (Named a : actions) assertNotNull(bundle + ": " + a.getValue(Action.NAME), a.getButton());
	}

	@Test
	public void mainWindow() {
		load("mtbHsim", "Mail", "Login", "Disconnect", "Reconnect", "Exit", "Roster", "Keymap",
				"Linkmap", "Conference", "WebHome", "Distributor", "Session", "History", "NativeLAF",
				"JavaLAF", "Theme", "NormalTheme", "ShopOpen", "ShopClose", "PresentationTheme",
				"LocalSettings", "About", "Updater", "Host", "KeymapDefault", "LinkmapDefault",
				"ChangePassword", "UserProfile", "Certificate", "Phone", "PhoneStatus", "Report",
				"Cobrowse", "Status", "Unavailable", "Chat", "Away", "Xa", "Dnd");
		JMenuBar bar = builder.buildMenuBar("MenuBar");
		assertNotNull(bar);
		toolBar("ToolBar");
		assertEveryActionHasAButton("mtbHsim");
		// login inserts five menus at MenuInsertPosition: it must lie within the bar
		int insert = Integer.parseInt(ResourceBundle.getBundle("resources.system").getString("MenuInsertPosition"));
		assertTrue(insert <= bar.getMenuCount());
		// presence is sent by clicking these, so they toggle like radio buttons
		for (String p : new String[] {"Unavailable", "Chat", "Away", "Xa", "Dnd"})
			assertTrue(p, action(p).getButton() instanceof javax.swing.JRadioButtonMenuItem);
		// the Settings dialog lists StatusMenu; each entry must name a presence action
		SystemDataBean.setAttribute("Locale", Locale.US);
		StatusComboBox box = new StatusComboBox();
		assertEquals(5, box.getItemCount());
		box.setSelectedStatus("Dnd");
		assertEquals("Dnd", box.getSelectedStatus());
	}

	@Test
	public void rosterDistributorKeymapLinkmapSession() {
		load("mtbRoster", "Monitor", "Chat", "Add", "Delete", "Cut", "Copy", "Paste", "Rename", "RestoreDefaults");
		assertEquals("Chat", firstAction(popup("RosterPopupMenu")));
		toolBar("RosterToolBar");
		menu("RosterMenu");
		assertEveryActionHasAButton("mtbRoster");

		load("mtbDistributor", "ScheduleClient", "ShutdownClient");
		popup("DistributorPopupMenu");
		assertEveryActionHasAButton("mtbDistributor");

		for (String map : new String[] {"Keymap", "Linkmap"}) {
			load("mtb" + map, "Edit", "Add", "Delete", "Restore", "RestoreFrom", "Replace", "Reload", "Print");
			menu(map + "Menu");
			assertEquals("Edit", firstAction(popup("EditMenu")));
			toolBar("ToolBar");
			assertEveryActionHasAButton("mtb" + map);
		}

		load("mtbSession", "Reload");
		menu("SessionMenu");
		popup("EditMenu");
		toolBar("ToolBar");
		assertEveryActionHasAButton("mtbSession");
	}

	@Test
	public void historyAndTranscript() {
		load("mtbHistoryPanel", "View", "DateView", "CaseView", "MemberView");
		menu("HistoryMenu");
		menu("ViewMenu");
		JToolBar main = toolBar("ToolBar");
		toolBar("ToolBarHidden");
		assertEveryActionHasAButton("mtbHistoryPanel");
		// View opens its pop-up relative to the main tool bar, from its own button there
		assertTrue(main.isAncestorOf(action("View").getButton()));

		load("mtbHistory", "Open", "Search", "Reload", "OpenCase", "OpenMember", "OpenProfile",
				"First", "Previous", "Next", "Last", "Status");
		menu("HistoryMenu");
		assertEquals("Open", firstAction(popup("EditMenu")));
		JToolBar paging = toolBar("ToolBar");
		assertEveryActionHasAButton("mtbHistory");
		// the Status button shows "from:to / total": it must be the tool bar's
		assertTrue(paging.isAncestorOf(action("Status").getButton()));

		load("mtbTranscript", "First", "Previous", "Next", "Last", "Status");
		paging = toolBar("ToolBar");
		assertEveryActionHasAButton("mtbTranscript");
		assertTrue(paging.isAncestorOf(action("Status").getButton()));
	}

	@Test
	public void chatTab() {
		load("mtbChatDialog", "Conference", "Transfer", "UploadFile", "UploadEnable", "CobrowseNotify",
				"Send", "Close", "ShutdownClient", "AddNote", "PhoneEnable");
		toolBar("ToolBarLeft");
		toolBar("ToolBarRight");
		assertEveryActionHasAButton("mtbChatDialog");

		// HTMLEdit's Exit (System.exit) is deliberately offered nowhere in the chat editor
		load("mtbHTMLEdit", "cut-to-clipboard", "copy-to-clipboard", "paste-from-clipboard",
				"insert-break", "Bold", "Underline", "Italic", "Black", "Red", "Green", "Blue", "Color",
				"Undo", "Redo", "ClearAll", "Link", "PasteText", "SpellCheck", "French", "English");
		JToolBar edit = toolBar("ToolBar");
		popup("PopupMenu");
		menu("ColorMenu");
		menu("SpellCheckMenu");
		assertEveryActionHasAButton("mtbHTMLEdit");
		// Color and SpellCheck open their menus relative to the tool bar, from their button there
		assertTrue(edit.isAncestorOf(action("Color").getButton()));
		assertTrue(edit.isAncestorOf(action("SpellCheck").getButton()));

		for (String panel : new String[] {"Case", "Member"}) {
			if (panel.equals("Case")) load("mtbCase", "ID", "Change", "AutoAssign", "Copy", "Transcript");
			else load("mtbMember", "ID", "Copy", "Transcript", "Profile");
			JMenu idMenu = menu("IDMenu");
			JToolBar bar = toolBar("ToolBar");
			assertEveryActionHasAButton("mtb" + panel);
			// the ID button's text is the label prefix of the id: it must be the tool bar's
			assertTrue(bar.isAncestorOf(action("ID").getButton()));
			assertFalse(idMenu.getPopupMenu().isAncestorOf(action("ID").getButton()));
		}

		load("mtbStickyNote", "Save", "Cancel", "Get", "New");
		JToolBar note = toolBar("ToolBar");
		toolBar("ToolBarSmall");
		assertEveryActionHasAButton("mtbStickyNote");
		assertTrue(note.isAncestorOf(action("Get").getButton()));

		load("mtbChatMonitor", "Coach", "Join", "MonitorTransfer");
		toolBar("ToolBar");
		assertEveryActionHasAButton("mtbChatMonitor");

		load("mtbCallback", "StartCall", "EndCall", "Close");
		toolBar("ToolBar");
		assertEveryActionHasAButton("mtbCallback");
	}
}
