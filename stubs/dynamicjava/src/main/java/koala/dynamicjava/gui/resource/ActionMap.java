// Replacement for DynamicJava's koala.dynamicjava.gui.resource, written from the console's calls.
package koala.dynamicjava.gui.resource;

import javax.swing.Action;

/**
 * Gives the factories the action an item's <code>.action</code> key names.
 */
public interface ActionMap {
  Action getAction(String key) throws MissingListenerException;
}
