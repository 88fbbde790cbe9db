package support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JLabel;

import org.junit.Test;

/** CardPanel shows cards by component and forgets removed ones. */
public class CardPanelTest {

	@Test
	public void showCardByComponentAndForgetRemovedCards() {
		CardPanel panel = new CardPanel();
		JLabel roster = new JLabel("roster");
		JLabel keymap = new JLabel("keymap");
		panel.add(roster, "Roster");
		panel.add(keymap, "Keymap");

		panel.showCard(keymap);
		assertTrue(keymap.isVisible());
		assertFalse(roster.isVisible());

		panel.showCard(roster);
		assertTrue(roster.isVisible());
		assertFalse(keymap.isVisible());

		// after a disconnect the old card is removed and a new one takes its name
		panel.remove(keymap);
		JLabel newKeymap = new JLabel("keymap 2");
		panel.add(newKeymap, "Keymap");
		panel.showCard(keymap);
		assertTrue(roster.isVisible());
		assertFalse(newKeymap.isVisible());

		panel.showCard(newKeymap);
		assertTrue(newKeymap.isVisible());
		assertFalse(roster.isVisible());
	}
}
