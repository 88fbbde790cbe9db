/*
 * Runs the desktop side of an instant-messaging client as an abstract Swing frame. The constructor
 * calls init, which merges the system bundle, command-line flags, licensee, user and settings
 * properties and the locale bundle into the static SystemDataBean store, sets up log4j and derives
 * server URLs. It then builds the desktop and shows the login dialog. A confirmed login runs
 * connect, which authenticates over HTTP, opens a Jabber connection directly or through an
 * HttpTunnel, logs in and builds the cards and menus. Most state passes between steps and to other
 * classes as SystemDataBean attributes. Subclasses supply the menu bar and actions through the
 * abstract methods.
 */
package core;

import com.zalvirio.httptunnel.client.HttpTunnel;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Properties;

import javax.swing.Timer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import shared.AuthInputBean;
import shared.AuthResultBean;
import shared.JIDUtil;
import shared.JbUser;
import shared.PacketLogger;
import shared.RequestBean;
import shared.ResponseBean;
import shared.ResponseBeanAuth;
import shared.SystemUtil;

import support.Audio;
import support.ExecActionAuth;
import support.MuffinStore;
import support.SystemDataBean;
import support.Wallpaper;

/**
 * The three interfaces are served by connectionChanged (reconnect on a lost link), receivedChange
 * (swap the right-hand card as session dialogs open and close) and run (log cleanup on a thread
 * started by the constructor).
 */
abstract public class HsimBasic
	extends javax.swing.JFrame 
	implements org.jabber.jabberbeans.ConnectionListener, SessionPaneChangeListener, Runnable {

    private static final long serialVersionUID = 1L;
    
    /**
     * Protocol prefixes: initServerSettings picks one from SSL_AUTH for the auth servlet, and
     * connect picks one again from SSL_CO for all other servlets.
     */
    static final String HTTP = "http://";
    static final String HTTPS = "https://";
    /**
     * Command-line flags are lower-cased before they are compared with these, so "TRUE" or "False"
     * are accepted as well.
     */
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    public static final String $QUEUE = "$QUEUE";

    private static final String DOT = ".";
    private static final String AT = "@";
    /**
     * Used as the base directory in sandbox mode, which makes userDataDir a bare subdirectory
     * string, and as the empty pattern of the message formatter.
     */
    static final String EMPTY = "";
    /**
     * Appended after the product version so userDataDir still ends in a separator and file names
     * can be concatenated directly onto it.
     */
    private static final String FILESEPARATOR = "/";
    
    /**
     * Index 0 is the wallpaper card and index 1 the session pane; buildDesktop adds them under
     * these names and receivedChange switches between them.
     */
    private static String[] RIGHTCARDNAMES = 
        {
            "WALLPAPER",
            "SESSION"
        };
    
    /**
     * buildFlipCards adds cards by index: 0 roster, 1 linkmap, 2 keymap, 3 conference, 4 session,
     * 5 history, 6 distributor, so reordering this array renames the cards.
     */
    private static String[] LEFTCARDNAMES = 
        {
            "ROSTER",
            "LINKMAP",
            "KEYMAP",
            "CONFERENCE",
            "SESSION",
            "HISTORY",
            "DISTRIBUTOR"
        };
    

	/**
	 * Keys into the SystemDataBean attribute table, which is filled from the system bundle,
	 * command arguments, the three properties sources, the message bundles and, after login, the
	 * auth server's transfer hash.
	 */
	private static final String KEY_WINDOWSIZE = "WindowSize";
	private static final String KEY_DIVIDERSIZE = "DividerSize";
	private static final String KEY_MENUINSERTPOSITION = "MenuInsertPosition";
	private static final String KEY_DIVIDERLOCATION = "DividerLocation";
	private static final String KEY_ROSTERDIVIDERLOCATION = "RosterDividerLocation";
	private static final String KEY_DISTRIBUTORINROSTER = "ShowDistributorInRoster";
	private static final String KEY_TOOLBARINKEYMAP = "ShowToolbarInKeymap";
	private static final String KEY_TOOLBARINLINKMAP = "ShowToolbarInLinkmap";
	private static final String KEY_TOOLBARINSESSION = "ShowToolbarInSession";
	private static final String KEY_TOOLBARINHISTORY = "ShowToolbarInHistory";
	/**
	 * When true, initServerSettings builds the auth servlet URL with https; the other servlet URLs
	 * follow the server-side SSL flag instead.
	 */
	private static final String KEY_SSL_AUTH = "SSL.Auth";
	private static final String KEY_IMLOGINDIGEST = "Im.Login.Digest";
	/**
	 * Parsed in init and handed to JbUser.setRetry before any connection is attempted.
	 */
	private static final String KEY_CONNECTIONRETRY = "Connection.Retry";
	private static final String KEY_USERDATAMIGRATION = "User.Data.Migration.Enabled";
	private static final String KEY_USERDATASUBDIROLD = "User.Data.Subdir.Old";
	private static final String KEY_LOCALE = "Locale";
	private static final String KEY_REVDATE = "LastModified";
	private static final String KEY_WALLPAPER = "Wallpaper";
	private static final String KEY_WALLPAPERTYPE = "Wallpaper.Type";
	private static final String KEY_WALLPAPERSOURCE = "Wallpaper.Source";
	private static final String KEY_WALLPAPERBACKGROUND = "Wallpaper.Background";
	private static final String KEY_COMMLOGGERNAME = "Im.Comm.Logger";
	/**
	 * The attribute's value is itself a log4j property key, whose value in the log4j properties is
	 * the appender file name that init rewrites.
	 */
	private static final String KEY_COMMLOGGERAPPENDERFILE = "Im.Comm.Logger.Appender.File";
	private static final String KEY_ROOTLOGGERAPPENDERFILE = "Im.Root.Logger.Appender.File";
	private static final String KEY_USERDATASUBDIR = "User.Data.Subdir";
	/**
	 * When true, the product version plus a separator is appended to userDataDir, so each version
	 * keeps its own data directory.
	 */
	private static final String KEY_APPENDVERSION = "User.Data.Subdir.Append.Version";
	private static final String KEY_PRODUCTVERSION = "Product.Version";
	private static final String KEY_USEWEBSTART = "webstart.use";
	private static final String KEY_USEWEBSTARTSANDBOX = "webstart.sandbox.use";
	private static final String KEY_USEWEBSTARTMUFFIN = "webstart.muffin.use";
	private static final String KEY_LOG4JREDIRECT2CONSOLE = "log4j.redirect2.console";
	private static final String KEY_LOG4JTHRESHOLD = "log4j.threshold";
	private static final String KEY_LOG4JCONFIG = "log4j.config";
	private static final String KEY_LOG4JCONFIGCONSOLE = "log4j.config.console";
	/**
	 * Read by run; a value of 0 disables log cleanup entirely.
	 */
	private static final String KEY_LOGGINGCLEANUPTHRESHOLD = "Logging.Cleanup.Threshold";
	private static final String KEY_USERHOME = "user.home";
	private static final String KEY_SYSTEMBUNDLE = "resources.system";
	private static final String KEY_MESSAGEBUNDLE = "resources.messages";
	/**
	 * These three hold bare file names in the system bundle; init rewrites them in place to paths
	 * under userDataDir.
	 */
	private static final String KEY_LICENSEEFILE = "Licensee.File";
	private static final String KEY_USERFILE = "User.File";
	private static final String KEY_SETTINGSFILE = "Settings.File";
	private static final String KEY_TITLEICON = "Title.Icon";
	private static final String KEY_COMPANYNAME = "Company.Name";
	private static final String KEY_ROSTERROOT = "Roster.Label.Root";
	private static final String KEY_DISTRIBUTORROOT = "Distributor.Label.Root";
	private static final String KEY_CONFERENCEROOT = "Conference.Label.Root";
	private static final String KEY_CONFERENCESUBDOMAIN = "Conference.Subdomain";
	private static final String KEY_CONNFAILUREIM = "Connection.Failure.IM";
	private static final String KEY_CONNFAILURETITLE = "Connection.Failure.Title";
	private static final String KEY_KEYMAPTITLE = "Keymap.Title";
	private static final String KEY_LINKMAPTITLE = "Linkmap.Title";
	private static final String KEY_SESSIONTITLE = "Session.Title";
	private static final String KEY_HISTORYTITLE = "History.Title";
	private static final String KEY_WINDOW = "Window";
	private static final String KEY_DESKTOP = "Desktop";
	private static final String KEY_COMPANYID = "CompanyID";
	private static final String KEY_USERID = "UserID";
	private static final String KEY_USERNAME = "Username";
        /**
         * connect stores the typed password here as a plain String attribute after a successful
         * login.
         */
        static final String KEY_USERPASSWORD = "UserPassword";
	private static final String KEY_USERJID = "UserJID";
	private static final String KEY_KEYMAPTABLE = "keymapTable";
	private static final String KEY_CONNECTIONBEAN = "ConnectionBean";
	private static final String KEY_SESSIONMAP = "SessionMap";
	private static final String KEY_ROSTERMAP = "RosterMap";
	private static final String KEY_LINKMAPTABLE = "linkmapTable";
	private static final String KEY_SESSIONTABLE = "sessionTable";
	private static final String KEY_CONFERENCEMAP = "ConferenceMap";
	private static final String KEY_CONFERENCESERVER = "ConferenceServer";
	private static final String KEY_BROWSERLAUNCHERSELECT = "Browser.Launcher.Select";
	private static final String KEY_USERDATADIR = "User.Data.Dir";
	private static final String KEY_SERVERBASE = "ServerBase";
	private static final String KEY_SERVERSUBDOMAIN = "ServerSubdomain";
    	private static final String KEY_ADMINJID = "Admin.JID";
	private static final String KEY_IMSERVER = "Im.Server";
	private static final String KEY_AUTHSERVLET = "Auth.Servlet";
	private static final String KEY_HTTPTUNNELSERVLET = "Http.Tunnel.Servlet";
    	/**
    	 * Values: 0 direct only, 1 always tunnel, 2 tunnel when direct fails; any other number
    	 * behaves like 0 in connect.
    	 */
    	private static final String KEY_HTTPTUNNELSETTING = "Http.Tunnel.Setting";
    	private static final String KEY_IMTIMESTAMPENABLED = "Im.timestamp.enabled";
	private static final String KEY_ADMINNAMEPARM = "Admin.Name.Parm";
	private static final String KEY_SHOPOPENSTATUS = "Shop.Open.Status";
	/**
	 * Arrives as a String from properties; init replaces it with a Boolean, which is the type
	 * connect casts it to.
	 */
	private static final String KEY_COBROWSEFLAG		= "Cobrowse.Flag";
	/**
	 * The attribute comes from the auth transfer hash and is read as an Integer in connect.
	 */
	static final String KEY_PHONEFLAG = "Phone.Flag";
        /**
         * connect keeps the low six bits, dividing by 8 for the client part and taking the
         * remainder by 8 for the operator part. Example: 19 gives 19 & 0x3F = 19, client 2,
         * operator 3, so phone actions are enabled but phone status is not (that needs operator
         * 1).
         */
        static int PHONEFLAG=0;
	private static final String KEY_UPLOADSERVLET = "Upload.Servlet";
	private static final String KEY_UPLOADSERVLETURL = "Upload.Servlet.URL";
	private static final String KEY_SPPROXYSERVLET = "SP.Proxy.Servlet";
	private static final String KEY_SPPROXYSERVLETURL = "SP.Proxy.Servlet.URL";
	private static final String KEY_SPSERVLET = "SP.Servlet";
	private static final String KEY_SPSERVLETURL = "SP.Servlet.URL";
	private static final String KEY_ISCSERVLET = "ISC.Servlet";
	private static final String KEY_ISCSERVLETURL = "ISC.Servlet.URL";
	private static final String KEY_REPORTSERVLET = "Report.Servlet";
	private static final String KEY_REPORTSERVLETURL = "Report.Servlet.URL";
	private static final String KEY_ISCSENDPROXYSERVLET = "ISCSend.Proxy.Servlet";
	private static final String KEY_ISCSENDPROXYSERVLETURL = "ISCSend.Proxy.Servlet.URL";
    private static final String KEY_COMMANDSERVLET = "Command.Servlet";
    private static final String KEY_COMMANDSERVLETURL = "Command.Servlet.URL";
	private static final String KEY_HTTPLISTENERSERVLET = "Http.Listener.Servlet";
	private static final String KEY_HTTPLISTENERSERVLETURL = "Http.Listener.Servlet.URL";
	private static final String KEY_CHATCLIENTDEFAULT = "Chat.Client.Default";
	private static final String KEY_ADMINISTRATOR = "Chat.Admin.Name";
	private static final String KEY_HISTORYLIMITDATE = "History.Limit.Date";
    /**
     * Milliseconds between presence re-announcements; 0 means the constructor creates no timer.
     */
    private static final String KEY_ANNOUNCEPRESENCECYCLE = "Announce.Presence.Cycle";
    private static final String KEY_AUDIOGREETINGENABLED = "Audio.Greeting.Enabled";
    /**
     * When this attribute is absent, setReadyState selects chat status and stores "Chat" as its
     * value.
     */
    private static final String KEY_STARTUPSTATUS = "Presence.Startup.Status";
	private static final String LOGINHEADER = "User login info";

	/**
	 * Package-visible keys so subclasses and peers can fetch the auth result, the auth input and
	 * the server URL from SystemDataBean.
	 */
	static final String KEY_AUTHRESULT = "Auth.Result.Bean";
        static final String KEY_AUTHINPUTBEAN = "Auth.Input.Bean";
        static final String KEY_SERVERURL = "ServerURL";
	
        /**
         * Created in init from getClass(), so it carries the concrete subclass name; it is null
         * until init reaches that point.
         */
        static Logger logger;
	/**
	 * Set once PropertyConfigurator has been applied the first time in init.
	 */
	static boolean log4jConfigured = false;
	static boolean log4jRedirect2Console = false;
    	
	/**
	 * Static defaults, overwritten in init from the system bundle, or by command arguments when
	 * given.
	 */
	static boolean useWebstart = false;
    	static boolean useWebstartMuffin = false;
    	static boolean useWebstartSandbox = false;
        static String log4jThreshold = "debug";

	/**
	 * Value forced into Http.Tunnel.Setting under a Web Start sandbox; connect re-parses the
	 * setting, so the override takes effect there.
	 */
	private static final String HTTPTUNNELENABLED = "1";
	
	/**
	 * Browser.Launcher.Select value stored when running under Web Start: 4 is the JNLP
	 * BasicService branch of support.BrowserSelect.
	 */
	private static final String WEBSTARTBROWSERSELECT = "4";

	/**
	 * Must be assigned before the frame is constructed, since the constructor prints every element
	 * and init passes it to setCommandParms.
	 */
	static String[] appArgs;
        /**
         * Server-side SSL flag from the auth result; it picks https for the servlet URLs, the SSL
         * IM port and whether a certificate is fetched.
         */
        static boolean SSL_CO = false;

	/**
	 * Passed as both arguments to setFrameSize.
	 */
	private static int WINDOWSIZE;
        private static int DIVIDERSIZE;
        private static int MENUINSERTPOSITION;
        /**
         * Passed to GuiUtilities.getSize with 100 to size the left card panel.
         */
        private static int DIVIDERLOCATION;
        /**
         * A percentage: connect divides by 100.0 for a proportional divider, so 30 puts the roster
         * divider at 30% of the split.
         */
        private static int ROSTERDIVIDERLOCATION;
        /**
         * Default retry count, replaced by the parsed Connection.Retry value in init.
         */
        private static int CONNECTIONRETRY = 1;
        private static boolean DISTRIBUTORINROSTER;
        private static boolean TOOLBARINKEYMAP;
        private static boolean TOOLBARINLINKMAP;
        private static boolean TOOLBARINSESSION;
        private static boolean TOOLBARINHISTORY;
        /**
         * Parsed in init after the properties import and parsed again in connect, so changes made
         * in between still count.
         */
        private static int HTTPTUNNELSETTING;
    
        private static int LOGGINGCLEANUPTHRESHOLD = 7; // logs older in days than this number will be cleaned up

        /**
         * Read once in init; unlike SSL_CO it is not changed by the login result.
         */
        private boolean SSL_AUTH;
        private boolean DIGEST;
        private boolean USERDATAMIGRATION;
        String serverBase;
        String serverProtocol;
        String serverSubdomain;
        /**
         * Protocol, optional subdomain and lower-cased base, rebuilt by initServerSettings and
         * again in connect with the SSL_CO protocol.
         */
        String serverURL;
        /**
         * Built in initServerSettings; stays null if the URL cannot be formed, and ExecActionAuth
         * then receives null.
         */
        private java.net.URL authServlet;
        private java.net.URL spProxyServlet;
        private java.net.URL uploadServlet;
        private java.net.URL iscSendProxyServlet;
        private java.net.URL reportServlet;
        private java.net.URL commandServlet;
        private java.net.URL spServlet;
        private java.net.URL iscServlet;
        private java.net.URL httpTunnelServlet;
        private java.net.URL httpListenerServlet;
        private String imServer;
        private String conferenceServer;
    	/**
    	 * userDataDir is the current data directory; userDataDirOld is the source for
    	 * migrateProperties.
    	 */
    	private String userDataDir;
    	private String userDataDirOld;
        private String userDataDirBase;
         
        /**
         * Built after login from the IM user name, the IM server and the URL-encoded friendly name
         * as resource.
         */
        private org.jabber.jabberbeans.util.JID userJID;
        private org.jabber.jabberbeans.util.JID adminJID;
        /**
         * Packet logger named by Im.Comm.Logger; connect passes it to every JbUser.connect call.
         */
        private PacketLogger commLogger;

    	/**
    	 * Parsed in init before the constructor checks it, since init runs first.
    	 */
    	private static int ANNOUNCEPRESENCECYCLE=0;
    
    	/**
    	 * Created only when the cycle is positive and started at the end of a successful connect.
    	 */
    	Timer announcePresenceTimer=null;

        String startupStatus;
        /**
         * The timer re-selects this status on every tick while it is non-null.
         */
        String presenceStatus;
    
    	/**
    	 * Created in connect when the tunnel setting is 1, or when it is 2 and the direct attempt
    	 * fails.
    	 */
    	HttpTunnel tunnel;
	/**
	 * Empty-pattern MessageFormat bound to the chosen locale.
	 */
	java.text.MessageFormat formatter;

	/**
	 * Alias of this frame, used when sizing the left panel.
	 */
	javax.swing.JFrame window = this;

	/**
	 * Must be built by buildMenuToolBar before login, since setReadyState inserts menus into it.
	 */
	javax.swing.JMenuBar menuBar;

	javax.swing.JSplitPane desktop;

	support.StatusBar statusBar;

	/**
	 * Card panels on the two sides of the desktop split; the left one receives its cards only
	 * after login.
	 */
	support.CardPanel leftPanel;
	private support.CardPanel rightPanel;

        /**
         * Vertical split with the roster on top and, when enabled, the distributor tree below.
         */
        javax.swing.JSplitPane rosterCard;
        private RosterPanel rosterPanel;
        javax.swing.JScrollPane distributorCard;
        KeymapPanel keymapCard;
        LinkmapPanel linkmapCard;
        SessionPanel sessionCard;
        HistoryPanel historyCard;
        javax.swing.JScrollPane conferenceCard;
        private javax.swing.JScrollPane wallpaperCard;

        /**
         * Registered with this frame as its change listener so dialog counts drive the right-hand
         * card.
         */
        SessionPane sessionPane;

        /**
         * Created after the first disconnect in the constructor; showLoginDialog and connect read
         * credentials and server base from it.
         */
        support.LoginPanel loginPanel;

        /**
         * Models published to SystemDataBean in setReadyState; sessionMap is kept across logins.
         */
        RosterMap rosterMap;
        KeymapTable keymapTable;
        LinkmapTable linkmapTable;
        SessionTable sessionTable;
        SessionMap sessionMap;
        ConferenceMap conferenceMap;

        String companyID;
        String userID;
        /**
         * Copied from the login panel in connect.
         */
        char[] password;
        java.util.Locale locale;

        /**
         * Set from a successful auth response; buildFlipCards and the rest of connect depend on
         * it.
         */
        AuthResultBean authResultBean;
        AuthInputBean authInputBean;
        /**
         * Live Jabber connection from JbUser.connect; null when no connect attempt has succeeded.
         */
        org.jabber.jabberbeans.ConnectionBean cb;
        /**
         * Set true only after a full successful connect, so connectionChanged ignores drops that
         * occur while connecting.
         */
        boolean monitorConnection;

        /**
         * Toggles returned by the MenuGroup in setReadyState, one for each card menu.
         */
        javax.swing.JToggleButton rosterToggle;
        javax.swing.JToggleButton keymapToggle;
        javax.swing.JToggleButton linkmapToggle;
        javax.swing.JToggleButton conferenceToggle;
        javax.swing.JToggleButton sessionToggle;
        javax.swing.JToggleButton historyToggle;

        /**
         * Card menus placed in the menu bar; setReadyState removes the previous ones before adding
         * new ones.
         */
        javax.swing.JMenu rosterMenu;
        javax.swing.JMenu keymapMenu;
        javax.swing.JMenu linkmapMenu;
        javax.swing.JMenu conferenceMenu;
        javax.swing.JMenu sessionMenu;
        javax.swing.JMenu historyMenu;

            /**
             * Absolute paths taken from SystemDataBean after init has prefixed them with
             * userDataDir.
             */
            String userFile;
            String licenseeFile;
            String settingsFile;
        
        /**
         * userID@companyID, both lower-cased, passed to HttpTunnel to identify the session.
         */
        private String sessionKey;
    	
	/**
	 * init must run before any layout, since it fills the static sizes and the title used below.
	 * Each step depends on the one before it.
	 */
	public HsimBasic() {
		super();
                for (int i=0; i<appArgs.length; i++){
                    System.out.println("Hpsw: "+appArgs[i]);
                }
		init();
		setTitle((String)SystemDataBean.getAttribute(KEY_COMPANYNAME));
		// WINDOWSIZE is used for both width and height.
		support.GuiUtilities.setFrameSize(this, WINDOWSIZE, WINDOWSIZE);
		support.GuiUtilities.centerOnScreen(this);
		buildMenuToolBar();
		buildDesktop();
		statusBar = new support.StatusBar();
		getContentPane().add(statusBar, java.awt.BorderLayout.SOUTH);
		setVisible(true);
		// Closing the window drops the connection before the JVM exits.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				disconnect();
				System.exit(0);
			}
		});
        // A positive cycle creates a repeating Swing timer; it is only started at the end of a
        // successful connect.
        if (ANNOUNCEPRESENCECYCLE > 0) {
			announcePresenceTimer = new Timer(ANNOUNCEPRESENCECYCLE, new java.awt.event.ActionListener() {
				public void actionPerformed (java.awt.event.ActionEvent evt) {
		                	if(presenceStatus!=null) {
                    				selectIMStatus(presenceStatus);				
                			}             
            		        }   
               		 }
        		);
	   	}

		// Log cleanup runs on its own thread only outside Web Start.
		if (useWebstart == false) {
			Thread thread = new Thread(this);
	    		thread.start(); // start a new thread to manage log files - clean up of old logs
		}
	    
		// The session is cleared before the first login dialog is shown.
		disconnect();
		loginPanel = new support.LoginPanel();
        
		// After a successful first login the updater is started with the "/silent" argument; a
		// cancelled dialog skips it.
		if (showLoginDialog()) {
			startUpdater("/silent");
		}	
	}
    
    	/**
    	 * Deletes log files in userDataDir whose names match the name_digits_digits.log pattern
    	 * that getFilenameWithTimestamp produces, using the configured day threshold.
    	 */
    	public void run() {
        // spawn separate thread to clean up log files
        	logger.debug("Logs cleanup thread running");
        	LOGGINGCLEANUPTHRESHOLD = Integer.parseInt((String)SystemDataBean.getAttribute( KEY_LOGGINGCLEANUPTHRESHOLD ));
        	logger.debug("Logging cleanup threshold (in days): "+LOGGINGCLEANUPTHRESHOLD);
        
        	if ( LOGGINGCLEANUPTHRESHOLD == 0 ) {
            	logger.debug( "Logs cleanup is disabled" );
            	logger.debug( "Logs cleanup thread ended" );
            	return;
        	}
        
        	// FileListFilter receives the file-name pattern and the day threshold; listFiles
        	// returns null when userDataDir does not exist or is not a directory.
        	File[] logs = (new File(userDataDir)).listFiles(
	    		new support.FileListFilter("^(.+)_(\\d+)_(\\d+)\\.log$",LOGGINGCLEANUPTHRESHOLD));
        
        	// The null check makes a missing directory end the loop at once.
        	for (int i=0;logs != null && i<logs.length;i++) {
            		boolean success = false;
            		try {
                		success = logs[i].delete();
            		} catch (SecurityException e) {
                		logger.error("Security exception in trying to delete:"+logs[i]);
            		}
            
            		// Reached when delete returns false or throws SecurityException; either way
            		// the failure is only logged and the loop continues.
            		if (! success) {
                		logger.error("Failed to delete log file: " + logs[i]);
            		}
        	}
        	logger.debug("Logs cleanup thread ended");
    	}
    
    	/**
    	 * Must create menuBar; the constructor calls it before buildDesktop and setReadyState
    	 * later inserts menus into it.
    	 */
    	public abstract void buildMenuToolBar();
    
    	/**
    	 * Called from connect only when SSL_CO is true, after ServerURL has been stored.
    	 */
    	public abstract void getSSLCertificate();
    	
    	/**
    	 * Called when the window closes, before the login dialog first appears, and before a new
    	 * login when a user is already set.
    	 */
    	public abstract void disconnect();
        
        /**
         * Called by connectionChanged when a monitored connection reports state 0.
         */
        public abstract void reconnect(); 
    
    	public abstract void selectRoster();

        public abstract void selectDistributor();

        public abstract void selectChatStatus();

    	public abstract void disableConference();

    	public abstract void enableStatusAction();

    	public abstract void enableHostAction();

    	public abstract void enableCertificateAction(boolean flag);

    	public abstract void saveCertificateAction();

        /**
         * Called by the presence timer and by setReadyState with the stored startup status.
         */
        public abstract void selectIMStatus(String imStatus);
        public abstract void setReportActionEnabled(boolean b);
        public abstract void setPhoneActionEnabled(boolean b);
        
        public abstract void setPhoneStatusActionEnabled(boolean b);
        /**
         * Called by the constructor with "/silent" after the first successful login.
         */
        public abstract void startUpdater(String parm);
	public abstract void setCobrowseActionEnabled(boolean b);
    	
    	/**
    	 * Order matters: the system bundle first, then command arguments, then the paths and
    	 * logging that use them, then stored properties, locale and server settings. A licensee
    	 * check can end it early.
    	 */
    	private void init() {
	    
		// One timestamp per start is shared by both log file names.
		java.util.Calendar cal = java.util.Calendar.getInstance();
                java.text.SimpleDateFormat timestampFormatter = new java.text.SimpleDateFormat ("yyyyMMdd_HHmmss");
                String timestamp = timestampFormatter.format(cal.getTime());
                        
                System.out.println("HPSW STARTED: "+timestamp);

		// Loads the system bundle first so every later getAttribute has defaults.
		SystemUtil.saveBundleInto(SystemUtil.readBundle(KEY_SYSTEMBUNDLE), new SystemDataBean());
                
                
                // Runs after the bundle so positional arguments override its Web Start and log4j
                // values.
                setCommandParms(appArgs); 
                
		useWebstart	        = Boolean.valueOf((String)SystemDataBean.getAttribute(KEY_USEWEBSTART)).booleanValue();
		useWebstartSandbox  = Boolean.valueOf((String)SystemDataBean.getAttribute(KEY_USEWEBSTARTSANDBOX)).booleanValue();
		useWebstartMuffin   = Boolean.valueOf((String)SystemDataBean.getAttribute(KEY_USEWEBSTARTMUFFIN)).booleanValue();
		log4jRedirect2Console = Boolean.valueOf((String)SystemDataBean.getAttribute(KEY_LOG4JREDIRECT2CONSOLE)).booleanValue();
		log4jThreshold      = (String)SystemDataBean.getAttribute(KEY_LOG4JTHRESHOLD);
		
		// In a sandbox the base is empty, so the data paths stay relative strings.
		userDataDirBase = useWebstartSandbox ? EMPTY : System.getProperty(KEY_USERHOME);
		// The old directory does not get the version suffix added below.
		userDataDir = userDataDirBase + (String)SystemDataBean.getAttribute(KEY_USERDATASUBDIR);
		userDataDirOld = userDataDirBase + (String)SystemDataBean.getAttribute(KEY_USERDATASUBDIROLD);
        
        	// if flag set, append version to the user data directory
        	if (Boolean.valueOf((String)SystemDataBean.getAttribute(KEY_APPENDVERSION)).booleanValue()) {
            		// Example: subdir "x/" with version "5" and the flag set gives userDataDir
            		// equal to the base plus "x/5/".
            		userDataDir += (String)SystemDataBean.getAttribute(KEY_PRODUCTVERSION) + FILESEPARATOR;
        	}
        
        	// save UserDataDir in the system data bean
        	SystemDataBean.setAttribute(KEY_USERDATADIR, userDataDir);

		// File names become full paths here, after userDataDir is final.
		SystemDataBean.setAttribute(KEY_LICENSEEFILE, userDataDir + (String)SystemDataBean.getAttribute(KEY_LICENSEEFILE));
                SystemDataBean.setAttribute(KEY_USERFILE, userDataDir + (String)SystemDataBean.getAttribute(KEY_USERFILE));
                SystemDataBean.setAttribute(KEY_SETTINGSFILE, userDataDir + (String)SystemDataBean.getAttribute(KEY_SETTINGSFILE));		

		// redirect logging to an appropriate log file
		logger = Logger.getLogger(getClass().getName());			
		
		// use console appender logging properties file configuration if necessary
		InputStream log4jIS = SystemUtil.getFileAsStream( !log4jRedirect2Console ? (String)SystemDataBean.getAttribute(KEY_LOG4JCONFIG) : (String)SystemDataBean.getAttribute(KEY_LOG4JCONFIGCONSOLE) );
		
		// get property set from log4j configuration properties file 
		Properties props = new Properties();
		// A read failure is logged and configuration continues with whatever properties were
		// loaded.
		try {
			props.load(log4jIS);
	    	} catch (IOException e) {
                	logger.error (e.getMessage());
        	} finally {
        		IOUtils.closeQuietly(log4jIS);
        	}
		
		// With file logging, both appender file names get the timestamp and move under
		// userDataDir; console logging leaves them unchanged.
		if ( !log4jRedirect2Console ) {
			// set filename appender properties - filename set to what is read from log4j config file with YMD appended
			String commLoggerAppenderKey = (String)SystemDataBean.getAttribute(KEY_COMMLOGGERAPPENDERFILE);
			String rootLoggerAppenderKey = (String)SystemDataBean.getAttribute(KEY_ROOTLOGGERAPPENDERFILE);
			// Example: an appender file "comm.log" becomes userDataDir plus "comm_" followed by
			// the yyyyMMdd_HHmmss timestamp and ".log".
			props.setProperty( commLoggerAppenderKey, userDataDir+getFilenameWithTimestamp( props.getProperty(commLoggerAppenderKey),timestamp ) );
			props.setProperty( rootLoggerAppenderKey, userDataDir+getFilenameWithTimestamp( props.getProperty(rootLoggerAppenderKey),timestamp ) );
		}
		
		// set threshold level order to that sent from command line
			props.setProperty( KEY_LOG4JTHRESHOLD, log4jThreshold );
		
		// configure log4j using configuration properties file
		PropertyConfigurator.configure(props);
		// Logging is now configured once, with the threshold from the bundle or the command line;
		// it is configured again after the stored properties are imported.
		log4jConfigured = true;
		
		logger.info("HSIM STARTED");
		
		String iconName = (String)SystemDataBean.getAttribute( KEY_TITLEICON );
		setIconImage(Toolkit.getDefaultToolkit().getImage(SystemUtil.getFileURL( iconName )));
		// Other classes fetch the frame from SystemDataBean under Window.
		SystemDataBean.setAttribute( KEY_WINDOW, this );

		// Each layout value must be an integer string in the bundle or properties;
		// Integer.parseInt throws otherwise.
		WINDOWSIZE = Integer.parseInt((String)SystemDataBean.getAttribute( KEY_WINDOWSIZE ));
		DIVIDERSIZE = Integer.parseInt((String)SystemDataBean.getAttribute( KEY_DIVIDERSIZE ));
		MENUINSERTPOSITION = Integer.parseInt((String)SystemDataBean.getAttribute( KEY_MENUINSERTPOSITION ));
		DIVIDERLOCATION = Integer.parseInt((String)SystemDataBean.getAttribute( KEY_DIVIDERLOCATION ));
		ROSTERDIVIDERLOCATION = Integer.parseInt((String)SystemDataBean.getAttribute( KEY_ROSTERDIVIDERLOCATION ));
		CONNECTIONRETRY = Integer.parseInt((String)SystemDataBean.getAttribute( KEY_CONNECTIONRETRY ));
        	ANNOUNCEPRESENCECYCLE = Integer.parseInt((String)SystemDataBean.getAttribute(KEY_ANNOUNCEPRESENCECYCLE));
        
		DISTRIBUTORINROSTER = Boolean.valueOf((String)SystemDataBean.getAttribute( KEY_DISTRIBUTORINROSTER )).booleanValue();
		TOOLBARINKEYMAP = Boolean.valueOf((String)SystemDataBean.getAttribute( KEY_TOOLBARINKEYMAP )).booleanValue();
		TOOLBARINLINKMAP = Boolean.valueOf((String)SystemDataBean.getAttribute( KEY_TOOLBARINLINKMAP )).booleanValue();
		TOOLBARINSESSION = Boolean.valueOf((String)SystemDataBean.getAttribute( KEY_TOOLBARINSESSION )).booleanValue();
		TOOLBARINHISTORY = Boolean.valueOf((String)SystemDataBean.getAttribute( KEY_TOOLBARINHISTORY )).booleanValue();
		SSL_AUTH = Boolean.valueOf((String)SystemDataBean.getAttribute( KEY_SSL_AUTH )).booleanValue();
		DIGEST = Boolean.valueOf((String)SystemDataBean.getAttribute( KEY_IMLOGINDIGEST )).booleanValue();
                USERDATAMIGRATION = Boolean.valueOf((String)SystemDataBean.getAttribute( KEY_USERDATAMIGRATION )).booleanValue();
    
                licenseeFile = (String)SystemDataBean.getAttribute(KEY_LICENSEEFILE);
                userFile = (String)SystemDataBean.getAttribute(KEY_USERFILE);
                settingsFile = (String)SystemDataBean.getAttribute(KEY_SETTINGSFILE);
                // True once licensee data is found, either as a muffin or as a file that imports.
                boolean systemDataLoaded=false;
        
        	if(useWebstartMuffin){
            	systemDataLoaded = MuffinStore.getMuffin(KEY_LICENSEEFILE)!=null;	    
	    	}
        	else{
            		systemDataLoaded = SystemDataBean.importProperties(SystemUtil.readPropertiesFile(licenseeFile));
		}
         
        	// Migration is tried only when nothing was found and migration is enabled.
        	if ( systemDataLoaded == false && USERDATAMIGRATION == true ){
        		// attempt migration of properties files from Old User Data Directory (User.Data.Subdir.Old) into new directory (User.Data.Subdir)
            		systemDataLoaded = migrateProperties();
		}
                
                // Without licensee data, the message bundle is loaded for the activation dialog;
                // if activation fails, init returns here and everything below stays unset.
                if ( systemDataLoaded == false ) { 
            		logger.debug("licensee file missing");
            		SystemUtil.saveBundleInto(SystemUtil.readBundle(KEY_MESSAGEBUNDLE), new SystemDataBean());
                    	if (!new support.Activation().isSuccessful()) {
                     		return;
                	}
                }
		
        	// Licensee, user and settings data are imported in that order, from muffins or files.
        	if(useWebstartMuffin){
	    		SystemDataBean.importProperties(SystemUtil.readPropertiesFile(MuffinStore.getMuffinAsStream(KEY_LICENSEEFILE)));
	    		SystemDataBean.importProperties(SystemUtil.readPropertiesFile(MuffinStore.getMuffinAsStream(KEY_USERFILE)));
	    		SystemDataBean.importProperties(SystemUtil.readPropertiesFile(MuffinStore.getMuffinAsStream(KEY_SETTINGSFILE)));
		}
        	else{
    	    		SystemDataBean.importProperties(SystemUtil.readPropertiesFile(licenseeFile));
    	    		SystemDataBean.importProperties(SystemUtil.readPropertiesFile(userFile));
    	    		SystemDataBean.importProperties(SystemUtil.readPropertiesFile(settingsFile));
    		}   
        
        	// Taken after the settings import so the user's stored choice is used.
        	HTTPTUNNELSETTING = Integer.parseInt((String)SystemDataBean.getAttribute( KEY_HTTPTUNNELSETTING ));
        
        	// Reconfigures log4j with the threshold from the imported properties, reusing props so
        	// the timestamped appender names stay.
        	log4jThreshold     = (String)SystemDataBean.getAttribute(KEY_LOG4JTHRESHOLD);
        	props.setProperty(KEY_LOG4JTHRESHOLD, log4jThreshold);
        	PropertyConfigurator.configure(props);
        
		// Web Start forces the JNLP browser selector, and the sandbox also forces the tunnel
		// setting to 1.
		if(useWebstart==true){
			SystemDataBean.setAttribute(KEY_BROWSERLAUNCHERSELECT, WEBSTARTBROWSERSELECT);
			if (useWebstartSandbox==true){
				SystemDataBean.setAttribute(KEY_HTTPTUNNELSETTING, HTTPTUNNELENABLED);
			}					
		}
		
		// new Boolean on a null or non-"true" string yields false.
		String cobrowseFlag = (String)SystemDataBean.getAttribute(KEY_COBROWSEFLAG);
		SystemDataBean.setAttribute(KEY_COBROWSEFLAG, new Boolean(cobrowseFlag));

		logger.debug("default locale:" + java.util.Locale.getDefault()+"*****");

		logger.debug("locale read in:" + SystemDataBean.getAttribute( KEY_LOCALE ));
                
		// After the locale is chosen, the message bundle is reloaded for it so localized strings
		// replace the defaults.
		locale = new support.LocaleIn((String)SystemDataBean.getAttribute(KEY_LOCALE)).getLocale();
		SystemUtil.saveBundleInto(SystemUtil.readBundle(KEY_MESSAGEBUNDLE, locale), new SystemDataBean());
		formatter = new java.text.MessageFormat( EMPTY );
		formatter.setLocale( locale );
		SystemDataBean.setAttribute( KEY_LOCALE, locale );

        logger.debug("Locale setting:"+locale.getDisplayName());
        logger.debug("Locale toString:"+locale.toString());
        logger.debug("Country code:"+locale.getCountry());
        logger.debug("Language code:"+locale.getLanguage());
        logger.debug("Display language:"+locale.getDisplayLanguage());
        logger.debug("Display country:"+locale.getDisplayCountry());

		// Needs SSL_AUTH and the imported ServerBase, so it runs only after both are set.
		initServerSettings();
		
		String clientDefault = (String)SystemDataBean.getAttribute(KEY_CHATCLIENTDEFAULT);
		String administrator = (String)SystemDataBean.getAttribute(KEY_ADMINISTRATOR);
		JIDUtil.setClientDefault(clientDefault);
		JIDUtil.setAdministrator(administrator);
		
		// JbUser and BrowserSelect are configured before any connection or browser launch.
		JbUser.setRetry(CONNECTIONRETRY);
		support.BrowserSelect.setSelector(Integer.parseInt((String)SystemDataBean.getAttribute(KEY_BROWSERLAUNCHERSELECT)));

		// The logger name comes from the system bundle.
		String commLoggerName = (String)SystemDataBean.getAttribute(KEY_COMMLOGGERNAME);
		commLogger = new PacketLogger(commLoggerName);
	}
	/**
	 * Rebuilds serverURL, the auth servlet URL and the conference server from ServerBase; called
	 * from init and again when the login panel changes the server base.
	 */
	void initServerSettings(){
	    
        serverProtocol = SSL_AUTH ? HTTPS : HTTP;
        serverSubdomain = (String)SystemDataBean.getAttribute(KEY_SERVERSUBDOMAIN);
        serverBase = (String)SystemDataBean.getAttribute(KEY_SERVERBASE);
        
        // A mixed-case base is lower-cased and written back so later readers see the same value.
        if( !serverBase.toLowerCase().equals(serverBase) ){
        	serverBase = serverBase.toLowerCase();
    	    SystemDataBean.setAttribute(KEY_SERVERBASE, serverBase);
	}
        
        serverURL = serverProtocol +serverSubdomain +(serverSubdomain.equals("") ? "" : DOT)+ serverBase;
        authServlet = null;
        String authServletPath = (String)SystemDataBean.getAttribute(KEY_AUTHSERVLET);
        
		try {
            // The servlet path is appended to serverURL as given.
            authServlet = new java.net.URL(serverURL + authServletPath);
        } catch (Exception e) {
                logger.error("Exception: "+e.getClass().getName()+" - "+e.getMessage());
        }

		// The conference host has no protocol: Conference.Subdomain, a dot, then the base.
		conferenceServer = (String)SystemDataBean.getAttribute(KEY_CONFERENCESUBDOMAIN) +DOT+ serverBase;

		JIDUtil.setConferenceServer(conferenceServer);
        	SystemDataBean.setAttribute(KEY_SERVERURL, serverURL);                                                            
		SystemDataBean.setAttribute(KEY_CONFERENCESERVER, conferenceServer);
		
		logger.debug("***** BEGIN: INIT SERVER SETTINGS *****");
		logger.debug("SSL_AUTH:"+SSL_AUTH+"*****");
		logger.debug("IM login digest:"+DIGEST+"*****");
		logger.debug("Server Protocol:"+serverProtocol+"*****");
        	logger.debug("Server Subdomain:"+serverSubdomain+"*****");
        	logger.debug("Server Base:"+serverBase+"*****");
		logger.debug("Server URL:"+serverURL+"*****");
        	logger.debug("authServlet:"+authServlet+"*****");
		logger.debug("Conference Server:"+conferenceServer+"*****");
		logger.debug("***** END:   INIT SERVER SETTINGS *****");
	}
    
	/**
	 * Copies every .properties file from the old data directory into the new one. It succeeds only
	 * when exactly three files were copied, and then resets the stored tunnel setting to 0.
	 */
	private boolean migrateProperties() {
		int retval = 0;

		File userDataDirFileObject = new File(userDataDir); 
		File oldDirectory = new File(userDataDirOld);

		// File.list returns null when the old directory is missing, which the next line reports as
		// no migration.
		String[] files = oldDirectory.list(new org.apache.commons.io.filefilter.SuffixFileFilter(".properties")); // get properties files from old directory

	
        	if (files == null) return false;
        
		for (int i=0; i < files.length; i++) {
			File fileToCopy = new File(oldDirectory,files[i]);
			try {
				// Copies into userDataDir while keeping the file dates; the first failure ends
				// migration with false.
				FileUtils.copyFileToDirectory( fileToCopy, userDataDirFileObject, true );
				retval++;
			} catch (Exception e) {
				logger.error("Error: failed to migrate properties files from old directory");
	    			return false;
			}
		}

		// Only the count is checked, not which three files were copied.
		if (retval == 3 ) {
            		String httpTunnelPropFile = (String)SystemDataBean.getAttribute(KEY_SETTINGSFILE);
            
            		// set http tunnel property file value
            		File httpTunnelPropFileObject = new File(httpTunnelPropFile);
            		// The Settings.File attribute already holds the full path set in init, so this
            		// reads the copied settings file.
            		if (httpTunnelPropFileObject.exists() && httpTunnelPropFileObject.isFile()) {
                		Properties hsProps = SystemUtil.readPropertiesFile(httpTunnelPropFile); // read settings properties file
                		hsProps.setProperty(KEY_HTTPTUNNELSETTING, "0"); // set http tunnel setting to 0
                // save changes to properties file
                		SystemUtil.savePropertiesFile(httpTunnelPropFile, hsProps);	
	    		}
            		return true;
        	}	
        	return false;
    	}


	/**
	 * The right side starts on the wallpaper card and switches to the session pane through
	 * receivedChange; the left side stays empty until buildFlipCards.
	 */
	private void buildDesktop(){
	    
		logger.debug("Building wallpaper");
		Wallpaper wallpaper = new Wallpaper(
			(String)SystemDataBean.getAttribute( KEY_WALLPAPER ),
			Integer.parseInt((String)SystemDataBean.getAttribute( KEY_WALLPAPERTYPE )),
			Integer.parseInt((String)SystemDataBean.getAttribute( KEY_WALLPAPERSOURCE )),
			(String)SystemDataBean.getAttribute( KEY_WALLPAPERBACKGROUND )
		);

		wallpaperCard = new javax.swing.JScrollPane( wallpaper );
		// Wallpaper.Panel is a literal key, not one of the KEY_ constants.
		SystemDataBean.setAttribute( "Wallpaper.Panel", wallpaper );

		desktop = new javax.swing.JSplitPane(javax.swing.JSplitPane.HORIZONTAL_SPLIT);
		desktop.setDividerSize( DIVIDERSIZE );
		desktop.setOneTouchExpandable(true);
		getContentPane().add(desktop, java.awt.BorderLayout.CENTER);
		leftPanel = new support.CardPanel();
		// The left panel width comes from DIVIDERLOCATION relative to the frame.
		Dimension d = support.GuiUtilities.getSize(window, DIVIDERLOCATION, 100);
		leftPanel.setPreferredSize(d);
		desktop.setLeftComponent(leftPanel);
                
		rightPanel = new support.CardPanel();
		rightPanel.add(wallpaperCard, RIGHTCARDNAMES[0]);
                
                // This frame listens for dialog changes on the pane.
                sessionPane = new SessionPane();
                sessionPane.addChangeListener(this);
		rightPanel.add(sessionPane, RIGHTCARDNAMES[1]);
		desktop.setRightComponent(rightPanel);

		SystemDataBean.setAttribute( KEY_DESKTOP, desktop );

    }

    	/**
    	 * Only the counts 0 and 1 switch cards: the last dialog closing shows the wallpaper, the
    	 * first opening shows the pane; higher counts leave the pane in place.
    	 */
    	public void receivedChange(SessionPane sessionPane) {
            int dialogCount = sessionPane.getDialogCount();
            if (dialogCount == 0) {
		    rightPanel.showCard(wallpaperCard);
            }
            else if (dialogCount == 1) {
		    rightPanel.showCard(sessionPane);
		    desktop.validate();
		    desktop.repaint();
            }
	}
    
    /**
     * Shows the modal login dialog and loops by recursion: invalid entries or a failed connect
     * show it again. A cancel or close returns false, or exits the program when the frame is not
     * visible.
     */
    public boolean showLoginDialog() {
    
		javax.swing.JOptionPane login = new javax.swing.JOptionPane(
			loginPanel,
			javax.swing.JOptionPane.PLAIN_MESSAGE,
			javax.swing.JOptionPane.DEFAULT_OPTION,
			null,
			loginPanel.getButtons(),
			loginPanel.getButtons()[0]
		);
		javax.swing.JDialog dialog = login.createDialog(this, loginPanel.getTitle());
		loginPanel.requestFocus();
		dialog.setVisible(true);
		// getValue holds the clicked button label, or null when the dialog was closed.
		Object action = login.getValue();
		dialog.dispose();
		// Only the first button counts as a login; any other choice falls through to the cancel
		// handling.
		if (action != null && ( action instanceof String ) && action.equals(loginPanel.getButtons()[0])) {
			if (loginPanel.validateEntries() == false) {
				return showLoginDialog();
			}
			boolean b = false;
			// A set userID means an earlier login, so that session is dropped first.
			if (!(userID == null)) {
				disconnect();
			}
			java.awt.Cursor cursor = getCursor();
			setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
			// A new server base is stored and the auth servlet URL rebuilt before connecting.
			if (loginPanel.isServerBaseChanged()) {
               	SystemDataBean.setAttribute( KEY_SERVERBASE, loginPanel.getServerBase() );
               	initServerSettings();
           	}
			b = connect();
			setCursor(cursor);
			if (b == false) {
				return showLoginDialog();
			}
			return true;
 		}	
		if (!isVisible()) {
			System.exit(0);
		}
		return false;
    }
	    	
    public boolean connect () {
        return connect (true);
    }
    
    /**
     * Authenticates via the auth servlet, then builds servlet URLs, connects to the IM server and
     * logs in. It then builds cards and menus and saves the login; it returns false at the first
     * failed step, showing the connection dialog only when showFailureDialog is true.
     */
    public boolean connect (boolean showFailureDialog) {
        // Company and user are lower-cased, so the session key, IM user name and stored files all
        // use lower case.
        companyID = loginPanel.getCompanyID().toLowerCase();
        userID = loginPanel.getUserID().toLowerCase();
        password = loginPanel.getUserPassword();
        sessionKey = userID+AT+companyID;
        
        authInputBean = new AuthInputBean(companyID, userID, password, locale);
        RequestBean requestBean = new RequestBean(authInputBean);
        // Sends the auth request to the URL built by initServerSettings.
        ExecActionAuth execActionAuth = new ExecActionAuth(requestBean, authServlet);
        execActionAuth.execute();
        ResponseBean responseBean = execActionAuth.getResponseBean();
        // Status code 0 means success; anything else, or no response, goes to the error dialogs at
        // the end.
        if (responseBean != null && responseBean.getStatusCode() == 0) {
            authResultBean = ((ResponseBeanAuth)responseBean).getAuthResultBean();
            // Copies the server's transfer values into the shared table, overwriting entries with
            // the same key, such as Phone.Flag.
            SystemDataBean.getHashtable().putAll(authResultBean.getTransferHash());
            SSL_CO = authResultBean.isSSLEnabled();
            JIDUtil.setVirtualDomain(authResultBean.getVirtualDomain());
            setReportActionEnabled(authResultBean.isReportEnabled());
	    PHONEFLAG = ((Integer)SystemDataBean.getAttribute(KEY_PHONEFLAG)).intValue();
	    int OPERATORPHONEFLAG = (PHONEFLAG & 0x3F) % 8;
	    setPhoneActionEnabled(OPERATORPHONEFLAG > 0);
	    setPhoneStatusActionEnabled(OPERATORPHONEFLAG == 1);
	    
	    System.out.println("PHONEFLAG:" + PHONEFLAG);
	    System.out.println("CLIENTPHONEFLAG:" + (PHONEFLAG & 0x3F)/8);
	    System.out.println("OPERATORPHONEFLAG:" + (PHONEFLAG & 0x3F)%8);
	    
	    // A missing Cobrowse.Flag attribute counts as false.
	    boolean cobrowseFlag = SystemDataBean.getAttribute(KEY_COBROWSEFLAG) != null ? ((Boolean)SystemDataBean.getAttribute(KEY_COBROWSEFLAG)).booleanValue() : false;
	    setCobrowseActionEnabled(cobrowseFlag);
            
            logger.debug("ConfigFlags:" + authResultBean.getConfigFlags());
            logger.debug("SSLFlags:" + authResultBean.getSSLFlags());
            logger.debug("isConferenceEnabled:" + authResultBean.isConferenceEnabled());
            logger.debug("isCaseEnabled:" + authResultBean.isCaseEnabled());
            logger.debug("isMemberEnabled:" + authResultBean.isMemberEnabled());
            logger.debug("isMonitorEnabled:" + authResultBean.isMonitorEnabled());
            logger.debug("isReportEnabled:" + authResultBean.isReportEnabled());
            logger.debug("isSSLEnabled:" + authResultBean.isSSLEnabled());
            logger.debug("isUploadEnabled:" + authResultBean.isUploadEnabled());
            logger.debug("uploadLimit:" + authResultBean.getUploadLimit());
            logger.debug("recordPageLimit:" + authResultBean.getRecordPageLimit());
            logger.debug("deptNames:" + authResultBean.getDeptNames()[1]);
            logger.debug("authResult:virtualdomain: " + authResultBean.getVirtualDomain());
            logger.debug("JIDUtil:   virtualdomain: " + JIDUtil.getVirtualDomain());
            logger.debug("authResultBean: imPort:" + authResultBean.getImPort());
            logger.debug("authResultBean: imPortSSL:" + authResultBean.getImPortSSL());
            logger.debug("authResultBean: userClass:" + authResultBean.getUserClass());
            logger.debug("authResultBean: imTimestampEnabled:" + authResultBean.getAttribute(KEY_IMTIMESTAMPENABLED));

			// From here the protocol follows the server's SSL flag, so the servlet URLs can differ
			// in scheme from the auth servlet URL.
			serverProtocol = SSL_CO ? HTTPS : HTTP;
			serverURL = serverProtocol +serverSubdomain +(serverSubdomain.equals("") ? "" : DOT)+ serverBase;
			
                spProxyServlet = null;
                spServlet = null;
            String sp = (String)SystemDataBean.getAttribute(KEY_SPSERVLET);
            String prox = (String)SystemDataBean.getAttribute(KEY_SPPROXYSERVLET);
	    String iscprox = (String)SystemDataBean.getAttribute(KEY_ISCSENDPROXYSERVLET);
            String upload = (String)SystemDataBean.getAttribute(KEY_UPLOADSERVLET);
	    String http = (String)SystemDataBean.getAttribute(KEY_HTTPLISTENERSERVLET);
	    String report = (String)SystemDataBean.getAttribute(KEY_REPORTSERVLET);
	    String isc = (String)SystemDataBean.getAttribute(KEY_ISCSERVLET);
	    String command = (String)SystemDataBean.getAttribute(KEY_COMMANDSERVLET);

                // All eight URLs share one try block: if one fails, it and the URLs after it are
                // not assigned in this call.
                try {
                    spProxyServlet = new java.net.URL(serverURL + prox);
                    spServlet = new java.net.URL(serverURL + sp);
	            iscServlet = new java.net.URL(serverURL + isc);
	            reportServlet = new java.net.URL(serverURL + report);
	     	    iscSendProxyServlet = new java.net.URL(serverURL + iscprox);                
                    commandServlet = new java.net.URL(serverURL + command);                
                    uploadServlet = new java.net.URL(serverURL + upload);
                    httpListenerServlet = new java.net.URL(serverURL + http);
                } catch (Exception e) {
                        logger.error("Exception: "+e.getClass().getName()+" - "+e.getMessage());            
                }   
                
                // The tunnel URL gets its own try, so a failure above does not stop it.
                httpTunnelServlet = null;
                String u = (String)SystemDataBean.getAttribute(KEY_HTTPTUNNELSERVLET);
                
        		try {
                    httpTunnelServlet = new java.net.URL(serverURL + u);
                } catch (Exception e) {
                        logger.error("Exception: "+e.getClass().getName()+" - "+e.getMessage());
                }
		logger.debug("http tunnel servlet: " + httpTunnelServlet.toString());

        		String b = null;
        		String connectionFailureTitle = (String)SystemDataBean.getAttribute(KEY_CONNFAILURETITLE);

        	    imServer = JIDUtil.getImServer(serverBase, companyID);
        	    logger.debug("imServer:"+imServer);
		        JbUser.setImPort(authResultBean.getImPort());
                JbUser.setImPortSSL(authResultBean.getImPortSSL());
        	    
        	    // The tunnel uses the SSL or plain IM port depending on SSL_CO.
        	    int port = SSL_CO ? authResultBean.getImPortSSL() : authResultBean.getImPort();
        	    JbUser.setImTimestampEnabled(Boolean.valueOf((String)authResultBean.getAttribute(KEY_IMTIMESTAMPENABLED)).booleanValue());
        	    
    			// Parsed again here so the Web Start sandbox override and any value from the
    			// transfer hash apply.
    			HTTPTUNNELSETTING = Integer.parseInt((String)SystemDataBean.getAttribute( KEY_HTTPTUNNELSETTING ));
    			logger.debug("HTTPTUNNELL SETTING: "+HTTPTUNNELSETTING);

    			// 0: direct only, 1: always tunnel, 2: tunnel when direct fails; link type 9 = direct, 10 = tunnel
    			switch (HTTPTUNNELSETTING) {
    			case 0 :
					cb = JbUser.connect(imServer, commLogger, statusBar, SSL_CO);
					if (cb != null) statusBar.setLinkType(9); 
				break;
    			
    			case 1 :
					tunnel = new HttpTunnel(imServer, SSL_CO, port, httpTunnelServlet, sessionKey);
					cb = JbUser.connect(tunnel, commLogger, statusBar);
					if (cb != null) statusBar.setLinkType(10); 
                    logger.debug("tunnel: " + tunnel);
				break;

    			// Setting 2 builds a tunnel only after the direct attempt returns null.
    			case 2 :
            	    cb = JbUser.connect(imServer, commLogger, statusBar, SSL_CO);
            	    if (cb == null) {
	   					tunnel = new HttpTunnel(imServer, SSL_CO, port, httpTunnelServlet, sessionKey);
						cb = JbUser.connect(tunnel, commLogger, statusBar);
						if (cb != null) statusBar.setLinkType(10);
   					} else {
						statusBar.setLinkType(9); 
                    }
				break;
    			// Any other setting behaves like 0.
    			default:
         		    cb = JbUser.connect(imServer, commLogger, statusBar, SSL_CO);
            	    if (cb != null) statusBar.setLinkType(9);
    			}

    			// Reaching this point with cb null means every attempt for the chosen setting
    			// failed.
    			if (cb == null) {
            	    logger.error("Problem in connecting with IM server!!");
        	    	b = (String)SystemDataBean.getAttribute(KEY_CONNFAILUREIM);
					if (showFailureDialog) {
        	    		support.HsJOptionPane.showMessageDialog(null, b, connectionFailureTitle, javax.swing.JOptionPane.WARNING_MESSAGE);
        	    	}
        	    	return false;
        		}

				// The status bar receives packets from here on.
				cb.addPacketListener(statusBar);

        	    logger.info("Connected to imServer:"+imServer);
                adminJID = authResultBean.getImAdminJID();

    			String im_username = JIDUtil.getImUsername(userID, companyID);
                String im_password = authResultBean.getImPassword();
                String resource = authResultBean.getUserFriendlyName();

                // The resource is URL-encoded in both the JID and the login call, so they match.
                userJID = new org.jabber.jabberbeans.util.JID(im_username, imServer, SystemUtil.urlEncode(resource));

        	    logger.debug("imUsername:"+JIDUtil.getImUsername(userID, companyID));
		        // A failed IM login closes the connection that was just opened before returning.
		        if (!JbUser.login(im_username, im_password, SystemUtil.urlEncode(resource), cb, DIGEST)) {
		        	cb.disconnect();
		        	if (showFailureDialog) {
		        		support.HsJOptionPane.showMessageDialog(null, (String)SystemDataBean.getAttribute(KEY_CONNFAILUREIM), connectionFailureTitle, javax.swing.JOptionPane.WARNING_MESSAGE);
		        	}
		        	return false;
		        }

				statusBar.setUserID(userJID);
				statusBar.setLocale(locale);
				statusBar.setSSL(SSL_CO);
				statusBar.setCompanyID(companyID);
				statusBar.setAdmin(adminJID.toString());

                // Shop.Open.Status is read as a Boolean from the auth result attributes.
                boolean shopOpen = ((Boolean)authResultBean.getAttribute(KEY_SHOPOPENSTATUS)).booleanValue();
                int shopStatus = shopOpen ? 11 : 12; // 11 = open, 12 = closed
				statusBar.setShopStatus(shopStatus);

				logger.debug("SHOPOPENSTAUS:"+shopOpen);
				cb.addConnectionListener( this );

				// Publishes the session identity and connection for the rest of the client.
				SystemDataBean.setAttribute( KEY_USERJID, userJID );
                SystemDataBean.setAttribute( KEY_USERID, userID );
                SystemDataBean.setAttribute( KEY_COMPANYID, companyID );
                SystemDataBean.setAttribute( KEY_CONNECTIONBEAN, cb );
                SystemDataBean.setAttribute( KEY_IMSERVER, imServer );
                SystemDataBean.setAttribute( KEY_USERNAME, im_username );
				SystemDataBean.setAttribute( KEY_SERVERURL, serverURL );
				// fetched once ServerURL holds the https address (SSL.Auth off left it http)
				if (SSL_CO)
					getSSLCertificate();
                // Called on every successful login, whether or not SSL is on.
                saveCertificateAction();
                
                SystemDataBean.setAttribute( KEY_SPPROXYSERVLETURL, spProxyServlet );
                SystemDataBean.setAttribute( KEY_SPSERVLETURL, spServlet );
                SystemDataBean.setAttribute( KEY_REPORTSERVLETURL, reportServlet );
                SystemDataBean.setAttribute( KEY_COMMANDSERVLETURL, commandServlet );
                SystemDataBean.setAttribute( KEY_ISCSENDPROXYSERVLETURL, iscSendProxyServlet );
                SystemDataBean.setAttribute( KEY_UPLOADSERVLETURL, uploadServlet );                
                SystemDataBean.setAttribute( KEY_ADMINJID, adminJID );                
                SystemDataBean.setAttribute( KEY_ADMINNAMEPARM, adminJID.getResource() );                               
                SystemDataBean.setAttribute( KEY_AUTHRESULT, authResultBean );                               
                SystemDataBean.setAttribute( KEY_AUTHINPUTBEAN, authInputBean );                               
                SystemDataBean.setAttribute( KEY_HTTPLISTENERSERVLETURL, httpListenerServlet );                               
                SystemDataBean.setAttribute( KEY_ISCSERVLETURL, iscServlet );    
                JIDUtil.setClientDefaultPrefix(authResultBean.getImClientDefaultPrefix());                            
                // The password is read from the login panel again and stored as a String.
                SystemDataBean.setAttribute( KEY_USERPASSWORD, new String(loginPanel.getUserPassword())); 
				JIDUtil.setAdminJID(adminJID);                         
                
                // Midnight N days back. Example: a history limit of 30 gives the start of the day
                // 30 days before today.
                Calendar historyLimit = Calendar.getInstance();
                historyLimit.add(Calendar.DATE, -authResultBean.getHistoryLimit());
                historyLimit.set(Calendar.HOUR_OF_DAY, 0);
                historyLimit.set(Calendar.MINUTE, 0);
                historyLimit.set(Calendar.SECOND, 0);
                historyLimit.set(Calendar.MILLISECOND, 0);
                SystemDataBean.setAttribute( KEY_HISTORYLIMITDATE, historyLimit );                               

                logger.debug("History Limit:  " + authResultBean.getHistoryLimit());
                logger.debug("Case ID format: " + authResultBean.getCaseIDFormat());
                logger.debug("Case Enabled:   " + authResultBean.isCaseEnabled());
                    

                // buildFlipCards returns false when the history panel did not load; connect then
                // skips the roster, file updates and ready state and returns false.
                if ( buildFlipCards() == false ) {
                    return false;
                }

		        // The roster is requested after the cards and their roster listeners exist.
		        JbUser.getRoster(cb);
                
                // The user file and the server base are saved only after a complete login.
                updateUserLoginFile();
                updateUserSettingsServerBase();
                setReadyState();
			
        	// Proportional divider: ROSTERDIVIDERLOCATION 30 becomes 0.3.
        	rosterCard.setDividerLocation( ROSTERDIVIDERLOCATION / 100.0 );
			setVisible(true);     

	    // The greeting plays when Audio.Greeting.Enabled is "true" in any case.
	    String voice = (String)SystemDataBean.getAttribute(KEY_AUDIOGREETINGENABLED);
	    
	    if (Boolean.valueOf(voice).booleanValue()) {
		    Audio.play(Audio.GREETING);
	    }

                // Reconnects by connectionChanged are allowed only from here on.
                monitorConnection = true;
                
        	// The timer exists only when the announce cycle is positive.
        	if (announcePresenceTimer != null) {
       			announcePresenceTimer.start();
            	}	
            	
			return true;
		}

		// No response means the request itself failed; a generic message is shown.
		if (responseBean == null) {
			support.HsJOptionPane.showMessageDialog(null, support.ExecActionAuth.MESSAGEFAILURE, support.ExecActionAuth.TITLE, javax.swing.JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// The failure message has the status code appended, and the code is also passed to the
		// dialog.
		String mm = support.ExecActionAuth.MESSAGEFAILURE + responseBean.getStatusCode();
		new support.MessageDialog(support.ExecActionAuth.TITLE, responseBean.getStatusCode(), mm).showDialog();
		return false;
	}
    
    /**
     * Called by the connection bean, since connect registers this frame as its connection
     * listener.
     */
    public void connectionChanged (org.jabber.jabberbeans.ConnectionEvent evt) {
        if (evt.getState().getValue() == 0 && monitorConnection) {
            //connection is lost, so attempt to reconnect to the server
            logger.debug("IM DISCONNECTED, ATTEMPT TO RECONNECT ....");
            reconnect ();
        }
    }


		/**
		 * Adds the roster, distributor, keymap, linkmap, session, history and conference cards to
		 * the left panel. It returns false only when the history panel reports it is not loaded.
		 */
		private boolean buildFlipCards () {
		if (authResultBean.isConferenceEnabled() == false) {
			disableConference();
		}

		// The roster tree label is the configured root label followed directly by the user ID.
		rosterPanel = new RosterPanel(authInputBean, cb, locale);
		String rootTag = (String)SystemDataBean.getAttribute( KEY_ROSTERROOT );
		rosterPanel.setTreeTag( rootTag+userID );
		rosterMap = new RosterMap(authInputBean, cb);
		// The roster tree listens to rosterMap for updates.
		rosterMap.addRosterMapListener(rosterPanel.getRosterTree());


		rosterCard = new javax.swing.JSplitPane(javax.swing.JSplitPane.VERTICAL_SPLIT);

		rosterCard.setTopComponent(rosterPanel);

		// When enabled, a distributor tree sits under the roster. A second tree is created below
		// for the distributor card, because a Swing component can have only one parent.
		if (DISTRIBUTORINROSTER) {
	    		DistributorTree distributorTree = new DistributorTree(authInputBean, cb, locale);
	    		rootTag = (String)SystemDataBean.getAttribute( KEY_DISTRIBUTORROOT );
	    		distributorTree.setRootTag(rootTag);
	    		rosterMap.addRosterMapListener(distributorTree);
	    		rosterCard.setBottomComponent(new javax.swing.JScrollPane(distributorTree));
	    		rosterCard.setDividerSize( DIVIDERSIZE );
	    		rosterCard.setOneTouchExpandable(true);
		}

		leftPanel.add(rosterCard, LEFTCARDNAMES[0]);
		DistributorTree distributorTree = new DistributorTree(authInputBean, cb, locale);
		String distributorRootTag = (String)SystemDataBean.getAttribute( KEY_DISTRIBUTORROOT );
		distributorTree.setRootTag(distributorRootTag);
		rosterMap.addRosterMapListener(distributorTree);
		distributorCard = new javax.swing.JScrollPane(distributorTree);
		leftPanel.add(distributorCard, LEFTCARDNAMES[6]);


		keymapCard = new KeymapPanel(authInputBean);
		leftPanel.add(keymapCard, LEFTCARDNAMES[2]);
		// The keymap and linkmap titles have the locale string appended, for example "en_US".
		keymapCard.setCenterLabel((String)SystemDataBean.getAttribute( KEY_KEYMAPTITLE ) + locale.toString());
		if (keymapCard.getToolBar() != null) {
			keymapCard.getToolBar().setVisible(TOOLBARINKEYMAP);
		}
		linkmapCard = new LinkmapPanel(authInputBean);
		leftPanel.add(linkmapCard, LEFTCARDNAMES[1]);
		linkmapCard.setCenterLabel((String)SystemDataBean.getAttribute( KEY_LINKMAPTITLE ) + locale.toString());
		if (linkmapCard.getToolBar() != null) {
			linkmapCard.getToolBar().setVisible(TOOLBARINLINKMAP);
		}

		sessionCard = new SessionPanel(authInputBean, companyID);
		leftPanel.add(sessionCard, LEFTCARDNAMES[4]);
		sessionCard.setCenterLabel((String)SystemDataBean.getAttribute( KEY_SESSIONTITLE ));
		if (sessionCard.getToolBar() != null) {
			sessionCard.getToolBar().setVisible(TOOLBARINSESSION);
		}
		historyCard = new HistoryPanel( authInputBean, companyID );
		leftPanel.add(historyCard, LEFTCARDNAMES[5]);
		if (historyCard.getToolBar() != null) {
			historyCard.getToolBar().setVisible(TOOLBARINHISTORY);
		}
        	// By the time of this check, the earlier cards are already in the left panel.
        	if (historyCard.isLoaded() == false) {
            		return false;
        	}

		String conferenceRootTag = (String)SystemDataBean.getAttribute( KEY_CONFERENCEROOT );
		// The conference tree shows conference entries and listens to the conference map.
		conferenceMap = new ConferenceMap(cb);
		RosterTreeBasic conferenceTree = new RosterTreeBasic();
		conferenceTree.setRootTag(conferenceRootTag);
		conferenceTree.setConference(true);
		conferenceMap.addConferenceMapListener(conferenceTree);
		conferenceCard = new javax.swing.JScrollPane(conferenceTree);
		leftPanel.add(conferenceCard, LEFTCARDNAMES[3]);
        	return true;
	}
    
    /**
     * Replaces the card menus in the menu bar, wires their toggles, selects the roster and startup
     * status, and publishes the models. Removing old menus first keeps repeated logins from adding
     * duplicates.
     */
    private void setReadyState() {
		if (rosterMenu != null) {
			menuBar.remove(rosterMenu);
                    rosterMenu = null;
		}
		rosterMenu = rosterPanel.getRosterTree().getMenu();
		// Menus go at MENUINSERTPOSITION to +4; with 1 that is roster 1, linkmap 2, keymap 3,
		// session 4, history 5.
		menuBar.add(rosterMenu, MENUINSERTPOSITION);
		if (linkmapMenu != null) {
                    menuBar.remove(linkmapMenu);
                    linkmapMenu = null;
		}
		linkmapTable = linkmapCard.getLinkmapTable();
		linkmapMenu = linkmapTable.getMenu();
		menuBar.add(linkmapMenu, MENUINSERTPOSITION + 1);

		if (keymapMenu != null) {
                    menuBar.remove(keymapMenu);
                    keymapMenu = null;
                }
		keymapTable = keymapCard.getKeymapTable();
		keymapMenu = keymapTable.getMenu();
		menuBar.add(keymapMenu, MENUINSERTPOSITION + 2);
		if (sessionMenu != null) {
                    menuBar.remove(sessionMenu);
                    sessionMenu = null;
		}
		sessionTable = sessionCard.getSessionTable();
		sessionMenu = sessionTable.getMenu();
		menuBar.add(sessionMenu, MENUINSERTPOSITION + 3);

		if (historyMenu != null) {
                    menuBar.remove(historyMenu);
                    historyMenu = null;
		}
		historyMenu = historyCard.getMenu();
		menuBar.add(historyMenu, MENUINSERTPOSITION + 4);

		// The conference menu is only given a toggle in the group; it is not added to the menu
		// bar.
		conferenceMenu = new javax.swing.JMenu();
		// MenuGroup returns one toggle button for each menu added.
		support.MenuGroup buttonGroup = new support.MenuGroup();
		rosterToggle = buttonGroup.add(rosterMenu);
		keymapToggle = buttonGroup.add(keymapMenu);
		linkmapToggle = buttonGroup.add(linkmapMenu);
		sessionToggle = buttonGroup.add(sessionMenu);
		historyToggle = buttonGroup.add(historyMenu);
		conferenceToggle = buttonGroup.add(conferenceMenu);

		selectRoster();
		enableStatusAction();
                
         // With no stored status, chat is selected and "Chat" is stored for next time; otherwise
         // the stored status is selected.
         startupStatus = (String)SystemDataBean.getAttribute(KEY_STARTUPSTATUS);
        	if(startupStatus==null){ 	
             selectChatStatus();
             startupStatus = "Chat";
             SystemDataBean.setAttribute(KEY_STARTUPSTATUS, startupStatus);
                
        }
        else{	
                selectIMStatus(startupStatus);
        }
		
		// The certificate action is enabled only for SSL connections.
		enableHostAction();
		enableCertificateAction(SSL_CO);


		// The session map is created once and given the new connection on later logins, so open
		// sessions stay tied to the same pane and table.
		if (sessionMap == null) {
			sessionMap = new SessionMap(sessionPane, sessionTable, cb);
		} else {
			sessionMap.setConnectionBean(cb);
		}

		SystemDataBean.setAttribute( KEY_KEYMAPTABLE, keymapTable );
		SystemDataBean.setAttribute( KEY_SESSIONMAP, sessionMap );
		SystemDataBean.setAttribute( KEY_ROSTERMAP, rosterMap );
		SystemDataBean.setAttribute( KEY_LINKMAPTABLE, linkmapTable );
		SystemDataBean.setAttribute( KEY_SESSIONTABLE, sessionTable );
		SystemDataBean.setAttribute( KEY_CONFERENCEMAP, conferenceMap );
	}

	/**
	 * Overwrites the user file or muffin with the modification date, user ID and company ID only.
	 */
	void updateUserLoginFile() {

	    java.util.Date date = new java.util.Date();
		java.text.DateFormat formatter = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.MEDIUM );
		java.util.Properties props = new java.util.Properties();
		// The date is formatted in MEDIUM date-time style for the default locale.
		props.setProperty( KEY_REVDATE, formatter.format(date) );
		props.setProperty( KEY_USERID, userID );
		props.setProperty( KEY_COMPANYID, companyID );
		if(useWebstartMuffin){
			MuffinStore.setMuffin(KEY_USERFILE, props);
		}
		else{
			SystemUtil.savePropertiesFile(userFile, props);
		}
	}

	/**
	 * Read-modify-write of the settings: ServerBase is changed only when the login panel changed
	 * it; all other keys are written back as read.
	 */
	void updateUserSettingsServerBase() {
		java.util.Properties props;
		if(useWebstartMuffin){
			props = SystemUtil.readPropertiesFile(MuffinStore.getMuffinAsStream(KEY_SETTINGSFILE));
		}
		else{
			props = SystemUtil.readPropertiesFile(settingsFile);
		}
		if (loginPanel.isServerBaseChanged()) {
        		props.setProperty( KEY_SERVERBASE, serverBase );
		}
		if(useWebstartMuffin){
			MuffinStore.setMuffin(KEY_SETTINGSFILE, props);
		}
		else{
			SystemUtil.savePropertiesFile(settingsFile, props);
		}
	}
        
    /*
     * setCommandParms()
     * used to set parameters from the command line for java available modes
     * NOTE that order must be specified as shown in this segment
     */
    private void setCommandParms (String[] args) {
        
    	// Arguments are positional: 0 webstart, 1 sandbox, 2 muffin, 3 console logging (each must
    	// be true or false), 4 log threshold. A null array changes nothing.
    	if (args == null) {
            return;
        }
    
        boolean flag;
        
        for (int i=0; i<args.length; i++) {
            // Example: args {"TRUE", "maybe"} stores "TRUE" for webstart and warns about argument
            // 1, leaving the bundle value.
            flag = (args[i].toLowerCase().equals(TRUE) || args[i].toLowerCase().equals(FALSE)) ? true : false;

	    switch (i) {
                case 0:
                    if (flag) {
                        SystemDataBean.setAttribute(KEY_USEWEBSTART, args[i]);
                    }
                    else {
                        System.out.println("Warning: command argument " + i + " invalid & ignored: "+args[i]);
                    }
                    break;
                case 1:
                    if (flag) {
                        SystemDataBean.setAttribute(KEY_USEWEBSTARTSANDBOX, args[i]);
                    }
                    else {
                        System.out.println("Warning: command argument " + i + " invalid & ignored: "+args[i]);
                    }
                    break;
                case 2:
                    if (flag) {
                        SystemDataBean.setAttribute(KEY_USEWEBSTARTMUFFIN, args[i]);
                    }
                    else {
                        System.out.println("Warning: command argument " + i + " invalid & ignored: "+args[i]);
                    }
                    break;
                case 3:
                    if (flag) {
                        SystemDataBean.setAttribute(KEY_LOG4JREDIRECT2CONSOLE, args[i]);
                    }
                    else {
                        System.out.println("Warning: command argument " + i + " invalid & ignored: "+args[i]);
                    }
                    break;
                // The threshold is stored without any check on its value.
                case 4:
                    SystemDataBean.setAttribute(KEY_LOG4JTHRESHOLD, args[i]);
                    break;
                // Arguments from index 5 on are reported and ignored.
                default:
                    System.out.println("Warning: unknown command line argument: "+args[i]);
                    break;
            }
        }
    }
    
    /**
     * Inserts "_" plus the timestamp before the last period. For example "comm.log" becomes
     * "comm_" plus the timestamp and ".log", and "a.b.log" keeps "a.b" as its stem.
     */
    private String getFilenameWithTimestamp( String filename, String timestamp ) {
    	File filenameFile = null;
    	String rv = filename;
    	int period = filename.lastIndexOf( "." );
    	// A name with no period is returned unchanged, so it does not match the cleanup pattern in
    	// run.
    	if ( period != -1 ) {
		String type = filename.substring( period );
		filename = filename.substring( 0, period );
		rv = filename+"_"+timestamp+type;
	}
	return rv;
    }
}
