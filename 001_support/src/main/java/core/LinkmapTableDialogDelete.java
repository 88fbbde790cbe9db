package core;

import java.awt.Component;

import javax.swing.JOptionPane;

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

/** The dialog class for deleting a link record 
 *
 * Deletes the link from the table and from the DB
 */
public class LinkmapTableDialogDelete
{
    private LinkmapTableDialogPane  panel;
    private LinkmapTable            linkmapTable;
    private AuthInputBean           authInputBean;

    private static final String KEY_TITLE           = "Linkmap.Delete.Title";   // variables holding the string keys to locate the
    private static final String KEY_PROMPT          = "Linkmap.Delete.Prompt";  //  elements of the 'Delete' dialog in the system data
    private static final String KEY_OPTIONNAMES     = "Linkmap.Delete.Buttons"; //

    /**
     * Read per dialog object. optionNames[0] is the Delete button and the default, so result 0
     * means the deletion was confirmed.
     */
    private String   title          = (String)SystemDataBean.getAttribute(KEY_TITLE);         // Dialog window title
    private String   prompt         = (String)SystemDataBean.getAttribute(KEY_PROMPT);        // Dialog window prompt above the fields
    private String[] optionNames    = InputUtil.parseStringArray((String)SystemDataBean.getAttribute(KEY_OPTIONNAMES));    // The names of the dialog buttons

    /**
     * Constructs the Delete dialog object. The most of the parameters of the
     * dialog are retrieved from the system data.
     * The object of the LinkmapTableDialogPane is constructed and the Delete dialog prompt text is set.
     * @param authInputBean     The bean containing authorization input for the date base update, which includes User ID, password, etc. 
     * @param linkmapTable      The object containing the displayed Linkmap  data
     */
   public LinkmapTableDialogDelete(AuthInputBean authInputBean, LinkmapTable linkmapTable)
    {
        this.authInputBean=authInputBean;
        this.linkmapTable=linkmapTable;

        // The panel is filled from the table in the constructor, before showDialog runs. With
        // every field read-only below, the dialog only asks for confirmation.
        panel = new LinkmapTableDialogPane();

        // Define title and prompt
        panel.setPrompt(prompt);

        // Set the fields as not editable
        panel.setEditableName(false);
        panel.setEditableMemory(false);
        panel.setEditableCode(false);
        panel.setEditableColor(false);
        panel.setEditableGroup(false);

        // Populate the text panels with the model data
        panel.populate(this.linkmapTable);
    }

    /**
     * The overloaded version of showDialog with no parameters.
     * Calls the showDialog method with the parent set to null
     */
    public void showDialog()
    {
        this.showDialog(null);
    }

    /**
     * Deletes the currently selected link from the data base and from the TableView.
     * A confirmation dialog is shown before the deletion.
     * @param parent Parent component of the dialog
     */
    public void showDialog(Component parent)
    {
        // Show the dialog
        int result = HsJOptionPane.showOptionDialog(parent,panel,title,JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE, null, optionNames,optionNames[0]);

        // The 'Delete' button pressed?
        if (result == 0)
        {
            // Get the current row
            int rowIndex=linkmapTable.getSelectedRow();

            // Get the associated link
            int linkNO=linkmapTable.getLinkNO(rowIndex);

            // remove it from the DB
            if (deleteDBLink(authInputBean,linkNO))
            {
                // Get the TableModel from the data model to remove row
                Object theModel=linkmapTable.getModel();
                // Depends on a selected row. Delete is enabled only after a click on the table
                // body. rowIndex is a sorted view row, so removeRow receives it translated through
                // the sorter; otherwise a different record would vanish from the display. Unlike
                // Add, no reload follows: the row is dropped locally, and only after the DB delete
                // succeeds.
                TableSorter theSorter = (TableSorter)theModel;
                DbTableModel dbModel = (DbTableModel)theSorter.getModel();

                // remove the row from the model data
                dbModel.removeRow(theSorter.getTranslatedIndex(rowIndex));

                // This informs the model listeners, that the table data has changed completely
                dbModel.fireTableDataChanged();

                // Reset the row selection, because the data displayed is wrong
                linkmapTable.setRowActionsEnabled(false);
            }
        }
    }

    /**
     * Deletes the current link from the data base which is passed in as a parameter; by calling the
     * LINKMAP_DeleteRecord stored procedure.
     * @param authInputBean     The bean containing authorization input for the date base update, which includes User ID, password, etc. 
     * @param linkNO            The link number that has to be deleted from DB
     * @return true if the link has been deleted successfully; false if the link deletion failed.
     */
    private boolean deleteDBLink(AuthInputBean authInputBean, int linkNO)
    {
        // Prepare the request bean for the deletion of this link from the DB
        RequestBeanSP requestBean = new RequestBeanSP(authInputBean);
        // The link number is the only parameter this procedure receives.
        requestBean.setName("LINKMAP_DeleteRecord");

        // Pass the parameters to the request bean (1 - integer parameter)
        requestBean.addParm(1,new Integer(linkNO));

         // Execute the stored procedure
        ExecActionSP execActionSP = new ExecActionSP(requestBean);
        execActionSP.execute();

        // Get the response bean
        ResponseBean responseBean = execActionSP.getResponseBean();
        // Succeeds only with a non-null response whose status code is 0. Any other status shows an
        // error dialog with the code and leaves the table unchanged.
        if ( ! (responseBean == null  || responseBean.getStatusCode() != 0 ) )
        {
            return true;
        }

        if (responseBean == null)
        {
            JOptionPane.showMessageDialog(null, ExecActionSP.MESSAGE, String.valueOf(ExecActionSP.TITLE), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        String message = ExecActionSP.MESSAGE + responseBean.getStatusCode();
        MessageDialog msg = new MessageDialog(ExecActionSP.TITLE, responseBean.getStatusCode(), message);
        msg.showDialog();
        return false;
    }
}
