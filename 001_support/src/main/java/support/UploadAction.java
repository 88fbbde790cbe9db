package support;

import java.io.File;
import java.net.URL;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Runs a single file upload, checks the file locally first, and reports the outcome in a dialog
 * when dialogs are enabled.
 */
public class UploadAction {
	//*************************************************************************
	//
	//							 Constants
	//
	/**
	 * Static constants.
	 */
	private static final String
		EMPTY = "";

	private static final String 
		KEY_UPLOADTITLE = 		 "Upload.Title",
		KEY_UPLOADCONNECTMESSAGE = "Upload.Error.Message",
		KEY_UPLOADSTATUSMESSAGE =  "Upload.Status.Message";
	
	//*************************************************************************
	//
	//					Instance Variables (members)
	//
	/**
	 * URL for upload servlet.
	 */
	private URL uploadServlet;

	/**
	 * File to be uploaded.
	 */
	private File file;
	
	private ChatBean chatBean;
	
	private boolean showErrorDialogs;

	private HttpUpload httpUpload;
	
	private int lastErrorCode = -1;
	
	private boolean successFlag;

	//*************************************************************************
	//
	//								Log4j
	//
	/**
	 * Set up logging. <br>
	 * Assigns the class name to the logger so that it can be changed
	 * later hierarchically.
	 */
	static Logger logger = Logger.getLogger(UploadAction.class);
	
	
	//*************************************************************************
	//
	//							Constructors
	//
	/**
	 * Constructs an UploadAction for the given file.
	 * @param file - file to upload
	 * @param uploadServlet - URL of the upload servlet
	 * @param bean - chat bean
	 */
	public UploadAction(File file, URL uploadServlet, ChatBean bean) {
		this.file = file;
		this.uploadServlet = uploadServlet;
		this.chatBean = bean;

	}

	//*************************************************************************
	/**
	 * Executes file upload.
	 * @return	success code
	 */
	public boolean execute() {
		// file must not be null.
		logger.debug("started:" + file.getName());
		
		//	status of upload, assume failure;
		successFlag = false;
		// Always replaced by one of the three branches below.
		int errorCode = -1;
		Object objectIn = null;

		//	no file name given
		if(file.getName().equals(EMPTY)) {
			// 10 and 11 are local codes that never reach the server; they share the message lookup
			// with connection errors.
			errorCode = 10;

		//	selected file does not exist
		} else  if(!file.isFile()) {
			errorCode = 11;
			
		//	select file does exist, so upload file
		} else {
			//	Create HTTP upload connection
			httpUpload = new HttpUpload(file, uploadServlet, chatBean);
			
			//	execute upload
			httpUpload.upload();
			
			//	get status code from servlet
			errorCode = httpUpload.getErrorCode();
			// When set, this is expected to be an Integer status from the servlet.
			objectIn = httpUpload.getObjectIn();
		}
		lastErrorCode = errorCode;
		
		//	generate response dialog to inform caller of status of upload
		Object[] buttons = null;
		
		//	dialog title
		String title = (String) SystemDataBean.getAttribute(KEY_UPLOADTITLE);
		
		//	success
		if(errorCode == 0 && objectIn != null) {
			if(objectIn != null) {
				//	successful upload
				int serverErrorCode = ((Integer)objectIn).intValue();
					
				//	get code dialog message
				String message = (String) SystemDataBean.getAttribute(KEY_UPLOADSTATUSMESSAGE +  serverErrorCode);
				
				
				// Only server status 0 sets successFlag; any other status counts as a failure. The
				// message key adds the status to the prefix, for example status 3 gives
				// "Upload.Status.Message3".
				switch(serverErrorCode) {
					//	success
					case 0:
						successFlag = true;
						
						//	display dialog in under manual user control
						if(showErrorDialogs) {
							// showErrorDialogs is false unless set, so by default an upload
							// reports nothing on screen.
							HsJOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
						}
						break;
					
					//	server reported a failure
					default:
						if(showErrorDialogs) {
							HsJOptionPane.showMessageDialog(null, message,	title, JOptionPane.INFORMATION_MESSAGE);
						}
						break;
				}//	end of server code switch
			}//	end of data in if
		
		//	error code
		} else {
			// For example, a path that is not a regular file gives "Upload.Error.Message11".
			String message = (String) SystemDataBean.getAttribute(KEY_UPLOADCONNECTMESSAGE + errorCode);
			
			//	display dialog in under manual user control
			if(showErrorDialogs) {
				HsJOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
			}
		}
		
		if(successFlag) {
			logger.debug("completed: " + file.getName());
		} else {
			logger.debug("failed: " + file.getName());
			logger.debug("failed: response: " + objectIn);
		}
		
		return successFlag;
	}
	
	
	//*************************************************************************
	/**
	 * Gets error code.
	 * @return
	 */
	public int getErrorCode() {
		// Holds the code from the last execute, local or from the upload step.
		return lastErrorCode;
	}
	

	//*************************************************************************
	/**
	 * Sets flag to show error dialogs.
	 * @param b
	 */
	public void setShowErrorDialogs(boolean b ) {
		// Must be set before execute to have any effect on that run.
		showErrorDialogs = b;
	}
	
}//	end of UploadAction
