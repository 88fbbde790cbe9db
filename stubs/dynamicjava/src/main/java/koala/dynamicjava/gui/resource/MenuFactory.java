// Replacement for DynamicJava's koala.dynamicjava.gui.resource, written from the console's calls.
package koala.dynamicjava.gui.resource;

import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

/**
 * Builds menu bars and menus from a bundle (format in ResourceBinder). A missing key, an unknown
 * action or a bad mnemonic/accelerator throws.
 */
public class MenuFactory extends ResourceBinder {

  public MenuFactory(ResourceBundle bundle, ActionMap actions) {
    super(bundle, actions);
  }

  /** The value of name lists the bar's menus. */
  public JMenuBar createJMenuBar(String name) {
    JMenuBar bar = new JMenuBar();
    for (String menu : list(name)) {
      bar.add(createJMenu(menu));
    }
    return bar;
  }

  /** name.text (and optional .action, .mnemonic, ...) describe the menu, the value of name its items. */
  public JMenu createJMenu(String name) {
    JMenu menu = new JMenu();
    bind(menu, name, true);
    ButtonGroup group = null;
    for (String item : list(name)) {
      if (SEPARATOR.equals(item)) {
        menu.addSeparator();
        group = null;
        continue;
      }
      String type = bundle.getString(item + ".type");
      JMenuItem mi;
      if ("MENU".equals(type)) {
        mi = createJMenu(item);
      } else {
        if ("ITEM".equals(type)) {
          mi = new JMenuItem();
        } else if ("CHECK".equals(type)) {
          mi = new JCheckBoxMenuItem();
        } else if ("RADIO".equals(type)) {
          mi = new JRadioButtonMenuItem();
        } else {
          throw new IllegalArgumentException("Bad type of " + item + ": " + type);
        }
        bind(mi, item, true);
        String accelerator = optional(item + ".accelerator");
        if (accelerator != null) {
          mi.setAccelerator(keyStroke(accelerator));
        }
      }
      group = group(group, mi, "RADIO".equals(type));
      menu.add(mi);
    }
    return menu;
  }
}
