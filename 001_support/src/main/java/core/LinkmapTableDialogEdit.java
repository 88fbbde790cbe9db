package core;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

import shared.AuthInputBean;
import shared.InputUtil;
import shared.RequestBeanSP;
import shared.ResponseBean;

import support.ExecActionSP;
import support.HsJOptionPane;
import support.MessageDialog;
import support.SystemDataBean;

/**
 *  LinkmapTableDialogEdit provides the controlling code for the LinkmapTbl
 * window
 *
 * @param authInputBean  provides authorization context information for this user
 * @param linkmapTable
 */
public class LinkmapTableDialogEdit
{
    private LinkmapTableDialogPane panel;
    private LinkmapTable linkmapTable;
    private AuthInputBean authInputBean;
    private static final String KEY_TITLE = "Linkmap.Edit.Title";
    private static final String KEY_PROMPT = "Linkmap.Edit.Prompt";
    private static final String KEY_OPTIONNAMES = "Linkmap.Edit.Buttons";
    private static final String UNDERSCORE = "_";
    /**
     * The title, prompt and button names are read from the system data each time a dialog object
     * is built.
     */
    private String title = (String) SystemDataBean.getAttribute(KEY_TITLE);
    private String prompt = (String) SystemDataBean.getAttribute(KEY_PROMPT);
    /**
     * The button order matters: index 0 is the save button and is also the default in showDialog.
     */
    private String[] optionNames = InputUtil.parseStringArray((String) SystemDataBean
            .getAttribute(KEY_OPTIONNAMES));
    static Logger logger = Logger.getLogger(LinkmapTableDialogEdit.class);

    /**
     *  LinkmapTableDialogEdit A dialog for the modification of this Linkmap.
     *
     * @param authInputBean  provides authorization context information for this
     *      user
     * @param linkmapTable
     * <i>title </i>= The text in the dialogs title bar <br>
     * <i>prompt </i>= The prompt in the first line of the top panel <br>
     * <i>options </i>= The names in the array of buttons, in order from left
     * to right
     */
    public LinkmapTableDialogEdit(AuthInputBean authInputBean, LinkmapTable linkmapTable)
    {
        super();
        this.authInputBean = authInputBean;
        this.linkmapTable = linkmapTable;

        panel = new LinkmapTableDialogPane();
        panel.setPrompt(prompt);
        panel.populate(this.linkmapTable);
    }

    /**
     *  showDialog shows this edit dialog. Parent position will be set by
     * JOptionPane.
     */
    public void showDialog()
    {
        showDialog(null);
    }

    /**
     *  showDialog shows this edit dialog as a slave of parent.
     *
     * @param parent  used to position this as a slave of the parent
     */
    public void showDialog(Component parent)
    {
        // Only a return of 0, the first button, goes on to save. Any other value leaves the
        // database and the table as they are.
        if (HsJOptionPane.showOptionDialog(parent, panel, // panel handles all the GUI
            title, // Title in the dialogs title bar
            JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, // no icon
            optionNames, // Button options displayed
            optionNames[0]) == 0) // return index into optionNames; 0 corresponds
                                    // to the first option
        {
            // User chose the first option so we save if there are changes
            // otherwise, we just return
            if (!panel.isChanged()) return;

            // test the protocol part of the link URL is valid
            if (!(panel.validateLink(panel.getMemory())))
            {
                // Index 1 selects the validation texts and buttons whose keys end in 1. Choosing 0
                // or closing the window saves anyway. Choosing 1 cancels, and any other value is
                // logged and also cancels.
                switch (panel.showOptionDialog(1))
                {
                case 0: // FALL THROUGH - save despite the warning
                case -1: // closing the window proceeds as well

                    break;

                case 1: // saving was canceled
                    return;

                default:
                    logger.warn("Error in validating link");

                    return;
                }
            }

            // The selected row is read again here. It must still be the row that populate filled
            // the pane from, or the values are written to another link number.
            int row = linkmapTable.getSelectedRow();
            int linkNO = linkmapTable.getLinkNO(row);

            // The table is only touched after the database update succeeds.
            if (updateDBLink(authInputBean, linkNO, panel))
            {
                // Update GUI table
                linkmapTable.getModel().setValueAt(panel.getName(), row, 1 ); // Name column
                // Column indexes follow the model: 0 link number (not changed), 1 name, 2 memory,
                // 3 code, 4 color, 5 group.
                linkmapTable.getModel().setValueAt(panel.getMemory(), row, 2 ); // Memory column
                linkmapTable.getModel().setValueAt(panel.getCode(), row, 3 ); // Code column
                linkmapTable.getModel().setValueAt(panel.getColor(), row, 4 ); // Color column
                linkmapTable.getModel().setValueAt(panel.getGroup(), row, 5 ); // Group column
                ((AbstractTableModel) linkmapTable.getModel()).fireTableDataChanged();
                // Reload table from DB
                linkmapTable.loadTableFromDB(authInputBean.getCompanyID());
                // This runs after the reload, so row actions stay off until they are enabled
                // again.
                linkmapTable.setRowActionsEnabled(false);
            }
        }
    }

    /** updateDBLink updates this Linkmap in the database */
    private boolean updateDBLink(AuthInputBean authInputBean, int linkNO,
            LinkmapTableDialogPane panel)
    {
        RequestBeanSP requestBeanSP = new RequestBeanSP(authInputBean);
        // The parameter order must match LINKMAP_UpdateRecord: link number, name, memory, code,
        // color, group. The first argument of addParm is 1 for the two int values and 0 for the
        // strings.
        requestBeanSP.setName("LINKMAP_UpdateRecord");

        requestBeanSP.addParm(1, Integer.valueOf(linkNO));
        requestBeanSP.addParm(0, panel.getName());
        requestBeanSP.addParm(0, panel.getMemory());
        requestBeanSP.addParm(0, panel.getCode());
        requestBeanSP.addParm(1, panel.getColor());
        requestBeanSP.addParm(0, panel.getGroup());
        ExecActionSP execSP = new ExecActionSP(requestBeanSP);
        execSP.execute();
        ResponseBean responseBean = execSP.getResponseBean();
        // Both a null response and a non-zero status count as failure.
        if (responseBean != null && responseBean.getStatusCode() == 0)
        {
            return true; // success
        }
        if (responseBean == null)
        {
            JOptionPane.showMessageDialog(null, ExecActionSP.MESSAGE, ExecActionSP.TITLE,
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The status code is appended to the base message. For example, status 5 gives
        // ExecActionSP.MESSAGE followed by "5".
        String MESSAGE = ExecActionSP.MESSAGE + responseBean.getStatusCode();
        MessageDialog dialog = new MessageDialog(ExecActionSP.TITLE,
                responseBean.getStatusCode(), MESSAGE);
        dialog.showDialog();
        return false;

    }
}
