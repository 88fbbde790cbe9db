package core;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.util.JID;

import shared.AuthInputBean;
import shared.ISCPacket;
import shared.RequestBeanISC;
import shared.ResponseBean;

import support.ExecActionISC;
import support.HsJOptionPane;
import support.MessageDialog;
import support.SystemDataBean;
import support.TransferPanel;

/**
 * The TransferAction to open the TransferPanel and transfer the chat
 * to the selected user.
 */
public class TransferAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	ChatDialog         chatDialog;
	JID                remoteJID;
	TransferPanel    transferPanel;

	// SystemDataBean keys
    private static final String KEY_AUTHINPUTBEAN = "Auth.Input.Bean";
    private static final String KEY_TRANSFERICON   = "Chat.Icon.Transfer";

    // Context fields
    private static final ImageIcon TRANSFERICON =
    	new ImageIcon(TransferAction.class.getResource(
    			(String)SystemDataBean.getAttribute(KEY_TRANSFERICON)));

    // ISC parms from SystemDataBean
    private static final String KEY_COMMANDTRANSFERCLIENT = "ISC.Command.TransferClient";
    private static final String COMMANDTRANSFERCLIENT =
    	(String)SystemDataBean.getAttribute(KEY_COMMANDTRANSFERCLIENT);

    // Fields
    private AuthInputBean  authInputBean;

	static Logger logger = Logger.getLogger(ConferenceAction.class);

	/**
	 * Constructor. The chatDialog must be set in order for this
	 * action to work properly.
	 * @param text short description of button
	 */
	public TransferAction(String text) {
		this (text, null, null);
	}

	/**
	 * Constructor with the remote JID.
	 * @param text short description of button
	 * @param remoteJID JID of the remote user
	 */
	public TransferAction(String text, JID remoteJID) {
		this (text, null, remoteJID);
	}


	/**
	 * Constructor with the chat dialog.
	 * @param text short description of button
	 * @param chatDialog the chat dialog for this connection
	 */
	public TransferAction(String text, ChatDialog chatDialog){
		this (text, chatDialog, null);
	}
	
	/**
	 * Constructor 
	 * @param text short description of button
	 * @param chatDialog the chat dialog for this connection
	 * @param remoteJID JID of the remote user
	 */
	public TransferAction(String text, ChatDialog chatDialog, JID remoteJID) {
		super(text);
		// A chat dialog's remote JID is assigned second, so it overrides any JID passed in.
		if (remoteJID != null)
			this.remoteJID = remoteJID;
		if (chatDialog != null) {
			this.chatDialog = chatDialog;
			this.remoteJID =  chatDialog.getChatBean().getRemoteJID();
		}

		// The AuthInputBean is taken from SystemDataBean at construction, so a bean stored there
		// later is not picked up.
		authInputBean = (AuthInputBean)SystemDataBean.getAttribute(KEY_AUTHINPUTBEAN);
	}

	/**
	 * Open a transfer dialog panel in response to a button push
	 * @param ae the Action Event associated with the request from the button
	 */
	public void actionPerformed(ActionEvent ae) {
		// A new panel is built on every press, so no selection or message carries over from an
		// earlier use.
		resetPanel(remoteJID);
		execute();
	}
	/**
	 * Constructs a new TransferPanel for the remote JID of this action.
	 * @param remoteJID  unused; the action's own remote JID is used
	 */
	public void resetPanel(JID remoteJID) {
		transferPanel = new TransferPanel(this.remoteJID);
	}

	/**
	 *  Displays the panel, creates requestBean and executes the ISCService.
	 */
	public void execute() {
		int retVal = -1;
		
		// The dialog's parent is chatDialog, which is null when the action was built from a JID
		// alone.
		retVal = HsJOptionPane.showOptionDialog(
		        chatDialog, 		              // parent frame
		        transferPanel,                    // the message (panel)
				transferPanel.getTitle(),         // dialog title
		        -1,                               // type of button(s)
		        1,                                // message type
		        null, 			                  // do not apply icon
		        transferPanel.getButtons(), 	  // options are the names of the buttons
		        transferPanel.getButtons()[0]);   // default choice

		// in this case, there are no non-application specific constraints, and therefore
		// no need to keep bringing up the dialog until input is successful or cancelled.
		 if (retVal == 0) {
			// Verify that either none or 1 JID's were selected in the panel
			String type = null;
			Vector<JID> transferees = transferPanel.getSelectedJIDs();
			// Zero selections show a warning and return. One selection sends the transfer. More
			// than one only logs an error and sends nothing.
			switch (transferees.size()) {
				case 0:  logger.debug("No one invited");
				    HsJOptionPane.showMessageDialog(chatDialog,
							transferPanel.getWarning(),
							transferPanel.getTitle(),
							1);
						return; 
				// The transferee travels by base address as the first parm, followed by the
				// panel's message and confirm values.
				case 1:  String transferee = ((JID)transferees.elementAt(0)).getBaseAddress();
				        ISCPacket packet = new ISCPacket();
						packet.setType(1);
						// The SID names the remote party being transferred, not the transferee.
						packet.setSID(remoteJID.getBaseAddress());
				        packet.setCommand      ("CHATTRANSFER");
							packet.setParms   (new String[] { 
								transferee, 
								transferPanel.getMessage(), 
								transferPanel.getConfirm()
							});
						// Uses the AuthInputBean fetched in the constructor.
						RequestBeanISC reqBean = new RequestBeanISC(authInputBean);
					    reqBean.setISCPacket(packet);
					    ExecActionISC exec = new ExecActionISC(reqBean);
					        
				        // Execute the request and process the response as need.
				        exec.execute();
				        ResponseBean          resBean = exec.getResponseBean();
				        MessageDialog msgDialog = new MessageDialog(ExecActionISC.TITLE);
				        // Only a response with status 0 counts as success. Otherwise an error
				        // dialog reports the failure, with the status code when a response exists.
				        if (resBean != null && resBean.getStatusCode() == 0) {
				            msgDialog.setMessageType(MessageDialog.INFORMATION_MESSAGE);
				            msgDialog.showDialog    (ExecActionISC.MESSAGESUCCESS + COMMANDTRANSFERCLIENT);
				        } else if (resBean == null) {
				            msgDialog.setMessageType(MessageDialog.ERROR_MESSAGE);
				            msgDialog.showDialog    (ExecActionISC.MESSAGEFAILURE + COMMANDTRANSFERCLIENT);
				        } else {
				            msgDialog.setMessageType(MessageDialog.ERROR_MESSAGE);
				            msgDialog.setDefaultMessage(ExecActionISC.MESSAGEFAILURE + resBean.getStatusCode());
				            msgDialog.showDialog(resBean.getStatusCode());
				        }
				return; 
				default: logger.error("No of transferees must be either 0 or 1");
			}
		} 
	}
}
