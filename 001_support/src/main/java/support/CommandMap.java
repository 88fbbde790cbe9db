/*
 * Maps each action's NAME value to the action, so menus and toolbars can look actions up by key,
 * and enables or disables one action or every action. Actions that share a name leave only the
 * last one in the map, but the array keeps them all.
 */
package support;

import java.util.Hashtable;

import javax.swing.Action;

import koala.dynamicjava.gui.resource.ActionMap;
import koala.dynamicjava.gui.resource.MissingListenerException;

/**
 * Command map for Menu or Toolbar support.
 */
public class CommandMap
    extends Hashtable<String, Action>
    implements ActionMap {

  private static final long serialVersionUID = 1L;

  private Action[] ca = null;

  public CommandMap(Action[] ca) {
    this.ca = ca;
    for(int i = 0;i < ca.length;i++) {
      // Hashtable rejects null keys and values, so every action needs a non-null NAME.
      put((String)ca[i].getValue(Action.NAME),ca[i]);
    }
  }

  /**
   * The key must be the NAME of a registered action.
   */
  public void setActionEnabled(String key,boolean state) {
    get(key).setEnabled(state);
  }

  public void setActionEnabled(boolean state) {
    for(int i = 0;i < ca.length;i++) {
      ca[i].setEnabled(state);
    }
  }

  @Override
public Action getAction(String key) throws MissingListenerException {
    return get(key);
  }
}
