/*
 * Loads a user's keymap rows for one locale through the KEYMAP_Get request and turns each row into
 * a key binding for text components. Columns are read by position: the function key name, then
 * Alt, Ctrl and Shift, and the last column holds the text to insert. Building the model registers
 * a named keymap whose parent is the default keymap. addKeymapBindings binds each row's key stroke
 * to an action that puts that row's text in place of the selection, and removeKeymapBindings
 * unbinds the same strokes. Both methods rebuild the strokes from the current rows, so bindings
 * must be removed before the rows change or the old strokes stay bound.
 */
package core;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.sql.ResultSet;
import java.util.Locale;

import javax.sql.rowset.CachedRowSet;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;

import shared.AuthInputBean;
import shared.DbTableModel;
import shared.RequestBeanSP;
import shared.ResponseBean;
import shared.ResponseBeanSP;

import support.ExecActionSP;
import support.MessageDialog;

public class KeymapTableModel extends DbTableModel {
	private static final boolean DEBUG = true;
	private static final long serialVersionUID = 1L;

	private static final String UNDERSCORE = "_";
	private static final String KEYMAPNAME = "hpsw";

	private Keymap keymap;

	private String companyID;
	private AuthInputBean authInputBean;
	private String user;
	private Locale locale;

	public KeymapTableModel() {
		// The keymap is still registered, but no rows are loaded, because a null AuthInputBean
		// skips the load.
		this(null, null, null);
	}

	public KeymapTableModel(AuthInputBean authInputBean, String user,
			Locale locale) {
		this.authInputBean = authInputBean;
		this.companyID = authInputBean != null ? authInputBean.getCompanyID() : null;
		this.user = user;
		this.locale = locale;

		keymap = addKeymap();

		if (authInputBean != null)
			initModel(loadResultSetFromDB(companyID, user, locale));
	}

	/**
	 * Load the keymap rows for a company, user and locale.
	 * <pre>
	 * Data will be presented in the following order FKey, Alt, Ctrl, 
	 * Shift, Memory as described in the KeymapTableModel 
	 * </pre>
	 */
	public ResultSet loadResultSetFromDB(String companyID, String userID,
			Locale loc) {
		// Parameters go in the order company, user, locale text. A null locale throws
		// NullPointerException here.
		RequestBeanSP request = new RequestBeanSP(authInputBean);
		request.setName("KEYMAP_Get");
		request.addParm(0, companyID);
		request.addParm(0, userID);
		request.addParm(0, loc.toString());

		ExecActionSP execute = new ExecActionSP(request);
		execute.execute();

		ResponseBean responseBean = execute.getResponseBean();

		CachedRowSet crs = null;

		// Status code 0 is taken as success, and only then is the row set read. A nonzero status
		// shows a dialog containing the code.
		if (responseBean != null
				&& responseBean.getStatusCode() == 0) {
			crs = ((ResponseBeanSP) responseBean).getCachedRowSet();
		} else if (responseBean != null) {
			String message = ExecActionSP.MESSAGE
					+ responseBean.getStatusCode();
			new MessageDialog(ExecActionSP.TITLE, responseBean.getStatusCode(),
					message).showDialog();
		}
		// Returns null when the call did not succeed; the error dialog is shown when a response was returned.
		return crs;
	}

	public Keymap getKeymap() {
		return keymap;
	}

	public void setKeymap(Keymap keymap) {
		this.keymap = keymap;
	}

	public void addKeymapBindings() {
		if (keymap == null)
			return;

		for (int row = 0; row < this.getRowCount(); row++) {
			KeyStroke keyStroke = getKeyStroke(row);
			// The action name joins the key and the mask; F5 with Alt and Shift gives "F5_9".
			String name = getFKey(row) + UNDERSCORE + getModifiers(row);
			// The action reads the row's text when it fires, not when it is bound, so text edited
			// in the model later is what gets inserted.
			final int rowIndex = row;
			TextAction textAction = new TextAction(name) {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent ae) {
					// replaceSelection swaps the selected text for the row's text; with no
					// selection it inserts at the caret.
					getTextComponent(ae).replaceSelection(getMemory(rowIndex));
				}
			};
			keymap.addActionForKeyStroke(keyStroke, textAction);
		}
	}

	public void removeKeymapBindings() {
		if (keymap == null)
			return;

		for (int row = 0; row < this.getRowCount(); row++) {
			KeyStroke keyStroke = getKeyStroke(row);
			keymap.removeKeyStrokeBinding(keyStroke);
		}
	}

	public KeyStroke getKeyStroke(int row) {
		return KeyStroke.getKeyStroke(KeyCodes.getKeyCode(getFKey(row)),
				getModifiers(row));
	}

	public Keymap addKeymap() {
		return JTextComponent.addKeymap(KEYMAPNAME, JTextComponent
				.getKeymap(JTextComponent.DEFAULT_KEYMAP));
	}

	public void removeKeymap() {
		JTextComponent.removeKeymap(KEYMAPNAME);
	}

	/*
	 * Get methods
	 */

	public String getFKey(int row) {
		return (String) this.getValueAt(row, 0);
	}

	public boolean getAlt(int row) {
		return ((Boolean) this.getValueAt(row, 1)).booleanValue();
	}

	public boolean getCtrl(int row) {
		return ((Boolean) this.getValueAt(row, 2)).booleanValue();
	}

	public boolean getShift(int row) {
		return ((Boolean) this.getValueAt(row, 3)).booleanValue();
	}

	public String getMemory(int row) {
		// The text is always taken from the last column, whatever the column count. The flags use
		// fixed positions 1 to 3.
		return (String) this.getValueAt(row, this.getColumnCount() - 1);
	}

	/**
	 * Uses the same bit sum as the dialog pane: Ctrl alone gives CTRL_MASK (2), and all three give
	 * 8 + 2 + 1 = 11.
	 */
	public int getModifiers(int row) {
		int alt = getAlt(row) ? InputEvent.ALT_MASK : 0;
		int ctrl = getCtrl(row) ? InputEvent.CTRL_MASK : 0;
		int shift = getShift(row) ? InputEvent.SHIFT_MASK : 0;
		return alt + ctrl + shift;
	}

}
