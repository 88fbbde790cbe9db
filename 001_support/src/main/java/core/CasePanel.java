/*
 * Swing panel that shows the current case ID on a toolbar button and offers actions to change it,
 * generate one automatically, copy it to the system clipboard and open the case's transcript. The
 * constructor builds a menu and a toolbar from a locale-specific resource bundle and the five
 * action instances, then saves the ID button's initial text as a label prefix. Every change of ID
 * goes through setCaseID, which updates both the caseID field and the button text. ChangeAction
 * and AutoAssignAction also store the new ID for the session through updateDBCaseID.
 */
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;

import shared.AuthInputBean;
import shared.AuthResultBean;
import shared.IDGen;
import shared.RequestBeanSP;
import shared.ResponseBean;

import support.CaseChangePanel;
import support.CommandMap;
import support.ExecActionSP;
import support.HsJOptionPane;
import support.MenuToolBarBuilder;
import support.MessageDialog;
import support.MtbAbstractAction;
import support.SystemDataBean;

public class CasePanel extends JPanel {
    private static final long serialVersionUID = 1L;
    private static final String KEY_BUNDLE = "resources.mtbCase";
    private static final String KEY_TOOLBAR = "ToolBar";
    private static final String KEY_IDMENU = "IDMenu";
    private static final String KEY_AUTHRESULT = "Auth.Result.Bean";
    private static final String KEY_USEWEBSTARTSANDBOX    = "webstart.sandbox.use";
    /**
     * Read once during class initialization, so an AuthResultBean must already be stored under
     * KEY_AUTHRESULT before CasePanel is first loaded, or initialization fails. AutoAssignAction
     * passes this format to IDGen.
     */
    private static final String CASEIDFORMAT = ((AuthResultBean) SystemDataBean.getAttribute(KEY_AUTHRESULT)).getCaseIDFormat();
    private static final String NAME_IDACTION = "ID";
    private static final String NAME_CHANGEACTION = "Change";
    private static final String NAME_AUTOASSIGNACTION = "AutoAssign";
    private static final String NAME_COPYACTION = "Copy";
    private static final String NAME_TRANSCRIPTACTION = "Transcript";
    /**
     * Declared as IDAction rather than Action because the constructor needs its
     * setMenuToolBarBuilder and getButton methods.
     */
    private IDAction idAction = new IDAction(NAME_IDACTION);
    private Action changeAction = new ChangeAction(NAME_CHANGEACTION);
    private Action autoAssignAction = new AutoAssignAction(NAME_AUTOASSIGNACTION);
    private Action copyAction = new CopyAction(NAME_COPYACTION);
    private Action transcriptAction = new TranscriptAction(NAME_TRANSCRIPTACTION);
    /**
     * Boolean.valueOf gives false when the attribute is missing or not "true" (case ignored), so
     * the copy action stays enabled by default.
     */
    private static boolean useWebstartSandbox = Boolean.valueOf((String)SystemDataBean.getAttribute(KEY_USEWEBSTARTSANDBOX));
   
    private String caseID,sessionID; 
    private JToolBar toolBar;
    private JMenu idMenu;
    /**
     * Label prefix taken from the ID button's initial text. setCaseID appends the case ID to it,
     * so for a prefix P and the ID A17 the button reads PA17.
     */
    private String LABEL_CASEID; 
    private String companyID;
    private Locale locale;
    private AuthInputBean authInputBean;
    
    static Logger logger  = Logger.getLogger(CasePanel.class);
    
    public CasePanel() {
        // Without an AuthInputBean the default locale is used, and no case ID is shown until
        // setCaseID is called.
        this(null, null, null, null);
    }

    public CasePanel(AuthInputBean aib, String companyID, String caseID, String sessionID) {
        super();
        this.authInputBean = aib;
        locale = (aib != null) ? aib.getLocale() : Locale.getDefault();
        this.companyID = companyID;
         
        ResourceBundle bundle = null;
        try{ 
             bundle = ResourceBundle.getBundle(KEY_BUNDLE,locale);
        }catch(MissingResourceException e){
            // A missing bundle is only logged, and the null bundle is still handed to
            // MenuToolBarBuilder.
            logger.error("Missing resource FILE - "+KEY_BUNDLE+e);                
        }
        
        Action[] mtbActionArray = new Action[] {idAction, changeAction, autoAssignAction, copyAction,
                transcriptAction };
        CommandMap cmdMap = new CommandMap(mtbActionArray);
        MenuToolBarBuilder menuToolBarBuilder = new MenuToolBarBuilder(bundle, cmdMap);
        // The ID action is given the same builder that creates idMenu and the toolbar below.
        idAction.setMenuToolBarBuilder(menuToolBarBuilder);
        idMenu = menuToolBarBuilder.buildMenu(KEY_IDMENU);
        toolBar = menuToolBarBuilder.buildToolBar(KEY_TOOLBAR);
        menuToolBarBuilder.synchronize();
        // Under the Web Start sandbox the copy action is disabled, so the system clipboard is not
        // touched.
        if(useWebstartSandbox) {        	
        	copyAction.setEnabled(false);        	
        }
        setLayout(new BorderLayout(2,2));
        add(toolBar, BorderLayout.EAST);
        this.caseID = caseID;
        this.sessionID = sessionID;
        // Read before setCaseID, so the saved prefix holds the bundle's default text with no case
        // ID appended.
        LABEL_CASEID = idAction.getButton().getText(); // get default label

        if (caseID != null)
            setCaseID(caseID);
    }

    public void setCaseID(String caseID) {
        this.caseID = caseID;
        // Always rebuilt from the saved prefix, so repeated calls replace the old ID instead of
        // stacking them.
        idAction.getButton().setText(LABEL_CASEID + caseID);
    }

    public String getCaseID() {
        return (caseID);
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getSessionID() {
        return (sessionID);
    }

    /**
     * Runs the stored procedure on the calling thread with the session ID and the new case ID in
     * that order, and returns true only for status 0. A null response shows the generic error
     * dialog and a nonzero status shows a MessageDialog carrying the code; both return false.
     */
    private boolean updateDBCaseID(AuthInputBean authInputBean, String sessionID, String caseID) {
        ResponseBean rb;
        RequestBeanSP rbSP = new RequestBeanSP(authInputBean);
        rbSP.setName("SESSION_UpdateRecordCaseID");
        rbSP.addParm(0, sessionID);
        rbSP.addParm(0, caseID);
        ExecActionSP dbTask = new ExecActionSP(rbSP);
        dbTask.execute();
        rb = dbTask.getResponseBean();
        if (rb != null && rb.getStatusCode() == 0)
            return (true);
        else if (rb == null) {
         JOptionPane.showMessageDialog(null, ExecActionSP.MESSAGE, ExecActionSP.TITLE, JOptionPane.ERROR_MESSAGE);
        } else {
         String message = ExecActionSP.MESSAGE+rb.getStatusCode();
         new MessageDialog(ExecActionSP.TITLE, rb.getStatusCode(),message).showDialog();
        }
        return (false);
    }

    // ***inner class***
    class IDAction extends MtbAbstractAction {
        private static final long serialVersionUID = 1L;
        public IDAction(String actionName) {
            super(actionName);
        }

        public void actionPerformed(ActionEvent e) {
            Component c = (Component)e.getSource();
            double w = idMenu.getPopupMenu().getSize().getWidth();
            // Right-aligns the popup with the button: a button at x=100 with width 30 and a popup
            // 80 wide gives x=50. The popup opens 20 pixels below the button's top.
            int x = (int)(c.getX() + c.getSize().getWidth() - w);
            idMenu.getPopupMenu().show(toolBar, x, c.getY() + 20);
            // popup size is only known after the first show, so show again to align it
            if (w == 0.0)
                actionPerformed(e);
        }
    }

    class ChangeAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        public ChangeAction(String actionName) {
            super(actionName);
        }

        public void actionPerformed(ActionEvent e) {
            CaseChangePanel ccp = new CaseChangePanel(caseID);
            // The first of the panel's buttons is the default, and btn is the chosen index, so
            // YES_OPTION (0) means that first button.
            int btn = HsJOptionPane.showOptionDialog(null,ccp,ccp.getTitle(),JOptionPane.DEFAULT_OPTION,JOptionPane.PLAIN_MESSAGE,null,ccp.getButtons(),ccp.getButtons()[0]);
            if (btn == JOptionPane.YES_OPTION) {
                // An unchanged ID or any other button closes the dialog without touching the
                // database.
                if (ccp.isChanged()){
                    if (ccp.validateEntries()) {
                        // The button text changes only after the database update succeeds, so a
                        // failed update keeps the old ID shown.
                        if (updateDBCaseID(authInputBean, sessionID, ccp.getIDTo())) {
                            setCaseID(ccp.getIDTo());    
                        }
                    } else {
                        // Invalid entries reopen the dialog recursively with a fresh
                        // CaseChangePanel for the current case ID, so the user's entries are not
                        // carried over.
                        actionPerformed(e);
                    }
                }
            }
        }
    }

    class AutoAssignAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        public AutoAssignAction(String actionName) {
            super(actionName);
        }

        public void actionPerformed(ActionEvent e) {
            // The panel is updated before the database call, so the new ID is shown even when
            // updateDBCaseID reports a failure.
            String autoCaseID = IDGen.generate(CASEIDFORMAT);            
            setCaseID(autoCaseID);
            updateDBCaseID(authInputBean, sessionID, caseID);
        }
    }

    class CopyAction extends AbstractAction implements ClipboardOwner {
        private static final long serialVersionUID = 1L;
        public CopyAction(String actionName) {
            super(actionName);
        }

        public void actionPerformed(ActionEvent e) {
            // Copies the raw case ID without the label prefix. Passing this as owner lets
            // lostOwnership log when another program replaces the clipboard.
            StringSelection ss = new StringSelection(caseID);
            getToolkit().getSystemClipboard().setContents(ss, this);
        }

        public void lostOwnership(Clipboard clip, Transferable trans) {
            logger.debug("System clipboard contents replaced");
        }
    }

    class TranscriptAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        public TranscriptAction(String actionName) {
            super(actionName);
        }

        public void actionPerformed(ActionEvent e) {
            Cursor oldCursor = getCursor();
            // CaseTranscript runs its query and shows its dialogs inside its constructor on this
            // thread, so the wait cursor covers the whole lookup and is restored once it returns.
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            new CaseTranscript(authInputBean, companyID, CasePanel.this.caseID);
            setCursor(oldCursor);
        }
    }
    //***end inner class***
}
