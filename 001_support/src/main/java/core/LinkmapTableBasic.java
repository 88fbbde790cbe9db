package core;

import java.awt.Color;
import java.awt.Component;
import java.sql.ResultSet;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import shared.AuthInputBean;
import shared.InputUtil;

import support.SystemDataBean;
import support.TableSorter;

/**
 * The implementation of JTable for displaying LINKMAP data, and the support of edit/save process.
 */
public class LinkmapTableBasic extends JTable
{
    private static final long        serialVersionUID    = 1L;

    // Attributes ---------------------------------------------------------------------------------

    AuthInputBean authInputBean;

    String        companyID;
    String        user;
    Locale        locale;
    private LinkmapTableModel   model;  // the TableModel

    private int                 columnCount;        // number of columns in the table

    private static final String KEY_HEADERTOOLTIP   = "Linkmap.HeaderTooltip";  // tool tip for the header
    private static final String KEY_TABLETOOLTIP    = "Linkmap.TableTooltip";   // tool tip for the table
    private static final String KEY_COLUMNNAMES     = "Linkmap.ColumnNames";    // the names of the columns
    /**
     * These values are read once, when the class loads. Later changes to the system data do not
     * reach them.
     */
    private static final String headerTooltip       = (String)SystemDataBean.getAttribute(KEY_HEADERTOOLTIP);
    private static final String tableTooltip        = (String)SystemDataBean.getAttribute(KEY_TABLETOOLTIP);
    private static final String columnNamesList     = (String)SystemDataBean.getAttribute(KEY_COLUMNNAMES);

    private static final String KEY_COLORS          = "Linkmap.Color.Spectrum"; // key for the RGB colors
    /**
     * The spectrum holds one packed RGB int per entry. A row's color column value indexes COLORS,
     * so it must lie between 0 and COLORS.length - 1.
     */
    private static int[]        RGBCOLORS           = InputUtil.parseIntArray((String)SystemDataBean.getAttribute(KEY_COLORS));
    public  static Color[]      COLORS              = new Color[RGBCOLORS.length];  // table cell colors for each row
    public  static Color        SELECTED;   // table cell selected colors

    static
    {
        for(int i=0; i<RGBCOLORS.length;i++)
        {
                // new Color(int) takes the low 24 bits as 0xRRGGBB with full opacity. For example,
                // 16711680 (0xFF0000) gives pure red.
                COLORS[i] = new Color(RGBCOLORS[i]);
        }
        SELECTED = new Color(61,128,223);
    }

    // Constructors -------------------------------------------------------------------------------
    /** Constructor 1: calls master constructor 
     */
    public LinkmapTableBasic()
    {
        // Builds a bare JTable with no model, bean, user or locale.
        this(null,null,null);
    }

    /** Constructor 2: calls master constructor 
     */
    public LinkmapTableBasic(AuthInputBean authInputBean, Locale theLocale)
    {
        this(authInputBean,authInputBean.getUserID(),theLocale);

    }

    /**
     * The master constructor.
     * Creates a new LinkmapTableModel and initializes the columns.
     * @param  authInputBean    authorization input bean with user id, password, etc.
     * @param  user             The user ID of the user for whom the Reporting Linkmap Function has been requested
     * @param  theLocale        The Locale of the user
     */
    public LinkmapTableBasic(AuthInputBean authInputBean, String user, Locale theLocale)
    {
        // A null bean leaves model, companyID, user and locale null. loadTableFromDB dereferences
        // model, so it needs a table built with a bean.
        if (authInputBean==null)
            return;

        this.authInputBean=authInputBean;
        this.companyID=authInputBean.getCompanyID();
        this.user=user;
        this.locale=theLocale;

           // Create table model
        model = new LinkmapTableModel(authInputBean,user,theLocale);

        // Add table model
        initTable(model);
    }

    /** 
     * Constructor that accepts a TableModel
     * 
     * @param  model - the TableModel from which the table should be constructed
     */
    public LinkmapTableBasic(LinkmapTableModel model)
    {
        // This path sets only the model. authInputBean, companyID, user and locale stay null.
        if (model==null)
            return;

        this.model=model;

        initTable(model);
    }

    // Methods ------------------------------------------------------------------------------------

    /**
     * Sets the TableBasic attributes and customizes the display of the TableView; 
     * The application of the TableSorter class allows for sorting columns using the column headings 
     * The table is set to AUTO_RESIZE_OFF
     * 
     * @param  model                - the TableModel the table is constructed from
     */
    public void initTable(LinkmapTableModel model)
    {
        int columnCount=model.getColumnCount();

        // A model without columns is not installed at all. loadTableFromDB later builds a new
        // model and calls this method again.
        if (columnCount > 0)
        {
            // Header names come from system data and replace the model's own names.
            model.setColumnNames(InputUtil.parseStringArray(columnNamesList));

            // Create a Sorter for the table model
            TableSorter sorter = new TableSorter();
            // The table's model becomes the sorter, not the LinkmapTableModel. Dialogs cast
            // getModel() to TableSorter to reach the data. A sorted view row must be translated
            // before it is used on the underlying model.
            sorter.setModel(model);
     
            // Set the model in the table
            setModel(sorter);

            // Add mouse listener to the table header
            sorter.addMouseListenerToHeaderInTable(this); 

            // set the table locale
            sorter.setLocale(locale);

            // Add Tooltips for the column header and table cells
            this.setToolTipText(tableTooltip);
            this.getTableHeader().setToolTipText(headerTooltip);

            // Switch off auto resizing so that horizontal scrollbar
            // appears if necessary.
            this.setAutoResizeMode(AUTO_RESIZE_OFF);

            // Init all columns of the table.
            this.initColumnWidth(columnCount);
    
            // Hide the link number and color columns
            this.hideColumn(0);
            // The link number and color stay in the model so getLinkNO and getColor can still read
            // them. They are only drawn at zero width.
            this.hideColumn(4);
        }
    }

    /**
     * Fills the TableBasic cells with data from the DB
     * 
     * @param  companyID            -  the ID of the company for which the Reporting Linkmap Function has been requested
     */
    public void loadTableFromDB(String companyID)
    {
        // Uses the user and locale stored on the table, so setUserID and setLocale change what a
        // reload fetches.
        loadTableFromDB(companyID,user,locale);
    }

    /**
     * Fills the TableBasic cells with data from the DB
     * 
     * @param  companyID            -  the ID of the company for which the Reporting Linkmap Function has been requested
     * @param  user                 -  the ID of the user for whom the Reporting Linkmap Function has been requested
     * @param  locale               - The Locale of the user
     */
    public void loadTableFromDB(String companyID,String user, Locale locale)
    {
        // A model that has columns is refilled in place. Otherwise a new model is built, and the
        // sorter, widths and hidden columns are set up again.
        if (model.getColumnCount()>0)
        {
            // Refill TableModel from the data base
            ResultSet resultData=model.loadResultSetFromDB(companyID,user,locale);
            model.initModelData(resultData);
        }
        else
        {
            // Create table model
            this.model = new LinkmapTableModel(authInputBean,user,locale);

            // Add table model
            initTable(model);
        }
    }

    /**
     * Customize the display of the TableView cells
     * 
     * @param  renderer       The cell renderer to use
     * @param  row            The row for which renderer is needed. 
     * @param  column         The column for which renderer is needed.
     * @return cell           The TableView cell component
     */
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
        Component view = super.prepareRenderer(renderer, row, column);
        Color fgColor;
        Color bgColor;

        // Selected cells always get white text on the fixed SELECTED blue, replacing the
        // renderer's own selection colors. Other cells get black text on the color picked by the
        // row's hidden color column.
        if (isCellSelected(row, column))
        {
            fgColor=Color.white;
            bgColor=LinkmapTableBasic.SELECTED;
        }
        else
        {
            fgColor=Color.black;
            bgColor=LinkmapTableBasic.COLORS[getColor(row)];
        }
        view.setForeground(fgColor);
        view.setBackground(bgColor);

        return view;
    }

    /**
     * Returns the Locale of the user
     */
    public Locale getLocale()
    {
        // Overrides Component.getLocale and returns only the stored field. That field is null when
        // the table was built without a bean.
        return locale;
    }

    /**
     * Sets the Locale of the user
     * @param  theLocale The Locale of the user.
     */
    public void setLocale(Locale theLocale)
    {
        // Stores the locale without calling the inherited setLocale, so no locale property change
        // is fired.
        locale = theLocale;
    }

    /**
     * Gets the User ID
     */
    public String getUserID()
    {
        return user;
    }

    /**
     * Sets the User ID
     * @param  theUser   The User ID of the user
     */
    public void setUserID(String theUser)
    {
        user = theUser;
    }

    /**
     * Gets the LINK number of a selected by the TableView 'row'.
     * @param  row  The row for which the link number is needed.
     * @return The int that represents the link number
     * @note
     *      The selected row must correspond to a row in the Cross-reference table
     */
    public int getLinkNO(int row)
    {
        // Column 0 must hold a non-null Integer. The row is a view row read through the sorter, so
        // it names the record shown there after sorting.
        return ((Integer) getModel().getValueAt(row, 0)).intValue();
    }

    /**
     * Gets the label of a selected by the TableView 'row'.
     * @param  row  The row for which the label is needed.
     * @return The String that represents the label
     * @note
     *      The selected row must correspond to a row in the Cross-reference table
     */
    public String getName(int row)
    {
        // Name and memory must be non-null Strings. Code and group below map null to an empty
        // string.
        return ((String) getModel().getValueAt(row, 1)).trim();
    }

    /**
     * Gets the memory of a selected by the TableView 'row'.
     * @param  row  The row for which the memory string is needed.
     * @return The String that represents the memory
     * @note
     *      The selected row must correspond to a row in the Cross-reference table
     */
    public String getMemory(int row)
    {
        return ((String) getModel().getValueAt(row, 2)).trim();
    }

    /**
     * Gets the code of a selected by the TableView 'row'.
     * @param  row  The row for which the code is needed.
     * @return The String that represent the code
     * @note
     *      The selected row must correspond to a row in the Cross-reference table
     */
    public String getCode(int row)
    {
        String code=(String)getModel().getValueAt(row, 3);
        return ((code==null) ? "":code).trim();
    }

    /**
     * Gets the color of a selected by the TableView 'row'.
     * @param  row  The row for which the color number is needed.
     * @return The int that represent the color
     * @note
     *      The selected row must correspond to a row in the Cross-reference table
     */
    public int getColor(int row)
    {
        Object color=getModel().getValueAt(row, 4);
        // A null color falls back to index 0, the first entry of COLORS.
        return (color==null) ? 0:((Integer)color).intValue();
    }

    /**
     * Gets the group of a selected by the TableView 'row'.
     * @param  row  The row for which the group is needed.
     * @return The String that represent the group
     * @note
     *      The selected row must correspond to a row in the Cross-reference table
     */
    public String getGroup(int row)
    {
        String group=(String) getModel().getValueAt(row, 5);
        return  ((group == null) ? "":group).trim();
    }

    /**
     * Hide a column of the TableView by resizing it to 0 size
     * @param column - the column number (starting with 0) to be hidden
     */
    private void hideColumn(int column)
    {
        TableColumn col=this.getColumnModel().getColumn(column);

        // The first call is clamped to the current minimum (100 after initColumnWidth).
        // setMinWidth(0) must come before setMaxWidth(0), because the maximum is never set below
        // the minimum. The last call then pulls width and preferred width down to 0.
        col.setPreferredWidth(0);
        col.setMinWidth(0);
        col.setMaxWidth(0);
    }

    /**
     * Initializes the width of each column of the TableView, with the exception of the Memory column,
     * which is set to a 600 width, this is done in order to provide optimal view of a long or two memories, 
     * Table autosizing is turned off; this cause the horizontal scrollbar to be provided when necessary. 
     */
    private void initColumnWidth(int columns)
    {
        TableColumn col=null;
        for (int i=0;i<columns;i++)
        {
            col=this.getColumnModel().getColumn(i);

            // Memory gets a preferred width of 600 and keeps the default minimum. Other columns
            // get 150, with a minimum of 100. With six columns and columns 0 and 4 hidden, the
            // visible preferred width is 150 + 600 + 150 + 150 = 1050 pixels. Because of
            // AUTO_RESIZE_OFF, a narrower viewport scrolls horizontally.
            if (i==2) // Memory
            {
                col.setPreferredWidth(600);
            }
            else
            {
                col.setPreferredWidth(150);
                col.setMinWidth(100);
            }
        }
    }

}
