/*
 * Supplies the content of a conference invitation dialog on top of ConferencePanelBasic. It fills
 * in the list label, the message label and the default message, and provides the dialog title and
 * button labels. All texts are read from SystemDataBean once at class load. The no-argument
 * constructor passes a null owner to the base class.
 */
package support;

import org.jabber.jabberbeans.util.JID;

import shared.InputUtil;

public class ConferencePanel extends ConferencePanelBasic {

	private static final long serialVersionUID = 1L;

	private static final String KEY_LIST = "Conference.Invite.List";
	private static final String KEY_MSGLABEL = "Conference.Invite.MsgLabel";
	private static final String KEY_MESSAGE = "Conference.Invite.Message";
	private static final String KEY_TITLE = "Conference.Invite.Title";
	private static final String KEY_BUTTONS = "Conference.Invite.Buttons";

	private static final String LABEL_LIST 
		= (String) SystemDataBean.getAttribute(KEY_LIST);
	private static final String LABEL_MESSAGE 
		= (String) SystemDataBean.getAttribute(KEY_MSGLABEL);
	private static final String MESSAGE 
		= (String) SystemDataBean.getAttribute(KEY_MESSAGE);

	private static final String title 
		= (String) SystemDataBean.getAttribute(KEY_TITLE);
	private static final String[] buttons 
		= InputUtil.parseStringArray((String) SystemDataBean.getAttribute(KEY_BUTTONS));

	public ConferencePanel() {
		this(null);
	}
	
	public ConferencePanel(JID owner) {
		super(owner);
		// These setters run after the base constructor, so they override any labels that
		// constructor set.
		setListLabel(LABEL_LIST);
		setMessageLabel(LABEL_MESSAGE);
		setMessage(MESSAGE);
	}
	
	public String getTitle() {
		return title;
	}

	public String[] getButtons() {
		return buttons;
	}

}
