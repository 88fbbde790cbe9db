/*
 * Adds a keymap entry, or replaces the text of an existing one, from a pane where the user enters
 * a key, its modifiers and the memory text. On the first option it searches the table for a row
 * with the same key and modifier sum. With none, it inserts the record through a stored procedure
 * and appends a row. With one, it asks for confirmation, updates the record and rewrites that
 * row's memory cell. Either way the table is then refreshed and re-sorted, and a saved entry is
 * bound in the table's keymap.
 */
package core;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.text.TextAction;

import org.apache.log4j.Logger;

import shared.AuthInputBean;
import shared.DbTableModel;
import shared.InputUtil;
import shared.RequestBeanSP;
import shared.ResponseBean;

import support.ExecActionSP;
import support.HsJOptionPane;
import support.MessageDialog;
import support.SystemDataBean;
import support.TableSorter;

public class KeymapTableDialogAdd
{

  private KeymapTableDialogPane panel;
  private KeymapTable keymapTable;
  private String companyID;
  private AuthInputBean authInputBean;

  /**
   * Configuration keys and the attribute values looked up with them.
   */
  private static final String KEY_TITLE          = "Keymap.Add.Title";
  private static final String KEY_PROMPT         = "Keymap.Add.Prompt";
  private static final String KEY_OPTIONNAMES    = "Keymap.Add.Buttons";
  private static final String KEY_CONFIRMTITLE   = "Keymap.Add.Confirm.Title";
  private static final String KEY_CONFIRMMSG1    = "Keymap.Add.Confirm.MsgA";
  private static final String KEY_CONFIRMMSG2    = "Keymap.Add.Confirm.MsgB";
  private static final String KEY_CONFIRMOPTIONS = "Keymap.Add.Confirm.Buttons";
  private static final String UNDERSCORE = "_";
  private static final String PLUS       = "+";
  private static final String EMPTY      = "";

  private String   title          = (String)    SystemDataBean.getAttribute(KeymapTableDialogAdd.KEY_TITLE);
  private String   prompt         = (String)    SystemDataBean.getAttribute(KeymapTableDialogAdd.KEY_PROMPT);
  private String[] optionNames    = InputUtil.parseStringArray((String) SystemDataBean.getAttribute(KeymapTableDialogAdd.KEY_OPTIONNAMES));

  private String   confirmTitle   = (String)    SystemDataBean.getAttribute(KeymapTableDialogAdd.KEY_CONFIRMTITLE);
  private String   confirmMsg1    = (String)    SystemDataBean.getAttribute(KeymapTableDialogAdd.KEY_CONFIRMMSG1);
  private String   confirmMsg2    = (String)    SystemDataBean.getAttribute(KeymapTableDialogAdd.KEY_CONFIRMMSG2);
  private String[] confirmOptions = InputUtil.parseStringArray((String) SystemDataBean.getAttribute(KeymapTableDialogAdd.KEY_CONFIRMOPTIONS));

  static Logger logger = Logger.getLogger(KeymapTableDialogAdd.class);


  public KeymapTableDialogAdd(AuthInputBean authInputBean, KeymapTable keymapTable)
  {
    this.authInputBean = authInputBean;
    this.companyID = authInputBean.getCompanyID();
    this.keymapTable = keymapTable;
    this.panel = new KeymapTableDialogPane();
    this.panel.setPrompt(prompt);
    // Key and modifier fields stay editable here, unlike the edit and delete dialogs, since the
    // user picks the key being added.
    this.panel.setEnabledPrimaryKeys(true);
  }


  public void showDialog()
  {
    this.showDialog(null);
  }


  public void showDialog(Component parent)
  {
    // Only index 0, the first configured option, saves; any other button or closing the dialog
    // does nothing. The configured list must hold at least one name.
    int result = HsJOptionPane.showOptionDialog(parent, this.panel, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, optionNames, optionNames[0]);
    if (result == 0)
    {
      String msg = null;
      boolean saved = false;

      // First update Database
      // Next update the local model
      TableSorter tableSorter = (TableSorter) this.keymapTable.getModel();
      // The sorter wraps a DbTableModel; an insert appends to that inner model, while an update
      // below writes through the sorter by view row.
      DbTableModel model = (DbTableModel) tableSorter.getModel();
      // Find/Add
      int row = findRowIndex();
      // A negative index means no row has this key and modifier sum; only a successful insert adds
      // the row locally.
      if (row < 0)
      {
        logger.debug("Key is not yet defined, row: " + row);
        saved = execSP("KEYMAP_InsertRecord");
        if (saved)
          model.addRow(getRowData());
      }
      else
      {
        logger.debug("Key is found @ row: " + row);

        // Confirm
        StringBuffer sb = new StringBuffer();
        // Builds the label from the modifier column headers: with headers Alt, Ctrl and Shift,
        // ticking Alt and Shift on F5 gives Alt+Shift+F5.
        sb.append(panel.getAlt()   ? model.getColumnName(1) + PLUS : EMPTY);
        sb.append(panel.getCtrl()  ? model.getColumnName(2) + PLUS : EMPTY);
        sb.append(panel.getShift() ? model.getColumnName(3) + PLUS : EMPTY);
        sb.append(panel.getFKey());

        // Build dialog
        JPanel pane = new JPanel( new GridLayout( 0, 1, 0, 5 ) );
        pane.add( new JLabel( confirmMsg1 + sb.toString() ) );
        pane.add( new JLabel( confirmMsg2 ) );
        pane.add( new JLabel( "" ) );

        // Update
        result = HsJOptionPane.showOptionDialog( parent, pane, confirmTitle, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, confirmOptions, confirmOptions[0] );
        // Option index 1 or closing the dialog cancels, skipping the refresh and the binding. Any
        // other result goes on to the update.
        if (result == 1 || result == JOptionPane.CLOSED_OPTION)
        {
          // Cancel
          return;
        }
        else
        {
          // Update
          saved = execSP("KEYMAP_UpdateRecord");
          // row is a view index from findRowIndex, so the cell is written through the sorter; the
          // table's last column is still the memory text because hidden columns keep their place.
          if (saved)
            this.keymapTable.getModel().setValueAt(this.panel.getMemory(), row, this.keymapTable.getColumnCount() - 1);
        }
      }
      // Fired after both paths, whether or not the stored procedure succeeded.
      model.fireTableDataChanged();

      // Refresh
      tableSorter.sortByColumn(0);
      tableSorter.sortByColumn(3);
      tableSorter.sortByColumn(2);
      tableSorter.sortByColumn(1);

      // Add Keystroke
      if (saved)
        addKeystroke();
      // Row actions are turned off after any confirmed add, even when nothing was saved.
      this.keymapTable.setRowActionsEnabled(false);
    }
  }

  /**
   * Scans view rows for the first whose key text and modifier sum both equal the pane's, else -1;
   * Ctrl+F5 (sum 2) does not match a plain F5 row (sum 0).
   */
  private int findRowIndex()
  {
    int row = -1;
    for (int y = 0; y < this.keymapTable.getRowCount(); y++)
    {
      int modifiers = 0;
      if (this.panel.getFKey().equals(this.keymapTable.getFKey(y)) && this.panel.getModifiers() == this.keymapTable.getModifiers(y))
      {
        row = y;
        break;
      }
    }
    return row;
  }

  private void addKeystroke()
  {
    // The action name joins key and modifier sum, so Ctrl+F5 gives F5_2. When the key is pressed,
    // the action reads the pane's memory text and puts it in place of the selection in the event's
    // text component.
    KeyStroke keyStroke = KeyStroke.getKeyStroke( KeyCodes.getKeyCode(this.panel.getFKey()), this.panel.getModifiers());
    String s = this.panel.getFKey() + UNDERSCORE + this.panel.getModifiers();
    TextAction txtAction = new TextAction(s) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e)
      {
        getTextComponent(e).replaceSelection(KeymapTableDialogAdd.this.panel.getMemory());
      }
    };
    // Keymap bindings are keyed by stroke, so after an update this replaces the earlier action for
    // the same key.
    this.keymapTable.getKeymap().addActionForKeyStroke(keyStroke, txtAction);
  }

  /**
   * Sends company, user, locale text such as en_US, key, modifier sum and memory text, in that
   * order; the sum goes with 1 as the first argument, the texts with 0. Status 0 returns true; any
   * other status shows the code in a message dialog and returns false, and a null response returns
   * false with no dialog.
   */
  private boolean execSP(String storedProcedure)
  {
    // Insert or update
    RequestBeanSP myRequestBean = new RequestBeanSP(authInputBean);
    myRequestBean.setName(storedProcedure);
    myRequestBean.addParm(0, companyID);                              //CompanyID
    myRequestBean.addParm(0, this.keymapTable.getUserID());           //UserID
    myRequestBean.addParm(0, this.keymapTable.getLocale().toString());//LocaleString for SP params
    myRequestBean.addParm(0, this.panel.getFKey());                   //FKey
    myRequestBean.addParm(1, new Integer(this.panel.getModifiers())); //KeyModifiers
    myRequestBean.addParm(0, this.panel.getMemory());                 //FMemory
    ExecActionSP myAction = new ExecActionSP(myRequestBean);
    myAction.execute();
    ResponseBean myResponseBean = myAction.getResponseBean();
    if (myResponseBean != null && myResponseBean.getStatusCode() == 0)
    {
      return true;
    }
    else if (myResponseBean != null)
    {
      String msg = ExecActionSP.MESSAGE + myResponseBean.getStatusCode();
      new MessageDialog(ExecActionSP.TITLE, myResponseBean.getStatusCode(), msg).showDialog();
    }
    return false;
  }

  /**
   * Order must match the model columns: key, then the Alt, Ctrl and Shift flags, with the memory
   * text last.
   */
  private Vector<Object> getRowData()
  {
    Vector<Object> vector = new Vector<Object>();
    vector.addElement(panel.getFKey());
    vector.addElement(new Boolean(panel.getAlt()));
    vector.addElement(new Boolean(panel.getCtrl()));
    vector.addElement(new Boolean(panel.getShift()));
    vector.addElement(panel.getMemory());
    return vector;
  }

}
