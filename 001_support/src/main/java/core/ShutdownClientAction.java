package core;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.jabber.jabberbeans.util.JID;

import shared.AuthInputBean;
import shared.ISCPacket;
import shared.RequestBeanISC;
import shared.ResponseBean;

import support.ExecActionISC;
import support.MessageDialog;
import support.SystemDataBean;

/**
 * Class to Shutdown a client.
 */
public class ShutdownClientAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

    // ISC parms from SystemDataBean
    private static final String KEY_COMMANDSHUTDOWNCLIENT = "ISC.Command.ShutdownClient";
    /**
     * Read once at class load and used only in the success message.
     */
    private static final String COMMANDSHUTDOWNCLIENT =
    	(String)SystemDataBean.getAttribute(KEY_COMMANDSHUTDOWNCLIENT);

    // Fields
    private AuthInputBean  authInputBean  = null;
    private Object           source;

    /**
     * Constructor
     */
    public ShutdownClientAction(String text) {
        super(text);
    }

    /**
     * Set the AuthInputBean which is used for the ISC request
     * @param authInputBean
     */
    public void setAuthInputBean(AuthInputBean authInputBean) {
        this.authInputBean = authInputBean;
    }

    /**
     * Returns the AuthInputBean
     * @return authInputBean
     */
    public AuthInputBean getAuthInputBean() {
        return authInputBean;
    }

    /**
     * Establish a source object (ChatDialog or RosterTreeBasic) for this action
     * @param source  Object
     */
    public void setSource(Object source) {
    	this.source = source;
    }

    /**
     * Return a source object (ChatDialog or RosterTreeBasic) for this action
     * @return source  Object
     */
    public Object getSource() {
        return source;
    }

    /**
     * Send a shutdown command to the selected client in response to a button push.
     */
    public void actionPerformed(ActionEvent e) {
    	JID remoteJID = null;
        Object source = getSource();
        
        // Any source other than a RosterTreeBasic or a ChatDialog ends the action without sending
        // anything.
        if (source == null) return;		// Exit immediately if source not supplied
        if (source instanceof RosterTreeBasic) {
            RosterTreeBasic rosterTree = (RosterTreeBasic)source;
            // The tree's last selected node is the target, so a node must be selected when the
            // action fires.
            RosterNode         rosterNode = (RosterNode)rosterTree.getLastSelectedPathComponent();
            remoteJID = rosterNode.getRosterEntry().getRosterItem().getJID();
        } else
        if ( source instanceof ChatDialog) {
        	remoteJID = ((ChatDialog)source).getChatBean().getRemoteJID();
        } else { /* Other than ChatDialog or RosterTree */ return; }
        
        // Create the packet to be sent
        ISCPacket packet = new ISCPacket();
        packet.setType(2);
        // The SID is the remote JID's base address, without its resource part.
        packet.setSID(remoteJID.getBaseAddress());
        packet.setCommand      ("SHUTDOWNCLIENT");
        
        // Create the ISC message, send it and catch the response.
        RequestBeanISC reqBean = new RequestBeanISC(authInputBean);
        reqBean.setISCPacket(packet);
        ExecActionISC exec = new ExecActionISC(reqBean);
            
        // Execute the request and process the response as need.
        exec.execute();
        ResponseBean          resBean = exec.getResponseBean();
        MessageDialog msgDialog = new MessageDialog(ExecActionISC.TITLE);
        // Only a response with status 0 counts as success. Anything else is shown as an error with
        // its status code.
        if (resBean != null && resBean.getStatusCode() == 0) {
            msgDialog.setMessageType(MessageDialog.INFORMATION_MESSAGE);
            msgDialog.showDialog    (ExecActionISC.MESSAGESUCCESS + COMMANDSHUTDOWNCLIENT);
        } else if (resBean == null) {
            msgDialog.setMessageType(MessageDialog.ERROR_MESSAGE);
            msgDialog.showDialog(ExecActionISC.MESSAGEFAILURE);
        } else {
            msgDialog.setMessageType(MessageDialog.ERROR_MESSAGE);
            msgDialog.setDefaultMessage(ExecActionISC.MESSAGEFAILURE + resBean.getStatusCode());
            msgDialog.showDialog(resBean.getStatusCode());
        }
    }
}
