/*
 * A JTable that shows one user's keymap rows from a KeymapTableModel wrapped in a TableSorter, and
 * turns each row into a KeyStroke. The constructors store the company, user and locale, then call
 * initTable. initTable sets the headers and tooltips, fixes column widths, hides the modifier
 * columns the configuration turns off and asks the model to install its key bindings.
 * loadTableFromDB takes the model's bindings out, reloads its rows and puts the bindings back, so
 * they follow the rows shown. prepareRenderer colours each row by its mix of Alt, Ctrl and Shift
 * flags.
 */
package core;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.sql.ResultSet;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.Keymap;

import shared.AuthInputBean;
import shared.InputUtil;

import support.SystemDataBean;
import support.TableSorter;

/**
 * Table of keymap rows: function key, Alt, Ctrl and Shift flags, then the memory text in the last
 * column. The accessors below read model column indices 1 to 3, so hidden or moved columns do not
 * change them.
 */
public class KeymapTableBasic extends JTable {

  private static final boolean DEBUG = true;
  private static final long serialVersionUID = 1L;

  String companyID;
  AuthInputBean authInputBean;
  String user;
  Locale locale;
  /**
   * Null after the no-bean constructor until loadTableFromDB builds one; after initTable,
   * getModel() returns the sorter wrapping this model, not the model itself.
   */
  private KeymapTableModel model;

  /**
   * Configuration keys and the attribute values looked up with them.
   */
  private static final String KEY_HEADERTOOLTIP         = "Keymap.HeaderTooltip";             // key
  private static final String KEY_TABLETOOLTIP          = "Keymap.TableTooltip";              // key
  private static final String KEY_COLUMNNAMES           = "Keymap.ColumnNames";               // key
  private static final String KEY_MODIFIERALT           = "Keymap.Modifier.Alt";              // key
  private static final String KEY_MODIFIERCTRL          = "Keymap.Modifier.Ctrl";             // key
  private static final String KEY_MODIFIERSHIFT         = "Keymap.Modifier.Shift";            // key
  private static final String headerTooltip             = (String)SystemDataBean.getAttribute(KeymapTableBasic.KEY_HEADERTOOLTIP);
  private static final String tableTooltip              = (String)SystemDataBean.getAttribute(KeymapTableBasic.KEY_TABLETOOLTIP);
  private static final String columnNamesList           = (String)SystemDataBean.getAttribute(KeymapTableBasic.KEY_COLUMNNAMES);
  /**
   * Boolean.valueOf gives true only for the text "true" in any case, so a missing or other value
   * reads as false and initTable hides that modifier column.
   */
  private static final boolean ISMODIFIERALT            = Boolean.valueOf((String)SystemDataBean.getAttribute(KeymapTableBasic.KEY_MODIFIERALT)).booleanValue();
  private static final boolean ISMODIFIERCTRL           = Boolean.valueOf((String)SystemDataBean.getAttribute(KeymapTableBasic.KEY_MODIFIERCTRL)).booleanValue();
  private static final boolean ISMODIFIERSHIFT          = Boolean.valueOf((String)SystemDataBean.getAttribute(KeymapTableBasic.KEY_MODIFIERSHIFT)).booleanValue();
  
  /**
   * Color related local class vars / methods.
   */
  private static final String KEY_COLORS                  = "Keymap.Color.Spectrum";          // key
  /**
   * Read once at class load; prepareRenderer indexes COLORS 0 to 7, so the configured list needs
   * at least eight values, each a packed 0xRRGGBB integer for Color(int).
   */
  private static       int[] RGBCOLORS                    = InputUtil.parseIntArray((String)SystemDataBean.getAttribute(KeymapTableBasic.KEY_COLORS));
  public static        Color[] COLORS                     = new Color[RGBCOLORS.length];
  public  static       Color SELECTED;                                                        // RGB value of highlighted text cell
  static {
    for (int x=0; x<RGBCOLORS.length; x++)
    {
      COLORS[x]   = new Color(RGBCOLORS[x]);
    }
    SELECTED      = new Color(61, 128, 223);
  }

  /**
   * Construct Blank Table.
   */
  public KeymapTableBasic() {

     // Passing a null bean skips all setup, so the table has no keymap model until loadTableFromDB
     // builds one.
     this(null, null, null);

  }
  
  /**
   * Construct Blank Table.
   * @param authInputBean ref
   * @param locale locale
   */
  public KeymapTableBasic(AuthInputBean authInputBean, Locale locale) {

     this(authInputBean, authInputBean.getUserID(), locale);
     
  }
  
  /**
   * Construct Blank Table.
   * @param authInputBean ref
   * @param user userID 
   * @param locale locale
   */
  public KeymapTableBasic(AuthInputBean authInputBean, String user, Locale locale) {

    super();

    if (authInputBean == null)
    {
      // null auth bean, do nothing   
    } 
    else {
      
      this.authInputBean = authInputBean;
      this.companyID = authInputBean.getCompanyID();
      this.user = user;
      this.locale = locale;
      this.model = new KeymapTableModel(authInputBean, user, locale);
      initTable( this.model );
      
    }
    
  }

  /**
   * Initialize Table.
   * @param model model
   */
  public void initTable( KeymapTableModel model ) {

    // Test columnCount greater than zero.
    int columnCount = model.getColumnCount();
    // A model with no columns is left unwrapped, with no headers or bindings; loadTableFromDB then
    // builds a fresh model on its next call.
    if (columnCount > 0)
    {
      
      model.setColumnNames(InputUtil.parseStringArray(KeymapTableBasic.columnNamesList));
      TableSorter tableSorter = new TableSorter();
      tableSorter.setModel(model);
      // From here on getModel() returns the sorter, which is why the dialogs cast getModel() to
      // TableSorter and the row accessors read through it.
      this.setModel(tableSorter);
      tableSorter.addMouseListenerToHeaderInTable(this);
      tableSorter.setLocale(this.locale);
      this.setToolTipText(tableTooltip);
      this.getTableHeader().setToolTipText(headerTooltip);

      // No AutoResize
      setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      // Widths are set before hiding because hideColumn forces the modifier columns to zero; in
      // the other order the 40 to 120 limits would make them visible again.
      initColumnWidth( columnCount );

      // Hide Modifier Columns
      if (!KeymapTableBasic.ISMODIFIERALT)  this.hideColumn(1);
      if (!KeymapTableBasic.ISMODIFIERCTRL) this.hideColumn(2);
      if (!KeymapTableBasic.ISMODIFIERSHIFT)this.hideColumn(3);

      // Add Keymap bindings
      model.addKeymapBindings();

    }

  }

  /**
   * Load data for table.
   * @param companyID specified company
   */
  public void loadTableFromDB( String companyID ) {
    
    this.loadTableFromDB( companyID, this.user, this.locale);
    
  }
  
  /**
   * Load data for table, with new user data.
   * @param companyID company
   * @param userID userID
   * @param locale locale
   */
  public void loadTableFromDB( String companyID, String userID, Locale locale) {
    
    // Bindings come out before the reload so those from the old rows are not left behind, and go
    // back in once the new rows are loaded.
    if (model != null && model.getColumnCount() > 0) {
      this.model.removeKeymapBindings();
      ResultSet rs = model.loadResultSetFromDB(companyID, userID, locale);
      model.initModelData(rs);
      this.model.addKeymapBindings();
    }
    else {
      model = new KeymapTableModel(authInputBean, userID, locale);
      initTable(model);
    }
      
  }

  public void removeKeymap() {

    model.removeKeymap();

  }

  public Keymap getKeymap() {

    return model.getKeymap();

  }
  
  public void setKeymap(Keymap map) {

    model.setKeymap(map);

  }

  @Override
  public Locale getLocale(){
  
	return this.locale;
	  
  }
  
  /**
   * Only the field changes; the sorter keeps the locale it got in initTable, while later loads and
   * the dialogs' stored-procedure calls use the new value.
   */
  @Override
  public void setLocale(Locale l){
	  
	this.locale = l;
  
  }
  
  
  public String getUserID() {
    return user;
  }

  public void setUserID(String user) {
    this.user = user;
  }
  
  public String getCompanyID() {
    return companyID;
  }

  public void setCompanyID(String companyID) {
    this.companyID = companyID;
  }
  
  // Row, col accessors
  public String getFKey(int row) {
    return (String)this.getModel().getValueAt(row, 0);
  }

  public boolean getAlt(int row) {
    return ((Boolean)this.getModel().getValueAt(row, 1)).booleanValue();
  }

  public boolean getCtrl(int row) {
    return ((Boolean)this.getModel().getValueAt(row, 2)).booleanValue();
  }

  public boolean getShift(int row) {
    return ((Boolean)this.getModel().getValueAt(row, 3)).booleanValue();
  }
  public String getMemory(int row) {
    return (String)this.getModel().getValueAt(row, model.getColumnCount() - 1);
  }

  public int getModifiers(int row) {

    // The masks are separate bits, so adding equals OR-ing: Alt with Ctrl gives ALT_MASK 8 plus
    // CTRL_MASK 2 = 10, the sum the add dialog compares against its pane.
    int Alt   = getAlt(row)   ? InputEvent.ALT_MASK     : 0x0;
    int Ctrl  = getCtrl(row)  ? InputEvent.CTRL_MASK    : 0x0;
    int Shift = getShift(row) ? InputEvent.SHIFT_MASK   : 0x0;
    return Alt + Ctrl + Shift;
  }

  public KeyStroke getKeyStroke(int row) {

    // KeyCodes maps the column 0 key text to a key code; the dialogs build their bound strokes the
    // same way.
    return KeyStroke.getKeyStroke(KeyCodes.getKeyCode(getFKey(row)), getModifiers(row));

  }

  private void hideColumn(int columnIndex) {

    // Takes a view column index; initTable calls it before any column can be moved. Pinning all
    // three widths to 0 hides the column while it stays in the model.
    TableColumn tc = getColumnModel().getColumn(columnIndex);
    tc.setPreferredWidth(0);
    tc.setMinWidth(0);
    tc.setMaxWidth(0);
    
  }

  private void initColumnWidth(int cols)
  {
    
    TableColumn tc = null;
    for (int i=0; i < cols; i++)
    {
      
      tc = this.getColumnModel().getColumn( i );
      // The last column, the memory text, gets a wide preferred width with no limits; every other
      // column is held between 40 and 120 pixels.
      if (i == cols-1)
      { // keymap memory
        tc.setPreferredWidth( 600 );

      } else {
        tc.setPreferredWidth( 60 );
        tc.setMinWidth( 40 );
        tc.setMaxWidth( 120 );

      }

    }

  }

  /*
   * Method Color Overrides
   */
  @Override
  public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {

    Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);

    Color f,b;
    // A selected cell always gets white text on SELECTED, whatever its modifiers.
    if (isCellSelected(rowIndex, vColIndex)) {
      f = Color.white;
      b = KeymapTableBasic.SELECTED;
    } else {
      f = Color.black;
      // Otherwise the background index is Shift 4 + Alt 2 + Ctrl 1: no modifier uses COLORS[0],
      // Ctrl alone 1, Alt alone 2, Shift with Alt 6, all three 7. The white set here is replaced
      // by one of the seven checks below in every case.
      if (getShift(rowIndex) || getAlt(rowIndex) || getCtrl(rowIndex))
        b = Color.white;
      else
        b = KeymapTableBasic.COLORS[0];
      if (!getShift(rowIndex) && !getAlt(rowIndex) && getCtrl(rowIndex))
        b = KeymapTableBasic.COLORS[1];
      if (!getShift(rowIndex) && getAlt(rowIndex) && !getCtrl(rowIndex))
        b = KeymapTableBasic.COLORS[2];
      if (!getShift(rowIndex) && getAlt(rowIndex) && getCtrl(rowIndex))
        b = KeymapTableBasic.COLORS[3];
      if (getShift(rowIndex) && !getAlt(rowIndex) && !getCtrl(rowIndex))
        b = KeymapTableBasic.COLORS[4];
      if (getShift(rowIndex) && !getAlt(rowIndex) && getCtrl(rowIndex))
        b = KeymapTableBasic.COLORS[5];
      if (getShift(rowIndex) && getAlt(rowIndex) && !getCtrl(rowIndex))
        b = KeymapTableBasic.COLORS[6];
      if (getShift(rowIndex) && getAlt(rowIndex) && getCtrl(rowIndex))
        b = KeymapTableBasic.COLORS[7];
    }

    c.setForeground(f);
    c.setBackground(b);

    return c;

  }

}
