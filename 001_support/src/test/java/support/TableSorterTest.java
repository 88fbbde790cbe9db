package support;

import static org.junit.Assert.assertEquals;

import java.sql.Types;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.Test;

import shared.DbTableModel;

/** A sorted table (JTable over TableSorter over DbTableModel) follows its model's changes. */
public class TableSorterTest {

	private static CachedRowSet rows(String... names) throws Exception {
		RowSetMetaDataImpl md = new RowSetMetaDataImpl();
		md.setColumnCount(1);
		md.setColumnType(1, Types.VARCHAR);
		md.setColumnLabel(1, "Name");
		CachedRowSet rs = RowSetProvider.newFactory().createCachedRowSet();
		rs.setMetaData(md);
		for (String n : names) {
			rs.moveToInsertRow();
			rs.updateString(1, n);
			rs.insertRow();
			rs.moveToCurrentRow();
		}
		rs.beforeFirst();
		return rs;
	}

	private static String column(TableModel m) {
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < m.getRowCount(); r++) {
			sb.append(m.getValueAt(r, 0)).append(' ');
		}
		return sb.toString().trim();
	}

	private static String view(JTable table) {
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < table.getRowCount(); r++) {
			sb.append(table.getValueAt(r, 0)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void sortedTableFollowsAddDeleteAndReload() throws Exception {
		DbTableModel model = new DbTableModel(rows("carol", "alice", "bob"));
		TableSorter sorter = new TableSorter();
		sorter.setModel(model);
		JTable table = new JTable(sorter);

		sorter.sortByColumn(0);
		assertEquals("alice bob carol", view(table));
		assertEquals("alice", model.getValueAt(sorter.getTranslatedIndex(0), 0));

		// add, as KeymapTableDialogAdd does, then the model tells its listeners: the view
		// shows every row again, in model order
		Vector<Object> row = new Vector<Object>();
		row.add("aaron");
		model.addRow(row);
		model.fireTableDataChanged();
		assertEquals(4, table.getRowCount());
		assertEquals(column(model), view(table));

		// delete the row shown first after a sort, as KeymapTableDialogDelete does
		sorter.sortByColumn(0, false);
		model.removeRow(sorter.getTranslatedIndex(0));
		model.fireTableDataChanged();
		sorter.sortByColumn(0);
		assertEquals("aaron alice bob", view(table));

		// reload from a new result set
		model.initModel(rows("zed", "yan"));
		sorter.sortByColumn(0);
		assertEquals("yan zed", view(table));
	}
}
