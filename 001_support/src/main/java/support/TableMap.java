package support;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * TableMap sits between a TableModel and its views. By itself it passes every
 * call on to the model and every model event on to its own listeners; a
 * subclass such as TableSorter changes the mapping of rows.
 */
public class TableMap extends AbstractTableModel implements TableModelListener {

	private static final long serialVersionUID = 1L;

	/**
	 * The model that is mapped; null until setModel is called.
	 */
	protected TableModel model;

	public TableModel getModel() {
		return model;
	}

	/**
	 * Sets the model and listens to it, so its changes reach tableChanged.
	 * 
	 * @param model
	 *            TableModel to map.
	 */
	public void setModel(TableModel model) {
		if (this.model != null) {
			this.model.removeTableModelListener(this);
		}
		this.model = model;
		model.addTableModelListener(this);
	}

	// By default, implement TableModel by forwarding all messages
	// to the model; without a model the table is empty.

	public Object getValueAt(int row, int column) {
		return model.getValueAt(row, column);
	}

	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, row, column);
	}

	public int getRowCount() {
		return (model == null) ? 0 : model.getRowCount();
	}

	public int getColumnCount() {
		return (model == null) ? 0 : model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(row, column);
	}

	/**
	 * Passes the event on to this model's listeners.
	 * 
	 * @param e
	 *            Event of the model.
	 */
	public void tableChanged(TableModelEvent e) {
		fireTableChanged(e);
	}
}
