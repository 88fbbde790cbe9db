package support;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * TableSorter is a decorator for TableMap, adding
 * sorting functionality to ist subclasses.  The sorter
 * works by setting itself up between TableModel and and
 * its views, catching calls to getValueAt and returning
 * data in the appropriate order (see getValueAt).
 *<p>
 * By default TableSorter simply sorts a table in
 * ascending order.  If desired, the sorter can be customized
 * to reflect the order of different column classes.
 *<p>
 * The job of sorting is delegated to the sort method.
 * This can be overridden to apply a different sorting
 * algorithm.
 */
public class TableSorter extends TableMap {

	private static final long serialVersionUID = 1L;

	/**
	 * Integer array used to hold the indexes of rows in table model.
	 */
	int[] indexes;

	/**
	 * Vector of columns involved in sort.
	 */
	Vector<Integer> sortingColumns = new Vector<Integer>();

	/**
	 * Boolean to determine whether ascending sort is used.
	 */
	boolean ascending = true;

	/**
	 * Used to count how many compares we did in shuttlesort.
	 */
	int compares;

	/**
	 * Used to determine which comparator to use.
	 */
	Locale locale = null;

	/**
	 * this.model must be set before a TableSorter
	 * can be constructed or used.
	 */
	public TableSorter() {
		// Passes no model, so the other constructor only sets up an empty index array; setModel
		// must be called before the sorter is used.
		this(null);
	}

	/**
	 * Constructs a TableSorter based on specified TableModel, then set indexes
	 * array.
	 * 
	 * @param model
	 *            TableModel to base sorting on.
	 */
	public TableSorter(TableModel model) {
		// Starts with an empty array so indexes.length is defined before any model is attached.
		indexes = new int[0]; // For consistency
		if (model != null) {
			setModel(model);
		}
	}

	/**
	 * Initialize Logger.
	 */
	static Logger logger = Logger.getLogger(TableSorter.class);

	/**
	 * Sets this.model to param model then invokes reAllocateIndexes() method.
	 * 
	 * @param model
	 *            New table model to use.
	 */
	public void setModel(TableModel model) {
		super.setModel(model);
		// Rebuilds the index array as the identity for the new row count, so view row i shows
		// model row i until the next sort.
		reallocateIndexes();
	}

	/**
	 * Compares values from two rows, in one column. Can deal with strings,
	 * booleans, integers, doubles, dates numbers and any object type.
	 * 
	 * @param row1
	 *            Row number of first row.
	 * @param row2
	 *            Row number of second row.
	 * @param column
	 *            Column number.
	 * @return -1, indicating that first row is less than second row 0,
	 *         indicating that they're the same 1, indicating that first row is
	 *         greater than second row
	 */
	public int compareRowsByColumn(int row1, int row2, int column) {

		// A null locale uses the default locale's collator; the collator is created on every call,
		// so a changed locale applies from the next compare.
		Collator collator = locale == null ? Collator.getInstance() : Collator.getInstance(locale);
		Class columnClass = this.model.getColumnClass(column);
		TableModel model = this.model;

		// Null values sort before non-null values.
		Object firstValue = model.getValueAt(row1, column);
		// Nulls are handled before any cast: two nulls are equal, and a null sorts before any
		// value (after it when descending, since compare negates the result).
		Object secondValue = model.getValueAt(row2, column);
		if (firstValue == null && secondValue == null) {
			return 0;
		}
		if (firstValue == null) {
			return -1;
		}
		if (secondValue == null) {
			return 1;
		}

		/** If the column class is a direct subclass of Number, compare numerically */
		if (columnClass.getSuperclass() == Number.class) {
			// Only classes whose direct superclass is Number, such as Integer or Double, take this
			// branch; a column declared as Number itself falls through to the string comparison.
			// Values compare as doubles, so 3 and 3.0 are equal.
			double n1 = ((Number) model.getValueAt(row1, column)).doubleValue();
			double n2 = ((Number) model.getValueAt(row2, column)).doubleValue();
			if (n1 < n2) {
				return -1;
			} else if (n1 > n2) {
				return 1;
			} else {
				return 0;
			}

			/** if values are of Date instance. */
		} else if (columnClass == Date.class) {
			// Dates compare by their millisecond value.
			long d1 = ((Date) model.getValueAt(row1, column)).getTime();
			long d2 = ((Date) model.getValueAt(row2, column)).getTime();
			if (d1 < d2) {
				return -1;
			} else if (d1 > d2) {
				return 1;
			} else {
				return 0;
			}

			/** if values are Strings, compare with the collator */
		} else if (columnClass == String.class) {
			// The collator orders strings by the locale's rules rather than by raw character
			// codes; the result is reduced to -1, 0 or 1.
			int x = collator.compare(((String) model.getValueAt(row1, column)), ((String) model.getValueAt(row2, column)));
			if (x < 0) {
				return -1;
			} else if (x > 0) {
				return 1;
			} else {
				return 0;
			}

			/** if values are Boolean instance. */
		} else if (columnClass == Boolean.class) {

			boolean b1 = ((Boolean) model.getValueAt(row1, column)).booleanValue();
			boolean b2 = ((Boolean) model.getValueAt(row2, column)).booleanValue();

			if (b1 == b2) {
				return 0;
			} else {
				/**
				 * false sorts before true
				 */
				if (b1) {
					return 1;
				} else {
					return -1;
				}
			}

			/** otherwise use comparison based on strings. */
		} else {
			// Any other class compares by its toString text, so the values 10 and 9 order as text,
			// and "10" comes before "9".
			int x = collator.compare((model.getValueAt(row1, column)).toString(), (model.getValueAt(row2, column)).toString());
			if (x < 0) {
				return -1;
			} else if (x > 0) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Loop through vector of columns and compare values on the appropriate
	 * column. When unequal values are found, stop and return internal compare's
	 * value.
	 * 
	 * @param row1
	 *            Row number of first row.
	 * @param row2
	 *            Row number of second row.
	 * @return -1, indicating that first row is less than second row 0,
	 *         indicating that they're the same 1, indicating that first row is
	 *         greater than second row
	 */
	public int compare(int row1, int row2) {
		// Reset in sort and logged there after each sort.
		compares++;
		for (int level = 0; level < sortingColumns.size(); level++) {
			// Columns are tried in list order and the first non-zero result decides; with an empty
			// list every pair is equal and the merge keeps the current order. Descending negates
			// the whole result, including the null rule.
			int result = compareRowsByColumn(row1, row2, ((Integer) sortingColumns.elementAt(level)).intValue());
			if (result != 0) {
				return ascending ? result : -result;
			}
		}
		return 0;
	}

	/**
	 * Allocates space for indexes array.
	 */
	public void reallocateIndexes() {
		// Any previous sort order is discarded here.
		int rowCount = model.getRowCount();

		// Set up a new array of indexes with the right number of entries.
		indexes = new int[rowCount];

		// Initialize with the identity.
		for (int row = 0; row < rowCount; row++) {
			indexes[row] = row;
		}
	}

	/**
	 * Invoked when this model receives information that its table model has
	 * changed. Reallocates indexes array, then invokes tableChanged method of
	 * its super object.
	 * 
	 * @param event
	 *            Event object specifics how model changes impact this model.
	 */
	public void tableChanged(TableModelEvent event) {
		logger.debug("tableChanged");

		// Indexes must be resized before listeners are told, because views read getValueAt as soon
		// as they are notified. The sort is not re-applied, so the view goes back to model order.
		reallocateIndexes();

		super.tableChanged(event);
	}

	/**
	 * Checks whether table model's number of rows is the same with current
	 * array.
	 */
	public void checkModel() {
		// Only reports the mismatch; the index array is left as it is.
		if (indexes.length != model.getRowCount()) {
			System.err.println("Sorter not informed of a change in model.");
		}
	}

	/**
	 * The mechanism for sorting is contained by this method. Who knows other
	 * sorting algorithm could replace it beautifully.
	 * 
	 * @param table
	 *            Input argument not used.
	 */
	public void sort(Object table) {
		checkModel();
		compares = 0;

		// The merge sort needs two arrays that start with the same contents; the clone is the
		// first, and the sorted result ends up in indexes. The table argument is ignored.
		shuttlesort((int[]) indexes.clone(), indexes, 0, indexes.length);
		logger.debug("Compares: " + compares);

	}

	/**
	 * Repeatedly loops through all the rows, swapping unsorted rows,
	 * comparing value by value. For j in [i+1, rowCount) a[j] gets swapped with
	 * a[i] if compare(i,j) returns -1.
	 */
	public void n2sort() {
		// Works on positions in indexes through swap and never touches the model.
		for (int lower = 0; lower < this.getRowCount(); lower++) {
			for (int upper = lower + 1; upper < this.getRowCount(); upper++) {
				if (this.compare(indexes[lower], indexes[upper]) == -1) {
					this.swap(lower, upper);
				}
			}
		}
	}

	/**
	 * Merge sort of the row indexes between lo and hi, alternating between
	 * the two arrays. It requires twice the space of the original list.
	 * 
	 * @param source
	 *            indexes
	 * @param target
	 *            indexes
	 * @param lo
	 *            index
	 * @param hi
	 *            index
	 */
	public void shuttlesort(int[] source, int[] target, int lo, int hi) {
		// A range of 0 or 1 rows needs no work; returning without a copy relies on source and
		// target holding the same entries there, which the clone in sort guarantees.
		if (hi - lo < 2) {
			return;
		}
		// For example, lo=0 and hi=5 give mid=2, so the halves are [0,2) and [2,5).
		int mid = (lo + hi) / 2;
		// The roles are swapped so that each half ends up sorted in source, ready to be merged
		// into target.
		shuttlesort(target, source, lo, mid);
		shuttlesort(target, source, mid, hi);

		int p = lo;
		int q = mid;

		/**
		 * This is an optional short-cut; for sublists of at least 4 elements,
		 * if the last element of the lower half is not greater than the first
		 * element of the upper half, the sublist is already ordered.
		 */
		if (hi - lo >= 4 && compare(source[mid - 1], source[mid]) <= 0) {
			// Ranges of 4 or more are copied as they are when already in order; using <= 0 keeps
			// equal rows in their existing order.
			for (int i = lo; i < hi; i++) {
				target[i] = source[i];
			}
			return;

		} else {
			/**
			 * merge the two sorted halves into target
			 */
			for (int i = lo; i < hi; i++) {
				/**
				 * take from the upper half if it has elements left AND the
				 * lower half is used up or source[p] is later than source[q].
				 */
				if (q < hi && (p >= mid || compare(source[p], source[q]) > 0)) {
					// On a tie (compare == 0) the lower half is taken, so equal rows keep their
					// relative order.
					target[i] = source[q++];
				} else {
					/**
					 * otherwise take source[p] from the lower half
					 */
					target[i] = source[p++];
				}
			}
		}
	}

	/**
	 * Swaps the indexes at two elements in array.
	 * 
	 * @param loIdx
	 *            Index of lower row number.
	 * @param hiIdx
	 *            Index of upper row number.
	 */
	public void swap(int loIdx, int hiIdx) {
		// Swaps positions in the index array; model rows never move.
		int tmpRowIdx = indexes[loIdx];
		indexes[loIdx] = indexes[hiIdx];
		indexes[hiIdx] = tmpRowIdx;
	}

	/**
	 * Return the contents of the specified cell. There is an translation to
	 * valid row number.
	 * 
	 * @param row
	 *            The row of the cell to render.
	 * @param column
	 *            The column of the cell to render.
	 * @return Object Contents of the table at specified coordinate.
	 */
	public Object getValueAt(int row, int column) {
		checkModel();
		// Maps the view row to a model row through indexes.
		return model.getValueAt(indexes[row], column);
	}

	/**
	 * Sets value of a particular cell at specified row and column.
	 * 
	 * @param value
	 *            Object
	 * @param row
	 *            int
	 * @param column
	 *            int
	 */
	public void setValueAt(Object value, int row, int column) {
		checkModel();
		// The edit is written to the model row currently shown at this view row.
		model.setValueAt(value, indexes[row], column);
	}

	/**
	 * Invokes overload sortByColumn method with default flag for displaying
	 * ascending sorting.
	 * 
	 * @param column
	 *            int
	 */
	public void sortByColumn(int column) {
		sortByColumn(column, true);
	}

	/**
	 * Sets the sorting status of a specified column and then re-sort table by
	 * using this column as a sorting column. Invoke tableChanged method of its
	 * super class with default TableModelEvent.
	 * 
	 * @param column
	 *            Column number.
	 * @param ascending
	 *            Sorting flag.
	 */
	public void sortByColumn(int column, boolean ascending) {
		this.ascending = ascending;
		sortingColumns.removeAllElements();
		// Replaces every earlier sort column, so only one column is sorted at a time.
		sortingColumns.addElement(new Integer(column));
		sort(this);
		// Calls the superclass directly because this class's tableChanged would reset indexes to
		// the identity and undo the sort.
		super.tableChanged(new TableModelEvent(this));
	}

	/**
	 * Adds a MouseListener to the JTable's header. When user releases pressed
	 * mouse button, get the screen coordinate and find if the mouse is on a
	 * legitimate column. If user has single clicked on a column, sort by this
	 * column (ascending unless shift is held), then apply this sorting status
	 * by invoking tableChanged().
	 * 
	 * @param table
	 *            JTable
	 */
	public void addMouseListenerToHeaderInTable(JTable table) {

		final TableSorter sorter = this;
		final JTable tableView = table;

		// Disallow JTable to select whole column when user clicks on header.
		tableView.setColumnSelectionAllowed(false);

		MouseAdapter listMouseListener = new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				// Popup-trigger releases are left for context menus.
				if (e.isPopupTrigger())
					return;

				TableColumnModel columnModel = tableView.getColumnModel();
				// A release past the last column gives -1, and converting -1 also gives -1, which
				// the check below rejects.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = tableView.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					logger.debug("Sorting ...");
					// Holding shift sorts in descending order.
					boolean ascending = (e.getModifiers() & InputEvent.SHIFT_MASK) == 0;
					sorter.sortByColumn(column, ascending);

				}
			}
		};

		JTableHeader th = tableView.getTableHeader();
		th.addMouseListener(listMouseListener);
	}

	/**
	 * Translates a sorted view row number into the corresponding row number
	 * of the underlying table model.
	 * 
	 * @param row
	 *            View row number.
	 * @return int
	 */
	public int getTranslatedIndex(int row) {
		checkModel();
		// Lets callers turn a selected view row into the model row it shows.
		return indexes[row];
	}

	/**
	 * Used from the next compare on; the current order is not re-sorted.
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
