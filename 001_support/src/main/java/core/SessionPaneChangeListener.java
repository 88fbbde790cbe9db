/*
 * Callback that SessionPane invokes with itself whenever its dialogs change.
 */
package core;

public interface SessionPaneChangeListener {

  void receivedChange(SessionPane pane);
}
