/*
 * Looks up a member's transcripts through a stored procedure, limited by a configured history
 * date, and passes them as a JTable to HistoryRecordDisplay. The constructor checks the member ID,
 * then builds the table from the model that getMemberTranscripts returns. It shows a warning and
 * stops when that table has no rows. getMemberTranscripts reports call failures in its own
 * dialogs, yet still returns a model, built on a null row set when the call did not succeed.
 */
package core;

import java.sql.Timestamp;
import java.util.Calendar;

import javax.sql.rowset.CachedRowSet;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import shared.AuthInputBean;
import shared.DbTableModel;
import shared.RequestBeanSP;
import shared.ResponseBean;
import shared.ResponseBeanSP;

import support.ExecActionSP;
import support.HsJOptionPane;
import support.MessageDialog;
import support.SystemDataBean;

// Purpose:
//    Retrieves and displays member transcript
//
//----------------------------------------
// Begin Class Definition
//----------------------------------------
public class MemberTranscript
{
	private static final boolean DEBUG = true;
	private static final String EMPTY = "";

	// System data bean keys
	private static final String KEY_ERRORTITLE = "Member.Error.Title";
    private static final String KEY_ERRORMESSAGE1 = "Member.Error.Message1";
  private static final String KEY_ERRORMESSAGE2 = "Member.Error.Message2";
	private static final String ERRORTITLE = (String) SystemDataBean.getAttribute( KEY_ERRORTITLE );
    private static final String ERRORMESSAGE1 = (String) SystemDataBean.getAttribute( KEY_ERRORMESSAGE1 );
  private static final String ERRORMESSAGE2 = (String) SystemDataBean.getAttribute( KEY_ERRORMESSAGE2 );
	
    
  private static final String KEY_HISTORYLIMITDATE = "History.Limit.Date";

  /**
   * Read once, when the class loads, and shared by every instance. If the attribute is absent, the
   * constructor throws when it converts this to a Timestamp.
   */
  private static Calendar historyLimitDate = (Calendar) SystemDataBean.getAttribute( KEY_HISTORYLIMITDATE );

  // -----------------------------------
  // Constructors
  // -----------------------------------
  public MemberTranscript( AuthInputBean authInputBean, String companyID, String memberID )
  {
    // Validate inputs
    if( memberID == null || memberID.equals( EMPTY ))
    {
      HsJOptionPane.showMessageDialog( null, ERRORMESSAGE1, 
        ERRORTITLE, JOptionPane.WARNING_MESSAGE );

      return;
    }

		// Retrieve member transcript database model
		JTable table = new JTable( getMemberTranscripts( authInputBean, companyID, memberID, 
			new Timestamp( historyLimitDate.getTime().getTime())));

		if( table.getRowCount() <= 0 )
		{ // Report no data found
			// The member ID is appended directly to the message text, so the message should end
			// with its own separator.
			HsJOptionPane.showMessageDialog( null, ERRORMESSAGE2 + memberID, 
				ERRORTITLE, JOptionPane.WARNING_MESSAGE );

			return;
		}

		// Build display panel
		new HistoryRecordDisplay( authInputBean, table, 2 );
    }

    private DbTableModel getMemberTranscripts( AuthInputBean authInputBean, String companyID,
        String memberID, Timestamp historyLimit )
    {
        // Set up request bean for procedure
        RequestBeanSP requestBeanSP = new RequestBeanSP( authInputBean );

        // Configure parameters (0 = string, 2 = timestamp)
        requestBeanSP.setName( "SESSION_GetTranscripts4Member" );
        // The parameters are positional: company, member and then the limit date must be added in
        // the order the procedure expects.
        requestBeanSP.addParm( 0, companyID );
        requestBeanSP.addParm( 0, memberID );
        requestBeanSP.addParm( 2, historyLimit );

        // Process stored proc
        ExecActionSP execActionSP = new ExecActionSP( requestBeanSP );
        execActionSP.execute();

        // Check for resultset
        // Build resultset from cached row set
        ResponseBean responseBean = execActionSP.getResponseBean();
        CachedRowSet crs = null;

        // Only status code 0 counts as success; only then is the cached row set taken from the
        // response.
        if( ( responseBean != null) &&
                responseBean.getStatusCode() ==  0)
        {
            crs = (( ResponseBeanSP ) responseBean ).getCachedRowSet();
        }
        else if( responseBean == null )
        // Show error message without a status code
        {
            // With no response at all there is no status code, so only the generic message and
            // title are shown.
            HsJOptionPane.showMessageDialog( null, ExecActionSP.MESSAGE,
                ExecActionSP.TITLE, JOptionPane.ERROR_MESSAGE );
        }
        else
        // Show error message
        {
            // For a nonzero status, the code is appended to the generic message and also passed to
            // the dialog.
            String msg = ExecActionSP.MESSAGE
                + responseBean.getStatusCode();

            MessageDialog msgDialog = new MessageDialog( ExecActionSP.TITLE,
            		responseBean.getStatusCode(), msg );

            msgDialog.showDialog();
        }

        // Populate model with data
        return new DbTableModel( crs );
    }

}
