/*
 * Adds a toolbar-driven save and load layer over the StickyNoteBasic form: four Swing actions
 * (save, cancel, get, new) are placed on two toolbars built from a locale resource bundle. Get and
 * Save each wrap one stored-procedure call through ExecActionSP. Get copies a single result row
 * into the form, and Save sends the form's encoded selections and comment text. Both calls share
 * the auth bean and session ID set in the two-argument constructor. The optional frame from
 * setFrame is hidden on cancel, or after a save when closeOnSave is set.
 */
package support;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.sql.rowset.CachedRowSet;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;

import shared.AuthInputBean;
import shared.DbTableModel;
import shared.RequestBeanSP;
import shared.ResponseBean;
import shared.ResponseBeanSP;

public class StickyNote extends StickyNoteBasic {
    private static final long serialVersionUID = 1l;

    private static final String KEY_DBSTATUSMESSAGE = "Sticky.Db.Status.Message";
    private static final String KEY_DBSTATUSTITLE   = "Sticky.Db.Status.Title";

    /**
     * Read once when the class loads, so SystemDataBean must already hold this key by then; later
     * changes to the table are not seen here.
     */
    private static       String DBSTATUSTITLE;

    private static final String KEY_BUNDLE       = "resources.mtbStickyNote";
    private static final String KEY_TOOLBAR      = "ToolBar";
    private static final String KEY_TOOLBARSMALL = "ToolBarSmall";
    private static final String NAME_SAVEACTION    = "Save";
    private static final String NAME_CANCELACTION  = "Cancel";
    private static final String NAME_GETACTION     = "Get";
    private static final String NAME_NEWACTION     = "New";

    private Action saveAction   = new SaveAction(NAME_SAVEACTION);
    private Action cancelAction = new CancelAction(NAME_CANCELACTION);
    /**
     * Typed as GetAction rather than Action because setMenuToolBarBuilder and getButton are called
     * on it.
     */
    private GetAction    getAction    = new GetAction(NAME_GETACTION);
    private Action newAction    = new NewAction(NAME_NEWACTION);

    private JToolBar toolBar;
    private JToolBar toolBarSmall;

    private AuthInputBean authInputBean;
    private String        sessionID;

    private JFrame        frame;
    private boolean       closeOnSave;

    static Logger logger = Logger.getLogger(StickyNote.class);

    static {
        DBSTATUSTITLE = (String)SystemDataBean.getAttribute(KEY_DBSTATUSTITLE);
    }

    public StickyNote() {
        super();
    }

    public StickyNote(AuthInputBean authInputBean, String sessionID) {
        super();
        // With a null auth bean or session ID the constructor stops after the base form is built.
        // Both toolbars then stay null, no builder is handed to Get, and the toolbar getters
        // return null.
        if(authInputBean == null || sessionID == null) return;

        this.authInputBean = authInputBean;
        this.sessionID     = sessionID;

        ResourceBundle bundle = null;
        // A missing bundle is logged and construction goes on with a null bundle.
        try {
            bundle = ResourceBundle.getBundle(KEY_BUNDLE, authInputBean.getLocale());
        } catch(MissingResourceException e) {
            logger.error("Missing resource FILE - " + KEY_BUNDLE + e);
        }
        Action[] actions = { saveAction, cancelAction, getAction, newAction };
        CommandMap        map     = new CommandMap(actions);
        MenuToolBarBuilder builder = new MenuToolBarBuilder(bundle, map);
        toolBar      = builder.buildToolBar(KEY_TOOLBAR);
        toolBarSmall = builder.buildToolBar(KEY_TOOLBARSMALL);

        // The Get action receives the builder only after both toolbars have been built from it.
        getAction.setMenuToolBarBuilder(builder);
    }

    public JToolBar getToolBar() {
        return toolBar;
    }

    public JToolBar getToolBarSmall() {
        return toolBarSmall;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setFrame(JFrame frame) {
        this.frame = frame;
    }

    public void setCloseOnSave(boolean closeOnSave) {
        this.closeOnSave = closeOnSave;
    }

    /**
     * Save and Cancel follow the form's enabled state while New takes the opposite. New is
     * therefore the way back into editing after the form has been disabled, for example by a Get
     * that found no note.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        saveAction.setEnabled(enabled);
        cancelAction.setEnabled(enabled);
        newAction.setEnabled(!enabled);
    }

    public void getData() {
        // Runs the Get action by clicking its button, so loading goes through the same
        // actionPerformed path as a user click; does nothing while the session ID is null.
        if(sessionID != null) getAction.getButton().doClick();
    }

    class SaveAction extends AbstractAction {
        private static final long serialVersionUID = 1l;

        public SaveAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent event) {
            Cursor cursor = StickyNote.this.getCursor();
            // The wait cursor covers only the blocking save call; the previous cursor is put back
            // before any dialog opens.
            StickyNote.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            boolean status = addStickyNote(authInputBean, sessionID, authInputBean.getCompanyID());
            StickyNote.this.setCursor(cursor);

            // The frame is hidden before the status dialog, which still uses it as its parent.
            if(frame != null && closeOnSave) frame.setVisible(false);

            // Message keys are the base key plus a suffix: "0" after a successful save, "1" after
            // a failure.
            String message = status ? (String)SystemDataBean.getAttribute(KEY_DBSTATUSMESSAGE+"0") :
                                      (String)SystemDataBean.getAttribute(KEY_DBSTATUSMESSAGE+"1");
            HsJOptionPane.showMessageDialog(frame, message, DBSTATUSTITLE, JOptionPane.INFORMATION_MESSAGE);
        }

        /**
         * Builds the "USER_SaveStickyNote" request with parameters in this order: session ID,
         * company ID, the four encoded list values as Longs, then the comment text; addParm gets 0
         * for the strings and 3 for the longs. Returns true only for a response with status code
         * 0. A non-zero code also shows a MessageDialog carrying that code, while a null response
         * returns false with no dialog.
         */
        private boolean addStickyNote(AuthInputBean authInputBean, String sessionID, String companyID) {
            RequestBeanSP requestBeanSP = new RequestBeanSP(authInputBean);
            requestBeanSP.setName("USER_SaveStickyNote");
            requestBeanSP.addParm(0, sessionID);
            requestBeanSP.addParm(0, companyID);
            requestBeanSP.addParm(3, new Long(getInterests()));
            requestBeanSP.addParm(3, new Long(getSkills()));
            requestBeanSP.addParm(3, new Long(getEducation()));
            requestBeanSP.addParm(3, new Long(getStatus()));
            requestBeanSP.addParm(0, new String(getComments()));

            ExecActionSP execActionSP = new ExecActionSP(requestBeanSP);
            execActionSP.execute();
            ResponseBean responseBean = execActionSP.getResponseBean();
            if(responseBean != null && responseBean.getStatusCode() == 0) {
                return true;
            } else {
                if(responseBean == null) return false;
                String message = ExecActionSP.MESSAGE + responseBean.getStatusCode();
                new MessageDialog(ExecActionSP.TITLE,
                                  responseBean.getStatusCode(), message).showDialog();
                return false;
            }
        }
    }

    class CancelAction extends AbstractAction {
        private static final long serialVersionUID = 1l;

        public CancelAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent event) {
            if(frame != null) frame.setVisible(false);
        }
    }

    class NewAction extends AbstractAction {
        private static final long serialVersionUID = 1l;

        public NewAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent event) {
            StickyNote.this.setEnabled(true);
        }
    }

    class GetAction extends MtbAbstractAction {
        private static final long serialVersionUID = 1l;
        private DbTableModel model;

        public GetAction(String name) {
            super(name);
        }

        /**
         * Clearing model first keeps a previous call's rows from being read when this fetch fails.
         */
        public void actionPerformed(ActionEvent event) {
            Cursor cursor = StickyNote.this.getCursor();
            StickyNote.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            model       = null;
            boolean status = getStickyNote(authInputBean, sessionID);
            StickyNote.this.setCursor(cursor);

            // The form is emptied and enabled before the result is applied, so a failed fetch
            // leaves it blank but editable.
            StickyNote.this.clearAll();
            StickyNote.this.setEnabled(true);

            if(status) {
                // Only a single row is loaded, with columns 0 to 3 as Long bitmasks and column 4
                // as the comment text. Zero or several rows disable the form, which in turn
                // enables New.
                if(model.getRowCount() == 1) {
                    StickyNote.this.setInterests((Long)model.getValueAt(0, 0));
                    StickyNote.this.setSkills((Long)model.getValueAt(0, 1));
                    StickyNote.this.setEducation((Long)model.getValueAt(0, 2));
                    StickyNote.this.setStatus((Long)model.getValueAt(0, 3));
                    StickyNote.this.setComments((String)model.getValueAt(0, 4));
                } else {
                    StickyNote.this.setEnabled(false);
                }
            } else {
                // Suffix "2" selects the load-failure message.
                String message = (String)SystemDataBean.getAttribute(KEY_DBSTATUSMESSAGE+"2");
                HsJOptionPane.showMessageDialog(frame, message, DBSTATUSTITLE, JOptionPane.INFORMATION_MESSAGE);
            }
        }

        /**
         * Sends "SESSION_GetStickyNote" with the session ID as its only parameter. On status code
         * 0 it casts the response to ResponseBeanSP and wraps its CachedRowSet in a DbTableModel
         * stored in model. Error handling matches addStickyNote.
         */
        private boolean getStickyNote(AuthInputBean authInputBean, String sessionID) {
            RequestBeanSP requestBeanSP = new RequestBeanSP(authInputBean);
            requestBeanSP.setName("SESSION_GetStickyNote");
            requestBeanSP.addParm(0, sessionID);

            ExecActionSP execActionSP = new ExecActionSP(requestBeanSP);
            execActionSP.execute();
            ResponseBean responseBean = execActionSP.getResponseBean();
            if(responseBean != null && responseBean.getStatusCode() == 0) {
                CachedRowSet cachedRowSet = ((ResponseBeanSP)responseBean).getCachedRowSet();
                model = new DbTableModel(cachedRowSet);
                return true;
            } else {
                if(responseBean == null) return false;
                String message = ExecActionSP.MESSAGE + responseBean.getStatusCode();
                new MessageDialog(ExecActionSP.TITLE,
                                  responseBean.getStatusCode(), message).showDialog();
                return false;
            }
        }
    }
}
