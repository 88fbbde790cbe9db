package core;

import java.awt.Component;
import java.awt.Insets;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import shared.AuthInputBean;
import shared.InputUtil;

import support.SystemDataBean;
import support.TableSorter;

/**
 * JTable for session history that wraps a HistoryTableModel in a TableSorter. Tooltips, column
 * names and width limits are read from SystemDataBean once, when the class loads.
 */
public class HistoryTableBasic extends JTable {

	private static final long serialVersionUID = 1L;
	// keys for looking up values from System Bean
	private static final String KEY_HEADERTOOLTIP = "History.HeaderTooltip";
	private static final String KEY_TABLETOOLTIP = "History.TableTooltip";
	private static final String KEY_COLUMNNAMES = "History.ColumnNames";
	private static final String KEY_COLUMNWIDTHPREF = "History.ColumnWidth.Preferred";
	private static final String KEY_COLUMNWIDTHMIN = "History.ColumnWidth.Min";
	private static final String KEY_COLUMNWIDTHMAX = "History.ColumnWidth.Max";

	// retrive values, parsed if necessary, from System Bean
	private static final String headerTooltip = (String) SystemDataBean.getAttribute(KEY_HEADERTOOLTIP);
	private static final String tableTooltip = (String) SystemDataBean.getAttribute(KEY_TABLETOOLTIP);
	private static final String columnNamesList = (String) SystemDataBean.getAttribute(KEY_COLUMNNAMES);
	/**
	 * Width arrays are indexed by column position, so each needs at least as many entries as the
	 * table has columns.
	 */
	private static final int[] columnWidthPref = InputUtil.parseIntArray((String) SystemDataBean
			.getAttribute(KEY_COLUMNWIDTHPREF));
	private static final int[] columnWidthMin = InputUtil.parseIntArray((String) SystemDataBean
			.getAttribute(KEY_COLUMNWIDTHMIN));
	private static final int[] columnWidthMax = InputUtil.parseIntArray((String) SystemDataBean
			.getAttribute(KEY_COLUMNWIDTHMAX));

	// variables
	String companyID = null;
	String userID = null;
	char[] password;
	Locale locale;
	AuthInputBean authInputBean;
	HistoryTableModel model = null;

	/**
	 * Builds no model and skips initTable, so the table keeps the default JTable model.
	 */
	public HistoryTableBasic() {
		this(null, null, null);
	}

	public HistoryTableBasic(AuthInputBean authInputBean, String companyID,
			HistoryTableModel model) {
		this.companyID = companyID;
		this.authInputBean = authInputBean;
		this.model = model;
		// Without a company or auth bean, no data is loaded and no sorter is installed.
		if (companyID == null || authInputBean == null) {
			return;
		}
		// A model that is passed in is used as it stands and is not reloaded here.
		if (model == null){ // no model given, build one loaded from DB
			this.model = new HistoryTableModel(authInputBean, companyID);
		}
		initTable(this.model);
	}


	/**
	 * After this call getModel() returns the TableSorter, not the HistoryTableModel.
	 * loadTableFromDB relies on that cast. Column names are replaced only when the model already
	 * has columns.
	 */
	public void initTable(HistoryTableModel model) {
		//setting column names from locale data (KEY_COLUMNNAMES)
		if (model.getColumnCount() > 0) {
			model.setColumnNames(InputUtil.parseStringArray(columnNamesList));
		}
		
		TableSorter sorter = new TableSorter();
		sorter.setModel(model);
		setModel(sorter);
		sorter.addMouseListenerToHeaderInTable(this);

		// add tooltip for infomation on how to select
		this.setToolTipText(tableTooltip);
		this.getTableHeader().setToolTipText(headerTooltip);
		// Columns keep their own widths instead of being squeezed to fit the viewport.
		this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

	}

	// initially with default parameters except for companyID
	public void loadTableFromDB(String companyID) {
		// Nulls and zero paging values are replaced with defaults by HistoryTableModel. The four
		// 0L bit masks are sent unchanged.
		this.loadTableFromDB(companyID, null, null, null, null, null, null,
				null, 0L, 0L, 0L, 0L, null);
	}

	// default paging parameters
	public void loadTableFromDB(String companyID, Timestamp dateFrom,
			Timestamp dateTo, String clientName, String clientEmail,
			String caseID, String memberID, String[] keywords,
			long interests, long skills, long education, long status,
			String[] noteKeywords) {
		// Page 0 and size 0 mean the first page and the configured page size.
		this.loadTableFromDB(companyID, dateFrom, dateTo, clientName, clientEmail,
				caseID, memberID, keywords, interests, skills,
				education, status, noteKeywords, 0, 0);
	}

	public void loadTableFromDB(String companyID, Timestamp dateFrom,
			Timestamp dateTo, String clientName, String clientEmail,
			String caseID, String memberID, String[] keywords,
			long interests, long skills, long education, long status,
			String[] noteKeywords, int pageNumber, int pageSize) {

		// Reloads data through the sorter's inner model, so the sorter and its header listener
		// stay attached. The else branch builds a model from the default query only and does not
		// use the filter or paging arguments.
		if (this.model != null && this.model.getColumnCount() > 0) {
			// get the sorter first to get its model so we can refresh the
			// model's content
			HistoryTableModel model = (HistoryTableModel) ((TableSorter) this
					.getModel()).getModel();
			// load it with data from DB
			model.initModelData(model.loadResultSetFromDB(companyID, dateFrom,
					dateTo, clientName, clientEmail, caseID, memberID,
					keywords, interests, skills, education, status,
					noteKeywords, pageNumber, pageSize));
		} else {
			this.model = new HistoryTableModel(authInputBean, companyID);
			this.initTable(model);
		}
	}

	/**
	 * Getters take a view row and a fixed model column, converted to the view column so the right
	 * cell is read after columns are dragged. Layout: 0 start time, 1 client name, 4 operator, and
	 * the last three are case, member and session.
	 */
	public Timestamp getStartTime(int row){	//-- startTime    
        return (Timestamp) this.getValueAt(row, this.convertColumnIndexToView(0));
    }
	
	public String getClientName(int row){	//-- clientName
        return (String) this.getValueAt(row, this.convertColumnIndexToView(1));        
    }
	
	public String getOperatorID(int row){	//-- operatorID -- 
        return (String) this.getValueAt(row, this.convertColumnIndexToView(4));
    }

	public String getSessionID(int row){	//-- sessionID -- the last column
        return (String) this.getValueAt(row, this.convertColumnIndexToView(this.getColumnCount()-1));
    }
	
	public String getMemberID(int row){	//-- memberID -- second to last column
        return (String) this.getValueAt(row, this.convertColumnIndexToView(this.getColumnCount()-2));
    }
	
	public String getCaseID(int row){	//-- caseID -- third to last column
         return (String) this.getValueAt(row, this.convertColumnIndexToView(this.getColumnCount()-3));
     }
	 	 
	
	//get sessionIDs into a 1-column JTable for export purpose
	public JTable getSessionIDTable(){
		Vector rowData = new Vector();
		Vector columnNames = new Vector();
		
		Vector row;
		String sessionID;
		for (int i=0; i<this.getRowCount(); i++){
			row = new Vector();
			// Values come through the sorter, so rows follow the current sort order.
			sessionID = (String) this.getValueAt(i, this.convertColumnIndexToView(this.getColumnCount()-1));
			row.add(sessionID);
			rowData.add(row);
		}
		columnNames.add(this.getColumnName(this.convertColumnIndexToView(this.getColumnCount()-1)));
		return new JTable(rowData, columnNames);
	}

	// hide a column, slight clumsy because setMinWidth() must be set 0 too
	// otherwise scrollbar still appear
	public void hideColumn(int index) {
		TableColumn col = this.getColumnModel().getColumn(index);
		col.setPreferredWidth(0);
		col.setMinWidth(0);
		col.setMaxWidth(0);
	}

	// set column widths from the configured preferred/min/max values
	private void initColumnWidth(int columnCount) {
		int i;
		Object obj = null;
		for (i = 0; i < columnCount; i++) {
			TableColumn column = this.getColumnModel().getColumn(i);
			// columns width setting
			column.setPreferredWidth(columnWidthPref[i]);
			column.setMinWidth(columnWidthMin[i]);
			column.setMaxWidth(columnWidthMax[i]);
		}
	}

	// class for header cell renderer that is a JButton
	class HeaderRenderer extends JButton implements TableCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			setText(value.toString());
			setHorizontalAlignment(SwingConstants.LEFT);
			setMargin(new Insets(0, 0, 0, 0));
			return this;
		}
	}

}
