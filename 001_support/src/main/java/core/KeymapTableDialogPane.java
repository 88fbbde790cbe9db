/*
 * Builds a form for editing one keymap entry: a chooser for F1 to F12, up to three modifier
 * toggles, and a wrapping text area for the text tied to that key. Labels and the flags that
 * decide which toggles are shown are read from SystemDataBean once, when the class loads. populate
 * copies the selected row of a KeymapTable into the controls through the setters. The getters read
 * the user's edits back, and getModifiers folds the three toggles into one InputEvent mask. The
 * key controls and the text area can be locked separately.
 */
package core;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import support.SystemDataBean;

/**
 * A panel to display keymap parameters.
 */
public class KeymapTableDialogPane extends JPanel {
	// --- Class Variables -----------------------------------------------
	private static final long serialVersionUID = 1L;

	// --- Instance Variables --------------------------------------------
	private KeymapTable keymapTable;

	private JLabel prompt = new JLabel();
	/**
	 * Static fields are set when the class loads, before any instance exists, so LABEL_FKEY
	 * already holds its text when this field initializer runs.
	 */
	private JLabel fKeyLabel = new JLabel(LABEL_FKEY, SwingUtilities.RIGHT);
	private JLabel memoryLabel;

	private JComboBox<String> fKey = new JComboBox<String>();
	private JRadioButton alt;
	private JRadioButton ctrl;
	private JRadioButton shift;

	private JTextArea memory;
	
	// --- Static Keys ---------------------------------------------------
	private static final String KEY_FKEY = "Keymap.Pane.FKey";
	private static final String KEY_ALT = "Keymap.Pane.Alt";
	private static final String KEY_CTRL = "Keymap.Pane.Ctrl";
	private static final String KEY_SHIFT = "Keymap.Pane.Shift";
	private static final String KEY_MEMORY = "Keymap.Pane.Memory";

	private static final String KEY_MODIFIERALT = "Keymap.Modifier.Alt";
	private static final String KEY_MODIFIERCTRL = "Keymap.Modifier.Ctrl";
	private static final String KEY_MODIFIERSHIFT = "Keymap.Modifier.Shift";

	// --- Static Variables ----------------------------------------------
	private static final String LABEL_FKEY = (String)SystemDataBean.getAttribute(KEY_FKEY);

	private static final String LABEL_ALT = (String)SystemDataBean.getAttribute(KEY_ALT);
	private static final String LABEL_CTRL = (String)SystemDataBean.getAttribute(KEY_CTRL);
	private static final String LABEL_SHIFT = (String)SystemDataBean.getAttribute(KEY_SHIFT);

	private static final String LABEL_MEMORY = (String)SystemDataBean.getAttribute(KEY_MEMORY);

	/**
	 * Boolean.valueOf returns true only for the text "true", in any case; a missing attribute
	 * yields false, which leaves that toggle out of the panel.
	 */
	private static final boolean ISMODIFIERALT = Boolean
			.valueOf((String)SystemDataBean.getAttribute(KEY_MODIFIERALT));
	private static final boolean ISMODIFIERCTRL = Boolean
			.valueOf((String)SystemDataBean.getAttribute(KEY_MODIFIERCTRL));
	private static final boolean ISMODIFIERSHIFT = Boolean
			.valueOf((String)SystemDataBean.getAttribute(KEY_MODIFIERSHIFT));

	static Logger logger = Logger.getLogger(KeymapTableDialogPane.class);

	// --- Methods -------------------------------------------------------
	/**
	 * Create a KeymapTableDialogPane.
	 */
	public KeymapTableDialogPane() {
		// The items are exactly "F1" to "F12"; setFKey has to pass one of these strings to change
		// the selection, since a non-editable combo box ignores values it does not hold.
		for (int i = 1; i <= 12; i++) {
			fKey.addItem("F" + i);
		}
		alt = new JRadioButton(LABEL_ALT);
		ctrl = new JRadioButton(LABEL_CTRL);
		shift = new JRadioButton(LABEL_SHIFT);

		memoryLabel = new JLabel(LABEL_MEMORY, SwingUtilities.LEFT);
		memory = new JTextArea("", 5, 40);
		memory.setLineWrap(true);
		memory.setWrapStyleWord(true);

		JPanel keymapPanel = new JPanel(new BorderLayout(0, 0));
		JPanel fKeyPanel = new JPanel();
		fKeyPanel.add(fKeyLabel);
		fKeyPanel.add(fKey);
		keymapPanel.add(fKeyPanel, BorderLayout.NORTH);

		JPanel modifierPanel = new JPanel();
		// A toggle left out of the layout is still created, set by populate and read by
		// getModifiers, so a stored modifier survives even when it is not shown.
		if (ISMODIFIERALT)
			modifierPanel.add(alt);
		if (ISMODIFIERCTRL)
			modifierPanel.add(ctrl);
		if (ISMODIFIERSHIFT)
			modifierPanel.add(shift);
		keymapPanel.add(modifierPanel, BorderLayout.CENTER);

		JPanel memoryPanel = new JPanel(new BorderLayout());
		memoryPanel.add(memoryLabel, BorderLayout.NORTH);
		memoryPanel.add(new JScrollPane(memory), BorderLayout.CENTER);

		setLayout(new BorderLayout(0, 10));
		add(prompt, BorderLayout.NORTH);
		add(keymapPanel, BorderLayout.CENTER);
		add(new JScrollPane(memoryPanel), BorderLayout.SOUTH);
	}

	/**
	 * Covers all three toggles, including any that are not displayed, but leaves the text area
	 * alone; use setEditableMemory for that.
	 */
	public void setEnabledPrimaryKeys(boolean isEnabled) {
		fKey.setEnabled(isEnabled);
		alt.setEnabled(isEnabled);
		ctrl.setEnabled(isEnabled);
		shift.setEnabled(isEnabled);
	}

	public void setEditableMemory(boolean isEditable) {
		memory.setEditable(isEditable);
	}

	/**
	 * Works only on the table's selected row. With no selection (row -1) it logs and returns, and
	 * the controls keep whatever they showed before.
	 */
	public void populate(KeymapTable keymapTable) {
		int row = keymapTable.getSelectedRow();
		if (row < 0) {
			logger.debug("KeymapTable has no selected row!!");
			return;
		}

		setFKey(keymapTable.getFKey(row));
		setAlt(keymapTable.getAlt(row));
		setCtrl(keymapTable.getCtrl(row));
		setShift(keymapTable.getShift(row));
		setMemory(keymapTable.getMemory(row));
	}

	/**
	 * Set text in prompt.
	 */
	public void setPrompt(String text) {
		prompt.setText(text);
	}

	public String getFKey() {
		return (String) fKey.getSelectedItem();
	}

	/**
	 * Trimming lets a padded value such as " F5 " match the item "F5". A null value throws
	 * NullPointerException.
	 */
	public void setFKey(String column) {
		fKey.setSelectedItem(column.trim());
	}

	public String getMemory() {
		return memory.getText();
	}

	public void setMemory(String column) {
		memory.setText(column);
	}
	
	/**
	 * The masks are separate bits, so adding them equals OR-ing them: Alt and Shift selected gives
	 * ALT_MASK (8) + SHIFT_MASK (1) = 9.
	 */
	public int getModifiers() {
		return (getAlt() ? InputEvent.ALT_MASK : 0)
				+ (getCtrl() ? InputEvent.CTRL_MASK : 0)
				+ (getShift() ? InputEvent.SHIFT_MASK : 0);
	}

	public boolean getAlt() {
		return alt.isSelected();
	}

	public boolean getCtrl() {
		return ctrl.isSelected();
	}

	public boolean getShift() {
		return shift.isSelected();
	}

	public void setAlt(boolean column) {
		alt.setSelected(column);
	}

	public void setCtrl(boolean column) {
		ctrl.setSelected(column);
	}

	public void setShift(boolean column) {
		shift.setSelected(column);
	}
}
