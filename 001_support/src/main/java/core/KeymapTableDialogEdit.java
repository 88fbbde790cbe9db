/*
 * Changes the memory text of the table's selected keymap row. The pane is filled from the table
 * with key and modifiers locked, so only the text can change. On the first option the update
 * stored procedure runs. On success the row's memory cell is rewritten, the table is told its data
 * changed, row actions are turned off and the key is bound again to insert the new text.
 */
package core;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.TextAction;

import shared.AuthInputBean;
import shared.InputUtil;
import shared.RequestBeanSP;
import shared.ResponseBean;

import support.ExecActionSP;
import support.HsJOptionPane;
import support.MessageDialog;
import support.SystemDataBean;

public class KeymapTableDialogEdit
{

  private KeymapTableDialogPane panel;
  private KeymapTable keymapTable;
  private String companyID;
  private AuthInputBean authInputBean;

  private static final String UNDERSCORE = "_";
  /**
   * Configuration keys and the attribute values looked up with them.
   */
  private static final String KEY_TITLE = "Keymap.Edit.Title";
  private static final String KEY_PROMPT = "Keymap.Edit.Prompt";
  private static final String KEY_OPTIONNAMES = "Keymap.Edit.Buttons";

  private String title = (String)SystemDataBean.getAttribute(KeymapTableDialogEdit.KEY_TITLE);
  private String prompt = (String)SystemDataBean.getAttribute(KeymapTableDialogEdit.KEY_PROMPT);
  private String[] optionNames = InputUtil.parseStringArray((String)SystemDataBean.getAttribute(KeymapTableDialogEdit.KEY_OPTIONNAMES));

  public KeymapTableDialogEdit(AuthInputBean authInputBean, KeymapTable keymapTable)
  {
    this.authInputBean = authInputBean;
    this.companyID = authInputBean.getCompanyID();
    this.keymapTable = keymapTable;
    this.panel = new KeymapTableDialogPane();
    this.panel.setPrompt(this.prompt);
    this.panel.setEnabledPrimaryKeys(false);
    this.panel.populate(this.keymapTable);
  }


  public void showDialog()
  {
    this.showDialog(null);
  }


  public void showDialog(Component parent)
  {
    int result = HsJOptionPane.showOptionDialog(parent, this.panel, this.title, HsJOptionPane.DEFAULT_OPTION, HsJOptionPane.PLAIN_MESSAGE, null, this.optionNames, this.optionNames[0]);
    // Only option 0 saves; other buttons, closing, or a failed procedure leave both the table and
    // the binding unchanged.
    if (result == 0)
    {
      if (updateDBKey())
      {
        // First update Database
        // Next update the local model
        int row = this.keymapTable.getSelectedRow();
        // The selected view row and the table's last column go to the sorter's setValueAt; hidden
        // modifier columns keep their place, so the last column is still the memory text.
        this.keymapTable.getModel().setValueAt(this.panel.getMemory(), row, this.keymapTable.getColumnCount() - 1);
        // The cast needs the table's model, the TableSorter, to extend AbstractTableModel.
        AbstractTableModel model = (AbstractTableModel) this.keymapTable.getModel();
        model.fireTableDataChanged();
        this.keymapTable.setRowActionsEnabled(false);

        // Add Keystroke
        addKeystroke();
      }
    }
  }

  private void addKeystroke()
  {
    // Rebinds the same stroke, replacing its earlier action in the shared keymap. The action,
    // named F5_2 for Ctrl+F5, reads this dialog's pane text each time the key is pressed.
    KeyStroke keyStroke = KeyStroke.getKeyStroke( KeyCodes.getKeyCode(this.panel.getFKey()), this.panel.getModifiers());
    String s = this.panel.getFKey() + UNDERSCORE + this.panel.getModifiers();
    TextAction txtAction = new TextAction(s) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e)
      {
        getTextComponent(e).replaceSelection(KeymapTableDialogEdit.this.panel.getMemory());
      }
    };
    this.keymapTable.getKeymap().addActionForKeyStroke(keyStroke, txtAction);
  }

  /**
   * Sends the same parameters in the same order as the add dialog's update: company, user, locale
   * text, key, modifier sum with 1 as first argument, and memory text. Status 0 returns true;
   * other statuses show the code in a message dialog, and a null response returns false silently.
   */
  private boolean updateDBKey()
  {
    // Update
    RequestBeanSP myRequestBean = new RequestBeanSP(authInputBean);
    myRequestBean.setName("KEYMAP_UpdateRecord");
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

}
