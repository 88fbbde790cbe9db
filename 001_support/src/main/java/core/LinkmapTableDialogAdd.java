package core;

import java.awt.Component;

import javax.swing.JOptionPane;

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

/** The dialog class for creating a new link record 
 *
 * Validates the user input and adds the new record to both the table and DB
 */
public class LinkmapTableDialogAdd
{
    private LinkmapTableDialogPane  panel;
    private LinkmapTable            linkmapTable;

    private AuthInputBean           authInputBean;
    private String                  companyID;

    private static final String KEY_TITLE           = "Linkmap.Add.Title";  // variables holding the string keys to locate the 
    private static final String KEY_PROMPT          = "Linkmap.Add.Prompt"; //  elements of the 'Add' dialog in the system data
    private static final String KEY_OPTIONNAMES     = "Linkmap.Add.Buttons";//

    /**
     * Read from system data each time a dialog object is built. optionNames[0] is the Add button
     * and the default, so result 0 means Add was pressed.
     */
    private String title                  = (String)SystemDataBean.getAttribute(KEY_TITLE);             // Dialog window title
    private String prompt                 = (String)SystemDataBean.getAttribute(KEY_PROMPT);            // Dialog window prompt above the fields
    private String[] optionNames         = InputUtil.parseStringArray((String)SystemDataBean.getAttribute(KEY_OPTIONNAMES));   // The names of the dialog buttons

    static Logger logger = Logger.getLogger(LinkmapTableDialogAdd.class);


    /**
     * Constructs the Add dialog object. The most of the parameters of the
     * dialog are retrieved from the system data.
     * The object of the LinkmapTableDialogPane is constructed and the Add dialog prompt text is set.
     * @param authInputBean     The bean containing authorization input for the date base update, which includes User ID, password, etc. 
     * @param linkmapTable      The object containing the displayed Linkmap data
     */
    public LinkmapTableDialogAdd(AuthInputBean authInputBean, LinkmapTable linkmapTable)
    {
        this.authInputBean  = authInputBean;
        this.companyID      = authInputBean.getCompanyID();
        this.linkmapTable   = linkmapTable;

        panel = new LinkmapTableDialogPane();

        // Define title and prompt
        panel.setPrompt(prompt);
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
     * If any data in the input dialog is changed it checks if there exists an entry in the current table
     * with the same key as in the new data. If not, the current data are inserted as a new link 
     * in the data base. 
     * If in the current table there exists an entry with the same key as in the new data,
     * a dialog requesting the options 'Over-ride' or 'Add' is shown. If 'Over-ride' is chosen,
     * the row in the current that corresponds to the model link is updated and the data base update 
     * is generated for the TableView current linkNO, if 'Add' is chosen, the current data are inserted as 
     * a new link in the data base.
     * @param parent Parent component of the dialog
     */
    public void showDialog(Component parent)
    {
        // Show the dialog
        int result = HsJOptionPane.showOptionDialog(parent,panel,title,JOptionPane.DEFAULT_OPTION,JOptionPane.PLAIN_MESSAGE, null, optionNames,optionNames[0]);

        // The 'Add' button pressed?
        if (result == 0)
        {
            // If the text area is not changed then return
            if (!panel.isChanged())
                return;

            // -1 marks a memory that passed validation, so no question was asked. It proceeds
            // exactly like Yes.
            int validAnswer = -1;                   // -1 - until user answers yes or no
            // A memory that fails validation is not rejected outright. Yes stores it as entered,
            // No aborts, and any other answer is logged and aborts.
            if (!panel.validateLink(panel.getMemory()))                 // we have to validate the memory before going to the database
                validAnswer = panel.showOptionDialog(1);     // return: 0 - 'Yes' was pressed; 1 - 'No' was pressed

            switch (validAnswer)
            {
            case 0:         // Yes pressed - process the memory string while adding the associate link into DB
            case -1:  
                 break;
            case 1:            // No pressed
                return;
            default:
                LinkmapTableDialogAdd.logger.warn("Error in validating link");
                return;
            }

            // Find if there is the new data row in the current table
            int existingRow=panel.findRowIndex(linkmapTable);

            // Get the data model behind the table sorter
            Object theModel=linkmapTable.getModel();
            // Assumes initTable installed the TableSorter, whose inner model is the DbTableModel.
            TableSorter theSorter = (TableSorter)theModel;
            DbTableModel dbModel = (DbTableModel)theSorter.getModel();

            // A negative index from findRowIndex means no row has the same key. The insert passes
            // no link number, so the reload is how the new row appears with its number.
            if (existingRow<0)           // link not in the table, we just insert it as the new one
            {
                LinkmapTableDialogAdd.logger.debug("Key is not yet defined, row: "+existingRow);
                if (insertDBLink(authInputBean))
                {
                    linkmapTable.loadTableFromDB(companyID);   // resets the data model from the DB
                }
            }
            else
            {
                int dbResult;                        // 0 - overwrite the existing link; 1 - add as a new link
 
                // Ask whether to overwrite the existing link or to add a new one
                dbResult=panel.showOptionDialog(2);
                switch (dbResult)
                {
                case 0:  
                    // the user chooses to update the selected from the table data
                    int linkNO=linkmapTable.getLinkNO(existingRow);
                    // Overwrites the record behind the matching row's link number with all five
                    // panel fields. The table is only changed after the DB update succeeds.
                    if (updateDBLink(authInputBean,linkNO,panel))
                    {
                        linkmapTable.getModel().setValueAt(panel.getMemory(),existingRow,linkmapTable.getColumnCount()-1);
                        
                        // TableDataChanged() informs the model listeners, that the table data has changed completely; there is no possibility 
                        // to inform just about the current selection, that the table data/rows order has changed
                        dbModel.fireTableDataChanged();
                        linkmapTable.loadTableFromDB(companyID);   // resets the data model from the DB
                    }
                    break;
                case 1:
                    // the user chooses to save it as a new link
                    if (insertDBLink(authInputBean))
                    {
                        linkmapTable.loadTableFromDB(companyID);   // resets the data model from the DB
                    }
                    break;
                }
            }

            // We save the memory or update the current , which is already in table;
            // it have to be reset the row selection, because the data displayed may be wrong.
            linkmapTable.setRowActionsEnabled(false);
        }
    }

    /**
     * Inserts the current link into the data base by calling the
     * LINKMAP_InsertRecord stored procedure
     * @param authInputBean     The bean containing authorization input for the date base update, which includes User ID, password, etc. 
     * @return true if the link has been successfully inserted; false if insertion failed.
     */
    private boolean insertDBLink(AuthInputBean authInputBean)
    {
        // Prepare the request bean for the insertion of this new memory into the DB
        RequestBeanSP requestBean = new RequestBeanSP(authInputBean);
        requestBean.setName("LINKMAP_InsertRecord");

        linkmapTable.getLocale();

        // Pass the parameters to the request bean (0 - string parameter, 1 - integer parameter)
        requestBean.addParm(0,authInputBean.getCompanyID());
        // These parameters are positional: company, user, locale, name, memory, code, color,
        // group, in the order LINKMAP_InsertRecord expects. Type 1 marks color as the only
        // integer.
        requestBean.addParm(0,linkmapTable.getUserID());
        // Locale.toString gives the language_COUNTRY form, for example "en_US". The table's locale
        // must be non-null here.
        requestBean.addParm(0,linkmapTable.getLocale().toString());
        requestBean.addParm(0,panel.getName());
        requestBean.addParm(0,panel.getMemory());
        requestBean.addParm(0,panel.getCode());
        requestBean.addParm(1,panel.getColor());
        requestBean.addParm(0,panel.getGroup());

         // Execute the stored procedure
        ExecActionSP execActionSP = new ExecActionSP(requestBean);
        execActionSP.execute();

        // Get the response bean
        ResponseBean responseBean = execActionSP.getResponseBean();
        if (responseBean == null)
        {
            JOptionPane.showMessageDialog(null, ExecActionSP.MESSAGE, ExecActionSP.TITLE, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Succeeds only with a non-null response whose status code is 0. Otherwise an error dialog
        // is shown, with the status code appended to ExecActionSP.MESSAGE when there is a response,
        // and false is returned.
        if ( ! (responseBean == null  || responseBean.getStatusCode() != 0 ) )
        {
            return true;
        }

        String message = ExecActionSP.MESSAGE + responseBean.getStatusCode();
        MessageDialog msg = new MessageDialog(ExecActionSP.TITLE, responseBean.getStatusCode(), message);
        msg.showDialog();
        return false;
    }

    /**
     * Updates the link record in the data base for the LinkNO, corresponding to the current memory.
     * The update is done by calling the LINKMAP_UpdateRecord stored procedure
     * @param authInputBean     The bean containing authorization input for the date base update, which includes User ID, password, etc. 
     * @param linkNO            The link number for the update call
     * @param panel             LinkmapTableDialogPane with old and edited attribute data
     * @return true if the link has been successfully updated; false if update failed.
     */
    private boolean updateDBLink(AuthInputBean authInputBean,int linkNO, LinkmapTableDialogPane panel)
    {
        // Prepare the request bean for the update of this memory in the DB
        RequestBeanSP requestBean = new RequestBeanSP(authInputBean);
        // Unlike the insert, this call takes no company, user or locale. It passes the link number
        // first, then the same five panel fields in the same order.
        requestBean.setName("LINKMAP_UpdateRecord");

        // Pass the parameters to the request bean (0 - string parameter, 1 - integer parameter)
        requestBean.addParm(1,new Integer(linkNO));
        requestBean.addParm(0,panel.getName());
        requestBean.addParm(0,panel.getMemory());
        requestBean.addParm(0,panel.getCode());
        requestBean.addParm(1,panel.getColor());
        requestBean.addParm(0,panel.getGroup());

         // Execute the stored procedure
        ExecActionSP execActionSP = new ExecActionSP(requestBean);
        execActionSP.execute();

        // Get the response bean
        ResponseBean responseBean = execActionSP.getResponseBean();
        if (responseBean == null)
        {
            JOptionPane.showMessageDialog(null, ExecActionSP.MESSAGE, ExecActionSP.TITLE, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if ( ! (responseBean == null  || responseBean.getStatusCode() != 0 ) )
        {
            return true;
        }

        String message = ExecActionSP.MESSAGE + responseBean.getStatusCode();
        MessageDialog msg = new MessageDialog(ExecActionSP.TITLE, responseBean.getStatusCode(), message);
        msg.showDialog();
        return false;
    }
}
