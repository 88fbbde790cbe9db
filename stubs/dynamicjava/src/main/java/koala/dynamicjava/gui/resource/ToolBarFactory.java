// Replacement for DynamicJava's koala.dynamicjava.gui.resource, written from the console's calls.
package koala.dynamicjava.gui.resource;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Builds tool bars from a bundle (format in ResourceBinder). Entries of type CHECK or RADIO
 * become toggle buttons (consecutive RADIO ones grouped), any other a plain button. Each button
 * gets the given margin; textPosition "bottom" puts the text under the icon.
 */
public class ToolBarFactory extends ResourceBinder {

  private final Insets insets;
  private final String textPosition;

  public ToolBarFactory(ResourceBundle bundle, ActionMap actions, Insets insets, String textPosition) {
    super(bundle, actions);
    this.insets = insets;
    this.textPosition = textPosition;
  }

  public JToolBar createJToolBar(String name) {
    JToolBar toolBar = new JToolBar();
    ButtonGroup group = null;
    for (String item : list(name)) {
      if (SEPARATOR.equals(item)) {
        toolBar.addSeparator();
        group = null;
        continue;
      }
      String type = optional(item + ".type");
      boolean radio = "RADIO".equals(type);
      AbstractButton b = radio || "CHECK".equals(type) ? new JToggleButton() : new JButton();
      bind(b, item, false);
      if (insets != null) {
        b.setMargin(insets);
      }
      if ("bottom".equalsIgnoreCase(textPosition)) {
        b.setVerticalTextPosition(SwingConstants.BOTTOM);
        b.setHorizontalTextPosition(SwingConstants.CENTER);
      }
      group = group(group, b, radio);
      toolBar.add(b);
    }
    return toolBar;
  }
}
