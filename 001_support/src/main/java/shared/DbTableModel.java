package shared;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

public class DbTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	private ResultSet resultSet;
	private ResultSetMetaData metaData;
	private String[] columnNames;
	private Vector<Vector<Object>> rows;
	private int[] columnTypes;
	static Logger logger;

	public DbTableModel() {
		this(null);

	}

	public DbTableModel(ResultSet resultSet) {
		columnNames = new String[0];
		rows = new Vector<Vector<Object>>();
		columnTypes = new int[0];
		this.resultSet = resultSet;
		initModel(resultSet);
                logger = Logger.getLogger(this.getClass().getName());

	}

	public void initModel(ResultSet resultSet) {
		initModelMetaData(resultSet);
		initModelData(resultSet);
		fireTableChanged(null);
	}

	/**
	 * Initialize ResultSetMetaData components of DbTableModel. If a <code>SQLException</code> occurs,
	 * a standard error message is sent to the system error stream.
	 * Developers can override this method if they want to configure the metadata
	 * in a diffent way. If <code>resultSet</code> is null, nothing happens.
	 *
	 * @param resultSet database <code>ResultSet</code> object
	 *
	 * @see #initModel(java.sql.ResultSet)
	 * @see #initModelData(java.sql.ResultSet)
	 */
	public void initModelMetaData(java.sql.ResultSet resultSet) {
		if(resultSet == null)
			return;
		try {
			metaData = resultSet.getMetaData();
			int columnCount = metaData.getColumnCount();
			columnNames = new String[columnCount];
			columnTypes = new int[columnCount];
			for (int i = 0 ; i < columnCount ; i++) {
				columnNames[i] = metaData.getColumnLabel(i+1);
				columnTypes[i] = metaData.getColumnType(i+1);
			}
		} catch(SQLException e) {
			System.err.println(e);
		}
	}

	/**
	 * Initialize the data components of this <code>DbTableModel</code>. If an
	 * <code>SQLException</code> occurs, a standard error message is printed
	 * to the system error stream. Developers can override this method if
	 * they want to configure the data in a diffent way.
	 * If <code>resultSet</code> is null, nothing happens.
	 *
	 * @param resultSet database <code>ResultSet</code> object
	 *
	 * @see #initModel(java.sql.ResultSet)
	 * @see #initModelMetaData(java.sql.ResultSet)
	 */
	public void initModelData(java.sql.ResultSet resultSet) {
		if(resultSet == null)
			return;
		try {
			rows = new Vector<Vector<Object>>();
			while(resultSet.next()) {
				Vector<Object> currentRow = new Vector<Object>();
				for(int i = 1; i <= getColumnCount(); i++) {
					currentRow.addElement(resultSet.getObject(i));
				}
				rows.addElement(currentRow);
			}
			fireTableDataChanged();
		} catch(SQLException e) {
			System.err.println(e);
		}
	}

	/**
	 * Get the column name at the specified position. Returns an empty <code>String</code>
	 * if the column has no name.
	 * @param col position of column to be queried
	 * @return the column name at column position <code>col</code>
	 * @see #setColumnName(int, java.lang.String)
	 * @see #getColumnType(int)
	 * @see #getColumnCount()
	 */
	public String getColumnName(int col) {

		if(columnNames[col] != null) {
			return columnNames[col];
		} else {
			return "";
		}
	}

	/**
	 * Get the type for the column at the specified position. The returned int
	 * is one of the <code>java.sql.Types</code> values.
	 * @param col position of the column to be queried
	 * @return type of the column
	 * @see java.sql.Types
	 */
	public int getColumnType(int col) {

		return columnTypes[col];

	}

	/**
	 * Get the number of the columns.
	 * @return number of columns
	 */
	public int getColumnCount() {

		return columnNames.length;

	}

	/**
	 * Check if a cell is editable. Returns false always.
	 * Developer should override this method if wanting editable table cells.
	 * @param row index of the cell's row
	 * @param col index of the cell's column
	 * @return Where or not the cell is editable
	 */
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	/**
	 * Gets the most specific superclass for all the cell values in the column.
	 * This is used by <code>JTable</code> to set up a default renderer and
	 * editor for the column. This method is build from the type in the
	 * <code>java.sql.Types</code>. <code>Object</code> is the default class,
	 * @param col position of the column
	 * @return the common ancestor class of the object values in the model.
	 * @see java.sql.Types
	 * @see #getColumnType(int)
	 */
	public Class getColumnClass(int col) {
		Class type = null;
		switch(getColumnType(col)) {
		case Types.BIT:
			type = Boolean.class;
			break;
		case Types.TINYINT:
		case Types.INTEGER:
		case Types.SMALLINT:
			type = Integer.class;
			break;
		case Types.BIGINT:
			type = Long.class;
			break;
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
			type = String.class;
			break;
		case Types.FLOAT:
		case Types.DOUBLE:
			type = Double.class;
			break;
		case Types.DATE:
			type = Date.class;
			break;
		default:
			type = Object.class;
		}
		return type;
	}

	/**
	 * Set the column names for this <code>DbTableModel</code>.
	 * @param newColumnNames array of new column names for this model
	 * @see #getColumnName(int)
	 * @see #setColumnName(int, java.lang.String)
	 */
	public void setColumnNames(String[] newColumnNames) {
		if(newColumnNames.length == getColumnCount())
			columnNames = newColumnNames;
		else
			logger.warn("Cannot change column names: newColumnNames has different length");
	}

	/**
	 * Set the column name of column number <code>index</code> to <code>newColName</code>
	 * @param index index of the column to rename
	 * @param newColName new name of the column specified by <code>index</code>
	 * @see #getColumnName(int)
	 * @see #setColumnNames(java.lang.String[])
     */
	public void setColumnName(int index, String newColName) {
		columnNames[index] = newColName;
	}

	/** Get the number of the rows in this <code>DbTableModel</code>. */
	public int getRowCount() {
		return rows.size();
	}

	/**
	 * Get the value at the specified position. <code>String</code> values are
	 * returned trimmed. The <code>Object</code> could be <code>null</code>.
	 * @param row position of row
	 * @param col position of column
	 */
	public Object getValueAt(int row, int col) {
		Object value = (rows.elementAt(row)).elementAt(col);
		if (value instanceof String) {
			value = ((String) value).trim();
		}
		return value;
	}

	/**
	 * Set the value at the specified cell.
	 * @param aValue value to put into table cell
	 * @param row row position
	 * @param col column position
	 */
	public void setValueAt(Object aValue, int row, int col) {
		(rows.elementAt(row)).setElementAt(aValue, col);
	}

	/**
	 * Add a row to the model. The <code>newRow</code> should not be <code>null</code>.
	 * @param newRow the new row to add
	 * @see #removeRow(int)
	 */
	public void addRow(Vector<Object> newRow) {
		rows.addElement(newRow);
	}

	/**
	 * Remove a row of data at <code>index</code> position.
	 * If <code>index</code> is out of bounds, nothing happens.
	 * @param index index of row to remove
	 * @see #addRow(java.util.Vector)
	 */
	public void removeRow(int index) {
		if (index >= 0 && index < getRowCount()) {
			rows.removeElementAt(index);
		}
	}

	/**
	 * Returns a row based on index. Returns null
	 * if index out of bounds.
	 * @param index
	 * @return <code>Vector</code> of objects in the row
	 */
	public Vector<Object> getRow(int index) {
		return (index >= 0 && index < getRowCount()) ? rows.elementAt(index) : null;
	}
}
