/*
 * Shows a distributor's view of the roster, in which excludeRosterEntry keeps only entries that
 * are clients and belong to the "$QUEUE" group. Right-clicking a client node opens a popup, built
 * from the mtbDistributor bundle, with schedule and shutdown actions. Scheduling sends an ISC
 * SCHEDULECLIENT request naming the selected client and the logged-in user, then reports the
 * server's status in a MessageDialog.
 */
package core;

import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;

import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.RosterItem;
import org.jabber.jabberbeans.util.JID;

import shared.AuthInputBean;
import shared.ISCPacket;
import shared.JIDUtil;
import shared.RequestBeanISC;
import shared.ResponseBean;

import support.CommandMap;
import support.ExecActionISC;
import support.MenuToolBarBuilder;
import support.MessageDialog;
import support.SystemDataBean;

public class DistributorTree extends RosterTreeBasic {
    
    private static final long serialVersionUID = 1L;
    private static final String MTBBUNDLE = "resources.mtbDistributor";
    private static final String KEY_POPUPMENU = "DistributorPopupMenu";
    
    private ConnectionBean cb;
    private Locale locale;

    private AuthInputBean authInputBean;

    private JPopupMenu distributorPopup;
    
    /**
     * Both actions are created during field initialization, before the constructor body assigns
     * authInputBean, so the shutdown action is given its bean and source afterwards.
     */
    private Action scheduleClientAction = new ScheduleClientAction("ScheduleClient");
    private ShutdownClientAction shutdownClientAction = new ShutdownClientAction("ShutdownClient");

    
    public DistributorTree() {
        this(null, null, null);
    }
    
    /**
     * Any argument may be null; with a null locale, the local field stays unset, getLocale returns
     * null and the bundle lookup falls back to the JVM default.
     */
    public DistributorTree(AuthInputBean authInputBean,
                           ConnectionBean cb,
                           Locale locale) {

        this.authInputBean = authInputBean;
        if (cb!= null) setConnectionBean(cb);
        if (locale != null) {
            setLocale(locale);
            // The override only stores the field, so the superclass setter is also called to set
            // the component's own locale.
            super.setLocale(locale);
        }

        setSorting(2);

        // A Swing tree shows tooltips only after it is registered with the shared ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(this);

        ResourceBundle mtbBundle = null;
        try {
            mtbBundle = ResourceBundle.getBundle(MTBBUNDLE,
                locale != null ? locale : Locale.getDefault());
        } catch (MissingResourceException mre) {
            logger.error("DistributorTree: Missing resource" +
                " FILE: " + MTBBUNDLE + ": " + mre);
        }

        Action[] actions = {scheduleClientAction,
                            shutdownClientAction};

        CommandMap commandMap = new CommandMap(actions);
        
        MenuToolBarBuilder mtbb =
            new MenuToolBarBuilder(mtbBundle, commandMap);

        distributorPopup =
            mtbb.buildPopupMenu(KEY_POPUPMENU);

        shutdownClientAction.setAuthInputBean(authInputBean);
        shutdownClientAction.setSource(this);
        
        addMouseListener(new DistributorTreeMouseListener(distributorPopup));
    }

    public void setConnectionBean(ConnectionBean cb) {
        this.cb = cb;
    }

    public void setLocale(Locale l) {
        this.locale = l;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * An entry is kept only if the superclass keeps it and it is both a client and in "$QUEUE";
     * e.g. a client in another group, or a non-client in "$QUEUE", is excluded.
     */
    public boolean excludeRosterEntry(RosterEntry re) {
        if (super.excludeRosterEntry(re)) {
            return true;
        }

        boolean isClient = JIDUtil.isClient(re.getRosterItem().getJID());
        boolean isQueue = re.groupContains("$QUEUE");
        if (isClient && isQueue) {
            return false;
        } else {
            return true;
        }
        
    }
    
    class ScheduleClientAction extends AbstractAction {
        
        private static final long serialVersionUID = 1L;
        
        static final private String KEY_COMMANDSCHEDULECLIENT = 
            "ISC.Command.ScheduleClient";
        static final private String KEY_USERJID = "UserJID";

        /**
         * These are instance fields, so the command name and user JID are read from SystemDataBean
         * when the tree creates the action.
         */
        private final String COMMANDSCHEDULECLIENT = (String)
            SystemDataBean.getAttribute(KEY_COMMANDSCHEDULECLIENT);
        final private JID userJID = (JID)
            SystemDataBean.getAttribute(KEY_USERJID);

        public ScheduleClientAction(String name) {
            super(name);
        }
        
        public void actionPerformed(ActionEvent e) {
			// Assumes a roster-entry node is selected; the mouse listener offers the popup only on
			// non-group nodes.
			RosterNode rn = (RosterNode) getLastSelectedPathComponent();
			RosterItem ri = rn.getRosterEntry().getRosterItem();

            ISCPacket packet = new ISCPacket();

            // The selected client's base address is the session id, and the user's JID is the
            // single parameter.
            packet.setType(1);
            packet.setSID(ri.getJID().getBaseAddress());

            packet.setCommand("SCHEDULECLIENT");
            String[] parms = new String[1];
            parms[0] = userJID.toString();
            packet.setParms(parms);
            
            RequestBeanISC requestBeanISC =
                new RequestBeanISC(authInputBean);
            requestBeanISC.setISCPacket(packet);
            ExecActionISC requestActionISC =
                new ExecActionISC(requestBeanISC);

            requestActionISC.execute();

            ResponseBean responseBean = requestActionISC.getResponseBean();


            MessageDialog dialog = new MessageDialog(ExecActionISC.TITLE);
            // Status 0 shows success with the command name appended; no response shows the generic
            // failure; any other code is appended to the failure text and passed to the dialog.
            if (responseBean != null && 
                    responseBean.getStatusCode() == 0) {
                dialog.setMessageType(MessageDialog.INFORMATION_MESSAGE);
                dialog.showDialog(ExecActionISC.MESSAGESUCCESS +
                    COMMANDSCHEDULECLIENT);

            } else if (responseBean == null) {
                dialog.setMessageType(MessageDialog.ERROR_MESSAGE);
                dialog.showDialog(ExecActionISC.MESSAGEFAILURE);
            } else {
                dialog.setMessageType(MessageDialog.ERROR_MESSAGE);
                dialog.setDefaultMessage(ExecActionISC.MESSAGEFAILURE +
                    responseBean.getStatusCode());
                dialog.showDialog(responseBean.getStatusCode());
            }        
        }
    }
}
