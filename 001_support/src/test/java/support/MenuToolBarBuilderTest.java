package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.StringReader;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.junit.Test;

/** Menu bar and tool bar built from a bundle fire the actions of the CommandMap and follow them. */
public class MenuToolBarBuilderTest {

	static class Counting extends MtbAbstractAction {
		private static final long serialVersionUID = 1L;
		int fired;
		Counting(String name) { super(name); }
		public void actionPerformed(ActionEvent e) { fired++; }
	}

	private static ResourceBundle bundle(String text) throws Exception {
		return new PropertyResourceBundle(new StringReader(text));
	}

	@Test
	public void itemsFireGreyAndStayInStep() throws Exception {
		ResourceBundle rb = bundle(
				"MenuBar = File\nFile.text = File\nFile.mnemonic = F\nFile = Login - Chat Away\n"
				+ "Login.type = ITEM\nLogin.text = Log in\nLogin.action = Login\nLogin.accelerator = Ctrl+L\n"
				+ "Chat.type = RADIO\nChat.text = Available\nChat.action = Chat\nChat.selected = true\n"
				+ "Away.type = RADIO\nAway.text = Away\nAway.action = Away\n"
				+ "ToolBar = Login - Chat Away\nToolBar.textposition = bottom\nToolBar.insetstop = 1\n");
		Counting login = new Counting("Login"), chat = new Counting("Chat"), away = new Counting("Away");
		CommandMap commands = new CommandMap(new Action[] { login, chat, away });
		MenuToolBarBuilder mtb = new MenuToolBarBuilder(rb, commands);
		chat.setMenuToolBarBuilder(mtb);
		away.setMenuToolBarBuilder(mtb);
		JMenuBar bar = mtb.buildMenuBar("MenuBar");
		JToolBar tools = mtb.buildToolBar("ToolBar");
		mtb.synchronize();

		JMenu file = bar.getMenu(0);
		assertEquals("File", file.getText());
		AbstractButton loginItem = file.getItem(0), loginButton = login.getButton();
		assertSame(loginItem, loginButton);
		assertEquals("Log in", loginItem.getText());
		assertEquals(KeyStroke.getKeyStroke("ctrl L"), file.getItem(0).getAccelerator());
		loginItem.doClick();
		assertEquals(1, login.fired);

		AbstractButton loginTool = (AbstractButton) tools.getComponentAtIndex(0);
		assertEquals("Log in", loginTool.getText());
		assertEquals(SwingConstants.BOTTOM, loginTool.getVerticalTextPosition());
		assertEquals(1, loginTool.getMargin().top);
		loginTool.doClick();
		assertEquals(2, login.fired);

		// disabling the action greys its menu item and its tool bar button
		commands.setActionEnabled("Login", false);
		assertFalse(loginItem.isEnabled());
		assertFalse(loginTool.isEnabled());

		// presence: the first button of an action is its menu item; RADIO items are one group
		// and the tool bar toggles follow them
		AbstractButton chatItem = chat.getButton(), awayItem = away.getButton();
		AbstractButton awayTool = (AbstractButton) tools.getComponentAtIndex(3);
		assertTrue(chatItem.isSelected());
		away.doClick();
		assertEquals(1, away.fired);
		assertTrue(awayItem.isSelected());
		assertFalse(chatItem.isSelected());
		assertTrue(awayTool.isSelected());
	}

	@Test
	public void unknownActionGivesNoMenu() throws Exception {
		ResourceBundle rb = bundle("Edit.text = Edit\nEdit = Cut\nCut.type = ITEM\nCut.text = Cut\nCut.action = Nope\n");
		MenuToolBarBuilder mtb = new MenuToolBarBuilder(rb, new CommandMap(new Action[] { new Counting("Copy") }));
		assertNull(mtb.buildMenu("Edit"));
	}
}
