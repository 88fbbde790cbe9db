// Replacement for com.infosys.closeandmaxtabbedpane, written from the console's calls.
package com.infosys.closeandmaxtabbedpane;

import java.awt.event.MouseEvent;
import java.util.EventListener;

/** Told when the user asks to close the tab at getOverTabIndex(); the event may be null. */
public interface CloseListener extends EventListener {
  void closeOperation(MouseEvent e);
}
