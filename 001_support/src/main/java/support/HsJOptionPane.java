/*
 * Wraps the static JOptionPane dialogs so that a null parent falls back to the application frame
 * stored under the Window attribute, which lets dialogs position themselves relative to that
 * frame. Each method makes this substitution and then delegates to the matching JOptionPane method
 * with the same arguments.
 */
package support;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * 
 * Wrapper class of JOptionPane.
 * 
 */

public class HsJOptionPane extends JOptionPane {

	private static final long serialVersionUID = 1L;

	private static final String KEY_WINDOW = "Window";

	public static int showOptionDialog(Component parentComponent,
			Object message, String title, int optionType, int messageType,
			Icon icon, Object[] options, Object initialValue) {
		if (parentComponent == null) {
			// Throws ClassCastException if the Window attribute holds something that is not a
			// JFrame.
			parentComponent = (JFrame) SystemDataBean.getAttribute(KEY_WINDOW);
		}
		return JOptionPane.showOptionDialog(parentComponent, message, title,
				optionType, messageType, icon, options, initialValue);
	}

	public static void showMessageDialog(Component parentComponent,
			Object message, String title, int messageType, Icon icon) {
		if (parentComponent == null) {
			parentComponent = (JFrame) SystemDataBean.getAttribute(KEY_WINDOW);
		}
		JOptionPane.showMessageDialog(parentComponent, message, title,
				messageType, icon);
	}

	public static void showMessageDialog(Component parentComponent,
			Object message, String title, int messageType) {
		if (parentComponent == null) {
			parentComponent = (JFrame) SystemDataBean.getAttribute(KEY_WINDOW);
		}
		// A plain string is passed in as a single JLabel component, not as text for the option
		// pane to lay out itself; any other message object is passed through unchanged.
		if (message instanceof String) {
			JOptionPane.showMessageDialog(parentComponent, new JLabel(
					(String) message), title, messageType);
		} else {
			JOptionPane.showMessageDialog(parentComponent, message, title,
					messageType);
		}
	}

	public static void showMessageDialog(Component parentComponent,
			Object message) {
		if (parentComponent == null) {
			parentComponent = (JFrame) SystemDataBean.getAttribute(KEY_WINDOW);
		}
		JOptionPane.showMessageDialog(parentComponent, message);
	}
}
