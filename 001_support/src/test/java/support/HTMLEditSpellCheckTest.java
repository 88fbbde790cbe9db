package support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import shared.SystemUtil;

/** The chat input checks English as it is typed: a misspelt word gets a highlight. */
public class HTMLEditSpellCheckTest {

	private static boolean marked(JTextPane pane, String word) throws Exception {
		int start = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(word);
		for (Highlighter.Highlight h : pane.getHighlighter().getHighlights()) {
			if (h.getStartOffset() == start && h.getEndOffset() == start + word.length())
				return true;
		}
		return false;
	}

	@Test
	public void misspeltWordIsMarked() throws Exception {
		SystemUtil.saveBundleInto(SystemUtil.readBundle("resources.system"), new SystemDataBean());
		SystemDataBean.setAttribute("SpellCheck.Flag", Boolean.TRUE); // the server's flag
		final HTMLEdit[] edit = new HTMLEdit[1];
		SwingUtilities.invokeAndWait(() -> {
			edit[0] = new HTMLEdit(JTextComponent.addKeymap(null, JTextPane.getKeymap(JTextComponent.DEFAULT_KEYMAP)),
					null, Locale.ENGLISH);
			edit[0].getTextPane().replaceSelection("Thank you for wating");
		});
		SwingUtilities.invokeAndWait(() -> { }); // the check runs after the typing
		JTextPane pane = edit[0].getTextPane();
		assertTrue(marked(pane, "wating"));
		assertFalse(marked(pane, "Thank"));
	}
}
