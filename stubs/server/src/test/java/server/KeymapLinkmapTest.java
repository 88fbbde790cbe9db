package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.JTextPane;
import javax.swing.KeyStroke;

import org.junit.After;
import org.junit.Test;

import core.KeymapTableModel;
import core.LinkmapTableModel;

/**
 * Keymaps and linkmaps edited, restored and replaced with the parameters the
 * console's dialogs send, read back through the console's table models.
 */
public class KeymapLinkmapTest {

	private static final Locale FR = new Locale("fr", "CA");

	@After
	public void restoreSeed() throws Exception {
		Console.sql("DELETE FROM keymap WHERE user_id = 'oper' AND (locale = 'fr_CA' OR fkey = 'F9')");
		Console.sql("DELETE FROM linkmap WHERE user_id = 'oper' AND (locale = 'fr_CA' OR name = 'Test link')");
	}

	private static int row(KeymapTableModel model, String fkey) {
		for (int i = 0; i < model.getRowCount(); i++) {
			if (fkey.equals(model.getValueAt(i, 0))) return i;
		}
		return -1;
	}

	@Test
	public void keymapKeyIsAddedEditedAndDeleted() {
		// KeymapTableDialogAdd/Edit: company, user, locale, fkey, modifiers (Ctrl = 2), memory
		Console.call("KEYMAP_InsertRecord", 0, "demo", 0, "oper", 0, "en_US", 0, "F9", 1, 2, 0, "See you");
		KeymapTableModel model = new KeymapTableModel(Console.OPER, "oper", Locale.US);
		int row = row(model, "F9");
		assertEquals(Boolean.FALSE, model.getValueAt(row, 1));
		assertEquals(Boolean.TRUE, model.getValueAt(row, 2));
		assertEquals("See you", model.getValueAt(row, 4));

		Console.call("KEYMAP_UpdateRecord", 0, "demo", 0, "oper", 0, "en_US", 0, "F9", 1, 2, 0, "Bye");
		model = new KeymapTableModel(Console.OPER, "oper", Locale.US);
		assertEquals("Bye", model.getValueAt(row(model, "F9"), 4));

		// KeymapTableDialogDelete: company, user, locale, fkey, modifiers
		Console.call("KEYMAP_DeleteRecord", 0, "demo", 0, "oper", 0, "en_US", 0, "F9", 1, 2);
		assertEquals(-1, row(new KeymapTableModel(Console.OPER, "oper", Locale.US), "F9"));
	}

	@Test
	public void keymapRowsAreMacrosOfTheChatInput() {
		KeymapTableModel model = new KeymapTableModel(Console.OPER, "oper", Locale.US);
		model.addKeymapBindings();
		JTextPane input = new JTextPane();
		input.setKeymap(model.getKeymap());
		// Shift+F4, as the seed has it
		model.getKeymap().getAction(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.SHIFT_MASK))
				.actionPerformed(new ActionEvent(input, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals("Thank you for visiting Demo Company. Goodbye!", input.getText());
		model.removeKeymap();
	}

	@Test
	public void keymapIsRestoredFromTheDefaultUserInAnotherLocale() {
		// KeymapReplace: the source rows are counted, then replaced onto the target
		assertEquals(3, Console.call("KEYMAP_Count_Rows", 0, "demo", 0, "default", 0, "fr_CA").getRowCount());
		assertEquals(0, new KeymapTableModel(Console.OPER, "oper", FR).getRowCount());
		Console.call("KEYMAP_Replace", 0, "demo", 0, "default", 0, "fr_CA", 0, "oper", 0, "fr_CA");
		KeymapTableModel model = new KeymapTableModel(Console.OPER, "oper", FR);
		assertEquals(3, model.getRowCount());
		assertTrue(((String) model.getValueAt(0, 4)).startsWith("Bonjour"));
	}

	@Test
	public void linkIsAddedEditedAndDeleted() {
		// LinkmapTableDialogAdd: company, user, locale, name, memory, code, color, group
		Console.call("LINKMAP_InsertRecord", 0, "demo", 0, "oper", 0, "en_US", 0, "Test link",
				0, "http://localhost/test", 0, "", 1, 3, 0, "Tests");
		LinkmapTableModel model = new LinkmapTableModel(Console.OPER, "oper", Locale.US);
		int row = model.getRowCount() - 1;
		assertEquals("Test link", model.getName(row));
		assertEquals(3, model.getColor(row));
		int linkNo = model.getLinkNO(row);

		// LinkmapTableDialogEdit: link number, name, memory, code, color, group
		Console.call("LINKMAP_UpdateRecord", 1, linkNo, 0, "Test link", 0, "http://localhost/changed", 0, "T",
				1, 4, 0, "Tests");
		model = new LinkmapTableModel(Console.OPER, "oper", Locale.US);
		assertEquals("http://localhost/changed", model.getMemory(row));

		// LinkmapTableDialogDelete: link number
		Console.call("LINKMAP_DeleteRecord", 1, linkNo);
		model = new LinkmapTableModel(Console.OPER, "oper", Locale.US);
		for (int i = 0; i < model.getRowCount(); i++) {
			assertNotEquals(linkNo, model.getLinkNO(i));
		}
	}

	@Test
	public void linkmapIsRestoredFromTheDefaultUserWithNewLinkNumbers() {
		LinkmapTableModel source = new LinkmapTableModel(Console.OPER, "default", FR);
		assertEquals(2, Console.call("LINKMAP_Count_Rows", 0, "demo", 0, "default", 0, "fr_CA").getRowCount());
		Console.call("LINKMAP_Replace", 0, "demo", 0, "default", 0, "fr_CA", 0, "oper", 0, "fr_CA");
		LinkmapTableModel model = new LinkmapTableModel(Console.OPER, "oper", FR);
		assertEquals(2, model.getRowCount());
		assertEquals(source.getName(0), model.getName(0));
		assertFalse(source.getLinkNO(0) == model.getLinkNO(0));
	}
}
