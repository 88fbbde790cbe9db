/*
 * Sets up a conference panel for passing a message on to one invitee. Its labels, default message,
 * title, button texts, warning and confirmation texts are read once from SystemDataBean when the
 * class loads and held in static fields. The constructors pass the room to the superclass, then
 * apply these texts and restrict the list to a single selection.
 */
package support;

import java.awt.Dimension;

import javax.swing.ListSelectionModel;

import org.jabber.jabberbeans.util.JID;

import shared.InputUtil;

/**
 * Panel for message transfers.
 */
public class TransferPanel extends ConferencePanelBasic {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys to data in System Data Bean.
	 */
	private static final String 
		KEY_LIST = "Transfer.Invite.List",
		KEY_MSGLABEL = "Transfer.Invite.MsgLabel",
		KEY_MESSAGE =  "Transfer.Invite.Message",
		KEY_TITLE =    "Transfer.Invite.Title",
		KEY_BUTTONS =  "Transfer.Invite.Buttons";
		
	private static final String
		KEY_WARNING = "Transfer.Invite.Warning",
		KEY_CONFIRM = "Transfer.Invite.Confirm";

	/**
	 * Settings taken from System Data Bean.
	 */
	private static final String 
		LABEL_LIST =     (String) SystemDataBean.getAttribute(KEY_LIST),
		LABEL_MESSAGE =  (String) SystemDataBean.getAttribute(KEY_MSGLABEL),
		MESSAGE =        (String) SystemDataBean.getAttribute(KEY_MESSAGE),
		WARNING = 		 (String) SystemDataBean.getAttribute(KEY_WARNING),
		CONFIRM = 		 (String) SystemDataBean.getAttribute(KEY_CONFIRM),
		title =          (String) SystemDataBean.getAttribute(KEY_TITLE);
	
	/**
	 * Parsed once at class load; getButtons returns this same array to every caller.
	 */
	private static final String[] 
		buttons = InputUtil.parseStringArray(
				(String) SystemDataBean.getAttribute(KEY_BUTTONS));


	/**
	 * Constructor for an empty panel.
	 */
	public TransferPanel() {
		// Passes a null room to the superclass constructor.
		this(null);
	}
	
	/** 
	 * Constructor for a populated panel.
	 * @param roomName		default conference room
	 */
	public TransferPanel(JID roomName) {
		super(roomName);
		setListLabel(LABEL_LIST);
		// Only one list entry can be selected at a time.
		setListSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setMessageLabel(LABEL_MESSAGE);
		setMessage(MESSAGE);	
		// Hides the room entry, so only the list and message are shown.
		setRoomVisible(false);
		setPreferredSize(new Dimension(400, 250));
	}

	
	//*************************************************************************
	//
	//							Instance methods
	//
	public String getTitle() {
		return title;
	}

	public String[] getButtons() {
		return buttons;
	}
	
	public String getWarning() {
		return WARNING;
	}

	public String getConfirm() {
		return CONFIRM;
	}
	
}
