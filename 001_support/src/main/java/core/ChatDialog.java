/*
 * Builds the full chat window on top of ChatDialogBasic: it wires a set of Swing actions into two
 * toolbars through a command map and a menu/toolbar builder, then switches actions off according
 * to configuration flags read from SystemDataBean. Outgoing text takes one of two paths: the Send
 * button, which reads and clears the input pane, or sendMessage(String), which leaves the input
 * alone; both echo HTML into the transcript and send through JbUser. The upload, cobrowse and
 * sticky-note actions open panels and post results back as chat messages, the phone and
 * upload-enable actions send ISC commands, and an optional timer drives scripted test messages.
 */
package core;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.Timer;

import org.jabber.jabberbeans.ConnectionBean;

import shared.AuthResultBean;
import shared.ISCPacket;
import shared.InputUtil;
import shared.JIDUtil;
import shared.JbUser;
import shared.RequestBeanISC;
import shared.ResponseBean;
import shared.SystemUtil;
import shared.ZipUtil;

import support.Audio;
import support.ChatBean;
import support.CobrowsePanel;
import support.CommandMap;
import support.ExecActionISC;
import support.GuiUtilities;
import support.HsJFrame;
import support.HsJOptionPane;
import support.MenuToolBarBuilder;
import support.MessageDialog;
import support.MtbAbstractAction;
import support.StickyNote;
import support.SystemDataBean;
import support.UploadAction;
import support.UploadPanel;

public class ChatDialog extends ChatDialogBasic {
	private static final long serialVersionUID = 1L;

	/**
	 * Base name of the resource bundle that init loads in the dialog's locale and hands to
	 * MenuToolBarBuilder, which builds the toolbars listed under KEY_TOOLBARLEFT and
	 * KEY_TOOLBARRIGHT.
	 */
	private static final String KEY_BUNDLE = "resources.mtbChatDialog";

	private static final String KEY_TOOLBARLEFT = "ToolBarLeft";
	private static final String KEY_TOOLBARRIGHT = "ToolBarRight";
	private static final String KEY_USEWEBSTARTSANDBOX = "webstart.sandbox.use";
	private static final String KEY_USERDATADIR = "User.Data.Dir";
	private static final String KEY_COMMANDPHONEENABLE   = "ISC.Command.PhoneEnable";
	private static final String KEY_COMMANDUPLOADENABLE   = "ISC.Command.UploadEnable";
	/**
	 * Display names for the two ISC commands, read once at class load and appended to the success
	 * message shown by PhoneEnableAction and UploadEnableAction.
	 */
	private static final String COMMANDPHONEENABLE =  (String) SystemDataBean.getAttribute(KEY_COMMANDPHONEENABLE);
	private static final String COMMANDUPLOADENABLE =  (String) SystemDataBean.getAttribute(KEY_COMMANDUPLOADENABLE);


	
	private static final String KEY_AUTOTESTENABLED = "AutoTest.Enabled";
	private static final String KEY_AUTOTESTPREFIX = "AutoTest.InPrefix";
	private static final String KEY_AUTOTESTMAXIMUM = "AutoTest.Maximum";
	private static final String KEY_AUTOTESTDELAY = "AutoTest.Delay";
	private static final String KEY_AUTOTESTSPELLCHECKENABLED = "AutoTest.SpellCheck.Enabled";
	private static final String KEY_AUTOTESTSPELLCHECKWORDLIST = "AutoTest.SpellCheck.WordList";
	private static final String KEY_AUTOTESTSPELLCHECKBILINGUAL = "AutoTest.SpellCheck.Bilingual";
	
	private static final String NAME_COBROWSEACTION = "Cobrowse";
	private static final String NAME_COBROWSEPASSWORD = "Cobrowse.Password";

	/**
	 * Auto-test settings are read once when the class loads. The enabled flag is stored as a
	 * Boolean object while the spell-check flags are strings parsed with Boolean.valueOf; the
	 * maximum and delay must be numeric strings, or Integer.parseInt throws during class
	 * initialisation.
	 */
	private static boolean AUTOTESTENABLED = ((Boolean) SystemDataBean.getAttribute(KEY_AUTOTESTENABLED)).booleanValue();
	private static String AUTOTESTPREFIX = (String) SystemDataBean.getAttribute(KEY_AUTOTESTPREFIX);
	private static int AUTOTESTMAXIMUM = Integer.parseInt((String) SystemDataBean.getAttribute(KEY_AUTOTESTMAXIMUM));
	private static int AUTOTESTDELAY = Integer.parseInt((String) SystemDataBean.getAttribute(KEY_AUTOTESTDELAY));
	private static String AUTOTESTSPELLCHECKWORDLIST = (String) SystemDataBean.getAttribute(KEY_AUTOTESTSPELLCHECKWORDLIST);
	private static boolean AUTOTESTSPELLCHECKENABLED = Boolean.valueOf((String) SystemDataBean.getAttribute(KEY_AUTOTESTSPELLCHECKENABLED)).booleanValue();
	private static boolean AUTOTESTSPELLCHECKBILINGUAL = Boolean.valueOf((String) SystemDataBean.getAttribute(KEY_AUTOTESTSPELLCHECKBILINGUAL)).booleanValue();
	/**
	 * Word list the auto-test rotates through for the spell checker; its length is cached for the
	 * modulo arithmetic in the timer listener, so the list must be non-empty when spell-check
	 * testing is on.
	 */
	private static String[] SPELLCHECKWORDS = InputUtil.parseStringArray(AUTOTESTSPELLCHECKWORDLIST);
	private static int SPELLCHECKWORDSLENGTH = SPELLCHECKWORDS.length;

	/**
	 * When this flag is set, init disables the file upload action; UploadEnableAction, which only
	 * sends an ISC command, stays enabled.
	 */
	private static boolean useWebstartSandbox = (Boolean.valueOf((String) SystemDataBean.getAttribute(KEY_USEWEBSTARTSANDBOX))).booleanValue();

	private static final String NAME_CONFERENCEACTION = "Conference";
	private static final String NAME_TRANSFERACTION = "Transfer";
	private static final String NAME_UPLOADFILEACTION = "UploadFile";
	private static final String NAME_UPLOADENABLEACTION = "UploadEnable";
	private static final String NAME_SHUTDOWNCLIENTACTION = "ShutdownClient";	
	private static final String NAME_ADDNOTEACTION = "AddNote";
	
	private static final String NAME_SENDACTION = "Send";
	private static final String NAME_CLOSEACTION = "Close";
	private static final String NAME_PHONEENABLEACTION = "PhoneEnable";

	/**
	 * Built in init from the bundle and placed by addToolBar on the west and east sides of the
	 * command panel.
	 */
	private JToolBar toolBarLeft = null;
	private JToolBar toolBarRight = null;

	/**
	 * Each action gets a fixed name, and all of them except the auto-test one are registered with
	 * the CommandMap in init.
	 */
	private Action conferenceAction = new ConferenceAction(NAME_CONFERENCEACTION, this);
	private Action transferAction = new TransferAction(NAME_TRANSFERACTION, this);
	private Action uploadFileAction = new ChatDialog.UploadFileAction(NAME_UPLOADFILEACTION);
	private Action uploadEnableAction = new ChatDialog.UploadEnableAction(NAME_UPLOADENABLEACTION);
	private ShutdownClientAction shutdownClientAction = new ShutdownClientAction(NAME_SHUTDOWNCLIENTACTION);
	private Action addNoteAction = new ChatDialog.AddNoteAction(NAME_ADDNOTEACTION);

	/**
	 * Left package-visible, unlike the other actions; the send action's button is pressed through
	 * getButton() by sendMessage() and by the upload handler.
	 */
	ChatDialog.SendAction sendAction = new ChatDialog.SendAction(NAME_SENDACTION);
	ChatDialog.CloseAction closeAction = new ChatDialog.CloseAction(NAME_CLOSEACTION);
	private Action phoneEnableAction = new ChatDialog.PhoneEnableAction(NAME_PHONEENABLEACTION);
	/**
	 * Stays null unless auto-test is enabled; disableInput checks for null before stopping it.
	 */
	private AutoTestAction autoTestAction = null;
	/**
	 * The name constant declared further down can be used here because it is a compile-time
	 * constant, which the compiler inlines.
	 */
	private Action cobrowseNotifyAction = new ChatDialog.CobrowseNotifyAction(NAME_COBROWSENOTIFYACTION);
	/**
	 * Created in init only when sticky notes are enabled and the remote JID yields a session ID;
	 * otherwise it stays null and the add-note action is disabled.
	 */
	private StickyNote stickyNote;
	
	private static final String NAME_COBROWSENOTIFYACTION = "CobrowseNotify";
	
	/**
	 * Static, so each new dialog overwrites it with the same configured value; it is set after
	 * init returns and read only when an upload runs.
	 */
	static private String USERDATADIR;


	/**
	 * init runs after the superclass constructor, so it uses inherited fields such as locale,
	 * inputPane and authInputBean as that constructor left them.
	 */
	public ChatDialog(ConnectionBean cb, DialogManager dm, ChatBean chatBean) {
		super(cb, dm, chatBean);
		this.init();

		USERDATADIR = (String) SystemDataBean.getAttribute(KEY_USERDATADIR);
		
	}

	private void init() {
		// If the bundle is missing the error is logged and a null bundle is passed on to the
		// builder.
		ResourceBundle bundle = null;
		try {
			bundle = ResourceBundle.getBundle(KEY_BUNDLE, this.locale);
		}
		catch (MissingResourceException e) {
			ChatDialogBasic.logger.error("Missing resource FILE - " + KEY_BUNDLE + e);
		}

		// AutoTestAction is not a Swing Action and is driven only by its own timer, so it is left
		// out of this array.
		Action[] actions = { this.conferenceAction, this.transferAction, this.uploadFileAction, this.uploadEnableAction, this.cobrowseNotifyAction, this.sendAction, this.closeAction, this.shutdownClientAction, this.addNoteAction, this.phoneEnableAction};

		if (useWebstartSandbox)
			uploadFileAction.setEnabled(false);

		CommandMap commandMap = new CommandMap(actions);

		MenuToolBarBuilder mtb = new MenuToolBarBuilder(bundle, commandMap);
		// Only these two are MtbAbstractAction subclasses, so only they receive the builder.
		this.sendAction.setMenuToolBarBuilder(mtb);
		this.closeAction.setMenuToolBarBuilder(mtb);

		// Both toolbars are built and synchronised before initGUI, and made non-floatable so the
		// user cannot drag them out of the command panel.
		this.toolBarLeft = mtb.buildToolBar(KEY_TOOLBARLEFT);
		this.toolBarRight = mtb.buildToolBar(KEY_TOOLBARRIGHT);
		mtb.synchronize();
		this.toolBarLeft.setFloatable(false);
		this.toolBarRight.setFloatable(false);

		this.initGUI();

		// These feature switches run after the GUI exists and only disable actions; conference and
		// transfer share one switch, as do both upload actions.
		if (!ChatDialogBasic.CONFERENCEENABLED) {
			this.conferenceAction.setEnabled(false);
			this.transferAction.setEnabled(false);
		}
		
		if (!ChatDialogBasic.UPLOADENABLED) {
			this.uploadFileAction.setEnabled(false);
			this.uploadEnableAction.setEnabled(false);
		}
		this.shutdownClientAction.setAuthInputBean(this.authInputBean);
		this.shutdownClientAction.setSource(this);

		// Only the low six bits of PHONEFLAG count, and dividing by eight gives an index from 0 to
		// 7. Example: PHONEFLAG 10 gives 10 & 63 = 10, index 1 and remainder 2, so the phone
		// action stays enabled; any value whose low six bits are below 8 gives index 0 and
		// disables it.
		int phoneIndex = (ChatDialogBasic.PHONEFLAG & 63) / 8 ;
		int phoneBit = (ChatDialogBasic.PHONEFLAG & 63) % 8 ;
		
		if (phoneIndex == 0)	{
			this.phoneEnableAction.setEnabled(false);
		}
		
		
		if (!ChatDialogBasic.COBROWSEENABLED) {
			this.cobrowseNotifyAction.setEnabled(false);
		}
		
		// The null check uses the plain session ID even for a conference, whose own conference
		// session ID then replaces it as the note's key.
		String sessionID = JIDUtil.getSessionID(chatBean.getRemoteJID());
		if (ChatDialogBasic.STICKYNOTEENABLED && sessionID != null) {
			if (JIDUtil.isConference(chatBean.getRemoteJID())) {
				sessionID = JIDUtil.getConferenceSessionID(chatBean.getRemoteJID());
			}
			this.stickyNote = new StickyNote(this.authInputBean, sessionID);
		}
			
		else{
			this.addNoteAction.setEnabled(false);
		}	


		// The timer starts as soon as the dialog is built; setMaximum runs before start because it
		// also fixes the zero-pad width used by generateMsg.
		if (AUTOTESTENABLED) {
			this.autoTestAction = new ChatDialog.AutoTestAction("AutoTest");
			this.autoTestAction.setMaximum(AUTOTESTMAXIMUM);
			this.autoTestAction.setDelay(AUTOTESTDELAY);
			this.autoTestAction.setPrefix(AUTOTESTPREFIX);
			
			this.autoTestAction.start();
		}
	}

	/**
	 * Turns off every sending path, including the input text pane and its toolbar, stops any
	 * auto-test timer and releases the spell checkers; the close and add-note actions are left as
	 * they are.
	 */
	public void disableInput() {
		this.sendAction.setEnabled(false);
		this.conferenceAction.setEnabled(false);
		this.transferAction.setEnabled(false);
		this.uploadFileAction.setEnabled(false);
		this.uploadEnableAction.setEnabled(false);
		this.phoneEnableAction.setEnabled(false);
		this.shutdownClientAction.setEnabled(false);
		this.inputPane.getTextPane().setEnabled(false);
		this.cobrowseNotifyAction.setEnabled(false);
		

		if (this.autoTestAction != null)
			this.autoTestAction.stop();

		this.inputPane.disableToolBar();
		this.inputPane.releaseSpellCheckers();
	}

	/**
	 * Sends whatever is in the input pane by clicking the send button, so it takes the full
	 * SendAction path: echo, send, optional sound, clear and refocus.
	 */
	public void sendMessage() {
		this.sendAction.getButton().doClick();
	}
	/**
	 * Sends the given text without reading or clearing the input pane and without the sent sound;
	 * the echoed sender is the URL-decoded local name.
	 */
	public void sendMessage(String msg) {
		String html = buildHTML(SystemUtil.urlDecode(this.chatBean.getLocalName()), msg, LOCALSTYLE);
		this.dialogPane.insertText(html, "</table>");

		JbUser.sendMessage(this.cb, this.chatBean.getRemoteJID(), msg, null, null, this.chatBean.getChatType());

		boolean conference = JIDUtil.isConference(this.chatBean.getRemoteJID());
		this.dm.setDialogIcon(this, (conference ? CONFMSGSENTICON : MSGSENTICON));
	}
	/**
	 * Uses a BorderLayout with 2-pixel gaps, with the left toolbar at the west edge and the right
	 * toolbar at the east edge.
	 */
	public void addToolBar() {
		this.cmdPanel.setLayout(new BorderLayout(2, 2));
		this.cmdPanel.add(this.toolBarLeft, "West");
		this.cmdPanel.add(this.toolBarRight, "East");
	}

	/**
	 * Shuts the dialog down: after disabling input it shows the transfer icon, drops the session
	 * for the remote JID from the session map and removes the packet listener.
	 */
	public void disableAll() {
		disableInput();
		this.dm.setDialogIcon(this, TRANSFERICON);
		this.sessionMap.removeSession(this.chatBean.getRemoteJID());
		delPacketListener();
	}

	/**
	 * Echoes the typed body into the transcript, sends the same body to the remote JID with the
	 * chat's type, updates the dialog icon, optionally plays a sound, then clears and refocuses
	 * the input. Clearing must come last because getBodyText is read twice, once for the echo and
	 * once for the packet.
	 */
	class SendAction extends MtbAbstractAction {
		private static final long serialVersionUID = 1L;

		public SendAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			String html = ChatDialog.this.buildHTML(SystemUtil.urlDecode(ChatDialog.this.chatBean.getLocalName()), ChatDialog.this.inputPane.getBodyText(), ChatDialogBasic.LOCALSTYLE);
			ChatDialog.this.dialogPane.insertText(html, "</table>");
			JbUser.sendMessage(ChatDialog.this.cb, ChatDialog.this.chatBean.getRemoteJID(), ChatDialog.this.inputPane.getBodyText(), null, null, ChatDialog.this.chatBean.getChatType());

			boolean conference = JIDUtil.isConference(ChatDialog.this.chatBean.getRemoteJID());
			ChatDialog.this.dm.setDialogIcon(ChatDialog.this, (conference ? ChatDialogBasic.CONFMSGSENTICON : ChatDialogBasic.MSGSENTICON));

			if (ChatDialogBasic.AUDIOMSGSENTENABLED) {
				Audio.play(Audio.MSGSENT);
			}
			ChatDialog.this.inputPane.clearAll();

			ChatDialog.this.inputPane.requestFocus();
		}
	}

	/**
	 * Removes the dialog from the manager; for a conference room it also sends an "unavailable"
	 * presence to the room, then drops all of that room's entries from the current ConferenceMap
	 * and rebuilds the roster.
	 */
	class CloseAction extends MtbAbstractAction {
		private static final long serialVersionUID = 1L;

		public CloseAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			ChatDialog.this.dm.removeDialog(ChatDialog.this);

			if (JIDUtil.isConference(ChatDialog.this.chatBean.getRemoteJID())) {
				JbUser.sendPresence(ChatDialog.this.cb, ChatDialog.this.chatBean.getRemoteJID(), "unavailable", null, null);
				conferenceMap = (ConferenceMap) SystemDataBean.getAttribute("ConferenceMap"); // a new one every login
				conferenceMap.removeAll(ChatDialog.this.chatBean.getRemoteJID());
				conferenceMap.buildRoster();
			}
		}
	}

	/**
	 * Lets the user pick a file or directory, zips it, uploads the archive and posts links to its
	 * entries into the chat. One UploadPanel is kept per action, so entered values survive when
	 * the panel is shown again after an error.
	 */
	class UploadFileAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		private static final String EMPTY              = "";

		private static final String KEY_UPLOADTITLE = "Upload.Title";
		private static final String KEY_UPLOADERRORMESSAGE = "Upload.Error.Message";

		private UploadPanel uploadPanel = null;

		public UploadFileAction(String name) {
			super(name);

			this.uploadPanel = new UploadPanel();
		}

		public void actionPerformed(ActionEvent e) {

			// Each fresh click clears the file field; retries after errors call uploadFileAction
			// directly and keep the entered path.
			this.uploadPanel.setFile(EMPTY);
			uploadFileAction(this.uploadPanel);

		}

		public void uploadFileAction(UploadPanel uploadPanel) {
			// Index 0 is the first button from getButtons(), which is also the default; any other
			// return value ends the action without changes.
			int returnValue = HsJOptionPane.showOptionDialog(ChatDialog.this, uploadPanel, uploadPanel.getTitle(),JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,null,uploadPanel.getButtons(),uploadPanel.getButtons()[0]);

			if (returnValue == 0) {	// user hit OKAY
				int errorCode = 0;
				File uploadFile = null;
				// Error code 10 means no path was entered, 11 that the path names neither a file
				// nor a directory. The code is appended to the message key, so code 11 looks up
				// "Upload.Error.Message11".
				if (uploadPanel.getFile().equals(EMPTY)) {
					errorCode = 10;
				}
				else {
					uploadFile = new File(uploadPanel.getFile());
					if (!uploadFile.isFile() && !uploadFile.isDirectory())
					{
						errorCode = 11;						
					}
				} 

				if (errorCode != 0) {	// Send error message
					String title = (String) SystemDataBean.getAttribute(KEY_UPLOADTITLE);
					HsJOptionPane.showMessageDialog(null, (String) SystemDataBean.getAttribute(KEY_UPLOADERRORMESSAGE + errorCode),title, JOptionPane.INFORMATION_MESSAGE);

					// Shows the panel again with its contents, recursing once per failed attempt
					// until the user enters a valid path or leaves with another button.
					uploadFileAction(uploadPanel);

					return;
				}

				// The transcript's cursor is saved so it can be restored after the zip and upload,
				// which run inside this handler.
				Cursor cursor = ChatDialog.this.dialogPane.getTextPane().getCursor();
				ChatDialog.this.dialogPane.getTextPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));

				// The archive goes under the user data directory with a URL-encoded name ending in
				// ".zip". It is deleted once the upload has been tried, whether or not it succeeded.
				File zipFile = new File(USERDATADIR, SystemUtil.urlEncode(uploadFile.getName() + ".zip"));
				ZipUtil.Zip(uploadFile, zipFile);

				URL uploadServlet = (URL) SystemDataBean.getAttribute("Upload.Servlet.URL");
				String serverURL = (String) SystemDataBean.getAttribute("ServerURL");
				String uploadDir = ((AuthResultBean) SystemDataBean.getAttribute("Auth.Result.Bean")).getUploadDir();

				// UploadAction gets the archive, the servlet URL and the chat bean, shows its own
				// error dialogs, and execute() reports whether the upload succeeded.
				UploadAction action = new UploadAction(zipFile, uploadServlet, ChatDialog.this.chatBean);
				action.setShowErrorDialogs(true);

				boolean success = action.execute();

				ChatDialog.this.dialogPane.getTextPane().setCursor(cursor);

				if (success) {

					//Does not overwrite any dialogText
					boolean overWrite = false;
					// A blank body text is taken to mean the input was empty. Otherwise the
					// typed text is saved and put back after the upload message has gone out
					// through the Send button, which clears the input.
					if (ChatDialog.this.inputPane.getBodyText().trim().length() == 0){
						//dialog is empty
						overWrite = true;
					}


					// The full input text, not just the body, is saved so it can be put back after
					// the send button clears the pane.
					String inputText = ChatDialog.this.inputPane.getText();
					String html = EMPTY;
					// Each zip entry name becomes one list item; for entries a and b the message
					// is the panel's message followed by an ordered list with two linked items.
					String[] entryNames = ZipUtil.getEntryNames(zipFile);

					for (int i = 0; i < entryNames.length; i++) 
						html += buildLink(entryNames[i]);

					html = "<ol>" + html + "</ol>";

					String bodyText = uploadPanel.getMessage() + html;
					ChatDialog.this.inputPane.getTextPane().setText(bodyText);
					// Clicking send routes the upload message through SendAction, which echoes,
					// sends and clears the input.
					ChatDialog.this.sendAction.getButton().doClick();
					
					if (overWrite == false){
						ChatDialog.this.inputPane.getTextPane().setText(inputText);
					}

					if (zipFile.delete()) {
						ChatDialogBasic.logger.debug("Succeeded to delete temp zip file:" + zipFile.toString());
					}
					else
						ChatDialogBasic.logger.debug("Failed to delete temp zip file:" + zipFile.toString());
				}
				else {
					// On failure the archive is removed and the panel shown again for another try.
					zipFile.delete();
					uploadFileAction(uploadPanel);
				}
			}

			return;

		}
		/**
		 * Builds one list item linking to an uploaded entry. The owner path is the company ID
		 * followed by the session ID, or the agent ID when there is no session; for conference
		 * JIDs all three come from the conference parts. Example: server S, upload dir D, company
		 * C, no session, agent A and entry E give S + D + "/C/A/" + URL-encoded E, with the
		 * decoded, HTML-escaped name as the link text.
		 */
		private String buildLink(String entry) {
			String serverURL = (String) SystemDataBean.getAttribute("ServerURL");
			String uploadDir = ((AuthResultBean) SystemDataBean.getAttribute("Auth.Result.Bean")).getUploadDir();
			String agentCompanyID = JIDUtil.getCompanyID(ChatDialog.this.chatBean.getRemoteJID());
			String agentID = JIDUtil.getUserID(ChatDialog.this.chatBean.getRemoteJID());
			String sessionID = JIDUtil.getSessionID(ChatDialog.this.chatBean.getRemoteJID());

			if (JIDUtil.isConference(ChatDialog.this.chatBean.getRemoteJID())) {
				agentCompanyID = JIDUtil.getConferenceCompanyID(ChatDialog.this.chatBean.getRemoteJID());
				agentID = JIDUtil.getConferenceOperatorID(ChatDialog.this.chatBean.getRemoteJID());
				sessionID = JIDUtil.getConferenceSessionID(ChatDialog.this.chatBean.getRemoteJID());
			}

			String owner = agentCompanyID + '/' + (sessionID == null ? agentID : sessionID);
			String path = serverURL + uploadDir + '/' + owner + '/' + SystemUtil.urlEncodePath(entry);				
			String name = SystemUtil.urlDecode(entry);

			String insertText = "<li><a href='" + path + "' target=_blank>";
			insertText = insertText + RosterTreeCellRenderer.escapeHtml(name) + "</a></li>";

			return insertText;

		}
	}
	/**
	 * Collects a message, link name, link and six-digit session ID, posts them as a list in the
	 * chat, then hands the session ID and configured password to the cobrowse external application
	 * action.
	 */
	class CobrowseNotifyAction extends AbstractAction {		
		private static final long serialVersionUID = 1L;

		private static final String EMPTY              = "";
		
		private static final String KEY_COBROWSETITLE = "Cobrowse.Title";
		private static final String KEY_COBROWSEERRORMESSAGE = "Cobrowse.Error.Message";
		
		/**
		 * Six digits with a non-zero first digit: "123456" passes, while "012345" and "12345"
		 * fail.
		 */
		private static final String SIXDIGITS_NO_LEADING_ZEROES = "[1-9]\\d{5}";
		
		private CobrowsePanel cobrowsePanel = null;

		public CobrowseNotifyAction(String name) {
			super(name);

			this.cobrowsePanel = new CobrowsePanel();
		}

		public void actionPerformed(ActionEvent e) {
			
			// A fresh click clears the session field; retries after an error call cobrowseAction
			// directly and keep all entered values.
			this.cobrowsePanel.setSession(EMPTY);
			cobrowseAction(this.cobrowsePanel);

		}

		public void cobrowseAction(CobrowsePanel cobrowsePanel) {
			int returnValue = HsJOptionPane.showOptionDialog(ChatDialog.this, cobrowsePanel, cobrowsePanel.getTitle(),JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,null,cobrowsePanel.getButtons(),cobrowsePanel.getButtons()[0]);

			if (returnValue == 0) {	// user hit OKAY
				int errorCode = 0;
				// Checks run in a fixed order and only the first failure is reported: 10 empty
				// message, 11 empty link name, 12 empty link, 13 missing or malformed session ID.
				if (cobrowsePanel.getMessage().equals(EMPTY)) {
					errorCode = 10;
				}
				else if (cobrowsePanel.getLinkName().equals(EMPTY)) {
					errorCode = 11;
				}
				else if (cobrowsePanel.getLink().equals(EMPTY)) {
					errorCode = 12;
				}
				else if (cobrowsePanel.getSession().equals(EMPTY) || !cobrowsePanel.getSession().matches(SIXDIGITS_NO_LEADING_ZEROES)) {
					errorCode = 13;
				}

				if (errorCode != 0) {	// Send error message
					String title = (String) SystemDataBean.getAttribute(KEY_COBROWSETITLE);
					HsJOptionPane.showMessageDialog(null, (String) SystemDataBean.getAttribute(KEY_COBROWSEERRORMESSAGE + errorCode),
							title, JOptionPane.INFORMATION_MESSAGE);
					
					cobrowseAction(cobrowsePanel);
					return;
				}

				// Link and link name are HTML-escaped; the session ID is inserted as is because it
				// has already matched the six-digit pattern.
				String html = "<li><a href='" + RosterTreeCellRenderer.escapeHtml(cobrowsePanel.getLink()) + "' target=_blank>";
				html = html + RosterTreeCellRenderer.escapeHtml(cobrowsePanel.getLinkName()) + "</a></li>";
				html += "<li>Session ID: " + cobrowsePanel.getSession() + "</li>";

				String bodyText = cobrowsePanel.getMessage() + "<ul>" + html + "</ul>";
				// Sent through sendMessage(String), so anything the user has typed in the input
				// pane is left untouched.
				ChatDialog.this.sendMessage(bodyText);
				
				// The external app action is fetched by name from SystemDataBean and receives the
				// session ID and the password separated by a single space.
				Hsim.ExtAppAction extAppAction = (Hsim.ExtAppAction) SystemDataBean.getAttribute(NAME_COBROWSEACTION);
				String sessionPassword = (String) SystemDataBean.getAttribute(NAME_COBROWSEPASSWORD);
				extAppAction.setParameters(cobrowsePanel.getSession() + " " + sessionPassword); 
			}

			return;			
		}		
	}

	/**
	 * Asks the server, through an ISC request built with the dialog's auth bean, to run the
	 * UPLOADENABLE command for the remote session, then reports the outcome.
	 */
	class UploadEnableAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public UploadEnableAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {

			// Type 0 and the remote JID's base address as SID address the command; the command
			// string selects the operation.
			ISCPacket iscPacket = new ISCPacket();
			iscPacket.setType(0);
			iscPacket.setSID(ChatDialog.this.chatBean.getRemoteJID().getBaseAddress());
			iscPacket.setCommand("UPLOADENABLE");

			RequestBeanISC reqBean = new RequestBeanISC(ChatDialog.this.authInputBean);
			reqBean.setISCPacket(iscPacket);

			ExecActionISC execAction = new ExecActionISC(reqBean);
			execAction.execute();
			ResponseBean resBean = execAction.getResponseBean();

			MessageDialog md = new MessageDialog(ExecActionISC.TITLE);
			// Three outcomes: status 0 shows success with the configured command name; no response
			// shows the generic failure; any other status is passed to showDialog, with the
			// failure text plus the code set as the default message.
			if ((resBean != null) && (resBean.getStatusCode() == 0)) {
				md.setMessageType(MessageDialog.INFORMATION_MESSAGE);
				md.showDialog(ExecActionISC.MESSAGESUCCESS + ChatDialog.COMMANDUPLOADENABLE);
			}
			else if (resBean == null) {
				md.setMessageType(MessageDialog.ERROR_MESSAGE);
				md.showDialog(ExecActionISC.MESSAGEFAILURE);
			}
			else {
				md.setMessageType(MessageDialog.ERROR_MESSAGE);
				md.setDefaultMessage(ExecActionISC.MESSAGEFAILURE + resBean.getStatusCode());
				md.showDialog(resBean.getStatusCode());
			}
		}
	}

	
	/**
	 * Same request and reporting as UploadEnableAction, with the PHONEENABLE command and the phone
	 * command's display name.
	 */
	class PhoneEnableAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public PhoneEnableAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {

			ISCPacket iscPacket = new ISCPacket();
			iscPacket.setType(0);
			iscPacket.setSID(ChatDialog.this.chatBean.getRemoteJID().getBaseAddress());
			iscPacket.setCommand("PHONEENABLE");

			RequestBeanISC reqBean = new RequestBeanISC(ChatDialog.this.authInputBean);
			reqBean.setISCPacket(iscPacket);

			ExecActionISC execAction = new ExecActionISC(reqBean);
			execAction.execute();
			ResponseBean resBean = execAction.getResponseBean();

			MessageDialog md = new MessageDialog(ExecActionISC.TITLE);
			if ((resBean != null) && (resBean.getStatusCode() == 0)) {
				md.setMessageType(MessageDialog.INFORMATION_MESSAGE);
				md.showDialog(ExecActionISC.MESSAGESUCCESS + ChatDialog.COMMANDPHONEENABLE);
			}
			else if (resBean == null) {
				md.setMessageType(MessageDialog.ERROR_MESSAGE);
				md.showDialog(ExecActionISC.MESSAGEFAILURE);
			}
			else {
				md.setMessageType(MessageDialog.ERROR_MESSAGE);
				md.setDefaultMessage(ExecActionISC.MESSAGEFAILURE + resBean.getStatusCode());
				md.showDialog(resBean.getStatusCode());
			}
		}
	}

	/**
	 * Opens a new frame around the shared sticky note each time it is clicked; init disables this
	 * action whenever it leaves stickyNote null.
	 */
	class AddNoteAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public AddNoteAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {

			HsJFrame frame = new HsJFrame();
			frame.setTitle(ChatDialog.this.stickyNote.getTitle());
			JToolBar sNoteTBR = ChatDialog.this.stickyNote.getToolBar();
			sNoteTBR.setFloatable(false);
			JPanel sNoteJPNL = new JPanel();
			// Wrapping the toolbar in its own panel lets it keep its preferred size in the frame's
			// south area instead of stretching across it.
			sNoteJPNL.add(sNoteTBR, "Center");
							
			Container frameCtr = frame.getContentPane(); 
			frameCtr.setLayout(new BorderLayout(0, 5));
			//PromptLABEL
			frameCtr.add(ChatDialog.this.stickyNote.getPromptLBL(), "North");
			//Body TEXTAREA
			frameCtr.add(new JScrollPane(ChatDialog.this.stickyNote), "Center");
			//NoteToolBar
			frameCtr.add(sNoteJPNL, "South");
					
			GuiUtilities.setFrameSize(frame,40,65);
			GuiUtilities.centerOnScreen(frame);
			
			frame.setVisible(true); 
			ChatDialog.this.stickyNote.setFrame(frame);
			ChatDialog.this.stickyNote.setCloseOnSave(true);
			

		}
	}
	
	/**
	 * Drives scripted test traffic with a Swing Timer: each tick sends one generated message and,
	 * when spell-check testing is on, preloads the input pane with rotated words that the next
	 * tick sends. After maximum ticks it sends any pending words, stops and resets the counter.
	 */
	class AutoTestAction {
		private static final long serialVersionUID = 1L;

		private Timer timer = null;
		private ActionListener taskPerformer;

		/**
		 * Defaults until init calls the setters; maxDigits 2 matches the default maximum of 15,
		 * and the delay is in seconds.
		 */
		private int maximum = 15;
		private int delay = 10;
		private int counter = 0;
		private int maxDigits = 2;
		private String prefix = "*****";
		private String separator = "-";
		
		public AutoTestAction(String name) {
			this.taskPerformer = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// Each tick with counter below maximum flushes the words inserted by the
					// previous tick (skipped on the first), sends the numbered message, then
					// inserts the next word batch.
					if (ChatDialog.AutoTestAction.this.counter < ChatDialog.AutoTestAction.this.maximum) {
						if (ChatDialog.AUTOTESTSPELLCHECKENABLED && (ChatDialog.AutoTestAction.this.counter > 0)) {
							ChatDialog.this.sendMessage();
						}
						ChatDialog.this.sendMessage(generateMsg(ChatDialog.AutoTestAction.this.counter));

						if (ChatDialog.AUTOTESTSPELLCHECKENABLED) {
							String spellWords = "";
							// Rotates the word list to start at counter modulo its length.
							// Example: words a, b, c and counter 4 start at index 1, giving "b c a
							// ".
							for (int i = counter % SPELLCHECKWORDSLENGTH; i < SPELLCHECKWORDSLENGTH ; i++) {
								spellWords += SPELLCHECKWORDS[i] + " ";
							}
							for (int i = 0; i < counter % SPELLCHECKWORDSLENGTH; i++) {
								spellWords += SPELLCHECKWORDS[i] + " ";
							}
							ChatDialog.this.inputPane.insertText(spellWords, "</p>");
					
							// At the midpoint, maximum / 2 in integer division (7 for a maximum of
							// 15), an English or French locale switches the checker to the other
							// language; other locales keep theirs.
							if (AUTOTESTSPELLCHECKBILINGUAL && (ChatDialog.AutoTestAction.this.counter == (ChatDialog.AutoTestAction.this.maximum / 2))) {
								String language = ChatDialog.this.locale.getLanguage();
								if (language.equals("en")) {
									ChatDialog.this.inputPane.useSpellChecker("fr");
								}

								else if (language.equals("fr")) {
									ChatDialog.this.inputPane.useSpellChecker("en");
								}	
							}
						}	
						ChatDialog.AutoTestAction.this.counter += 1;
					}
					else {
						// One tick after the last message the final word batch is flushed, the
						// timer stops and the counter resets, so a later start() runs the full
						// sequence again.
						if (ChatDialog.AUTOTESTSPELLCHECKENABLED) {
							ChatDialog.this.sendMessage();
						}
						ChatDialog.AutoTestAction.this.timer.stop();
						ChatDialog.AutoTestAction.this.counter = 0;
					}
				}
			};

			// create the timer
			this.timer = new Timer(this.delay * 1000, this.taskPerformer);
			// The first tick comes after half the delay; both use the default of 10 seconds here,
			// so the first tick is at 5000 ms, and setDelay later changes only the repeat
			// interval.
			this.timer.setInitialDelay(this.delay * 1000 / 2);
		}

		public void start() {
			this.timer.start();
		}

		public void stop() {
			this.timer.stop();
		}
		public Timer getTimer() {
			return this.timer;
		}
		public int getMaximum() {
			return this.maximum;
		}
		public void setMaximum(int maximum) {
			this.maximum = maximum;
			// Also recomputes the pad width, so every message number is printed at one width.
			setMaxDigits(maximum);
		}
		
		public int getDelay() {
			return this.delay;
		}
		public void setDelay(int delay) {
			this.delay = delay; 
			// The delay is kept in seconds and converted to milliseconds for the timer.
			this.timer.setDelay(this.delay * 1000);
		}

		public String getPrefix() {
			return this.prefix;
		}
		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}

		/**
		 * Pads a non-negative number with leading zeros up to maxDigits; logInt is its digit
		 * count, taken as 1 for zero and 1 + floor(log10) otherwise. With maxDigits 2, 3 becomes
		 * "03" and 12 stays "12"; wider numbers are not cut.
		 */
		private String zeroPad(int inInt) {
			int logInt;
			if (inInt == 0) {
				logInt = 1;
			}
			else {
				logInt = 1 + (int)(Math.log(inInt) / Math.log(10));
			}
				
			String outString = Integer.toString(inInt);
			for (int i = 0; i < this.maxDigits - logInt; i++) {
				outString = "0" + outString;
			}
			return outString;
		}

		private int getMaxDigits() {
			return this.maxDigits;
		}

		/**
		 * The width is the digit count of maximum - 1, the largest counter value sent. Example:
		 * maximum 15 gives 1 + floor(log10 14) = 2; maximum 100 gives 1 + floor(log10 99) = 2,
		 * since counters run 0 to 99.
		 */
		private void setMaxDigits(int maximum) {
			if (maximum < 0) {
				this.maxDigits = 0;
				System.out.println("Maximum cannot be negative");
				return;
			}
			if (maximum == 0) {
				this.maxDigits = 1;
			}
			else {
				this.maxDigits = 1 + (int)(Math.log(maximum-1) / Math.log(10));
			}
		}
		/**
		 * Builds the prefix followed by twenty copies of the padded counter joined by the
		 * separator; with the default prefix, counter 3 and width 2 this is "*****03-03-...-03"
		 * with twenty groups.
		 */
		private String generateMsg(int inInt) {
			String output = "";
			for (int i = 0; i < 20; i++) {
				output += ((i > 0) ? this.separator : "") + zeroPad(inInt);
			}
			return this.prefix + output;
		}
	}
}
