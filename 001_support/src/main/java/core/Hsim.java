/*
 * Builds the menu bar and tool bar of the Hsim client window and defines the Swing actions behind
 * every menu and tool item. buildMenuToolBar creates the actions and registers them by name in a
 * CommandMap. It then has MenuToolBarBuilder turn a localized resource bundle into the menu bar
 * and tool bar. The public methods let other code fire an action or enable one by name. Because
 * commands and the stored action fields are private and set only in buildMenuToolBar, those
 * methods need it to have run first. The inner actions work on window state inherited from
 * HsimBasic (flip cards, leftPanel, the IM connection, login data) and read their texts and limits
 * from SystemDataBean.
 */
package core;

import com.skype.Skype;
import com.skype.connector.ConnectorUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JToolBar;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalTheme;

import net.sf.jasperreports.engine.JasperPrint;

import shared.AuthResultBean;
import shared.JbUser;
import shared.RequestBeanCommand;
import shared.RequestBeanReport;
import shared.ResponseBean;
import shared.ResponseBeanReport;
import shared.SystemUtil;

import support.AboutPanel;
import support.BrowserSelect;
import support.CertificatePanel;
import support.CommandMap;
import support.ExecActionCommand;
import support.ExecActionReport;
import support.GuiUtilities;
import support.HsJOptionPane;
import support.MenuToolBarBuilder;
import support.MessageDialog;
import support.MtbAbstractAction;
import support.PasswordChange;
import support.PresentationMetalTheme;
import support.ReportSelectPanel;
import support.ReportViewer;
import support.SettingsChange;
import support.ShopStatusPanel;
import support.Status;
import support.SystemDataBean;
import support.UserProfileChange;
import support.VoIPStatusPanel;

public class Hsim extends HsimBasic {

	private static final long serialVersionUID = 1L;
		
	//nativeLAF will be the default
	private static final String NATIVELAF = UIManager.getSystemLookAndFeelClassName();	
	
	//Resource and attribute keys
	final private static String KEY_MTBBUNDLE = "resources.mtbHsim";
	/**
	 * KEY_MENUBAR and KEY_TOOLBAR are handed to the menu and tool bar builder. The other keys are
	 * SystemDataBean attribute names read by the actions below.
	 */
	final private static String KEY_MENUBAR = "MenuBar" ;
	final private static String KEY_TOOLBAR = "ToolBar" ;
	final private static String KEY_CERTIFICATEACTION = "Certificate.Action";
	final private static String KEY_WEBHOMEURL = "Web.Home.URL";
	final private static String KEY_PHONECOMMAND = "Phone.Command";
	final private static String KEY_FEATURERESTRICTEDSUPERVISOR = "Feature.Restricted.Supervisor";
	final private static String KEY_FEATURERESTRICTEDTITLE = "Feature.Restricted.Title";
	final private static String KEY_COBROWSECOMMAND = "Cobrowse.Command";

/*
 *Action names for Menu Items
 */
	final private static String NAME_MAILACTION = "Mail";
	/**
	 * Each name is both an Action's NAME value and the key that commands.getAction and
	 * commands.setActionEnabled look it up by, so callers must pass exactly these strings.
	 */
	final private static String NAME_LOGINACTION = "Login";
	final private static String NAME_DISCONNECTACTION = "Disconnect";
	final private static String NAME_RECONNECTACTION = "Reconnect";
	final private static String NAME_EXITACTION = "Exit";
	final private static String NAME_ROSTERACTION = "Roster";
	final private static String NAME_KEYMAPACTION = "Keymap";
	final private static String NAME_LINKMAPACTION = "Linkmap";
	final private static String NAME_DISTRIBUTORACTION = "Distributor";
	final private static String NAME_SESSIONACTION = "Session";
	final private static String NAME_HISTORYACTION = "History";
	final private static String NAME_CONFERENCEACTION = "Conference";
	final private static String NAME_WEBHOMEACTION = "WebHome";	
	final private static String NAME_THEMEACTION = "Theme";	
	final private static String NAME_NORMALTHEMEACTION = "NormalTheme";	
	final private static String NAME_PRESENTATIONTHEMEACTION = "PresentationTheme";	
	final private static String NAME_NATIVELAFACTION = "NativeLAF";
	final private static String NAME_JAVALAFACTION = "JavaLAF";
	final private static String NAME_SHOPOPENACTION = "ShopOpen";
	final private static String NAME_SHOPCLOSEACTION = "ShopClose";	
	final private static String NAME_ABOUTACTION = "About";
	final private static String NAME_UPDATERACTION = "Updater";	
	final private static String NAME_KEYMAPDEFAULTACTION = "KeymapDefault";
	final private static String NAME_LINKMAPDEFAULTACTION = "LinkmapDefault";
	final private static String NAME_STATUSACTION = "Status";	
	final private static String NAME_UNAVAILABLEACTION = "Unavailable";	
	final private static String NAME_CHATACTION = "Chat";	
	final private static String NAME_AWAYACTION = "Away";	
	final private static String NAME_XAACTION = "Xa";	
	final private static String NAME_DNDACTION = "Dnd";	
	final private static String NAME_CHANGEPASSWORDACTION = "ChangePassword";
	final private static String NAME_USERPROFILEACTION = "UserProfile";
	final private static String NAME_LOCALSETTINGSACTION = "LocalSettings";
	final private static String NAME_HOSTACTION = "Host";
	final private static String NAME_CERTIFICATEACTION = "Certificate";
	final private static String NAME_PHONEACTION = "Phone";
	final private static String NAME_PHONESTATUSACTION = "PhoneStatus";
	final private static String NAME_REPORTACTION = "Report";
	final private static String NAME_COBROWSEACTION = "Cobrowse";
	
	/*
	 *Action instances
	 */
	private RosterAction rosterAction;
	/**
	 * These actions are kept in fields because public methods or other actions reach them after
	 * construction, through doClick, setEnabled, setMenuToolBarBuilder or their own helper
	 * methods.
	 */
	private DistributorAction distributorAction;
	private KeymapAction keymapAction;
	private LinkmapAction linkmapAction;
	private CertificateAction certificateAction;
	private SessionAction sessionAction;
	private HistoryAction historyAction;
	private ConferenceAction conferenceAction;
	private DisconnectAction disconnectAction;
	private ReconnectAction reconnectAction;
	/**
	 * Besides its menu use, buildMenuToolBar stores this action in SystemDataBean under its own
	 * name and turns on clearing of its parameters after each launch.
	 */
	private ExtAppAction cobrowseAction; 
	/**
	 * Held only as a plain Action, since it is only enabled or disabled by name through commands.
	 */
	private Action phoneAction;
    private MailAction mailAction;
    private ReportAction reportAction;
	private PhoneStatusAction phoneStatusAction;
	private UpdaterAction updaterAction;
	private StatusAction statusAction;
	/**
	 * Each presence action carries a code from 0 to 4 for Status. The plain statusAction carries
	 * -1, so firing it does nothing.
	 */
	private StatusAction statusUnavailableAction;
	private StatusAction statusChatAction;
	private StatusAction statusAwayAction;
	private StatusAction statusXAAction;
	private StatusAction statusDNDAction;
	
	private JToolBar toolBar;
	/**
	 * Maps action names to action instances; stays null until buildMenuToolBar builds it.
	 */
	private CommandMap commands;
	private String webHomeURL;
	/**
	 * Resolved in buildMenuToolBar before PhoneAction is constructed, because that constructor
	 * copies the value into its launcher.
	 */
	private String phoneCommand;
	private String cobrowseCommand;
	
	
	/**
	 * Main entry point. Simply constructs an instance of this class.
	 */
	public static void main(String[] appArgs) {
	    //Set LAF for all subsequently builds of JCompontents and the window
	    GuiUtilities.setLAF(NATIVELAF);
	    	    
		//Pass args to static variable
		Hsim.appArgs = appArgs;
		
		// Any exception thrown while constructing the window prints the reason to standard output
		// and ends the process with exit status 1.
		try{			
			//Instantiate Hsim to start session
			new Hsim();
		} catch (Exception e) {
			System.out.println("Hsim: main: GUI build error. Reason: " +e);
			System.exit(1);
		}
	}
	
	/**
	 * Both getters return null until buildMenuToolBar has run.
	 */
	public JToolBar getToolBar(){
		return toolBar;
	}
	
	public CommandMap getCommandMap(){
		return commands;
	}
	
	/**
	 * Sets up the menu bar and tool bar.
	 */
	public void buildMenuToolBar() {
		
		//Load the Skype native interface library for the current platform
		loadLibrary4Skype();		
    	
		//Use the configured phone command, else fall back to the installed Skype path
		phoneCommand = (String)SystemDataBean.getAttribute(KEY_PHONECOMMAND);
		// A missing or empty Phone.Command falls back to Skype's installed path. If Skype is
		// absent or the query throws, phoneCommand keeps the value it was read with.
		if (phoneCommand == null || phoneCommand.equals("")){
			//Try to obtain the command from Skype4Java
			try {
				if (Skype.isInstalled() ){
					phoneCommand = Skype.getInstalledPath();
				}
			} catch (Exception e) {
				System.out.println("Exception in Skype:" +e);
			}
		}	

		cobrowseCommand = (String)SystemDataBean.getAttribute(KEY_COBROWSECOMMAND);
		
		//Create action instances
		rosterAction = new RosterAction(Hsim.NAME_ROSTERACTION);
		distributorAction = new DistributorAction(Hsim.NAME_DISTRIBUTORACTION);
		keymapAction = new KeymapAction(Hsim.NAME_KEYMAPACTION);
		linkmapAction = new LinkmapAction(Hsim.NAME_LINKMAPACTION);
		sessionAction = new SessionAction(Hsim.NAME_SESSIONACTION);		
		historyAction = new HistoryAction(Hsim.NAME_HISTORYACTION);
		conferenceAction = new ConferenceAction(Hsim.NAME_CONFERENCEACTION);
		disconnectAction = new DisconnectAction(Hsim.NAME_DISCONNECTACTION);
		reconnectAction = new ReconnectAction(Hsim.NAME_RECONNECTACTION);
		certificateAction = new CertificateAction(Hsim.NAME_CERTIFICATEACTION);
		// Must follow the phoneCommand lookup above: the PhoneAction constructor builds its Skype
		// launcher from phoneCommand as it stands at this moment.
		phoneAction = new PhoneAction(Hsim.NAME_PHONEACTION);
		cobrowseAction = new ExtAppAction(Hsim.NAME_COBROWSEACTION, cobrowseCommand);
		mailAction = new MailAction(Hsim.NAME_MAILACTION);
		reportAction = new ReportAction(Hsim.NAME_REPORTACTION);
		phoneStatusAction = new PhoneStatusAction(Hsim.NAME_PHONESTATUSACTION);
		statusAction = new StatusAction(Hsim.NAME_STATUSACTION);
		// The second argument is the presence code later given to Status.isValidPresence, getType,
		// getShow and getDescription. For example, the Away action fires code 2.
		statusUnavailableAction = new StatusAction(Hsim.NAME_UNAVAILABLEACTION, 0);
		statusChatAction = new StatusAction(Hsim.NAME_CHATACTION, 1);
		statusAwayAction = new StatusAction(Hsim.NAME_AWAYACTION, 2);
		statusXAAction = new StatusAction(Hsim.NAME_XAACTION, 3);
		statusDNDAction = new StatusAction(Hsim.NAME_DNDACTION, 4);
		updaterAction = new UpdaterAction(Hsim.NAME_UPDATERACTION);			
		
	    //Collect all Action instances, each registered by its NAME
		Action[] actions =
		    {
		    mailAction,
			new LoginAction(NAME_LOGINACTION),
			disconnectAction,
			reconnectAction,
			new ExitAction(NAME_EXITACTION),

			rosterAction, 
			keymapAction, 
			linkmapAction,
			conferenceAction,
			//--
			new BrowserAction(NAME_WEBHOMEACTION, (String)SystemDataBean.getAttribute(KEY_WEBHOMEURL)) {
				private static final long serialVersionUID = 1L;
				//Read Web.Home.URL at each use, so a change made in Local Settings applies at once
				public void actionPerformed(ActionEvent ae){
					// The URL is set before the launch so the same click uses the new value. A
					// null attribute leaves the URL null, and BrowserAction then launches nothing.
					setURL((String)SystemDataBean.getAttribute(KEY_WEBHOMEURL));
					super.actionPerformed(ae);
				}
			},
			//--
			distributorAction,
			//--
			sessionAction,
			historyAction,
		    //--
			new NativeLAFAction(NAME_NATIVELAFACTION),
		    new JavaLAFAction(NAME_JAVALAFACTION),
			//--
			new ThemeAction(NAME_THEMEACTION),
			new NormalThemeAction(NAME_NORMALTHEMEACTION),
			//--
			new ShopOpenAction(NAME_SHOPOPENACTION),
			new ShopCloseAction(NAME_SHOPCLOSEACTION),
			//--
			new PresentationThemeAction(NAME_PRESENTATIONTHEMEACTION),
			new LocalSettingsAction(NAME_LOCALSETTINGSACTION),
			new AboutAction(NAME_ABOUTACTION),
			updaterAction,
			//--
			new HostAction(NAME_HOSTACTION),
			new KeymapDefaultAction(NAME_KEYMAPDEFAULTACTION),
			new LinkmapDefaultAction(NAME_LINKMAPDEFAULTACTION),
			new ChangePasswordAction(NAME_CHANGEPASSWORDACTION),
			new UserProfileAction(NAME_USERPROFILEACTION),
			certificateAction,
			//--
			phoneAction,
			phoneStatusAction,
			reportAction,
			cobrowseAction,
			//--
			statusAction,
			statusUnavailableAction,
			statusChatAction,
			statusAwayAction,
			statusXAAction,
			statusDNDAction
			};
		
		//Create a command map from the array of actions
		//Must do this before creating MenuToolBarBuilder instance
		commands = new CommandMap(actions);
		
		// With resetParms on, parameters set for one co-browse launch are cleared right after it,
		// so the next launch starts with an empty parameter string.
		SystemDataBean.setAttribute(Hsim.NAME_COBROWSEACTION, cobrowseAction); 
		cobrowseAction.setResetParms(true);
		if (useWebstartSandbox){
			mailAction.setEnabled(false);
		}
		
		//Create a MenuToolBarBuilder instance to build menu bar and tool bar
		ResourceBundle res = null;
		//Localize GUI by locale
		try {
			// If no bundle exists for the locale, the error is only logged and res stays null, and
			// that null is still passed to MenuToolBarBuilder.
			res = ResourceBundle.getBundle(Hsim.KEY_MTBBUNDLE, locale);
		} catch (MissingResourceException e1 ) {
			logger.error("Missing resource file: resources.mtbHsim");
		}
		MenuToolBarBuilder mtbBuilder = new MenuToolBarBuilder(res, commands);
		//Store MenuToolBarBuilder in Actions, allowing access to synchronize method from any Action
		disconnectAction.setMenuToolBarBuilder(mtbBuilder);
		reconnectAction.setMenuToolBarBuilder(mtbBuilder);
		rosterAction.setMenuToolBarBuilder(mtbBuilder);
		distributorAction.setMenuToolBarBuilder(mtbBuilder);
		keymapAction.setMenuToolBarBuilder(mtbBuilder);
		linkmapAction.setMenuToolBarBuilder(mtbBuilder);
		sessionAction.setMenuToolBarBuilder(mtbBuilder);
		historyAction.setMenuToolBarBuilder(mtbBuilder);
		conferenceAction.setMenuToolBarBuilder(mtbBuilder);
		certificateAction.setMenuToolBarBuilder(mtbBuilder);
		
		//Install IM menu/tool items
		statusAction.setMenuToolBarBuilder(mtbBuilder);
		statusUnavailableAction.setMenuToolBarBuilder(mtbBuilder);
		statusChatAction.setMenuToolBarBuilder(mtbBuilder);
		statusAwayAction.setMenuToolBarBuilder(mtbBuilder);
		statusXAAction.setMenuToolBarBuilder(mtbBuilder);
		statusDNDAction.setMenuToolBarBuilder(mtbBuilder);
		// menuBar is a field inherited from HsimBasic. Both bars must be built before synchronize,
		// which links their items.
		menuBar = mtbBuilder.buildMenuBar(Hsim.KEY_MENUBAR);
		toolBar = mtbBuilder.buildToolBar(Hsim.KEY_TOOLBAR);

		//Synchronize menuItems with toolItems
		mtbBuilder.synchronize();

		//Install menuBar
		setJMenuBar(menuBar);
			
		//Install toolBar
		getContentPane().setLayout(new BorderLayout(2,2));
		// Replacing the content pane's layout with a BorderLayout (2 px gaps) means anything else
		// added to the content pane needs a BorderLayout position; the tool bar takes NORTH.
		getContentPane().add(toolBar, BorderLayout.NORTH);
		
	}
	
    /**
     * Loads the Skype native interface library if the current operating
     * system is supported.
     */
	public void loadLibrary4Skype() {
		// All three recognised OS families map to the same library name. Any other os.name value,
		// for example "SunOS", leaves libName null and skips loading.
		String osName = System.getProperty("os.name");
  	  	String libName = null;
  	  	if (osName.startsWith("Windows")) {
  	  	    libName = "skype";
  	  	} else if (osName.startsWith("Linux") || osName.startsWith("LINUX")) {
  	  		libName = "skype";
  	  	} else if (osName.startsWith("Mac OS X")) {
  	  		libName = "skype";
  	  	}
  	  
  	  	if (libName == null) {
  	  		//Not in the recognized OS list
  	  		logger.debug("Hsim: OS platform is not supported by Skype4Java:" +osName);
  	  		return;
  	  	}

      // A failed load is only logged at debug level, so window construction carries on without the
      // native library.
      try {
    	  ConnectorUtils.loadLibrary(libName);
      } catch (Exception e) {
    	  logger.debug("Hsim: failed to load native interface library for Skype");
      }
  	}
	
	/**
	 * Delegates to the stored action, so buildMenuToolBar must have run or certificateAction is
	 * still null.
	 */
	public void getSSLCertificate(){
		certificateAction.getCertificate();
	}
	
	public void disconnect(){
		disconnectAction.doClick();
	}
	
	public void reconnect(){
		reconnectAction.doClick();
	}
	
	public void selectRoster(){
		rosterAction.doClick();		
	}
	
	public void selectDistributor(){
		distributorAction.doClick();	
	}
	
	public void disableConference(){
		//restrict teleconference
		conferenceAction.setEnabled(false);
	}

	public void selectChatStatus(){
		selectIMStatus(Hsim.NAME_CHATACTION);
	}
	
	/**
	 * The cast requires the name to belong to a StatusAction. For example,
	 * selectIMStatus(NAME_AWAYACTION) fires the action carrying presence code 2.
	 */
	public void selectIMStatus(String action){
		((StatusAction)commands.getAction(action)).doClick();
		
	}
	
	public void enableStatusAction(){
		commands.setActionEnabled(Hsim.NAME_STATUSACTION, true);	
	}	
	
	public void enableHostAction(){
		commands.setActionEnabled(Hsim.NAME_HOSTACTION, true);
	}

	public void enableCertificateAction(boolean enabled){
		commands.setActionEnabled(Hsim.NAME_CERTIFICATEACTION, enabled);
	}
	
	public void saveCertificateAction(){
		SystemDataBean.setAttribute(KEY_CERTIFICATEACTION, certificateAction);
	}
	
	public void setReportActionEnabled(boolean enable){
		commands.setActionEnabled(Hsim.NAME_REPORTACTION, enable);
	}
	
	public void setPhoneActionEnabled(boolean enable){
		commands.setActionEnabled(Hsim.NAME_PHONEACTION, enable);
	}
	public void setPhoneStatusActionEnabled(boolean enable){
		commands.setActionEnabled(Hsim.NAME_PHONESTATUSACTION, enable);
	}
	
	public void startUpdater(String cmdParms){
		updaterAction.startUpdater(cmdParms);
	}	
	
	public void setCobrowseActionEnabled(boolean enable){
		commands.setActionEnabled(Hsim.NAME_COBROWSEACTION, enable);
	}

	/**
	 * Opens the operating system's default mail client through java.awt.Desktop. Any exception,
	 * such as a desktop without mail support, is logged and the click ends.
	 */
	class MailAction extends AbstractAction {
		
		private static final long serialVersionUID = 1L;
		private final String mailProtocol = "mailto:";
		
		public MailAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent ae){
			//Use operating system default mail
			try{
				Desktop.getDesktop().mail();
			} catch (Exception e){
				logger.error("Problem in launching browser for email: "+e.getMessage());
			}				
		}
	}
	
	class LoginAction extends AbstractAction {

	    private static final long serialVersionUID = 1L;

		public LoginAction(String name){
			super(name);
		}		
		
		@Override
		public void actionPerformed(ActionEvent ae){
			// The updater is started with /silent only when showLoginDialog returns true.
			if (showLoginDialog())
				startUpdater("/silent");			
		}		
	}

	//Logout menu item
	class DisconnectAction extends MtbAbstractAction {

		private static final long serialVersionUID = 1L;
		
		public DisconnectAction(String name){
			super(name);
		}		
		
		/**
		 * Logs out, clearing IM, flip cards and session data.
		 */
		public void actionPerformed(ActionEvent ae) {
			//Set connection
			monitorConnection = false;
			
			//Stop any ticks in period announcements
			if (announcePresenceTimer != null)				
				announcePresenceTimer.stop();

			//Clear IM if active
			disconnectIM();
			
			//Clear flip cards if active
			disconnectFlipCards();
			//Clear any attributes not related to flip cards or IM
			commands.setActionEnabled(NAME_HOSTACTION, false);
			// Non-IM, non-card state is cleared only after the IM connection and cards are torn
			// down, and open session dialogs are closed before sessionMap is dropped.
			userID = null;
			if (sessionPane != null){
				sessionPane.removeAllDialogs();
			}
			sessionMap = null;

			//Reset display
			window.getContentPane().validate();
			// validate then repaint makes the removed cards disappear from the window at once.
			window.getContentPane().repaint();
		}
		
		/**
		 * Clears the IM connection and tunnel references and tears down.
		 */
		public void disconnectIM(){
			// cb is disconnected and then set to null. The tunnel is closed but its reference is
			// left as is.
			if (cb != null){
				cb.disconnect();
			}
			cb = null;

			//Close socket
			if (tunnel != null)
				tunnel.close();					

			//Disable Status Menu
			commands.setActionEnabled(NAME_STATUSACTION, false);
		}		
		
		/**
		 * Tears down the roster, distributor, key/link map, session, history
		 * and conference flip cards.
		 */
		public void disconnectFlipCards(){
			//Clear Roster
			if (rosterCard != null)
				leftPanel.remove(rosterCard);
			// Each card goes through the same steps: it is removed from leftPanel if present, its
			// menu is disabled if present, and its references are dropped. The matching show
			// action, such as RosterAction, then finds a null card and does nothing until the card
			// is rebuilt.
			if (rosterMenu != null)
				rosterMenu.setEnabled(false);
			rosterCard = null;
			rosterMap = null;

			//Clear Distributor
			if (distributorCard != null)
				leftPanel.remove(distributorCard);
			// The distributor card has no menu or table of its own to clear.
			distributorCard = null;

			//Clear Keymap, remove keymap table, set keymapCard to null
			if (keymapCard != null)
				leftPanel.remove(keymapCard);
			if (keymapMenu != null)
				keymapMenu.setEnabled(false);
			// The keymap table gets removeKeymap before it is dropped. The linkmap table below is
			// only dropped.
			if (keymapTable != null){				
				keymapTable.removeKeymap();
			}
			keymapCard = null;
			keymapTable = null;
			
			//Clear Linkmap, remove linkmap table, set linkmapCard to null
			if (linkmapCard != null)
				leftPanel.remove(linkmapCard);
			if (linkmapMenu != null)
				linkmapMenu.setEnabled(false);
			linkmapCard = null;	
			linkmapTable = null;

			//Clear Session, remove session table, set sessionCard to null
			if (sessionCard != null){
				leftPanel.remove(sessionCard);	
			}			
			if (sessionMenu != null){
				sessionMenu.setEnabled(false);
			}
			sessionCard = null;
			sessionTable = null;

			//Clear History, set historyCard to null
			if (historyCard != null){
				leftPanel.remove(historyCard);	
			}
			if (historyMenu != null){
				historyMenu.setEnabled(false);
			}			
			historyCard = null;

			// The conference card also drops conferenceMap, as the roster card drops rosterMap.
			if (conferenceCard != null){
				leftPanel.remove(conferenceCard);
			}
			if (conferenceMenu != null){
				conferenceMenu.setEnabled(false);
			}
			conferenceCard = null;
			conferenceMap = null;
		}

	}
	//Reconnect menu item
	class ReconnectAction extends MtbAbstractAction {

		private static final long serialVersionUID = 1L;

		/**
		 * Text keys and numeric settings read from SystemDataBean. Reconnect.Wait is the base wait
		 * in seconds, and Reconnect.MaxRetry is the number of tries before the failure message.
		 */
		final String KEY_MESSAGE = "Reconnect.Message";
		final String KEY_NOTE1 = "Reconnect.Note1";
		final String KEY_NOTE2 = "Reconnect.Note2";
		final String KEY_NOTE3 = "Reconnect.Note3";

		final String KEY_TITLE = "Reconnect.Title";
		final String KEY_WAIT = "Reconnect.Wait";
		final String KEY_MAXRETRY = "Reconnect.MaxRetry";
		final String KEY_FAILURE = "Reconnect.Failure";


		/**
		 * retry lives across clicks and counts consecutive attempts. It goes back to 0 on success,
		 * on cancel, or after the failure message. timeElapsed counts milliseconds since the
		 * current countdown started.
		 */
		private int timeElapsed;
		private javax.swing.Timer timer;
		private ProgressMonitor pm;
		private int retry;
		
		private int MIN = 0;
		private final int ONE_SECOND = 1000;
		private int MAX;
		private int MAXRETRY;
		private int maxTime;
		private String TITLE;
		private String MESSAGE;
		private String NOTE1;
		private String NOTE2;
		private String NOTE3;
		private String FAILURE;
		
		/**
		 * The texts and limits are read once here. Reconnect.Wait and Reconnect.MaxRetry must be
		 * integer strings, because Integer.parseInt throws NumberFormatException on null or
		 * non-numeric text, and that exception leaves buildMenuToolBar.
		 */
		public ReconnectAction(String name){
			super(name);
			this.TITLE = (String) SystemDataBean.getAttribute(KEY_TITLE);
			this.MESSAGE = (String) SystemDataBean.getAttribute(KEY_MESSAGE);
			this.NOTE1 = (String) SystemDataBean.getAttribute(KEY_NOTE1);
			this.NOTE2 = (String) SystemDataBean.getAttribute(KEY_NOTE2);
			this.NOTE3 = (String) SystemDataBean.getAttribute(KEY_NOTE3);
			this.FAILURE = (String) SystemDataBean.getAttribute(KEY_FAILURE);
			this.MAX = Integer.parseInt((String)SystemDataBean.getAttribute(KEY_WAIT));
			this.MAXRETRY = Integer.parseInt((String)SystemDataBean.getAttribute(KEY_MAXRETRY));
		}		
		
		/**
		 * Tears down the current connection and retries connecting after a
		 * waiting period that grows with the number of retries.
		 */
		public void actionPerformed(ActionEvent ae) {
			//Set connection (the disconnect below must not start another reconnect)
			monitorConnection = false;

			//Clear IM if active
			disconnectAction.disconnectIM();
			
			//Clear flip cards if active
			disconnectAction.disconnectFlipCards();

			//Clear any attributes not related to flip cards or IM
			commands.setActionEnabled(NAME_HOSTACTION, false);
			
			//Reconnect timer progress monitor
			timeElapsed = 0;
			retry++;
			// With MaxRetry 3, calls 1 to 3 each start a countdown. The 4th call resets retry to 0
			// and shows FAILURE instead, so the next call begins again at attempt 1.
			if (retry > MAXRETRY) {
				//Show failure message
				retry = 0; 
				HsJOptionPane.showMessageDialog(null, FAILURE, TITLE, HsJOptionPane.INFORMATION_MESSAGE);
			} else {
			   // The wait grows in steps, with each later if overriding the earlier one. With Wait
			   // 10, retries 1 to 5 wait 10000 ms, retries 6 to 10 wait 30000 ms, and retry 11
			   // onward waits 60000 ms.
			   maxTime = MAX * ONE_SECOND;
				if (retry > 5) maxTime = 3 * MAX * ONE_SECOND;
				if (retry > 10) maxTime = 6 * MAX * ONE_SECOND;
				pm = new ProgressMonitor(null, MESSAGE, "", MIN, maxTime);
				pm.setProgress(MIN);
				// The title is put into the global UIManager defaults, so it stays in effect for
				// later ProgressMonitors until another action, such as PhoneStatusAction, replaces
				// it.
				UIManager.put("ProgressMonitor.progressText", TITLE);
				// The Swing timer fires every 1000 ms on the event thread. With maxTime 10000,
				// after three ticks remain is 7000 and the note shows 7 seconds left.
				timer = new javax.swing.Timer(ONE_SECOND, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						timeElapsed += ONE_SECOND;
						int remain = maxTime - timeElapsed;
						int esec = remain / ONE_SECOND;
						String note = NOTE1 + "  " + retry + "  ";	
						note += NOTE2 + "  " + esec + "  " + NOTE3;
						pm.setNote(note);
					    pm.setProgress(timeElapsed);
					    // Cancelling stops the countdown and resets retry. The timeout check below
					    // still runs on this same tick, so a connect attempt follows only if this
					    // tick also reached maxTime.
					    if (pm.isCanceled()) {
					    	retry = 0;
					    	timer.stop();
					    }
						// At timeout, connect(false) is tried once. On failure,
						// reconnectAction.doClick is called with retry left as is, so the next
						// round counts on and may wait longer. On success, retry returns to 0.
						if (timeElapsed >= maxTime) {       
							timer.stop(); 
						   if(!Hsim.this.connect(false)){
							   //retry failed
							   logger.info("Reconnect " + retry + " failed");
							   reconnectAction.doClick();
						   } else {
							   //retry succeeded
							   logger.debug("Reconnect " + retry + " succeeded");
							   retry = 0;
						   }
						}
					}
				});
				timer.start();
			}
		}
	}

	class ExitAction extends AbstractAction {

		private static final long serialVersionUID = 1L;
		
		public ExitAction(String name){
			super(name);
		}
		
		/**
		 * disconnect() goes through disconnectAction, so IM and all flip cards are torn down
		 * before the process exits with status 0.
		 */
		public void actionPerformed(ActionEvent ae){
			//Call disconnect to clear IM and name/key/link maps
			disconnect();
			System.exit(0);
		}
	}	

	class RosterAction extends MtbAbstractAction {
		
		private static final long serialVersionUID = 1L;
		
		public RosterAction(String name){
			super(name);
		}
		
		/**
		 * The card is shown only if it exists, so after a disconnect this item does nothing. The
		 * same rule holds for the distributor, keymap, linkmap, session, history and conference
		 * actions below.
		 */
		public void actionPerformed(ActionEvent ae){
			if (rosterCard != null){
				leftPanel.showCard(rosterCard);	
				rosterToggle.setSelected(true);
			}
		}
	}

	class DistributorAction extends MtbAbstractAction {
		
		private static final long serialVersionUID = 1L;

		public DistributorAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent ae){
			// The distributor card has no toggle button to select, unlike the other cards.
			if (distributorCard != null){
				leftPanel.showCard(distributorCard);
			}
		}
	}	
	
	class KeymapAction extends MtbAbstractAction {
		
		private static final long serialVersionUID = 1L;

		public KeymapAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent ae){
			if (keymapCard != null){
				leftPanel.showCard(keymapCard);
				keymapToggle.setSelected(true);
			}
		}
	}	

	class LinkmapAction extends MtbAbstractAction {
		
		private static final long serialVersionUID = 1L;

		public LinkmapAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent ae){
			if (linkmapCard != null){
				leftPanel.showCard(linkmapCard);
				linkmapToggle.setSelected(true);
			}
		}
	}	

	class SessionAction extends MtbAbstractAction {
		
		private static final long serialVersionUID = 1L;

		public SessionAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent ae){
			if (sessionCard != null){
				leftPanel.showCard(sessionCard);
				sessionToggle.setSelected(true);
			}
		}
	}	
	
	class HistoryAction extends MtbAbstractAction {

		private static final long serialVersionUID = 1L;
		 
		public HistoryAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent ae){
			if (historyCard != null){
				leftPanel.showCard(historyCard);
				historyToggle.setSelected(true);
			}
		}
	}	
	
	class ConferenceAction extends MtbAbstractAction {

		private static final long serialVersionUID = 1L;

		public ConferenceAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent ae){
			if (conferenceCard != null){
				leftPanel.showCard(conferenceCard);
				conferenceToggle.setSelected(true);
			}
		}
	}		
	
	class HostAction extends AbstractAction {		

		private static final long serialVersionUID = 1L;

		public HostAction(String name){
			super(name);
		}
		
		/**
		 * The click does nothing. The action is only switched on by enableHostAction and off by
		 * the disconnect and reconnect paths.
		 */
		public void actionPerformed(ActionEvent ae){
		}
	}

	class KeymapDefaultAction extends AbstractAction{
		
		private static final long serialVersionUID = 1L;

		public KeymapDefaultAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent e) {
			// Auth.Result.Bean must be present in SystemDataBean, because isSupervisor is called
			// on it directly. Non-supervisors get the restricted-feature message, and only
			// supervisors reach KeymapDefault.
			if (!((AuthResultBean) SystemDataBean.getAttribute("Auth.Result.Bean")).isSupervisor()) {
				String title = (String) SystemDataBean.getAttribute(KEY_FEATURERESTRICTEDTITLE);
				String message = (String) SystemDataBean.getAttribute(KEY_FEATURERESTRICTEDSUPERVISOR);
				HsJOptionPane.showMessageDialog(null, message, title, HsJOptionPane.INFORMATION_MESSAGE);
			} else { // Supervisor User
				new KeymapDefault(authInputBean);
			}
		}
	}
	
	class LinkmapDefaultAction extends AbstractAction{
		
		private static final long serialVersionUID = 1L;

		public LinkmapDefaultAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent e) {
			if (!((AuthResultBean) SystemDataBean.getAttribute("Auth.Result.Bean")).isSupervisor()) {
				String title = (String) SystemDataBean.getAttribute(KEY_FEATURERESTRICTEDTITLE);
				String message = (String) SystemDataBean.getAttribute(KEY_FEATURERESTRICTEDSUPERVISOR);
				HsJOptionPane.showMessageDialog(null, message, title, HsJOptionPane.INFORMATION_MESSAGE);
			} else { // Supervisor User			
				new LinkmapDefault(authInputBean);
			}
		}
	}
	
	class ChangePasswordAction extends AbstractAction{
		
		private static final long serialVersionUID = 1L;

		public ChangePasswordAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent ae) {
			// PasswordChange receives the current company, user and password, and change() runs
			// its dialog and request.
			PasswordChange passwordChange = new PasswordChange(authInputBean, companyID, userID, password);
			passwordChange.change();
			if (passwordChange.isSuccessful()) {
				//Replace password with new password
				String pwd = new String(passwordChange.getPasswordPanel().getPassword());
				loginPanel.setUserPassword(pwd);
				// On success the new password replaces the stored one in both the login panel and
				// the UserPassword attribute.
				SystemDataBean.setAttribute("UserPassword", pwd);
			} else {
				logger.debug("Failure/cancel in changing password");
			}
		}
	}

	class CertificateAction extends MtbAbstractAction{
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * getCertificate fills these. They stay null when SSL_CO is false or the connection fails.
		 */
		Certificate[] certs = null;
		CertificatePanel certPanel = null;
		
		public CertificateAction(String name){
			super(name);
		}
		
		public void getCertificate(){
			if (Hsim.SSL_CO){
				//Open connection to https URL to cause the handshake
				try {
					// ServerURL must be an https URL: any other scheme makes the
					// HttpsURLConnection cast throw. That exception, like any handshake failure,
					// is caught and logged, and the method returns early.
					String svrURL = (String)SystemDataBean.getAttribute("ServerURL");
					URL url = new URL(svrURL);
					HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
					conn.connect();
					certs = conn.getServerCertificates();
					conn.disconnect();
				} catch (Exception e){
					logger.error("Exception in getting SSL certificate:" +e);
					return;
				}
	
				//Get X509 certificate details 
				if (certs != null){
					//leaf is at position zero and is usable by certPanel
		            X509Certificate cert = (X509Certificate) certs[0];
			        certPanel = new CertificatePanel(cert);
				}	
			}
		}
		
		public void actionPerformed(ActionEvent ae){
			// The dialog shows the panel built by an earlier getCertificate call. This method does
			// not fetch the certificate itself.
			HsJOptionPane.showMessageDialog(null, certPanel, certPanel.getTitle(), HsJOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	class UserProfileAction extends AbstractAction{
		
		private static final long serialVersionUID = 1L;

		public UserProfileAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent ae) {
			new UserProfileChange(authInputBean, companyID, userID);
		}
	}	
	
	class LocalSettingsAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public LocalSettingsAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent ae){
			new SettingsChange();
		}
	}

	class StatusAction extends MtbAbstractAction{
		
		private static final long serialVersionUID = 1L;
		/**
		 * A value of -1, set by the one-argument constructor, makes actionPerformed return at
		 * once.
		 */
		private int actionStatus;
		
		public StatusAction(String name){
			this(name, -1);
		}

		public StatusAction(String name, int status){
			super(name);
			this.actionStatus = status;
		}
		
		public void actionPerformed(ActionEvent ae){
			if (actionStatus == -1){
				return;
			}
			// A valid code is turned into presence type, show and description and sent over cb,
			// the status bar shows the code, and presenceStatus records this action's NAME. For
			// example, the Away action stores "Away".
			if (Status.isValidPresence(actionStatus)){
				String type = Status.getType(actionStatus);
				String show = Status.getShow(actionStatus);
				String desc = Status.getDescription(actionStatus);
				JbUser.sendPresence(cb, null, type, show, desc);
				statusBar.setUserStatus(actionStatus);
				presenceStatus = (String)this.getValue(Action.NAME);
			} else {
				Hsim.logger.warn("Error in status action: unknown status" + actionStatus);
			}
		}		
	}
	
	class PhoneAction extends AbstractAction{
		
		private static final long serialVersionUID = 1L;
		/**
		 * Two launchers are built once and chosen per click by PHONEFLAG: an external program and
		 * a browser.
		 */
		private ExtAppAction skypeAction;
		private BrowserAction browserAction;
		private String voipURL;
		
		public PhoneAction(String name){
			super(name);
			// The Skype launcher holds the phoneCommand value from construction time, so later
			// changes to the field do not reach it.
			skypeAction = new ExtAppAction("Skype", phoneCommand);
			browserAction = new BrowserAction("Phono");			
		}

		public void actionPerformed(ActionEvent ae){
		   //Build the URL at each use, so it carries the current login
		   voipURL = null;
		   if (voipURL == null){
				
			   //Keep the server URL's scheme, so an https server keeps the password encrypted
			   voipURL = serverURL;
			   // The servlet path from VoIP.Servlet is appended directly to serverURL, so any
			   // separator between them must come from those two values.
			   voipURL = voipURL + (String)SystemDataBean.getAttribute("VoIP.Servlet");
			   
			   //Append CO & USER & PWD & LC parameters 
			  
			   //CO=
			   String voipCompany = "CO=" + SystemUtil.urlEncode(companyID);  
			   
			   //USER=
			   String voipUser = "&USER=";
			   voipUser += SystemUtil.urlEncode(userID);
			   			   	   
			   //PWD=
			   String voipPwd = "&PWD=" + SystemUtil.urlEncode(new String(password));

			   //LC=
			   String voipLocale = "&LC=" + SystemUtil.urlEncode(locale.toString());
			   
			   // The result has the form serverURL + servlet +
			   // "?CO=<company>&USER=<user>&PWD=<password>&LC=<locale>", with each value passed
			   // through SystemUtil.urlEncode and the locale rendered by toString, for example
			   // en_US.
			   voipURL += "?" + voipCompany + voipUser + voipPwd + voipLocale;

			   //Pass the phone url to the Phono browser 
			   browserAction.setURL(voipURL);
		   }			   
			   
		   // (PHONEFLAG & 63) % 8 equals PHONEFLAG & 7. For example, 9 gives 1 and launches the
		   // external program, 66 gives 2 and launches the browser, and 8 gives 0 and does
		   // nothing.
		   switch ((PHONEFLAG & 63) % 8){
				case 1:
					skypeAction.actionPerformed(ae);
					break;
				case 2:
					browserAction.actionPerformed(ae);
					break;
				default:
			}
		}
	}
	
	class ExtAppAction extends AbstractAction {

		private static final long serialVersionUID = 1L;
		/**
		 * cmd is the program to run and parms its argument string. resetParms clears parms after
		 * each launch.
		 */
		String cmd;
		String parms = "";
		boolean resetParms = false;
		
		public ExtAppAction(String name, String cmd){
			super(name);
			this.cmd = cmd;
		}
		
		public void actionPerformed(ActionEvent ae){
			try {
				// Arguments are split on runs of whitespace: "  -a   b " becomes ["-a", "b"], and
				// a blank string gives none. The else branch leaves splitting of the whole "cmd
				// parms" line to Runtime.exec. A null cmd makes new File throw, which is caught
				// and logged below.
				if (new File(cmd).isFile()){
					//Keep an installed program path whole, even with spaces
					String[] args = parms.trim().isEmpty() ? new String[0] : parms.trim().split("\\s+");
					String[] cmdArray = new String[args.length + 1];
					cmdArray[0] = cmd;
					System.arraycopy(args, 0, cmdArray, 1, args.length);
					Runtime.getRuntime().exec(cmdArray);
				} else {
					Runtime.getRuntime().exec(cmd +" " +parms);
				}
			}catch(Exception e){
				logger.error(e.toString());
			}
			// The reset happens whether or not the launch succeeded.
			if (resetParms){
				setParameters("");
			}
	    }
		
		public void setCommand(String cmd){
			this.cmd = cmd;
		}
		
		public String getCommand(){
			return this.cmd;
		}
		
		public void setParameters(String parms){
			this.parms = parms;
		}		
		
		public String getParameters(){
			return this.parms;
		}	
		
		public void setResetParms(boolean reset){
			this.resetParms = reset;
		}	
		
		public boolean getResetParms(){
			return this.resetParms;
		}	
	}
	
	class BrowserAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		/**
		 * A null url makes the click do nothing. parms is not used when launching.
		 */
		String url;
		String parms = "";
		
		public BrowserAction(String name){
			this(name,null);
		}

		public BrowserAction(String name, String url){
			super(name);
			if (url != null){
				this.url = url;
			}
		}
		
		public void actionPerformed(ActionEvent ae){
			if (url != null){
				BrowserSelect.launchBrowser(url);
			}	
		}
		
		public void setURL(String url){
			this.url = url;
		}
		
		public String getURL(){
			return this.url;
		}
	}
	
	//Parent class for Shop opening and closing
	abstract class CommandAction extends AbstractAction{
		
		private static final long serialVersionUID = 1L;
		/**
		 * Subclasses fill msgSuccess and msgFailure in setAction; null means the ExecActionCommand
		 * defaults are used. A null selectPanel sends the command without a confirmation dialog.
		 */
		String msgSuccess;
		String msgFailure;
		ShopStatusPanel selectPanel;
		
		public CommandAction(String name){
			super(name);
		}

		public void actionPerformed(ActionEvent ae){
			//Present confirmation dialog if user has sufficient authority for action
			if (!((AuthResultBean)SystemDataBean.getAttribute("Auth.Result.Bean")).isSupervisor()) {
				String title = (String) SystemDataBean.getAttribute(KEY_FEATURERESTRICTEDTITLE);
				String message = (String) SystemDataBean.getAttribute(KEY_FEATURERESTRICTEDSUPERVISOR);
				HsJOptionPane.showMessageDialog(null, message, title, HsJOptionPane.INFORMATION_MESSAGE);
			} else { // Supervisor User
				// Only supervisors get here, and the command is sent either at once or after the
				// panel's dialog.
				if (selectPanel == null){
					sendCommand();
				} else {
					// The command is sent only when the first of the panel's buttons (index 0) is
					// chosen. Any other button or closing the dialog sends nothing.
					if (HsJOptionPane.showOptionDialog(null, selectPanel,
							selectPanel.getTitle(), HsJOptionPane.DEFAULT_OPTION, HsJOptionPane.PLAIN_MESSAGE, 
							null, selectPanel.getButtons(), selectPanel.getButtons()[0])
							== 0 ){						
						sendCommand();					
					} 
				}
			}
		}

		public void sendCommand(){
			RequestBeanCommand reqBean = new RequestBeanCommand(authInputBean);
			// setAction must run before execute, because it fills the request name and parameters
			// and also sets the messages used below.
			setAction(reqBean);

			//Execute the command on the server
			ExecActionCommand cmd = new ExecActionCommand(reqBean);
			cmd.execute();
			ResponseBean resBean = cmd.getResponseBean();

			//Present error messages
			MessageDialog msg = new MessageDialog(ExecActionCommand.TITLE);
			// Status code 0 means success. A null response and any non-zero code both take the
			// error branch.
			if (resBean != null && resBean.getStatusCode() == 0){
				msg.setMessageType(MessageDialog.INFORMATION_MESSAGE);
				if (msgSuccess==null){
					msg.showDialog(ExecActionCommand.MESSAGESUCCESS);
				} else {
					msg.showDialog(msgSuccess);
				}
			} else {
				msg.setMessageType(MessageDialog.ERROR_MESSAGE);
				if (resBean == null){
					//No response from server
					msg.showDialog(msgFailure == null ? ExecActionCommand.MESSAGEFAILURE : msgFailure);
				} else {
					// The default message is MESSAGEFAILURE followed by the code: for code 5 it
					// ends in "5". It is set before showDialog(int) is called with that same code.
					msg.setDefaultMessage(ExecActionCommand.MESSAGEFAILURE + resBean.getStatusCode());
					if (msgFailure == null){
						msg.showDialog(resBean.getStatusCode());
					} else {
						msg.showDialog(msgFailure);
					}
				}
			}
		}	
		
		abstract public void setAction(RequestBeanCommand reqBean);		
	}
	
	class ShopOpenAction extends CommandAction{
		private static final long serialVersionUID = 1L;
		
		private static final String KEY_OPENINGSUCCESS = "Command.Opening.Success";
		private static final String KEY_OPENINGFAILURE = "Command.Opening.Failure";
		
		public ShopOpenAction(String name){
			super(name);
			// The panel is created once and reused, so its selection carries over between clicks.
			selectPanel = new ShopStatusPanel();
		}
		
		public void setAction(RequestBeanCommand reqBean){
			reqBean.setName("SHOPOPEN");
			reqBean.setParm("duration", selectPanel.getTime());	
			msgFailure = (String) SystemDataBean.getAttribute(KEY_OPENINGFAILURE);
			msgSuccess = (String) SystemDataBean.getAttribute(KEY_OPENINGSUCCESS);
			Object[] messageArguments = {selectPanel.getTime()};
			// msgSuccess is read fresh as a pattern on each call before being formatted, so
			// earlier formatting does not build up. With the pattern "Open for {0}" and time 30,
			// it becomes "Open for 30".
			formatter.applyPattern(msgSuccess);
			msgSuccess = formatter.format(messageArguments);
		}
	}

	class ShopCloseAction extends CommandAction{
		private static final long serialVersionUID = 1L;
		
		private static final String KEY_CLOSINGSUCCESS = "Command.Closing.Success";
		private static final String KEY_CLOSINGFAILURE = "Command.Closing.Failure";
		
		public ShopCloseAction(String name){
			super(name);
			selectPanel = new ShopStatusPanel(false);
		}
		
		public void setAction(RequestBeanCommand reqBean){
			reqBean.setName("SHOPCLOSE");
			reqBean.setParm("duration", selectPanel.getTime());	
			msgFailure = (String) SystemDataBean.getAttribute(KEY_CLOSINGFAILURE);
			msgSuccess = (String) SystemDataBean.getAttribute(KEY_CLOSINGSUCCESS);
			Object[] messageArguments = {selectPanel.getTime()};
			formatter.applyPattern(msgSuccess);
			msgSuccess = formatter.format(messageArguments);
		}
	}
	
	class NativeLAFAction extends AbstractAction {

		private static final long serialVersionUID = 1L;
		private final String NATIVELAF = UIManager.getSystemLookAndFeelClassName();
		
		public NativeLAFAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent ae){
			// Metal themes only take effect under the cross-platform look and feel, so the Theme
			// menu is disabled under the native one.
			GuiUtilities.switchLAF(window, NATIVELAF, desktop);
			//Disable theme selections
			commands.setActionEnabled(NAME_THEMEACTION, false);
		}
	}
	
	class JavaLAFAction extends AbstractAction {

		private static final long serialVersionUID = 1L;
		private final String JAVALAF = UIManager.getCrossPlatformLookAndFeelClassName();
		
		public JavaLAFAction(String name){
			super(name);
		}		
		
		public void actionPerformed(ActionEvent ae){
			// Switching back to the cross-platform (Metal) look and feel makes the theme choices
			// usable again.
			GuiUtilities.switchLAF(window, JAVALAF, desktop);
			//Enable theme selections
			commands.setActionEnabled(NAME_THEMEACTION, true);		
		}
	}
	
	class ThemeAction extends AbstractAction{

		private static final long serialVersionUID = 1L;

		public ThemeAction(String name){
			super(name);
			// Starts disabled to match the native look and feel that main installs at startup.
			setEnabled(false);
		}		
		
		public void actionPerformed(ActionEvent ae){
		}
	}
	
	class NormalThemeAction extends AbstractAction{

		private static final long serialVersionUID = 1L;
		private MetalTheme normalTheme = new DefaultMetalTheme();
		
		public NormalThemeAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent ae){
			GuiUtilities.switchTheme(window, normalTheme, desktop);
		}
	}
	
	class PresentationThemeAction extends AbstractAction{

		private MetalTheme presentationTheme = new PresentationMetalTheme();
		private static final long serialVersionUID = 1L;
		
		public PresentationThemeAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent ae){
			GuiUtilities.switchTheme(window, presentationTheme, desktop);
		}
	}

	class AboutAction extends AbstractAction {

		private static final long serialVersionUID = 1L;
		
		public AboutAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent ae){
			AboutPanel aboutPanel = new AboutPanel();
			HsJOptionPane.showMessageDialog(null, aboutPanel, 
					aboutPanel.getTitle(),
					HsJOptionPane.INFORMATION_MESSAGE);
		}	
	}

	class UpdaterAction extends AbstractAction {

		private static final long serialVersionUID = 1L;
		
		public UpdaterAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent ae){
			startUpdater("/checknow");
		}	
		
		public void startUpdater(String cmdParms){
			try {
				// The updater.exe command is resolved by the operating system when exec starts it.
				// LoginAction passes /silent and this menu item passes /checknow. If the process
				// cannot start, the IOException is logged and otherwise ignored.
				Runtime.getRuntime().exec("updater.exe " + cmdParms);			
			} catch (IOException e){
				logger.error("Failed to check for software updates: cannot find updater.exe");
			}
		}
	}

	class PhoneStatusAction extends AbstractAction implements Runnable{

		private static final long serialVersionUID = 1L;
		
		private final String KEY_TITLE = "VoIP.Status.Progress.Title";
		private final String KEY_MESSAGE = "VoIP.Status.Progress.Message";
		private final String KEY_MAXTIME = "VoIP.Status.Progress.MaxTime";
		
		private final int ONE_SECOND = 1000;
		private ProgressMonitor pm;
		private int minTime = 0;
		private int timeElapsed = 0;
		private javax.swing.Timer timer;
		private Thread thread;
		private String progressTitle = (String) SystemDataBean.getAttribute(KEY_TITLE);
		private String progressMessage = (String) SystemDataBean.getAttribute(KEY_MESSAGE);
		/**
		 * Field initializers run when buildMenuToolBar constructs this action, so
		 * VoIP.Status.Progress.MaxTime must be an integer string. A value of "20" gives 20000 ms.
		 */
		private int maxTime = ONE_SECOND * Integer.parseInt((String)SystemDataBean.getAttribute(KEY_MAXTIME));		
		public PhoneStatusAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent ae){
			//Store progress message
			Object[] messageArguments = {maxTime/ONE_SECOND};
			// The argument is maxTime converted back to seconds, 20 in the example above. The
			// field is replaced by the formatted text.
			formatter.applyPattern(progressMessage);
			progressMessage = formatter.format(messageArguments);

			
			//Set up a progress monitor while waiting
			pm = new ProgressMonitor(null, progressMessage, "", minTime, maxTime);
			pm.setProgress(minTime);
			// The monitor pops up only when the wait looks longer than 3 s, so a quick panel build
			// shows no progress dialog.
			pm.setMillisToDecideToPopup(3000);

			//Set progress title			
			UIManager.put("ProgressMonitor.progressText", progressTitle);
			
			//reset the time counter
			timeElapsed = 0;
			// The timer only advances the bar once a second and stops on cancel or at maxTime.
			// Cancelling does not stop the worker thread, whose dialog still appears.
			timer = new javax.swing.Timer(ONE_SECOND, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					timeElapsed += ONE_SECOND;
					int remain = maxTime - timeElapsed;
					int esec = remain / ONE_SECOND;
				    pm.setProgress(timeElapsed);
					if (pm.isCanceled()) {
						timer.stop();
					}
					if (timeElapsed >= maxTime) {       
						timer.stop(); 
					}
				}
			});
			timer.start();

			//Build the VoIP status panel in a separate thread
			thread = new Thread(this);
			// Building the panel on its own thread keeps the event thread free, so the timer keeps
			// ticking while the panel is constructed.
			thread.start();
		}
		
        /**
         * The worker closes the timer and monitor once the panel is constructed, whichever
         * finishes first, and then shows the dialog from this thread.
         */
        public void run(){
			logger.debug("thread running");
        	VoIPStatusPanel voipStatusPanel = new VoIPStatusPanel();
			logger.debug("thread ended");
			if (timer != null){
				timer.stop();
			}
			if (pm != null){
				pm.close();
			}

			// backgroundUpdate runs after the progress monitor is closed and before the dialog is
			// shown.
			voipStatusPanel.backgroundUpdate();	
			//Present status panel
			HsJOptionPane.showMessageDialog(null, voipStatusPanel, 
					voipStatusPanel.getTitle(),
					HsJOptionPane.INFORMATION_MESSAGE);
							
        }

	}

	class ReportAction extends AbstractAction {
		
		private static final long serialVersionUID = 1L;
		
		private ReportSelectPanel selectPanel;
		
		public ReportAction(String name){
			super(name);
		}
		
		public void actionPerformed(ActionEvent ae){
			//Present confirmation dialog if user has sufficient authority for action
			if (!((AuthResultBean)SystemDataBean.getAttribute("Auth.Result.Bean")).isSupervisor()) {
				String title = (String) SystemDataBean.getAttribute(KEY_FEATURERESTRICTEDTITLE);
				String message = (String) SystemDataBean.getAttribute(KEY_FEATURERESTRICTEDSUPERVISOR);
				HsJOptionPane.showMessageDialog(null, message, title, HsJOptionPane.INFORMATION_MESSAGE);
			} else { // Supervisor User
		        // The panel is created on first use and kept, so entries carry over between
		        // clicks. Cancel calls reset to restore the default selections.
		        if(selectPanel == null){
		        	selectPanel = new ReportSelectPanel();
		        }
		        
		        if (HsJOptionPane.showOptionDialog(null, selectPanel,
				selectPanel.getTitle(), HsJOptionPane.DEFAULT_OPTION, HsJOptionPane.PLAIN_MESSAGE, 
				null, selectPanel.getButtons(), selectPanel.getButtons()[0])
				== 0 ){
					// Invalid entries call actionPerformed again, reopening the dialog with the
					// entries as typed until they validate or the user cancels.
					if (selectPanel.validateEntries()){
						//Call server for report
						Cursor cursor = getCursor();
						// getCursor and setCursor belong to the enclosing Hsim window. The wait
						// cursor covers the synchronous server call, and the old cursor is
						// restored afterwards.
						setCursor(new Cursor(Cursor.WAIT_CURSOR));
						JasperPrint report = getReportFromServer();
						setCursor(cursor);
						if (report != null){
							//Display returned report
				        	logger.debug("A report was returned from server");
							new ReportViewer(report);
						} else {
				        	logger.debug("No report returned from server");
						}
					} else {
						actionPerformed(ae);
					}
				} else {
					//User cancelled: present default selections
					selectPanel.reset();
				}
			}
		}

		/**
		 * Returns the printed report, or null after showing a message when there is no response or
		 * the status code is non-zero.
		 */
		private JasperPrint getReportFromServer(){
			//Compose request bean
			RequestBeanReport reqBean = new RequestBeanReport(authInputBean);
			reqBean.setName(selectPanel.getReport());
			reqBean.setMap(selectPanel.getParameterMap());
			
			//Execute the report on the server
			ExecActionReport report = new ExecActionReport(reqBean);
			report.execute();
			
			ResponseBean resBean = report.getResponseBean();
			if (resBean == null){
				//No response from server
				new MessageDialog(ExecActionReport.TITLE).showDialog(ExecActionReport.MESSAGEFAILURE);
				return null;
			}
			// For status code 3, the message text is MESSAGEFAILURE followed by "3". A zero code
			// means the response is a ResponseBeanReport carrying the printed report.
			if (resBean.getStatusCode() != 0){
				//present message dialog about error
				String msg = ExecActionReport.MESSAGEFAILURE;
				msg += resBean.getStatusCode();
				new MessageDialog(ExecActionReport.TITLE, resBean.getStatusCode(), msg).showDialog();	
				return null;
			} else {
				return ((ResponseBeanReport)resBean).getPrintReport();
			}
		}
	}
}
