package support;

import java.awt.CardLayout;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.JPanel;

/**
 * JPanel with a CardLayout that shows one card at a time. Cards are added
 * with add(Component, String name) and shown by their component.
 */
public class CardPanel extends JPanel {
  private static final long serialVersionUID = 1L;

  /** card name of each added component */
  private HashMap<Component, String> cardNames = new HashMap<Component, String>();

  public CardPanel() {
    super(new CardLayout());
  }

  /**
   * Records the card name given as the constraint of each added component.
   */
  protected void addImpl(Component comp, Object constraints, int index) {
    super.addImpl(comp, constraints, index);
    cardNames.put(comp, (String) constraints);
  }

  /**
   * Forgets the card name; remove(Component) comes here too.
   */
  public void remove(int index) {
    cardNames.remove(getComponent(index));
    super.remove(index);
  }

  /**
   * Shows the given card; a component that is not a card of this panel is ignored.
   */
  public void showCard(Component card) {
    String name = cardNames.get(card);
    if (name != null) {
      ((CardLayout) getLayout()).show(this, name);
    }
  }
}
