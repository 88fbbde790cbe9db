package support;

import javax.sql.rowset.CachedRowSet;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import shared.AuthInputBean;
import shared.DbTableModel;
import shared.InputUtil;
import shared.RequestBeanSP;
import shared.ResponseBean;
import shared.ResponseBeanSP;

/**
 * Shows a user's profile and lets the user update it.
 */
public class UserProfileChange {
	//*************************************************************************
	//
	//							CONSTANTS
	//
	private String 
		KEY_FIELDLABELS =    "User.Profile.Labels",
		KEY_STATUSMESSAGE =  "User.Profile.Status.Message",
		KEY_STATUSTITLE =    "User.Profile.Status.Title",
		STATUSTITLE =        (String) SystemDataBean.getAttribute(KEY_STATUSTITLE);
	
	//*************************************************************************
	//
	//							DATA
	//
	/**
	 * Data from method parameters.
	 */
	private String companyID, userID;
	

	private AuthInputBean authInputBean;
	
	private int statusCode;
	
	
	//*************************************************************************
	//
	//						LOGGING
	//
    /**
     * Set up logging. <br>
     * Assigns the class name to the logger so that it can be changed
     * later hierarchically.
     */
    static Logger logger = Logger.getLogger(UserProfileChange.class);

	
	//*************************************************************************
	/**
	 * Constructor.
	 * @param authInputBean		AuthInputBean
	 * @param companyID 		String
	 * @param userID			String
	 */
	public UserProfileChange(AuthInputBean authInputBean, String companyID, String userID) {
		// All the work happens in the constructor: the profile is looked up, shown, and saved if
		// the user chooses to.
		this.companyID = companyID;
		this.userID = userID;
		this.authInputBean = authInputBean;
		
		//	retrieve user profile from database sp
		DbTableModel user = getUserProfile(authInputBean, companyID, userID);
		
		//	companyID and userID did not match
		int numberOfEntries = user.getRowCount();
		// Exactly one matching row is required; zero or more than one is reported with status 1.
		if(numberOfEntries == 0 || numberOfEntries > 1) {
			logger.debug("Invalid companyID and userID combination");
			
			//	process user status
			processStatusCode(1);
		
			
		//	profile exists, search for entry
		} else {
			
			//	extract column names and load profile
			user.setColumnNames( InputUtil.parseStringArray(
					(String) SystemDataBean.getAttribute(KEY_FIELDLABELS)));
			
			// Writes every profile field to the debug log.
			for(int col = 0 ; col < user.getColumnCount(); col++) {
				logger.debug(user.getColumnName(col) + ": " + user.getValueAt(0, col));
			}
			
			//	display dialog window and ask user for update
			UserProfilePanel profilePanel = new UserProfilePanel(user);
	 	
			// With custom buttons the result is the index of the chosen button, or -1 when the
			// dialog is closed, so YES_OPTION (0) means the first button.
			int option = HsJOptionPane.showOptionDialog(
					null,
					profilePanel,
					profilePanel.getTitle(),
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.PLAIN_MESSAGE,
					null, 
					profilePanel.getButtons(), 
					profilePanel.getButtons()[0]
			);
			
			//	update info
			if(option == JOptionPane.YES_OPTION) {
				logger.debug("User profile: Update selected");
				
				//	execute stored procedure to update user profile
				if(updateUserProfile(authInputBean, companyID, userID, profilePanel)) {
					//	process status, success
					processStatusCode(0);
				} else {
					//	process status, failure
					processStatusCode(2);
				}
				
				
			//	abort request, take not action
			} else {
				// Closing the dialog also ends up here, and nothing is saved.
				logger.debug("Cancel selected");
			}
		}//	end of valid profile query block
	}


	//*************************************************************************
	/**
	 * Method to retrieve user profile from database provided companyID amd userID matches with an entry.
	 * @param companyID		String
	 * @param userID		String
	 * @return				DBTableModel with data.
	 */
	private DbTableModel getUserProfile(AuthInputBean authInputBean, String companyID, String userID) {
		//	request bean for user profile stored procedure (parameter type 0: string)
		RequestBeanSP user = new RequestBeanSP(authInputBean);
		user.setName("USER_GetProfile");
		// Parameters are positional and must follow the stored procedure's order: company, then
		// user, both as strings (type 0).
		user.addParm(0, companyID);
		user.addParm(0, userID);
		
		ExecActionSP exec = new ExecActionSP(user);
		exec.execute();
		
		ResponseBean responseBean = exec.getResponseBean();

		CachedRowSet cachedRowSet = null;
		
		//	successfully retrieved results from user_getprofile stored procedure
		if(responseBean != null && responseBean.getStatusCode() == 0) {
			// A successful response from this request is expected to be a ResponseBeanSP.
			cachedRowSet = ((ResponseBeanSP) responseBean).getCachedRowSet();

		//	failure
		} else if(responseBean != null) {
			// The message text is ExecActionSP.MESSAGE followed by the status code.
			String message = ExecActionSP.MESSAGE + responseBean.getStatusCode();
			new MessageDialog(
					ExecActionSP.TITLE,
					responseBean.getStatusCode(),
					message
			).showDialog();					
		}

		// On failure the model is built from a null row set.
		return new DbTableModel(cachedRowSet);
	}
	
	
	//*************************************************************************
	/**
	 * Method to update user profile.
	 * @param companyID		String
	 * @param userID		String
	 * @param panel			UserProfilePanel panel with input values
	 * @return				boolean True if update was successful, otherwise false.
	 */
	private boolean updateUserProfile(AuthInputBean authInputBean, String companyID, String userID, UserProfilePanel panel) {
		//	request bean for user profile stored procedure (parameter type 0: string, 1: int)
		RequestBeanSP user = new RequestBeanSP(authInputBean);
		user.setName("USER_UpdateProfile");
		user.addParm(0, companyID);
		user.addParm(0, userID);
		// Entries 0 to 2 are the first three text columns; department and maximum sessions follow
		// as ints (type 1), in the procedure's order.
		user.addParm(0, panel.getEntry(0));
		user.addParm(0, panel.getEntry(1));
		user.addParm(0, panel.getEntry(2));
		user.addParm(1, panel.getDept());
		user.addParm(1, panel.getMaxSessions());
		
		//	execute stored procedure
		ExecActionSP exec = new ExecActionSP(user);
		exec.execute();
		
		//	get response
		ResponseBean responseBean = exec.getResponseBean();

		//	successfully executed user_updateprofile stored procedure
		if(responseBean != null && responseBean.getStatusCode() == 0) {
			return true;

		//	failure
		} else {
			if(responseBean == null) {
				return false;
			}
			String message = ExecActionSP.MESSAGE + responseBean.getStatusCode();
			new MessageDialog(
					ExecActionSP.TITLE,
					responseBean.getStatusCode(),
					message
			).showDialog();
			return false;
		}
	}
	
	
	//*************************************************************************
	/**
	 * Method to process status code.
	 * @param code
	 */
	private void processStatusCode(int code) {
		statusCode = code;

		// The message key is the prefix plus the code: 0 means saved, 1 means no single matching
		// profile, 2 means the update failed.
		HsJOptionPane.showMessageDialog(
				null,
				(String) SystemDataBean.getAttribute(KEY_STATUSMESSAGE + code),
				STATUSTITLE,
				JOptionPane.INFORMATION_MESSAGE
		);
	}
}
