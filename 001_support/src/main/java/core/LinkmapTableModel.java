package core;

import java.sql.ResultSet;
import java.util.Locale;

import javax.sql.rowset.CachedRowSet;

import shared.AuthInputBean;
import shared.DbTableModel;
import shared.RequestBeanSP;
import shared.ResponseBean;
import shared.ResponseBeanSP;

import support.ExecActionSP;
import support.MessageDialog;

/**
 * A LinkmapTableModel is a subtypes of DbTableModel. A DbTableModel is a
 * TableModel filled with static (non-editable) data from the database. It is
 * used to display table via a JTable. The column width are NOT calculated by
 * this method.
 *
 * @see shared.DbTableModel
 * @see javax.swing.table.AbstractTableModel
 */
public class LinkmapTableModel extends DbTableModel
{
    private static final long serialVersionUID = 1L;
    private String companyID;
    private AuthInputBean authInputBean;
    private String user;
    private Locale locale;

    /** Default constructor for newly instantiated dbTableModel. */
    public LinkmapTableModel()
    {
        // With a null auth bean, no database call is made and initModel is not called.
        this(null, null, null);
    }

    /**
     * Constructor for populating a newly instantiated dbTableModel based on a
     * ResultSet retrieved from database.
     *
     * @param authInputBean  AuthInputBean providing authorization context
     *            information for this user
     * @param userID  String of current user's userID
     * @param locale  Locale of the current user
     */
    public LinkmapTableModel(AuthInputBean authInputBean, String userID, Locale locale)
    {
        super();
        this.authInputBean = authInputBean;
        this.companyID = authInputBean != null ? authInputBean.getCompanyID() : null;
        this.user = userID;
        this.locale = locale;
        if (authInputBean != null)
        {
            // loadResultSetFromDB returns null after a failed call, and that null is passed on to
            // initModel.
            initModel(loadResultSetFromDB(companyID, userID, locale));
        }
    }

    /**
     * loadResultSetFromDB loads data as ResultSet
     *
     * @param aCompanyID  String of the current company ID.
     * @param aUserID  String of the current user's userID.
     * @param aLocale  Locale of the current user.
     */
    public ResultSet loadResultSetFromDB(String aCompanyID, String aUserID, Locale aLocale)
    {
        RequestBeanSP requestBeanSP = new RequestBeanSP(authInputBean);
        requestBeanSP.setName("LINKMAP_Get");

        // The parameter order must match LINKMAP_Get: company, user, locale. The locale must not
        // be null, because its toString (for example "en_US") is sent.
        requestBeanSP.addParm(0, aCompanyID);
        requestBeanSP.addParm(0, aUserID);
        requestBeanSP.addParm(0, aLocale.toString());

        ExecActionSP execSP = new ExecActionSP(requestBeanSP);
        execSP.execute();
        ResponseBean responseBean = execSP.getResponseBean();
        CachedRowSet crs = null;
        // A null response or a non-zero status shows the error dialog and returns null.
        if (responseBean != null && responseBean.getStatusCode() == 0)
        {
            crs = ((ResponseBeanSP)responseBean).getCachedRowSet();
        }
        else
        {
            String MESSAGE = ExecActionSP.MESSAGE + (responseBean != null ? responseBean.getStatusCode() : -1);
            MessageDialog dialog = new MessageDialog(ExecActionSP.TITLE,
                        (responseBean != null ? responseBean.getStatusCode() : -1), MESSAGE);
            dialog.showDialog();
        }
        return crs;
        
    }

    /**
     * getLinkNO convenience method for accessing the linkno column datatype int
     *
     * @param row  int
     * @return  The link number
     */
    public int getLinkNO(int row)
    {
        // Column order is fixed: 0 link number, 1 name, 2 memory, 3 code, 4 color, 5 group. The
        // edit dialog writes back using the same indexes.
        return ((Integer) getValueAt(row, 0)).intValue();
    }

    /**
     * getName convenience method for accessing the name column datatype String
     * with possible padded whitespace removed.
     *
     * @param row  int
     * @return  The name column
     */
    public String getName(int row)
    {
        // Name and memory are expected to be non-null. A null cell throws NullPointerException
        // here, unlike code and group, which map null to "".
        return ((String) getValueAt(row, 1)).trim();
    }

    /**
     * getMemory convenience method for accessing the memory column datatype
     * String with possible padded whitespace removed.
     *
     * @param row  int
     * @return  The memory column
     */
    public String getMemory(int row)
    {
        return ((String) getValueAt(row, 2)).trim();
    }

    /**
     * getCode convenience method for accessing the code column datatype String
     * with possible padded whitespace removed.
     *
     * @param row  int
     * @return  The code column
     */
    public String getCode(int row)
    {
        String s = (String) getValueAt(row, 3);
        if ( s == null)
            return "";
        else
            return s.trim();
    }

    /**
     * getColor convenience method for accessing the color column datatype int;
     * a null value is returned as 0.
     *
     * @param row  int
     * @return  The color column
     */
    public int getColor(int row)
    {
        // The color is a position in the pane's spectrum list. A null cell becomes 0, the first
        // entry.
        Object o = getValueAt(row, 4);
        int i;
        if (o==null)
            i = 0;
        else
            i = (((Integer) o).intValue());
        return i;
    }

    /**
     * getGroup convenience method for accessing the group column
     * datatype String with possible padded whitespace removed.
     *
     * @param row  int
     * @return  The group column
     */
    public String getGroup(int row)
    {
        String s = (String) getValueAt(row, 5);
        if ( s == null)
            return "";
        else
            return s.trim();
    }

}
