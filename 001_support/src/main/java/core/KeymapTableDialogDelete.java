/*
 * Deletes the keymap entry of the table's selected row after the user confirms it in a read-only
 * pane. On the first option it calls the delete stored procedure with the row's key and modifier
 * sum. Only on success does it clear the model's key bindings, remove the row from the inner
 * model, fire a change, rebuild the bindings and turn off the table's row actions.
 */
package core;

import java.awt.Component;

import javax.swing.JOptionPane;

import shared.AuthInputBean;
import shared.InputUtil;
import shared.RequestBeanSP;
import shared.ResponseBean;

import support.ExecActionSP;
import support.HsJOptionPane;
import support.MessageDialog;
import support.SystemDataBean;
import support.TableSorter;

public class KeymapTableDialogDelete
{

  private KeymapTableDialogPane panel;
  private KeymapTable keymapTable;
  private String companyID;
  private AuthInputBean authInputBean;

  /**
   * Configuration keys and the attribute values looked up with them.
   */
  private static final String KEY_TITLE = "Keymap.Delete.Title";
  private static final String KEY_PROMPT = "Keymap.Delete.Prompt";
  private static final String KEY_OPTIONNAMES = "Keymap.Delete.Buttons";

  private static final String KEY_SPPROXYSERVLETURL = "SP.Proxy.Servlet.URL"; //uri

  private String title = (String)SystemDataBean.getAttribute(KeymapTableDialogDelete.KEY_TITLE);
  private String prompt = (String)SystemDataBean.getAttribute(KeymapTableDialogDelete.KEY_PROMPT);
  private String[] optionNames = InputUtil.parseStringArray((String)SystemDataBean.getAttribute(KeymapTableDialogDelete.KEY_OPTIONNAMES));


  public KeymapTableDialogDelete(AuthInputBean authInputBean, KeymapTable keymapTable)
  {
    this.authInputBean = authInputBean;
    this.companyID = authInputBean.getCompanyID();
    this.keymapTable = keymapTable;
    this.panel = new KeymapTableDialogPane();
    this.panel.setPrompt(this.prompt);
    this.panel.setEnabledPrimaryKeys(false);
    // The pane is filled from the table and then locked, key fields and memory text alike, so the
    // record deleted is the one shown.
    this.panel.populate(this.keymapTable);
    this.panel.setEditableMemory(false);
  }


  public void showDialog()
  {
    this.showDialog(null);
  }


  public void showDialog(Component parent)
  {
    int result = HsJOptionPane.showOptionDialog(parent, this.panel, this.title, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, this.optionNames, this.optionNames[0]);
    // Only option 0 deletes; any other button, closing, or a failed procedure leaves the local
    // table as it was.
    if (result == 0)
    {
      if (deleteDBKey())
      {
        // First update Database
        // Next update the local model
        int row = this.keymapTable.getSelectedRow();
        TableSorter tableSorter = (TableSorter) this.keymapTable.getModel();
        KeymapTableModel model = (KeymapTableModel) tableSorter.getModel();

        // Clear
        model.removeKeymapBindings();

        // Delete
        model.removeRow(tableSorter.getTranslatedIndex(row));
        model.fireTableDataChanged();

        // Add
        model.addKeymapBindings();

        // Refresh
        this.keymapTable.setRowActionsEnabled(false);
      }
    }
  }

  /**
   * The record is picked out by company, user, locale text, key and modifier sum; no memory text
   * is sent. Status 0 returns true; other statuses show the code in a message dialog, and a null
   * response returns false silently.
   */
  private boolean deleteDBKey()
  {
    // Delete
    RequestBeanSP myRequestBean = new RequestBeanSP(this.authInputBean);
    myRequestBean.setName("KEYMAP_DeleteRecord");
    myRequestBean.addParm(0, this.companyID);                         //CompanyID
    myRequestBean.addParm(0, this.keymapTable.getUserID());           //UserID
    myRequestBean.addParm(0, this.keymapTable.getLocale().toString());//LocaleString for SP params
    myRequestBean.addParm(0, this.panel.getFKey());                   //FKey
    myRequestBean.addParm(1, new Integer(this.panel.getModifiers())); //KeyModifiers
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
