package support;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;

import koala.dynamicjava.gui.resource.JComponentModifier;

/**
 * This class is intended to be handled as a Swing Action but also linked
 * to at least one other component, usually a button in a menu or toolbar. 
 * If the actions can occur through the two different menu or toobar buttons 
 * and have States (like two radio buttons being grouped together) then they 
 * must be Synchronized. Then choosing one State state toggles the other. What
 * this was is for is for something like the Save button of a Toolbar to be
 * enabled along with the File/Save menu selection.
 *
 */
public abstract class MtbAbstractAction extends AbstractAction 
implements JComponentModifier {

  /**
   * The button added first is the one getButton() and doClick() use.
   */
  private Vector<AbstractButton> v = new Vector<AbstractButton>();
  private MenuToolBarBuilder mtbBuilder;

  /**
   * Simple name constructor
   * @param name
   */
  public MtbAbstractAction(String name) {
    super(name);
  }

  /**
   * Additional MenuToolBarBuilder constructor
   * @param name
   * @param mtbBuilder
   */
  public MtbAbstractAction(String name, MenuToolBarBuilder mtbBuilder) {
    super(name);
    this.mtbBuilder = mtbBuilder;
  }

  /**
   * Collect all the buttons this action can be invoked with;
   * the set is registered for synchronization once it holds two buttons
   */

  public void addJComponent(JComponent b) {
    // Any component that is not an AbstractButton throws ClassCastException here.
    v.addElement((AbstractButton) b);
    // The shared Vector is registered exactly once, when the second button arrives; buttons added
    // later join the same registered Vector. If the builder is set only after the second button,
    // the set is never registered.
    if (v.size() == 2 && mtbBuilder != null)
      mtbBuilder.addSynchButtonSet(v);
  }

  /**
   * Usual method when an Action can be synchronized for various 
   * buttons; like the File Save of menu and toolbar.
   */
  public void doClick() {
    // Only the first button is clicked; the others follow through synchronization, if it is set
    // up.
    AbstractButton b = getButton();
    if (b != null)
      b.doClick();
  }

  /**
   * Retrieve the associated button
   * 
   * @return a button of action; null if no button associated 
   */
  
  public AbstractButton getButton() {
    if (v.isEmpty())
      return null;
    else
      return v.firstElement();
  }

  /**
   * Enumeration of all buttons associated with the Action object.
   * 
   * @return the associated buttons
   */
  public Enumeration<AbstractButton> enumerateButtons() {
    return v.elements();
  }

  /**
   * Register the MenuToolBarBuilder
   * @param mtbBuilder
   */
  public void setMenuToolBarBuilder(MenuToolBarBuilder mtbBuilder) {
    this.mtbBuilder = mtbBuilder;
  }

  /**
   * Retrieve the current MenuToolBarBuilder instance
   * @return the MenuToolBarBuilder
   */
  public MenuToolBarBuilder getMenuToolBarBuilder() {
    return mtbBuilder;
  }

}
