/*
 * Fills a combo box with status choices read from the resources.mtbHsim bundle in the locale held
 * by SystemDataBean. Each choice pairs an action name with a display text. Callers select and read
 * choices by action name, while the box shows the text.
 */
package support;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComboBox;

import org.apache.log4j.Logger;

import shared.InputUtil;

public class StatusComboBox extends JComboBox {
	private static final long serialVersionUID = 1L;
	private static final String 
		DELIMITER = " ",
		DOT = ".",
		KEY_MTBBUNDLE = "resources.mtbHsim",
		KEY_STATUSMENU = "StatusMenu",
		KEY_LOCALE = "Locale";
	
    static Logger logger = Logger.getLogger(StatusComboBox.class);

	public StatusComboBox() {
		super();
		Locale language = (Locale) SystemDataBean.getAttribute(KEY_LOCALE);
		ResourceBundle mtbBundle = null;
		try {
			// Failure is logged and the combo box is left empty by the return below.
			mtbBundle = ResourceBundle.getBundle(KEY_MTBBUNDLE, language);
		} catch (MissingResourceException e) {
			logger.error("Missing resource file: " + KEY_MTBBUNDLE);
		}
		if (mtbBundle == null) return;
		// StatusMenu holds item names separated by spaces. Each name must have name.text and
		// name.action keys in the same bundle.
		Vector statusMenuItems =
			InputUtil.parseVector(mtbBundle.getString(KEY_STATUSMENU), DELIMITER);
		for (Enumeration i = statusMenuItems.elements(); i.hasMoreElements();) {
			String itemName = (String) i.nextElement();
			// ResourceBundle.getString throws MissingResourceException for a missing key, and only
			// the bundle lookup above catches that.
			String description = mtbBundle.getString(itemName + DOT + "text");
			String actionName = mtbBundle.getString(itemName + DOT + "action");
			StatusObject statusObj = new StatusObject(actionName, description);
			addItem(statusObj);
		}
	}
	
	/**
	 * Selects the first item whose action name equals the argument. With no match, or a null
	 * argument, the selection stays as it was.
	 */
	public void setSelectedStatus(String actionName) {
		for (int i = 0; i < getItemCount(); i++) {
			StatusObject statusObj = (StatusObject) getItemAt(i);
			if (statusObj != null)
				if (statusObj.getActionName().equals(actionName)) {
					setSelectedIndex(i);
					break;
				}
		}
	}
	
	/**
	 * Returns null when nothing is selected.
	 */
	public String getSelectedStatus() {
		String actionName = null;
		StatusObject statusObj = (StatusObject) getSelectedItem();
		if (statusObj != null)
			actionName = statusObj.getActionName();
		return actionName;
	}
	
	/**
	 * toString returns the description, which is what JComboBox renders for each item.
	 */
	class StatusObject {
			
		String actionName;
		String description;
			
		public StatusObject(String actionName, String description) {
			setActionName(actionName);
			setDescription(description);
		}
		
		public String getActionName() {
			return actionName;
		}
		
		public void setActionName(String actionName) {
			this.actionName = actionName;
		}
		
		public String getDescription() {
			return description;
		}
		
		public void setDescription(String description) {
			this.description = description;
		}
		
		public String toString() {
			return description;
		}
	}
}
