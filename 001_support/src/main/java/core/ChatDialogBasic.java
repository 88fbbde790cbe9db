/*
 * Shows one chat conversation as a vertical split pane: the top holds an info row (status, geo
 * data, member and case panels) above an HTML transcript, and the bottom holds an HTML input
 * editor above a command panel. Settings, icons and shared tables are read from SystemDataBean
 * into static fields when the class loads, and several are dereferenced directly, so those
 * attributes must be stored before first use. The constructor registers a ChatDialogPacketListener
 * on the connection and reloads the session table. A subclass then calls initGUI, which calls the
 * abstract addToolBar and sends on Enter through the abstract sendMessage. buildHTML produces
 * transcript rows styled by this dialog's StyleMap.
 */
package core;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.text.Keymap;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.PacketListener;
import org.jabber.jabberbeans.util.JID;

import shared.AuthInputBean;
import shared.AuthResultBean;
import shared.JIDUtil;

import support.ChatBean;
import support.HTMLDisplay;
import support.HTMLEdit;
import support.StyleMap;
import support.SystemDataBean;

public abstract class ChatDialogBasic extends JSplitPane 
{
    HTMLEdit inputPane;
    HTMLDisplay dialogPane;
    ConnectionBean cb;
    ChatBean chatBean;
    PacketListener packetListener;
    DialogManager dm;
    String companyID;
    String userID;
    /**
     * Copied into a char array from the stored password string; the constructor fails with a
     * NullPointerException if that attribute is absent.
     */
    char[] password;
    Locale locale;

    /**
     * The member and case panels and their IDs are filled by initMemberPanel and initCasePanel
     * during initGUI; they stay null until then.
     */
    private CasePanel casePanel;
    private MemberPanel memberPanel;
    private String caseID;
    private String memberID;

    /**
     * Each dialog gets its own StyleMap, chosen by rotating through the available styles in the
     * constructor.
     */
    private StyleMap styleMap;

    private JLabel statusLabel;
    private JLabel geoLabel;

    static final char FILESEPARATOR = '/';
    
    static final String PRESENCETYPEUNAVAILABLE = "unavailable";
    static final String BLANK = " ";

    private static final String USERSTYLEPREFIX = "Chat.Style.User";
    private static final String KEY_COMPANYID = "CompanyID";
    private static final String KEY_USERID = "UserID";
    private static final String KEY_USERPASSWORD = "UserPassword";
    private static final String KEY_LOCALE = "Locale";
    private static final String KEY_DESKTOP = "Desktop";
    static final String KEY_UPLOADSERVLETURL = "Upload.Servlet.URL"; 
    static final String KEY_SERVERURL = "ServerURL";
    static final String KEY_AUTHRESULT = "Auth.Result.Bean";
    private static final String KEY_AUTHINPUTBEAN = "Auth.Input.Bean";
    private static final String KEY_KEYMAPTABLE = "keymapTable";
    private static final String KEY_LINKMAPTABLE = "linkmapTable";
    private static final String KEY_CONFERENCEMAP = "ConferenceMap";
    private static final String KEY_SESSIONMAP = "SessionMap";
    private static final String KEY_INPUTLABEL = "Chat.Label.InputPane";
    private static final String KEY_LOCALSTYLE = "Chat.Style.Local";
    private static final String KEY_CONFMSGSENTICON = "Chat.Icon.ConfMsgSent";    
    private static final String KEY_MSGSENTICON = "Chat.Icon.MsgSent";    
    private static final String KEY_TRANSFERICON = "Chat.Icon.Transfer";
    private static final String KEY_DIVIDERLOCATION = "Chat.Divider.Location";
    private static final String KEY_DIALOGSTYLESHEET = "Chat.Dialog.Stylesheet";
    private static final String KEY_MEMBERIDLABEL = "Member.ID.Label"; 
    private static final String KEY_SESSIONTABLE = "sessionTable"; 
    private static final String KEY_ADMINISTRATOR = "Chat.Admin.Name";
    private static final String KEY_OFFLINEMSG = "Chat.Msg.Offline";
    private static final String KEY_ONLINEMSG = "Chat.Msg.Online";
    private static final String KEY_MSGUNAVAILABLE = "Status.Msg.Unavailable";
    private static final String KEY_MSGCHAT = "Status.Msg.Chat";
    private static final String KEY_ADMINSTYLE = "Chat.Style.Admin";
    private static final String KEY_CONFMSGRCDICON = "Chat.Icon.ConfMsgRcd";
    private static final String KEY_MSGRCDICON = "Chat.Icon.MsgRcd";
    private static final String KEY_OFFLINEICON = "Chat.Icon.Offline";
    private static final String KEY_ONLINEICON = "Chat.Icon.Online";
    private static final String KEY_ANNOUNCEPRESENCE = "Chat.Presence.Announce";
    private static final String KEY_CONFERENCEANNOUNCEPRESENCE = "Conference.Presence.Announce";
    private static final String KEY_CONFERENCETOOLTIP = "Chat.Tooltip.Conference";
    private static final String KEY_AUDIOMSGRCDENABLED = "Audio.MsgRcd.Enabled";
    private static final String KEY_AUDIOMSGSENTENABLED = "Audio.MsgSent.Enabled";

    private static final String KEY_PHONEFLAG = "Phone.Flag";
    private static final String KEY_COBROWSEFLAG = "Cobrowse.Flag";

    /**
     * These values are read once, when the class is initialized, and are shared by every dialog.
     */
    static final String ADMINISTRATOR = (String)SystemDataBean.getAttribute(KEY_ADMINISTRATOR);
    static final String OFFLINEMSG = (String)SystemDataBean.getAttribute(KEY_OFFLINEMSG);
    static final String ONLINEMSG = (String)SystemDataBean.getAttribute(KEY_ONLINEMSG);
    static final String MSGUNAVAILABLE = (String)SystemDataBean.getAttribute(KEY_MSGUNAVAILABLE);
    static final String MSGCHAT = (String)SystemDataBean.getAttribute(KEY_MSGCHAT);
    static final String ADMINSTYLE = (String)SystemDataBean.getAttribute(KEY_ADMINSTYLE);
    static final String CONFERENCETOOLTIP = (String)SystemDataBean.getAttribute(KEY_CONFERENCETOOLTIP);
    /**
     * Boolean.valueOf returns false for a null or non-"true" string, so a missing flag turns the
     * feature off; unlike the strings above, these flags are not final.
     */
    static boolean ANNOUNCEPRESENCE = Boolean.valueOf((String)SystemDataBean.getAttribute(KEY_ANNOUNCEPRESENCE)).booleanValue();
    static boolean CONFERENCEANNOUNCEPRESENCE = Boolean.valueOf((String)SystemDataBean.getAttribute(KEY_CONFERENCEANNOUNCEPRESENCE)).booleanValue();
    /**
     * The audio flags can be changed at runtime through the static setters below, and the change
     * applies to all dialogs at once.
     */
    static boolean AUDIOMSGRCDENABLED = Boolean.valueOf((String)SystemDataBean.getAttribute(KEY_AUDIOMSGRCDENABLED)).booleanValue();
    static boolean AUDIOMSGSENTENABLED = Boolean.valueOf((String)SystemDataBean.getAttribute(KEY_AUDIOMSGSENTENABLED)).booleanValue();
    /**
     * Icon paths come from SystemDataBean and are resolved with Class.getResource; a missing key
     * makes getResource throw during class initialization.
     */
    static final ImageIcon MSGRCDICON = new ImageIcon(ChatDialogPacketListener.class.getResource((String)SystemDataBean.getAttribute(KEY_MSGRCDICON)));
    static final ImageIcon OFFLINEICON = new ImageIcon(ChatDialogPacketListener.class.getResource((String)SystemDataBean.getAttribute(KEY_OFFLINEICON)));
    static final ImageIcon ONLINEICON = new ImageIcon(ChatDialogPacketListener.class.getResource((String)SystemDataBean.getAttribute(KEY_ONLINEICON)));
    static final ImageIcon CONFMSGRCDICON = new ImageIcon(ChatDialogPacketListener.class.getResource((String)SystemDataBean.getAttribute(KEY_CONFMSGRCDICON)));
    /**
     * Not final, because every constructor re-reads it from SystemDataBean.
     */
    static SessionMap sessionMap = (SessionMap)SystemDataBean.getAttribute(KEY_SESSIONMAP);
    static ConferenceMap conferenceMap = (ConferenceMap)SystemDataBean.getAttribute(KEY_CONFERENCEMAP);
    static final boolean STICKYNOTEENABLED = 
        ((AuthResultBean)SystemDataBean.getAttribute(KEY_AUTHRESULT)).isStickyNoteEnabled();
    static final boolean CONFERENCEENABLED = 
        ((AuthResultBean)SystemDataBean.getAttribute(KEY_AUTHRESULT)).isConferenceEnabled();
    static final boolean UPLOADENABLED = 
        ((AuthResultBean)SystemDataBean.getAttribute(KEY_AUTHRESULT)).isUploadEnabled();
    static final String LOCALSTYLE = (String)SystemDataBean.getAttribute(KEY_LOCALSTYLE);
    /**
     * Unboxed directly, so the attribute must be stored as an Integer.
     */
    static final int PHONEFLAG = ((Integer)SystemDataBean.getAttribute(KEY_PHONEFLAG)).intValue();
    /**
     * Unlike the flags above, this one is stored as a Boolean and defaults to false when absent.
     */
    static final boolean COBROWSEENABLED = SystemDataBean.getAttribute(KEY_COBROWSEFLAG) != null
        ? ((Boolean)SystemDataBean.getAttribute(KEY_COBROWSEFLAG)).booleanValue() : false;
    static final ImageIcon TRANSFERICON = new ImageIcon(ChatDialogBasic.class.getResource((String)SystemDataBean.getAttribute(KEY_TRANSFERICON)));
    static final ImageIcon MSGSENTICON = new ImageIcon(ChatDialogBasic.class.getResource((String)SystemDataBean.getAttribute(KEY_MSGSENTICON)));
    static final ImageIcon CONFMSGSENTICON = new ImageIcon(ChatDialogBasic.class.getResource((String)SystemDataBean.getAttribute(KEY_CONFMSGSENTICON)));
    static Logger logger = Logger.getLogger(ChatDialogBasic.class);
    /**
     * Shared by all dialogs and reassigned by each constructor, so every instance uses the most
     * recently stored table.
     */
    private static SessionTable SESSIONTABLE;
    private static final boolean CASEENABLED =
        ((AuthResultBean)SystemDataBean.getAttribute(KEY_AUTHRESULT)).isCaseEnabled();
    private static final boolean MEMBERENABLED =
        ((AuthResultBean)SystemDataBean.getAttribute(KEY_AUTHRESULT)).isMemberEnabled();
    private static final String MEMBERIDLABEL = 
        (String)SystemDataBean.getAttribute(KEY_MEMBERIDLABEL);
    private static final String INPUTLABEL = (String)SystemDataBean.getAttribute(KEY_INPUTLABEL);
    private static final String DIALOGSTYLESHEET = 
        (String)SystemDataBean.getAttribute(KEY_DIALOGSTYLESHEET);
    private static final int DIVIDERLOCATION = 
        Integer.parseInt((String)SystemDataBean.getAttribute(KEY_DIVIDERLOCATION));
    /**
     * Counts dialogs created since class load; it drives the style rotation in the constructor and
     * is never reset.
     */
    private static int cdCount = 0;
    private static KeymapTable keymapTable;
    private static LinkmapTable linkmapTable;

    private int rowIndex = 0;
    
    private int styleNo;
    /**
     * Placed below the input pane in initGUI; this class adds nothing to it.
     */
    JPanel cmdPanel = new JPanel();
    AuthInputBean authInputBean;
    
    /**
     * Refreshes the shared tables, picks a style, creates the transcript pane, attaches a packet
     * listener to cb and loads the user's credentials and locale. The GUI itself is not built
     * here; initGUI must follow.
     */
    public ChatDialogBasic(ConnectionBean cb, 
                           DialogManager dm, 
                           ChatBean chatBean)
    {
        this.dm = dm;
        this.chatBean = chatBean;
        // These statics are refreshed on every construction so that objects replaced in
        // SystemDataBean are picked up by new dialogs.
        SESSIONTABLE =  (SessionTable)SystemDataBean.getAttribute(KEY_SESSIONTABLE);
        sessionMap = (SessionMap)SystemDataBean.getAttribute(KEY_SESSIONMAP); // a new one after Log out and Log in
        keymapTable = (KeymapTable)SystemDataBean.getAttribute(KEY_KEYMAPTABLE);
        linkmapTable = (LinkmapTable)SystemDataBean.getAttribute(KEY_LINKMAPTABLE);

        // For example, with four styles the fifth dialog (cdCount 4) gets style 0 and the sixth
        // gets style 1.
        styleNo = cdCount % StyleMap.getStyleCount();
        styleMap = new StyleMap(styleNo);
        cdCount++;
        
        dialogPane = new HTMLDisplay(null, DIALOGSTYLESHEET);
        setConnectionBean(cb);
        
        // Reloaded before initGUI so the geo, case and member lookups there see current session
        // rows.
        SESSIONTABLE.reload();

        userID = (String)SystemDataBean.getAttribute(KEY_USERID);
        password = ((String)SystemDataBean.getAttribute(KEY_USERPASSWORD)).toCharArray();
        companyID = (String)SystemDataBean.getAttribute(KEY_COMPANYID);
        locale = (Locale)SystemDataBean.getAttribute(KEY_LOCALE);
        authInputBean = (AuthInputBean)SystemDataBean.getAttribute(KEY_AUTHINPUTBEAN);
    }

    /**
     * Builds the component tree and must run once, after the constructor; the status accessors
     * below need the statusLabel created here.
     */
    void initGUI()
    {
        JPanel infoPanel = new JPanel();
        // Zero rows with four columns lets the grid add rows as needed; the four possible cells
        // are status, geo, member and case.
        infoPanel.setLayout(new GridLayout(0, 4));

        statusLabel = new JLabel(null, null, SwingConstants.LEFT);
        // The status label starts hidden and is shown later through setStatusVisible.
        setStatusVisible(false);
        infoPanel.add(statusLabel);

        String geoData = getGeoData(chatBean);
        if (geoData == null) {
            // A single space stands in for missing geo data so the label is never given null text.
            geoData = BLANK;
        }
        geoLabel = new JLabel(geoData, SwingConstants.LEFT);
        infoPanel.add(geoLabel);

        memberPanel = initMemberPanel(chatBean);
        if (memberPanel != null) {
            infoPanel.add(memberPanel);
        }

        casePanel = initCasePanel(chatBean);
        if (casePanel != null) {
            infoPanel.add(casePanel);
        }

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout(2, 2));
        topPanel.add(infoPanel, BorderLayout.NORTH);
        topPanel.add(dialogPane, BorderLayout.CENTER);
        logger.debug("Startup with empty table:" + dialogPane.getText());

        Keymap keymap = keymapTable.getKeymap();
        inputPane = new HTMLEdit(INPUTLABEL, keymap, linkmapTable, locale, DIALOGSTYLESHEET); 
        // Only a plain Enter sends; with Shift, Ctrl or any other modifier the modifiers value is
        // non-zero and sendMessage is not called.
        inputPane.addKeyListener(new KeyAdapter(){
                public void keyTyped(KeyEvent evt){
                    char c = evt.getKeyChar();
                    int modifiers = evt.getModifiers();
                    if (c == KeyEvent.VK_ENTER && modifiers == 0 ){
                        sendMessage();   
                    }
                    return;
                }
            });

        // Runs after inputPane exists, so a subclass's addToolBar may refer to it.
        addToolBar();

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout(2, 2));
        bottomPanel.add(inputPane, BorderLayout.CENTER);
        bottomPanel.add(cmdPanel, BorderLayout.SOUTH);

        // The top panel's preferred height is a percentage of the desktop pane's current height;
        // for example, a height of 600 with DIVIDERLOCATION 70 gives 420.
        Dimension size = ((JSplitPane)SystemDataBean.getAttribute(KEY_DESKTOP)).getSize();
        size.setSize(size.getWidth(), size.getHeight()*DIVIDERLOCATION/100.0);
        topPanel.setPreferredSize(size);
        
        setOrientation(VERTICAL_SPLIT); 
        setDividerSize(6);
        setTopComponent(topPanel);
        setBottomComponent(bottomPanel);
        
        // The member and case panels are created regardless and are only hidden here when the
        // login result disables them.
        if (!MEMBERENABLED && memberPanel != null) {memberPanel.setVisible(false);}
        if (!CASEENABLED && casePanel != null) {casePanel.setVisible(false);}
        inputPane.requestFocus();
    }

    /**
     * Finds the session ID for the remote JID, then returns the geo data of the first
     * session-table row with that ID. The conference check runs second, so its ID wins if both
     * tests match. Returns null when the JID is neither kind or no row matches.
     */
    private String getGeoData(ChatBean chatBean)
    {
        String geoData = null;
        String sessionID = null;
        JID remoteJID = chatBean.getRemoteJID();

        if (JIDUtil.isClient(remoteJID)) {
            sessionID = JIDUtil.getSessionID(remoteJID);
        }

        if (JIDUtil.isConference(remoteJID)) {
            sessionID = JIDUtil.getConferenceSessionID(remoteJID);
        }
        
        if (sessionID != null) {
            for (int i = 0; i < SESSIONTABLE.getRowCount(); i++) {
                if (SESSIONTABLE.getSessionID(i).equals(sessionID)) {
                    return SESSIONTABLE.getGeoData(i);
                }
            }
        } else {
            return geoData;
        }
        return geoData;
    }

    /**
     * Uses the same session lookup as getGeoData and stores the matched case ID in the caseID
     * field. Returns null only when no session ID can be derived; if no row matches, the panel is
     * still built, with caseID keeping its earlier value.
     */
    private CasePanel initCasePanel(ChatBean chatBean)
    {
        CasePanel casePanel = null;
        String sessionID = null;
        JID remoteJID = chatBean.getRemoteJID();

        if (JIDUtil.isClient(remoteJID)) {
            sessionID = JIDUtil.getSessionID(remoteJID);
        }

        if (JIDUtil.isConference(remoteJID)) {
            sessionID = JIDUtil.getConferenceSessionID(remoteJID);
        }
        
        if (sessionID != null) {
            for (int i = 0; i < SESSIONTABLE.getRowCount(); i++) {
                if (SESSIONTABLE.getSessionID(i).equals(sessionID)) {
                    caseID = SESSIONTABLE.getCaseID(i);
                    break;
                }
            }
        } else {
            return casePanel;
        }
        return casePanel = new CasePanel(authInputBean, companyID, caseID, sessionID);
    }

    /**
     * Mirrors initCasePanel but records the member ID and builds a MemberPanel; the same null and
     * no-match rules apply.
     */
    private MemberPanel initMemberPanel(ChatBean chatBean)
    {
        MemberPanel memberPanel = null;
        String sessionID = null;
        JID remoteJID = chatBean.getRemoteJID();

        if (JIDUtil.isClient(remoteJID)) {
            sessionID = JIDUtil.getSessionID(remoteJID);
        }

        if (JIDUtil.isConference(remoteJID)) {
            sessionID = JIDUtil.getConferenceSessionID(remoteJID);
        }
        
        if (sessionID != null) {
            for (int i = 0; i < SESSIONTABLE.getRowCount(); i++) {
                if (SESSIONTABLE.getSessionID(i).equals(sessionID)) {
                    memberID = SESSIONTABLE.getMemberID(i);
                    break;
                }
            }
        } else {
            return memberPanel;
        }
        return memberPanel = new MemberPanel(authInputBean, companyID, memberID, sessionID);
    }

    /**
     * Sets the ConnectionBean that this dialog uses to communicate
     *
     */
    public void setConnectionBean(ConnectionBean cb)
    {
        // Each call creates a fresh ChatDialogPacketListener for this dialog, adds it to cb and
        // replaces the packetListener field.
        this.cb = cb;
        packetListener = new ChatDialogPacketListener(this);
        cb.addPacketListener(packetListener);
    }

    public ConnectionBean getConnectionBean()
    {
        return cb;
    }

    /**
     * Sets the ChatBean that this dialog uses to communicate
     *
     */
    public void setChatBean(ChatBean chatBean)
    {
        this.chatBean = chatBean;
    }

    public ChatBean getChatBean()
    {
        return chatBean;
    }

    public DialogManager getDialogManager()
    {
        return dm;
    }

    public HTMLDisplay getDialogPane()
    {
        return dialogPane;
    }

    public StyleMap getStyleMap()
    {
        return styleMap;
    }

    public void requestFocus()
    {
        inputPane.requestFocus();
    }

    public abstract void disableInput();
    public abstract void disableAll();
    public abstract void sendMessage();
    public abstract void addToolBar();
	
    /**
     * Converts the configured percentage to a proportion, so 70 becomes 0.7; JSplitPane applies a
     * proportional location only once the pane has a size.
     */
    public void setDividerLocation()
    {
	setDividerLocation(DIVIDERLOCATION/100.0);
    }

    public PacketListener getPacketListener()
    {
        return packetListener;
    }

    public void setPacketListener(PacketListener pl)
    {
        packetListener = pl;
    }

    /**
     * Removes only the listener currently stored, from the current cb; the field itself is not
     * cleared.
     */
    public void delPacketListener()
    {
        if (packetListener != null) {
            cb.delPacketListener(packetListener);
        }
    }

    /**
     * Static, so the setting is global across dialogs.
     */
    public static void setAudioMsgRcdEnabled(boolean flag)
    {
        AUDIOMSGRCDENABLED = flag;
    }

    public static boolean getAudioMsgRcdEnabled()
    {
        return AUDIOMSGRCDENABLED;
    }

    public static void setAudioMsgSentEnabled(boolean flag)
    {
        AUDIOMSGSENTENABLED = flag;
    }

    public static boolean getAudioMsgSentEnabled()
    {
        return AUDIOMSGSENTENABLED;
    }

    /**
     * The status methods act on the label created in initGUI and need that call to have run.
     */
    public void setStatusIcon(ImageIcon icon)
    {
        statusLabel.setIcon(icon);
    }

    public ImageIcon getStatusIcon()
    {
        return (ImageIcon)(statusLabel.getIcon());
    }

    public void setStatusText(String text)
    {
        statusLabel.setText(text);
    }

    public String getStatusText()
    {
        return statusLabel.getText(); 
    }

    public void setStatusToolTip(String toolTip)
    {
        statusLabel.setToolTipText(toolTip);
    }

    public String getStatusToolTip()
    {
        return statusLabel.getToolTipText(); 
    }

    public void setStatusVisible(boolean flag)
    {
        statusLabel.setVisible(flag);
    }

    /**
     * Passes null for both styles, which the four-argument form turns into empty STYLE attributes.
     */
    public String buildHTML(String name, String value)
    {
        return buildHTML(name, value, null, null);
    }

    public String buildHTML(String name, String value, String nameStyle)
    {
        return buildHTML(name, value, nameStyle, null);
    }

    /**
     * Builds one two-cell table row: the name cell takes StyleMap.getNameWidth() percent and the
     * value cell takes the remainder. For example, a name width of 25 gives cells of 25% and 75%,
     * the first holding "name: ". The row style comes from this dialog's StyleMap, so rows from
     * different dialogs differ.
     */
    public String buildHTML(String name, String value, String nameStyle, String valueStyle)
    {
        if (nameStyle == null) { nameStyle = ""; }
        if (valueStyle == null) { valueStyle = ""; }

        String newRow = "<TR VALIGN=TOP STYLE='" +
            styleMap.getRowStyle() + "'>" +
            "<TD WIDTH="+ StyleMap.getNameWidth() + "% " +
            "STYLE='" + nameStyle + "'>" + 
            name + ": </TD>";
        newRow += "<TD WIDTH="+ (100 - StyleMap.getNameWidth()) + "% " +
            "STYLE='" + valueStyle + "'>" + 
            value+ "</TD></TR>";

        logger.debug("newRow:" + newRow);    
        return newRow;
    }
}
