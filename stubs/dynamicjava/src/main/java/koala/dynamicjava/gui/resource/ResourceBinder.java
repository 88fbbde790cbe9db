// Replacement for DynamicJava's koala.dynamicjava.gui.resource, written from the console's calls.
package koala.dynamicjava.gui.resource;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Reads the menu/tool bar bundle format shared by MenuFactory and ToolBarFactory:
 * <pre>
 * MenuBar = File Edit          list of names, "-" = separator
 * File.type = MENU             MENU | ITEM | RADIO | CHECK
 * File.text, File.mnemonic (one char), File.action (action name), File.icon (/path),
 * File.tooltip, File.accelerator (Ctrl+Shift+Q), File.selected (true)
 * </pre>
 * An item is tied to its action with setAction (so it greys with it), then takes the bundle's
 * text and icon; an action that is a JComponentModifier is told of every item bound to it.
 */
class ResourceBinder {

  static final String SEPARATOR = "-";

  protected final ResourceBundle bundle;
  protected final ActionMap actions;

  ResourceBinder(ResourceBundle bundle, ActionMap actions) {
    this.bundle = bundle;
    this.actions = actions;
  }

  /** A value that may be absent: null then. */
  String optional(String key) {
    try {
      return bundle.getString(key);
    } catch (MissingResourceException e) {
      return null;
    }
  }

  /** The whitespace separated names under key (an empty value is an empty list). */
  List<String> list(String key) {
    List<String> names = new ArrayList<String>();
    StringTokenizer st = new StringTokenizer(bundle.getString(key), " \t\n\r\f");
    while (st.hasMoreTokens()) {
      names.add(st.nextToken());
    }
    return names;
  }

  /**
   * Ties b to the action and applies text, icon, tooltip, mnemonic and selected state.
   * @param textRequired a menu entry must have a .text; a tool bar button may show its icon only
   */
  void bind(AbstractButton b, String name, boolean textRequired) {
    Action action = null;
    String actionName = optional(name + ".action");
    if (actionName != null) {
      action = actions.getAction(actionName);
      if (action == null) {
        throw new MissingListenerException("No action " + actionName + " for " + name);
      }
      b.setAction(action);
    }
    String text = textRequired ? bundle.getString(name + ".text") : optional(name + ".text");
    if (text != null) {
      b.setText(text);
    } else {
      b.setHideActionText(true);
    }
    String icon = optional(name + ".icon");
    if (icon != null) {
      URL url = actions.getClass().getResource(icon);
      if (url != null) {
        b.setIcon(new ImageIcon(url));
      }
    }
    String tooltip = optional(name + ".tooltip");
    if (tooltip != null) {
      b.setToolTipText(tooltip);
    }
    String mnemonic = optional(name + ".mnemonic");
    if (mnemonic != null) {
      if (mnemonic.length() != 1) {
        throw new IllegalArgumentException("Mnemonic of " + name + " must be one character: " + mnemonic);
      }
      b.setMnemonic(mnemonic.charAt(0));
    }
    if ("true".equalsIgnoreCase(optional(name + ".selected"))) {
      b.setSelected(true);
    }
    if (action instanceof JComponentModifier) {
      ((JComponentModifier) action).addJComponent(b);
    }
  }

  /** Puts consecutive RADIO entries into one group; any other entry ends the group. */
  static ButtonGroup group(ButtonGroup current, AbstractButton b, boolean radio) {
    if (!radio) {
      return null;
    }
    if (current == null) {
      current = new ButtonGroup();
    }
    current.add(b);
    return current;
  }

  /** "Ctrl+Shift+Q" (modifiers Ctrl, Alt, Shift, Meta) as a KeyStroke. */
  static KeyStroke keyStroke(String spec) {
    StringBuilder sb = new StringBuilder();
    String[] parts = spec.trim().split("\\s*\\+\\s*");
    for (int i = 0; i < parts.length; i++) {
      String part = parts[i];
      if (i < parts.length - 1) {
        sb.append(part.toLowerCase()).append(' ');
      } else {
        sb.append(part.toUpperCase());
      }
    }
    KeyStroke ks = KeyStroke.getKeyStroke(sb.toString());
    if (ks == null) {
      throw new IllegalArgumentException("Bad accelerator: " + spec);
    }
    return ks;
  }
}
