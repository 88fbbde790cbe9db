package support;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;

/*
 * Synchronizes the selected state of a set of selectable items.
 */
public class ButtonSetSynch {
  /**
   * Buttons are only ever added, never removed.
   */
  private Vector<AbstractButton> vector = new Vector<AbstractButton>(5);
  private final static boolean DEBUG = false;

  public ButtonSetSynch() {
  }

  public ButtonSetSynch(Vector<AbstractButton> buttons) {
    Enumeration<AbstractButton> eb = buttons.elements();
    while (eb.hasMoreElements()) {
      AbstractButton b = (AbstractButton) eb.nextElement();
      add(b);
    }
  }

  // Listen for when a button is selected/deselected
  public void add(AbstractButton item) {
    final AbstractButton button = (AbstractButton) item;
    vector.addElement(button);
    button.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // set every other button to the state of the selected button
        boolean selected = e.getStateChange() == ItemEvent.SELECTED;
        String type = null;
        if (button instanceof JToggleButton) type = "button";
        if (button instanceof JMenuItem) type = "menuitem";
        Enumeration<?> e2 = vector.elements();
        while (e2.hasMoreElements()) {
          AbstractButton otherbutton = (AbstractButton) e2.nextElement();
          if (otherbutton != button) {
            // setSelected fires this listener again on the other button; the check stops the
            // cascade once every button already has the state.
            if (otherbutton.isSelected() != selected) {
              // Set state of other button
              otherbutton.setSelected(selected);
            }
          }
        }
      }
    });
  }
}
