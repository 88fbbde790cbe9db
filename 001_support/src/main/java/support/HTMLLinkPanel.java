/*
 * Builds a form with a name field, a table of linkmap entries, and an editable combo box for a
 * memory value. The table is a second view on the data model behind the given LinkmapTable.
 * Selecting a row copies its column 1 into the name field and its column 2 into the combo box.
 * Typing in the combo box rebuilds its drop list from the column-2 values that start with the
 * typed text. Label texts, title, button names and error message are read from SystemDataBean
 * once, when the class loads.
 */
package support;

import core.LinkmapTable;
import core.LinkmapTableBasic;
import core.LinkmapTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

import shared.InputUtil;

public class HTMLLinkPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private LinkmapTable linkmapTable;
	private LinkmapTableBasic table;
	private JTextField name;
	private JComboBox<String> memory;
	private JLabel nameLabel;
	private JLabel tableLabel;
	private JLabel memoryLabel;

	private static final String KEY_NAME = "Linkmap.Pane.Name";
	private static final String KEY_MEMORY = "Linkmap.Pane.Memory";
	private static final String KEY_TABLE = "Linkmap.Pane.Table";
	private static final String KEY_TITLE = "Linkmap.Pane.Title";
	private static final String KEY_BUTTONS = "Linkmap.Pane.Buttons";
	private static final String KEY_MESSAGE = "Linkmap.Pane.Error.Message";

	/**
	 * These static values are fetched and cast to String once at class load, so later changes to
	 * the attributes are not seen.
	 */
	private static final String MESSAGE = (String)SystemDataBean.getAttribute(KEY_MESSAGE);
	private static final String LABEL_NAME = (String)SystemDataBean.getAttribute(KEY_NAME);
	private static final String LABEL_MEMORY = (String)SystemDataBean.getAttribute(KEY_MEMORY);
	private static final String LABEL_TABLE = (String)SystemDataBean.getAttribute(KEY_TABLE);
	private static final String title = (String)SystemDataBean.getAttribute(KEY_TITLE);
	private static final String[] buttons = InputUtil.parseStringArray((String)SystemDataBean.getAttribute(KEY_BUTTONS));

	static Logger logger = Logger.getLogger(HTMLLinkPanel.class.getName());

	public HTMLLinkPanel(LinkmapTable linkmapTable) {
		this.linkmapTable = linkmapTable;
		setLayout(new BorderLayout(10, 20));

		nameLabel = new JLabel(LABEL_NAME, SwingConstants.LEFT);
		name = new JTextField(30);

		tableLabel = new JLabel(LABEL_TABLE, SwingConstants.LEFT);
		// The given table's model must be a TableSorter wrapping a LinkmapTableModel, or these
		// casts throw ClassCastException. The new table is built on that same unwrapped model.
		TableSorter sorter = (TableSorter)linkmapTable.getModel();
		LinkmapTableModel model = (LinkmapTableModel)sorter.getModel();
		this.table = new LinkmapTableBasic(model);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Only the final event of a selection change fills the fields, not each step of a
				// drag.
				if (!e.getValueIsAdjusting()){
					populate(table.getSelectedRow());
				}
			}
		});
		// The check uses the source table's row count; when it is empty, the copy is disabled.
		if (linkmapTable.getRowCount() <= 0) {
			table.setEnabled(false);
		}

		memoryLabel = new JLabel(LABEL_MEMORY, SwingConstants.LEFT);
		memory = new JComboBox<String>();
		((JComboBox<String>)memory).setMaximumRowCount(8);
		// On each key release the list is refilled by prefix, for example "ab" keeps only the
		// column-2 values starting with "ab". The typed text is then set back, because refilling
		// an empty list selects its first item. Hiding and reshowing an open popup makes it size
		// itself to the new item count.
		memory.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent kE) {
				final String inText = ((JTextField)memory.getEditor().getEditorComponent()).getText();
				memory.removeAllItems();
				createDropList(2, inText);
				memory.setSelectedItem(inText);
				if (memory.isPopupVisible()) {
					memory.hidePopup();
					memory.showPopup();
				} else {
					memory.showPopup();
				}
			}
		});
		memory.setEditable(true);//Sets the flag that determines whether this JComboBox is editable
		// An empty prefix matches every row, so the list starts with all column-2 values. The
		// selection is cleared so the box starts blank instead of showing the first value.
		createDropList(2, "");
		memory.setSelectedItem(null);

		JPanel p1 = new JPanel(new BorderLayout(0, 5));
		p1.add(nameLabel, BorderLayout.NORTH);
		p1.add(name, BorderLayout.CENTER);
		add(p1, BorderLayout.NORTH);

		JPanel p2 = new JPanel(new BorderLayout(0, 5));
		p2.add(tableLabel, BorderLayout.NORTH);
		JScrollPane scrollTable = new JScrollPane(table);
		scrollTable.setPreferredSize(new Dimension(250,200));
		p2.add(scrollTable, BorderLayout.CENTER);
		add(p2, BorderLayout.CENTER);

		JPanel p3 = new JPanel(new BorderLayout(0, 5));
		p3.add(memoryLabel, BorderLayout.NORTH);
		p3.add(memory, BorderLayout.CENTER);
		add(p3, BorderLayout.SOUTH);
	}

	/**
	 * A negative row means no selection, for example after the selection is cleared. A null cell
	 * in column 1 or 2 makes the trim in setName or setMemory throw.
	 */
	private void populate(int row) {
		if (row < 0){
			logger.debug("Cannot populate: No row selected from table!!");
			return;
		}
		setName((String)table.getModel().getValueAt(row, 1));
		setMemory((String)table.getModel().getValueAt(row, 2));
	}

	/**
	 * Every cell in the column must be a non-null String. Values that occur on several rows are
	 * added once per row.
	 */
	private void createDropList(int col, String kw) {
		for (int counter = 0; counter < table.getRowCount(); counter++) {
			String item = (String)table.getModel().getValueAt(counter, col);
			if (item.startsWith(kw)){
				memory.addItem(item);
			}
		}
	}

	/**
	 * Overrides Component.getName, so it returns the typed name rather than the component's name.
	 */
	public String getName() {
		return name.getText();
	}

	public void setName(String text) {
		name.setText(text.trim());
	}

	/**
	 * May return typed text that is not in the list, or null when nothing is selected or typed.
	 */
	public String getMemory() {
		return (String)memory.getSelectedItem();
	}

	public void setMemory(String text) {
		memory.setSelectedItem(text.trim());
	}

	public String getTitle() {
		return title;
	}

	public String[] getButtons() {
		return buttons;
	}

	public String getMessage() {
		return MESSAGE;
	}
}
