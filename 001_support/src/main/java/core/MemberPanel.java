package core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;

import shared.AuthInputBean;

import support.CommandMap;
import support.MenuToolBarBuilder;
import support.MtbAbstractAction;
import support.SystemDataBean;

/**
 *  MemberPanel provides a top level panel for invocation of all functions (by
 * menu items or by tool bar buttons) associated with maintenance of Members in
 * the database.
 *
 * @param authInputBean  provides authorization context information for this user
 * @see shared.AuthInputBean
 * @see support.MenuToolBarBuilder
 */
public class MemberPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    private static final String EMPTY = "";
    private static final String KEY_BUNDLE = "resources.mtbMember";
    private static final String KEY_TOOLBAR = "ToolBar";
    private static final String KEY_IDMENU = "IDMenu";
    private static final String KEY_LOCALE = "Locale";
    private static final String KEY_AUTHRESULT = "Auth.Result.Bean";
    private static final String KEY_USEWEBSTARTSANDBOX = "webstart.sandbox.use";
    private static final String NAME_IDACTION = "ID";
    private static final String NAME_COPYACTION = "Copy";
    private static final String NAME_TRANSCRIPTACTION = "Transcript";
    private static final String NAME_PROFILEACTION = "Profile";
    // Action objects, see resources/mtbMember.properties for NAME_IDACTION,
    // NAME_COPYACTION, NAME_TRANSCRIPTACTION, and NAME_PROFILEACTION
    private IDAction idAction = new IDAction(NAME_IDACTION);
    private Action copyAction = new CopyAction(NAME_COPYACTION);
    private Action transcriptAction = new TranscriptAction(NAME_TRANSCRIPTACTION);
    private Action profileAction = new ProfileAction(NAME_PROFILEACTION);

    /**
     * Read once per class load. Only "true", in any case, enables it; a missing value gives false.
     */
    private static boolean useWebstartSandbox = Boolean
            .valueOf((String) SystemDataBean.getAttribute(KEY_USEWEBSTARTSANDBOX)).booleanValue();

    private String memberID;
    private String sessionID;
    private JToolBar toolBar;
    private JMenu idMenu;
    private String LABEL_MEMBERID; // initialized to IDAction.getButton().getText() before setting it
                                    // to memberID (see setMemberID)

    private String companyID;
    private AuthInputBean authInputBean;
    private Locale locale;
    static Logger logger = Logger.getLogger(MemberPanel.class);

    /** Creates new MemberPanel */
    public MemberPanel()
    {
        this(null, null, null, null);
    }

    /**
     * Creates new MemberPanel ready for (any) Member operation.
     *
     * @param authInputBean  is an object describing the user's authorization
     *            context.
     * @param companyID  is a String containing a valid companyID
     * @param memberID  is a String containing the memberID
     * @param sessionID  is a String containing a valid sessionID
     */
    public MemberPanel(AuthInputBean authInputBean, String companyID,
            String memberID, String sessionID)
    {
        super();
        this.authInputBean = authInputBean;
        this.companyID = companyID; // allows different companyID than the user.
        this.memberID = memberID;
        this.sessionID = sessionID;
        ResourceBundle rb = null;
        // A null authInputBean falls back to the default locale.
        locale = authInputBean != null ? authInputBean.getLocale() : Locale.getDefault();

        try
        {
            rb = ResourceBundle.getBundle(KEY_BUNDLE, locale);
        }
        catch (MissingResourceException exception)
        {
            // rb stays null in this case and is still handed to the MenuToolBarBuilder.
            logger.error("Missing resource FILE - " + KEY_BUNDLE + exception);
        }

        // These actions are the commands the builder can bind to the menu and tool bar entries.
        Action[] actions =
        { idAction, copyAction, transcriptAction, profileAction };
        CommandMap commandMap = new CommandMap(actions);
        // Pass the actions to the MTB for processing
        MenuToolBarBuilder mtb = new MenuToolBarBuilder(rb, commandMap);
        // Create the menu and the toolbar
        idMenu = mtb.buildMenu(KEY_IDMENU);
        toolBar = mtb.buildToolBar(KEY_TOOLBAR);
        // This runs after the menu and tool bar are built and before the ID button's label is read
        // below.
        idAction.setMenuToolBarBuilder(mtb);
        if (useWebstartSandbox)
        {
            // The system clipboard is not available inside the Web Start sandbox, so Copy is
            // disabled there.
            copyAction.setEnabled(false);
        }

        this.setLayout(new BorderLayout(2, 2));
        this.add(toolBar, BorderLayout.EAST);

        // The base label is captured once so that setMemberID replaces the ID instead of appending
        // to it. If the button reads "Member " and the ID is "42", it shows "Member 42". A later
        // call with "43" gives "Member 43", not "Member 42 43".
        LABEL_MEMBERID = idAction.getButton().getText();
        if (memberID != null)
        {
            setMemberID(memberID);
        }
    }

    /**
     * Sets memberID
     */
    public void setMemberID(String memberID)
    {
        this.memberID = memberID;
        // A null memberID is shown as the text "null" after the label.
        idAction.getButton().setText(LABEL_MEMBERID + memberID);
    }

    /**
     * Gets memberID.
     */
    public String getMemberID()
    {
        return this.memberID;
    }

    /**
     * Sets sessionID.
     */
    public void setSessionID(String aSessionID)
    {
        this.sessionID = aSessionID;
    }

    /**
     * Gets sessionID.
     */
    public String getSessionID()
    {
        return this.sessionID;
    }

    /**
     * IDAction provides access to/display of the members ID.
     */
    class IDAction extends MtbAbstractAction
    {
        private static final long serialVersionUID = 1L;

        public IDAction(String aName)
        {
            super(aName);
        }

        public void actionPerformed(ActionEvent ae)
        {
            Component selectedTB = (Component) ae.getSource();
            // The popup opens at the button's position in the tool bar, 20 pixels lower, just
            // under the button.
            idMenu.getPopupMenu().show(toolBar, selectedTB.getX(),
                    selectedTB.getY() + 20);
        }
    } // End IDAction

    /**
     * CopyAction copies the string representation of the memberID (which is
     * part of the label name of IDAction) to the system clipboard.
     */
    class CopyAction extends AbstractAction implements ClipboardOwner
    {
        private static final long serialVersionUID = 1L;

        public CopyAction(String aName)
        {
            super(aName);
        } // end constructor

        public void actionPerformed(ActionEvent ae)
        {
            // Copy string representation of memberID
            MemberPanel.this.getToolkit().getSystemClipboard().setContents(
                    new StringSelection(memberID), this);
        }

        public void lostOwnership(Clipboard clipboard,
                Transferable contents)
        {
            logger.debug("System clipboard contents replaced");
        }
    } // End CopyAction

    /**
     * TranscriptAction presents a transcript
     */
    class TranscriptAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public TranscriptAction(String aName)
        {
            super(aName);
        } // end constructor

        public void actionPerformed(ActionEvent ae)
        {
            // Display wait cursor to signal that application is busy
            Cursor orgCursor = getCursor();
            // MemberTranscript is built synchronously in this handler, and the original cursor is
            // put back after it returns.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            new MemberTranscript(authInputBean, companyID, memberID);

            // Restore cursor
            setCursor(orgCursor);
        }
    } // End TranscriptAction

    /**
     * ProfileAction presents a window with all members information
     */
    class ProfileAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public ProfileAction(String aName)
        {
            super(aName);
        } // end constructor

        public void actionPerformed(ActionEvent ae)
        {
            // Display wait cursor to signal that application is busy
            Cursor orgCursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // The profile gets the company, member and locale, but not the auth bean.
            new MemberProfile(companyID, memberID, locale);

            // Restore cursor
            setCursor(orgCursor);
        }
    } // End ProfileAction
}
