// Replacement for DynamicJava's koala.dynamicjava.gui.resource, written from the console's calls.
package koala.dynamicjava.gui.resource;

import javax.swing.JComponent;

/**
 * An action that wants to know every menu item or button the factories bind to it.
 */
public interface JComponentModifier {
  void addJComponent(JComponent c);
}
