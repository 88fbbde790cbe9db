package core;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import shared.AuthInputBean;
import shared.AuthResultBean;
import shared.InputUtil;

import support.GuiUtilities;
import support.HsJFrame;
import support.HsJOptionPane;
import support.LocaleIn;
import support.LocalesComboBox;
import support.SystemDataBean;

/**
 * The KeymapDefault class brings up the administrative table that shows
 * keyboard entries for a specified locale, for the configured default user.
 * 
 */


public class KeymapDefault {
	private String companyID;
	private AuthInputBean authInputBean;
	private Locale locale;
	private JFrame frame;
	private KeymapPanel panel;

	// hash table of frames by locale
	private static Hashtable<Locale, JFrame> frameHash = new Hashtable<Locale, JFrame>();

	/**
	 * Separator handed to InputUtil.parseStringArray to split the button label attribute into an
	 * array.
	 */
	private String DELIMITER = " |";
	
	private static final String KEY_AUTHRESULT = "Auth.Result.Bean";
	
	private static final String KEY_KEYMAPDEFAULTTITLE = "Keymap.Default.Title";
	private static final String KEY_KEYMAPDEFAULTHEADER = "Keymap.Default.Header";
	private static final String KEY_LOCALETITLE ="Keymap.Locale.Open.Title";
	private static final String KEY_LOCALEPROMPT ="Keymap.Locale.Prompt";
	private static final String KEY_LOCALEOPTIONNAMES ="Keymap.Locale.Buttons";
	
	private static final String KEY_KEYMAPDEFAULTSIZE = "Keymap.Default.FrameSize";

	private static final String KEY_KEYMAPDEFAULTUSER = "Keymap.Default.UserID";
	
	private String defaultUserID = (String) SystemDataBean
			.getAttribute(KEY_KEYMAPDEFAULTUSER);
	private String frameTitle = (String) SystemDataBean
			.getAttribute(KEY_KEYMAPDEFAULTTITLE);
	private String frameHeader = (String) SystemDataBean
			.getAttribute(KEY_KEYMAPDEFAULTHEADER);
	/**
	 * Read once per instance. A missing or non-numeric size attribute makes Integer.parseInt
	 * throw, so the constructor fails. The same value is used for both width and height.
	 */
	private int frameSize = Integer
			.parseInt((String) SystemDataBean.getAttribute(KEY_KEYMAPDEFAULTSIZE));
	
	private String localeTitle =(String)SystemDataBean.getAttribute(KEY_LOCALETITLE);
	private String localePrompt =(String)SystemDataBean.getAttribute(KEY_LOCALEPROMPT);
	/**
	 * The locale dialog preselects optionNames[0], so this attribute must yield at least one
	 * label.
	 */
	private String[] optionNames = InputUtil.parseStringArray((String)SystemDataBean.getAttribute(KEY_LOCALEOPTIONNAMES),DELIMITER);

	// static retained logging instance
	static Logger logger = Logger.getLogger(KeymapDefault.class);

	/**
	 * Initialize table and display contents the default locale for the selected company.
	 * @param authInputBean the AuthInputBean containing the current logged in user and the company id.
	 */
	public KeymapDefault(AuthInputBean authInputBean) {
		this.authInputBean = authInputBean;
		companyID = authInputBean.getCompanyID();
		
		// select the locale:
		selectLocale();
		// The order matters. selectLocale sets locale. showKeymapDefault does nothing while locale
		// is null, and it sets panel only when it builds a new frame. setPrivileges does nothing
		// while panel is null.
		showKeymapDefault();
		setPrivileges();
	}
	
	

	
	/**
	 * Asks for the keymap locale. Only answer index 1 cancels and leaves locale null. Any other
	 * answer takes the combo selection, whose items must be LocaleIn.
	 */
	private void selectLocale(){
		JLabel label =new JLabel(localePrompt);
		LocalesComboBox cb = new LocalesComboBox();
		JPanel panel = new JPanel(new BorderLayout(2,15));
		panel.add(label, BorderLayout.NORTH);
		panel.add(cb, BorderLayout.CENTER);
		panel.add(new JLabel(""), BorderLayout.SOUTH);
		
		int answ =
			HsJOptionPane.showOptionDialog(null,
		   		    panel,
		   		    localeTitle,
		   		    JOptionPane.DEFAULT_OPTION,
		   		    JOptionPane.PLAIN_MESSAGE,
		   		    null,
		   		    optionNames,
		   		    optionNames[0]);
		
		// answ == 1 =>NO
		if(answ==1){
			return;
		}
		
		locale = ((LocaleIn)cb.getSelectedItem()).getLocale();
		logger.debug("Locale selected:"+locale);
	}

	private void showKeymapDefault() {

		if (locale==null){
			return;
		}
		
		// the old frame for this locale is still opened.
		if (frameHash.containsKey(locale)) {

			// One frame per locale is shared by all instances through the static frameHash.
			// Reusing it leaves panel null, so setPrivileges leaves the reused frame as it was
			// built. setState restores the frame if it was iconified.
			frame = (JFrame)frameHash.get(locale);

			// debug
			logger.debug("Frame exists for locale:" + locale.toString());

			frame.setVisible(true);
			frame.setState(Frame.NORMAL);

		} else {

			// debug
			logger.debug("Frame does not exist for locale:" + locale.toString()
					+ ". Create one now");

			frame = new HsJFrame();
			frame.setTitle(frameTitle + companyID);

			// Remove on close
			frame.addWindowListener(new WindowAdapter() {
				// Dropping the map entry on close makes the next request for this locale build a
				// fresh frame instead of reshowing this one.
				public void windowClosing(WindowEvent arg0) {
					frame = null;
					frameHash.remove(locale);
				}
			});

			GuiUtilities.setFrameSize(frame, frameSize, frameSize);
			GuiUtilities.centerOnScreen(frame);

			// add into hash
			frameHash.put(locale, frame);

			// By now the frame is already in frameHash under this locale. The panel shows the
			// configured default user's keymap, not the logged in user's.
			panel = new KeymapPanel(authInputBean, defaultUserID, locale, frame);
			panel.setCenterLabel(frameHeader + locale.getDisplayName());
			frame.getContentPane().add(panel);

			frame.setVisible(true);

		}
	}

	/* ---------- setting PRIVILEGE ------------------ */
	/**
	 * 	 call this method whenever the authResultBean changes. 
	 *
	 */
	public void setPrivileges(){
		// This only ever disables. For a non-supervisor, all command map actions and the popup are
		// turned off. A supervisor result leaves the current state unchanged.
		if (panel==null){
			return;
		}
		
		// get the auth result bean from static system data bean
		AuthResultBean authResultBean = (AuthResultBean) SystemDataBean
				.getAttribute(KEY_AUTHRESULT);
		
		// super or not
		boolean isSuper = authResultBean.isSupervisor();
		
		// to get table:
		KeymapTable table = panel.getKeymapTable();		
					
		// if not super, set cmd map 
		if (!isSuper){
			
			// disable actions
			table.getCommandMap().setActionEnabled(false);
			
			// disable popup
			table.setPopupEnabled(false);			

		}
			
	}

}
