/*
 * Loads the active sessions for one company by running the SESSION_GetActive stored procedure and
 * shows the rows in a JTable through a DbTableModel wrapped in a TableSorter. Column names, widths
 * and tooltips come from SystemDataBean parameters that are read once when the class loads. Rows
 * load in the constructor only when both the AuthInputBean and the companyID are given; after
 * that, refreshDisplay or loadTableFromDB rebuild the model. Each getter for a session field finds
 * its column by counting back from the last column, so the result set must end with case, member,
 * IP, country, region, city and session ID, in that order.
 */
package core;

import java.awt.Component;
import java.awt.Insets;

import javax.sql.rowset.CachedRowSet;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

import shared.AuthInputBean;
import shared.DbTableModel;
import shared.InputUtil;
import shared.RequestBeanSP;
import shared.ResponseBean;
import shared.ResponseBeanSP;

import support.ExecActionSP;
import support.MessageDialog;
import support.SystemDataBean;
import support.TableSorter;

/**
 * Class to display the ActiveSession data in tabular format using JTable
 */
public class SessionTableBasic extends JTable implements SessionDisplayManager {
	private static final boolean DEBUG = true;
	private static final long    serialVersionUID  = 1L;
    private static final String  SEPARATOR  =  " | ";
    private static final String  BLANK  =      " ";

	private int            columnCount;

    ////////////////////////////////////////////////////////////
    // Start of system parameter definition
    ////////////////////////////////////////////////////////////
	private static final String KEY_HEADERTOOLTIP = "Session.HeaderTooltip";
	private static final String KEY_TABLETOOLTIP  = "Session.TableTooltip";
	private static final String KEY_COLUMNNAMES   = "Session.ColumnNames";
	private static final String KEY_COLUMNWIDTHPREF = "Session.ColumnWidth.Preferred";
	private static final String KEY_COLUMNWIDTHMIN  = "Session.ColumnWidth.Min";
	private static final String KEY_COLUMNWIDTHMAX  = "Session.ColumnWidth.Max";
	/**
	 * These static fields are read once at class initialisation, so changes to SystemDataBean
	 * after that do not reach them.
	 */
	private static final String headerTooltip = (String)SystemDataBean.getAttribute(KEY_HEADERTOOLTIP);
	private static final String tableTooltip  = (String)SystemDataBean.getAttribute(KEY_TABLETOOLTIP);
	private static final String columnNamesList = (String)SystemDataBean.getAttribute(KEY_COLUMNNAMES);

	// Parameter fields needed to set the column widths in the JTable
	private static final int  columnWidthPref[] = InputUtil.parseIntArray((String)SystemDataBean.getAttribute(KEY_COLUMNWIDTHPREF));
	/**
	 * initColumnWidth indexes the preferred, minimum and maximum arrays by column, so each array
	 * needs at least as many entries as the result has columns.
	 */
	private static final int  columnWidthMin [] = InputUtil.parseIntArray((String)SystemDataBean.getAttribute(KEY_COLUMNWIDTHMIN));
	private static final int  columnWidthMax [] = InputUtil.parseIntArray((String)SystemDataBean.getAttribute(KEY_COLUMNWIDTHMAX));
    ////////////////////////////////////////////////////////////
    // End of system parameter definition
    ////////////////////////////////////////////////////////////

	String companyID = null;
	AuthInputBean  authInputBean;

	static Logger logger = Logger.getLogger(SessionTableBasic.class);
	
	public SessionTableBasic() {
		this(null, null);
	}

	public SessionTableBasic(AuthInputBean authInputBean, String companyID) {
		super();

	    setToolTipText(tableTooltip);	// Body text
	   	getTableHeader().setToolTipText(headerTooltip);  // header text
	   	
		// Both values must be present before anything is stored or loaded; without them the table
		// stays empty until loadTableFromDB is called.
		if (companyID != null && authInputBean != null) {
			this.authInputBean = authInputBean;
			this.companyID     = companyID;
			loadTableFromDB(companyID);
		}
	}

	/**
	 * Load the SessionTable using the SESSION_GetActive procedure.
	 */
	public void loadTableFromDB(String companyID) {
		RequestBeanSP reqBean = new RequestBeanSP(authInputBean);
		reqBean.setName("SESSION_GetActive");   // gets active session list for the companyID
		reqBean.addParm(0, companyID);
		ExecActionSP action = new ExecActionSP(reqBean);
		action.execute();
		ResponseBean resBean = action.getResponseBean();
		CachedRowSet crs = null;
		// On a missing or failed response crs stays null, yet the model below is still rebuilt
		// from it.
		if (resBean == null) {
			logger.error("No response returned from SESSION_GetActive");
		} else if (resBean.getStatusCode() != 0){
			String msg = ExecActionSP.MESSAGE + resBean.getStatusCode();
			new MessageDialog(ExecActionSP.TITLE, resBean.getStatusCode(), msg).showDialog();
		} else {
			crs = ((ResponseBeanSP)resBean).getCachedRowSet();
		}
		// Load the table and finish up formatting for display.
		DbTableModel     dataModel = new DbTableModel(crs);
		// The column count is taken from the data model before the configured names are applied,
		// and the width loop uses that count.
		columnCount = dataModel.getColumnCount();
		dataModel.setColumnNames(InputUtil.parseStringArray(columnNamesList));
		TableSorter sorter = new TableSorter();
        sorter.setModel(dataModel);
		// Each load installs a fresh sorter, which replaces the previous model and its sort state.
		setModel( sorter );
		initColumnWidth(columnCount);

	    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);	// allow horizontal scrolling
	}
	
	
	// Implementation of the SessionDisplayManager interface 
	
	/**
	 * Reload the session list
	 */
	public void refreshDisplay(){
			loadTableFromDB(companyID);
	}
	
	public String getSessionID (int row){
		// The indexes are relative to the visible column count, so the session ID is in the last
		// column; with 8 columns it is index 7, city 6, region 5, country 4, IP 3, member 2 and
		// case 1.
		return  ( (String)getValueAt(row, this.getColumnCount()-1 ) ).trim();
	}
	
	public String getCity (int row){
		// City, region and country may be null; null is passed through untrimmed so that
		// getGeoData can substitute a blank.
		String val = (String)getValueAt(row, this.getColumnCount()-2 );
		return (val!=null)?val.trim():null;
	}
	public String getRegion (int row){
		String val = (String)getValueAt(row, this.getColumnCount()-3 );
		return (val!=null)?val.trim():null;
	}
	public String getCountry (int row){
		String val = (String)getValueAt(row, this.getColumnCount()-4);
		return (val!=null)?val.trim():null;
	}
	public String getIP (int row){
		return  ( (String)getValueAt(row, this.getColumnCount()-5) ).trim();
	}
	public String getMemberID (int row){
		return  ( (String)getValueAt(row, this.getColumnCount()-6) ).trim();
	}
	public String getCaseID (int row){
		return  ( (String)getValueAt(row, this.getColumnCount()-7) ).trim();
	}
	/**
	 * Returns country, region and city of the session joined by separators
	 */
	public String getGeoData (int row){
		String country = getCountry(row), region = getRegion(row), city = getCity(row);

		// A null part becomes a single blank with no separator; for example, country "DE" with a
		// null region and city "Bonn" gives "DE" + " " + " | Bonn".
		return ( (country==null)?BLANK:country )
			+ ((region==null)?BLANK:SEPARATOR+region)
			+ ((city==null)?BLANK:SEPARATOR+city);
	}

	
	private void hideColumn(int colNo) {
		TableColumn col = getColumnModel().getColumn(colNo);

		// Setting all three widths to 0 keeps the column in the model, and its values stay
		// readable through getValueAt, while taking up no visible space.
		col.setPreferredWidth(0);
		col.setMinWidth(0);
		col.setMaxWidth(0);
	}

	/** 
	 * Set column widths based on parameter inputs
	 */
    private void initColumnWidth(int columnCount) {
    	TableColumn column = null;
       // Set the width of each column based on input parameters;
       for (int i = 0; i < columnCount; i++) {
           column = getColumnModel().getColumn(i);
           column.setPreferredWidth(columnWidthPref[i]);
           column.setMinWidth(columnWidthMin[i]);
		   column.setMaxWidth(columnWidthMax[i]);
       }
    }

	/**
	 * Draws header cells as flat buttons, and the one instance is reused for every cell, with its
	 * text reset on each call.
	 */
	class HeaderRenderer extends JButton implements TableCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int col) {
			this.setText(value.toString());
			this.setHorizontalAlignment(LEFT);
			this.setMargin( new Insets(0, 0, 0, 0) );
			return this;
		}
	}
	
}
