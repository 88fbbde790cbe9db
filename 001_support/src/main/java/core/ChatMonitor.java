/*
 * Adds the operator toolbar to the monitor frame: coach, join and transfer actions that act on the
 * monitored session's operator and client. The base-class constructor builds the window and starts
 * reading the monitor stream before this constructor's body runs, so the toolbar is attached
 * afterwards to a frame that is already visible. The three actions are kept in fields so
 * disableActions can switch them all off when the monitored session ends. Coach and join do
 * nothing when the logged-in user is the monitored operator.
 */
package core;

import core.httplistener.client.HttpListener;

import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JToolBar;

import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.util.JID;

import support.CommandMap;
import support.MenuToolBarBuilder;
import support.SessionBeanBasic;
import support.SystemDataBean;
import support.TransferPanel;

/**
 * This class defines the chat monitor function, which enables an operator
 * to observe chat from a 'non member' position.
 *
 */
public class ChatMonitor extends ChatMonitorBasic{
	private static final long serialVersionUID = 1L;
	private static final String KEY_BUNDLE = "resources.mtbChatMonitor";
	private static final String KEY_TOOLBAR = "ToolBar";
	private static final String KEY_LOCALE = "Locale";
	private static final String KEY_USERJID = "UserJID";
	private static final String KEY_SESSIONMAP = "SessionMap";
	private static final String NAME_COACHACTION = "Coach";
	private static final String NAME_JOINACTION = "Join";
	private static final String NAME_MONITORTRANSFERACTION = "MonitorTransfer";


    private JToolBar toolBar = null;
    /**
     * Created by the field initializer, which runs after the superclass constructor returns; the
     * other two actions need the session bean's JIDs and are built in the constructor body
     * instead.
     */
    private Action coachAction = new CoachAction(NAME_COACHACTION);
    private Action joinAction;
	private Action monitorTransferAction;

    /**
	 * Constructor for the ChatMonitor class.
     */
    public ChatMonitor(ConnectionBean cb, HttpListener listener, SessionBeanBasic sbb) {
		super(cb, listener, sbb);
		ResourceBundle bundle = null;
		Locale locale = (Locale)SystemDataBean.getAttribute(KEY_LOCALE);
		// If no bundle exists for the locale, the error is logged and the toolbar is built with a
		// null bundle.
		try {
			bundle = ResourceBundle.getBundle(KEY_BUNDLE, locale);
		    } catch (MissingResourceException e) {
			logger.error("Missing resource FILE - " + KEY_BUNDLE + e);
		    }
		joinAction = new JoinAction(NAME_JOINACTION, sbb.getClientBean().getClientJID(), sbb.getOperatorBean().getOperatorJID());
		monitorTransferAction = new MonitorTransferAction(NAME_MONITORTRANSFERACTION, sbb.getClientBean().getClientJID(), sbb.getOperatorBean().getOperatorJID());

		Action[] actions = { coachAction, joinAction, monitorTransferAction };
		CommandMap cmdMap = new CommandMap(actions);
		toolBar = new MenuToolBarBuilder(bundle, cmdMap).buildToolBar(KEY_TOOLBAR); // toolbar needs key;
		// The base class puts the toolbar at the east of the top panel, beside the labels; the
		// frame was already shown by the base constructor.
		super.setToolBar(toolBar);
		super.setVisible(true);
    }

    /**
     * disables menuItem/toolbar buttons.
     */
    public void disableActions() {
		coachAction.setEnabled(false);
		joinAction.setEnabled(false);
		monitorTransferAction.setEnabled(false);
	}

	/**
	 * define the coach dialog.
	 */
	class CoachAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public CoachAction(String s) {
		    super(s);
		}

		public void actionPerformed(ActionEvent ae) {
			JID userJid = (JID)SystemDataBean.getAttribute(KEY_USERJID);
			SessionMap sessionMap = (SessionMap)SystemDataBean.getAttribute(KEY_SESSIONMAP);

			JID operatorJid = sbb.getOperatorBean().getOperatorJID();

			// Base addresses are compared so that the same user on a different resource still
			// counts as the monitored operator, and coaching is refused.
			if (userJid.getBaseAddress().equals(operatorJid.getBaseAddress())) {
				return;
			}
			sessionMap.addSession(operatorJid, true);
			}
	}

	/**
	 * define the join dialog.
	 */
	class JoinAction extends ConferenceAction {
		private static final long serialVersionUID = 1L;
		private JID operatorJID;
		
		public JoinAction(String s, JID clientJID, JID operatorJID) {
		    super(s, null, clientJID);
		    this.operatorJID = operatorJID;
		}

		public void actionPerformed(ActionEvent ae) {
			JID userJid = (JID)SystemDataBean.getAttribute(KEY_USERJID);

			// Same self check as coaching; otherwise the inherited panel is reset for remoteJID
			// and the monitored operator is added as an invitee before the invitee list is
			// executed.
			if (userJid.getBaseAddress().equals(operatorJID.getBaseAddress())) {
				return;
			}
			resetPanel(remoteJID);
			addInvitee(operatorJID);
			execute(invitees);
		}
	}

	class MonitorTransferAction extends TransferAction {
		private static final long serialVersionUID = 1L;
		private JID operatorJID;
		
		public MonitorTransferAction(String s, JID clientJID, JID operatorJID) {
		    super(s, null, clientJID);
		    this.operatorJID = operatorJID;
		}
		
		public void actionPerformed(ActionEvent ae) {
			
			// This variant prevents the current operator from being a prospective remoteJID.
			
			resetPanel(remoteJID);
			execute();
		}
		/**
		 * Ignores its jid argument and rebuilds from remoteJID. The operator exclusion is
		 * registered before buildList runs; then clients are removed from the built list, and the
		 * logged-in user is added back unless that user is the monitored operator.
		 */
		public void resetPanel(JID jid) {
			
			// This variant ensures that the current operator is not in selection list and
			// ensures that current user _is_ in the list.
			
			transferPanel = new TransferPanel(remoteJID);
			transferPanel.addExclusion(operatorJID);
			transferPanel.buildList();

			JID userJid = (JID)SystemDataBean.getAttribute(KEY_USERJID);
			transferPanel.removeClients();

			// make sure 'self' is a selectable client
			if (!userJid.getBaseAddress().equals(operatorJID.getBaseAddress())) {
				transferPanel.addList(userJid);	// add self
			}
		}
	}

}
