/*
 * A Swing roster tree that turns menu, toolbar and popup commands into roster edits, chat sessions
 * and chat monitoring for the logged-in user. Each action works on the single selected node.
 * Changes to the roster (delete, paste, rename, restore defaults) become vectors of roster items
 * that are sent with JbUser.updateRoster over the shared ConnectionBean. Labels, auth beans, the
 * session map and the roster map come from SystemDataBean attributes. Cut, copy and paste
 * coordinate through setCopyNode/setCutNode. An AuthResultBean must already be stored before the
 * constructor runs, because the constructor reads it without a null check.
 */
package core;

import core.httplistener.client.HttpListener;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.RosterItem;
import org.jabber.jabberbeans.RosterItemBuilder;
import org.jabber.jabberbeans.util.JID;

import shared.AuthInputBean;
import shared.AuthResultBean;
import shared.DbTableModel;
import shared.InputUtil;
import shared.JIDUtil;
import shared.JbUser;
import shared.RequestBeanSP;
import shared.ResponseBean;
import shared.ResponseBeanSP;

import support.CommandMap;
import support.ExecActionSP;
import support.HsJOptionPane;
import support.MenuToolBarBuilder;
import support.MessageDialog;
import support.SessionBeanBasic;
import support.SystemDataBean;

/**
 * Adds the command actions, confirmation dialogs and edit-commit handling to the tree behaviour
 * inherited from RosterTreeBasic.
 */
public class RosterTree extends RosterTreeBasic {
  private static final long serialVersionUID = 1L;
  
  private JPopupMenu rosterPopup;
  private JMenu rosterMenu;
  private JToolBar rosterToolBar;
  
  /**
   * Stays null until set through the constructor or setConnectionBean, and every roster update and
   * presence send goes through it.
   */
  private ConnectionBean cb;
  /**
   * Read once when the object is built and used only by AddAction to join a parent tag path to the
   * new group name.
   */
  private String nodeSeparator = getNodeSeparator();
  
  private AuthInputBean authInputBean;
  
  /**
   * Each action is created once per tree and passed in a single CommandMap, so the popup, menu and
   * toolbar built from it share these instances and their enabled state.
   */
  private Action monitorAction = new MonitorAction("Monitor");
  private Action chatAction = new ChatAction("Chat");
  private Action addAction = new AddAction("Add");
  private Action deleteAction = new DeleteAction("Delete");
  private Action cutAction = new CutAction("Cut");
  private Action copyAction = new CopyAction("Copy");
  private Action pasteAction = new PasteAction("Paste");
  private Action renameAction = new RenameAction("Rename");
  private Action restoreDefaultsAction = new RestoreDefaultsAction("RestoreDefaults");
  
  private final static String MTBBUNDLE         = "resources.mtbRoster";
  private final static String KEY_POPUPMENU      = "RosterPopupMenu";
  private final static String KEY_MENU           = "RosterMenu";
  private final static String KEY_TOOLBAR        = "RosterToolBar";
  private final static String KEY_SESSIONMAP = "SessionMap";
  private final static String KEY_ROSTERMAP = "RosterMap";
  private final static String KEY_IMSERVER = "Im.Server";
  private final static String KEY_ADMINJID = "Admin.JID";
  private final static String KEY_AUTHRESULT = "Auth.Result.Bean";
  private final static String KEY_AUTHINPUTBEAN = "Auth.Input.Bean";
  private final static String KEY_HTTPLISTENERSERVLETURL = "Http.Listener.Servlet.URL";
  
  private final static String KEY_CONFIRMTITLE = "Roster.Replace.Title";
  private final static String KEY_CONFIRMMSG = "Roster.Replace.Msg";
  private final static String KEY_CONFIRMOPTIONS = "Roster.Replace.Buttons";
  /**
   * Loaded from SystemDataBean in the constructor and used by the Restore defaults confirmation
   * dialog.
   */
  private String confirmTitle;
  private String confirmMsg;
  private String[] confirmOptions;
  
  private final static String KEY_OFFLINECHATTITLE = "Roster.OfflineChat.Title";
  private final static String KEY_OFFLINECHATMSGA = "Roster.OfflineChat.MsgA";
  private final static String KEY_OFFLINECHATMSGB = "Roster.OfflineChat.MsgB";
  private final static String KEY_OFFLINECHATOPTIONS = "Roster.OfflineChat.Buttons";
  /**
   * Loaded in the constructor for the warning shown before chatting with an offline contact.
   */
  private String offlineChatTitle;
  private String offlineChatMsgA;
  private String offlineChatMsgB;
  private String[] offlineChatOptions;
  
  /**
   * Passed to InputUtil.parseStringArray to split the button-label attributes into the option
   * arrays.
   */
  private static final String DELIMITER    = " |";
  
  
  /**
   * With all arguments null, the auth bean comes from SystemDataBean, no connection is set and the
   * bundle lookup uses the default locale.
   */
  public RosterTree() {
    this(null, null, null);
  }

  public RosterTree(ConnectionBean cb, Locale locale) {
    this(null, cb, locale);
  }

  public RosterTree(AuthInputBean authInputBean, ConnectionBean cb, Locale locale) {
    // Built without one, the tree uses the logged-in user's auth bean (Restore defaults needs it).
    this.authInputBean = (authInputBean != null) ? authInputBean : (AuthInputBean) SystemDataBean.getAttribute(KEY_AUTHINPUTBEAN);
    // When null, the connection stays unset until setConnectionBean is called, and roster updates
    // before then get a null connection.
    if (cb != null)
      setConnectionBean(cb);
    
    // Calls the superclass setLocale instead of the override below, which only stores the field.
    if (locale != null)
      super.setLocale(locale);
    
    this.confirmTitle = (String) SystemDataBean.getAttribute(KEY_CONFIRMTITLE);
    this.confirmMsg = (String) SystemDataBean.getAttribute(KEY_CONFIRMMSG);
    
    String moStr = (String) SystemDataBean.getAttribute(KEY_CONFIRMOPTIONS);
    // Both dialogs later read index 1 of their option arrays, so each options attribute must give
    // at least two labels.
    this.confirmOptions = InputUtil.parseStringArray(moStr, DELIMITER);
    
    this.offlineChatTitle = (String) SystemDataBean.getAttribute(KEY_OFFLINECHATTITLE);
    this.offlineChatMsgA = (String) SystemDataBean.getAttribute(KEY_OFFLINECHATMSGA);
    this.offlineChatMsgB = (String) SystemDataBean.getAttribute(KEY_OFFLINECHATMSGB);
    
    String ocoStr = (String) SystemDataBean.getAttribute(KEY_OFFLINECHATOPTIONS);
    this.offlineChatOptions = InputUtil.parseStringArray(ocoStr, DELIMITER);
    
    ResourceBundle resources = null;
    try {
      // On a missing bundle the error is only logged, and resources stays null when it is handed
      // to the MenuToolBarBuilder.
      resources = ResourceBundle.getBundle(MTBBUNDLE, locale != null ? locale : Locale.getDefault());
    }
    catch (MissingResourceException e) {
   logger.error("RosterTree: Missing resource FILE: "+MTBBUNDLE+": "+e);
    }
    
    Action[] rosterActions = {monitorAction, chatAction, addAction, deleteAction,
          cutAction, copyAction, pasteAction, renameAction, restoreDefaultsAction};
    
    CommandMap commandMap = new CommandMap(rosterActions);
  
    // Build popup and menus from resources
    MenuToolBarBuilder mtbBuilder = new MenuToolBarBuilder(resources, commandMap);
    // All three components come from the same builder and command map, so the same actions sit
    // behind each of them.
    rosterPopup = mtbBuilder.buildPopupMenu(KEY_POPUPMENU);
    rosterToolBar = mtbBuilder.buildToolBar(KEY_TOOLBAR);
    rosterMenu = mtbBuilder.buildMenu(KEY_MENU);

    // Synchronization
    mtbBuilder.synchronize();

    // Add listeners
    this.addMouseListener(new RosterTreeBasicMouseListener(this.rosterPopup));
    
    // A missing Auth.Result.Bean attribute throws NullPointerException here. Monitor is enabled
    // only for users with monitoring rights, and both flags are passed to the selection listener.
    boolean isMonitor = ((AuthResultBean) SystemDataBean.getAttribute(KEY_AUTHRESULT)).isMonitorEnabled();
    this.monitorAction.setEnabled(isMonitor);
    boolean isSupervisor = ((AuthResultBean) SystemDataBean.getAttribute(KEY_AUTHRESULT)).isSupervisor();
    this.addTreeSelectionListener(new RosterTreeSelectionListener(commandMap, isSupervisor, isMonitor));
    
    // Every action reads only getLastSelectedPathComponent, so one selected node at a time is all
    // they handle.
    this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    // Finished in-place edits reach the server only through this listener's treeNodesChanged.
    this.getModel().addTreeModelListener(new RosterTreeModelListener());
    
    ToolTipManager.sharedInstance().registerComponent(this);
  }
  

  public JMenu getMenu() {
    return this.rosterMenu;
  }

  public JPopupMenu getPopupMenu() {
    return this.rosterPopup;
  }

  public void setConnectionBean(ConnectionBean cb) {
    this.cb = cb;
  }
  
  /**
   * Only stores the locale field and does not rebuild the menus already built from the bundle.
   */
  public void setLocale(Locale locale) {
    this.locale = locale;
  }
  
  public Locale getLocale() {
    return this.locale;
  }
  
  public JToolBar getToolBar() {
    return this.rosterToolBar;
  }

  /**
   * Hides an entry if the base class hides it, or if its JID is a client and the entry belongs to
   * the "$QUEUE" group. A client in another group, or a non-client in $QUEUE, is shown.
   */
  public boolean excludeRosterEntry(RosterEntry entry) {
    if (super.excludeRosterEntry(entry)) {
      return true;
    }
    
    boolean isClient = JIDUtil.isClient(entry.getRosterItem().getJID());
    boolean inQueue = entry.groupContains("$QUEUE");
    if (isClient && inQueue) {
	logger.debug("exclude");
      return true;
     }
    else {
	logger.debug("include");
      return false;
    }
  }
  
///////////////////////////// InnerClasses /////////////////////////////////////

  class MonitorAction
      extends AbstractAction {
		  private static final long serialVersionUID = 1L;
			
		  public MonitorAction(String name) {
      super(name);
    }

    /**
     * Opens an HTTP listener for the selected contact, starts it, and gives the session bean
     * returned by open to a new ChatMonitor that also holds the connection. Group nodes are
     * refused with a warning.
     */
    public void actionPerformed(ActionEvent e) {
      URL servletURL = (URL) SystemDataBean.getAttribute(KEY_HTTPLISTENERSERVLETURL);
      RosterNode node = (RosterNode)getLastSelectedPathComponent();
      if (node.isGroup()) {
    logger.warn("Cannot monitor chat from a group node");
        return;
      }
      JID jid = node.getRosterEntry().getRosterItem().getJID();
      // The listener is keyed by the lower-cased base address, so the resource part of the JID is
      // dropped.
      HttpListener listener = new HttpListener(jid.getBaseAddress().toLowerCase(), servletURL);
      SessionBeanBasic sbBasic = (SessionBeanBasic) listener.open();
      listener.startListening();
      new ChatMonitor(cb, listener, sbBasic);
    }
  }
  
  class ChatAction
      extends AbstractAction {
		private static final long serialVersionUID = 1L;
	  public ChatAction(String name) {
      super(name);
    }

    /**
     * Opens a chat session with the selected contact through the shared SessionMap. A group node
     * does nothing.
     */
    public void actionPerformed(ActionEvent e) {
      SessionMap sessionMap = (SessionMap) SystemDataBean.getAttribute(KEY_SESSIONMAP);
      RosterNode node = (RosterNode)getLastSelectedPathComponent();

      if (!node.isGroup()) {
        JID jid = node.getRosterEntry().getRosterItem().getJID();
        // Online status comes from the RosterMap attribute, not from the node itself.
        boolean offline = !((RosterMap)SystemDataBean.getAttribute(KEY_ROSTERMAP)).isOnline(jid);
        if (offline) {
          JPanel panel = new JPanel(new GridLayout(0, 1, 0, 5));
          panel.add(new JLabel(node.getTag()+"  "+offlineChatMsgA));
          panel.add(new JLabel(offlineChatMsgB));
          panel.add(new JLabel(""));

          int proceed = HsJOptionPane.showOptionDialog(
            null,
            panel,
            offlineChatTitle,
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null,
            offlineChatOptions,
            offlineChatOptions[1]);
          // Only the second button (NO_OPTION) cancels. Closing the dialog returns CLOSED_OPTION
          // and the chat still opens.
          if (proceed == JOptionPane.NO_OPTION) {
            return;
          }
        }
        // A JID without a resource gets the contact's friendly name as its resource. For example,
        // user@server with friendly name Desk1 becomes user@server/Desk1.
        if (jid.getResource() == null) {
          String friendlyName = node.getRosterEntry().getRosterItem().getFriendlyName();
    	  jid = new JID(jid.getUsername(), jid.getServer(), friendlyName);
        }
        sessionMap.addSession(jid, true);
      }
    }
  }
  
  class AddAction
      extends AbstractAction {
		  private static final long serialVersionUID = 1L;
			
		  public AddAction(String name) {
      super(name);
    }

    /**
     * Creates a "new group" branch under the selected node, finds it again by its full tag path,
     * selects it and opens the editor so the user can name it. The name is saved when the edit
     * fires treeNodesChanged.
     */
    public void actionPerformed(ActionEvent e) {
      RosterNode selectedNode = (RosterNode)getLastSelectedPathComponent();
      String newNode = "new group";
      
      Vector pathList = new Vector();
      pathList.add(newNode);
      buildBranch(selectedNode, pathList, null);
      String currentTag = getTagPath(selectedNode);
      // The root has an empty tag path, so its new group is found as plain "new group". Under a
      // node tagged Sales it is Sales + separator + "new group".
      if (!currentTag.equals(""))
        newNode = currentTag+nodeSeparator+newNode;
      RosterNode searchNode = search(newNode);
      setSelectionPath(new TreePath(searchNode.getPath()));
      startEditingAtPath(getSelectionPath());
    }
  }
  
  class DeleteAction
      extends AbstractAction {
		private static final long serialVersionUID = 1L;
	  public DeleteAction(String name) {
      super(name);
    }

    /**
     * delete returns the roster items affected by removing the node, and those items are sent to
     * the server as one update.
     */
    public void actionPerformed(ActionEvent e) {
      RosterNode node = (RosterNode)getLastSelectedPathComponent();
      Vector ris = delete(node);
    logger.debug("vector of ri's to send: "+ris);
      
      JbUser.updateRoster(cb, ris);
    }
  }
  
  class CutAction
      extends AbstractAction {
		private static final long serialVersionUID = 1L;
	  public CutAction(String name) {
      super(name);
    }

    /**
     * Marks the node as both copy and cut source, so the next paste inserts it and then deletes
     * the original.
     */
    public void actionPerformed(ActionEvent e) {
      RosterNode node = (RosterNode)getLastSelectedPathComponent();
      if (node.isRoot()) {
    logger.debug("Root of roster cannot be copied or cut");
        return;
      }
      setCopyNode(node);
      setCutNode(node);
    logger.debug("Set copy and cut nodes to: "+node);
    }
  }
  
  class CopyAction
      extends AbstractAction {
		private static final long serialVersionUID = 1L;
	  public CopyAction(String name) {
      super(name);
    }

    public void actionPerformed(ActionEvent e) {
      logger.debug("Copy getSource: "+e.getSource());
      RosterNode node = (RosterNode)getLastSelectedPathComponent();
      // The root has no parent to paste under, so copying or cutting it is refused.
      if (node.isRoot()) {
    logger.debug("Root of roster cannot be copied");
        return;
      }
      setCopyNode(node);
    logger.debug("Set copy node to: "+node);
      // Clears any earlier cut so a paste after this copy does not delete the earlier cut node.
      setCutNode(null);
    logger.debug("Reset cut node to: "+null);
    }
  }
  
  class PasteAction
      extends AbstractAction {
			private static final long serialVersionUID = 1L;
			public PasteAction(String name) {
      super(name);
    }

    /**
     * Inserts the copy source under the selected node and sends those items. After a cut it also
     * deletes the source and clears both markers. After a copy the marker is kept, so the same
     * node can be pasted again.
     */
    public void actionPerformed(ActionEvent e) {
      RosterNode addToNode = (RosterNode)getLastSelectedPathComponent();
      RosterNode copyNode = getCopyNode();
      // With nothing copied or cut, paste does nothing.
      if (copyNode == null)
        return;
      Vector ris = insert(addToNode, copyNode);
    logger.debug("Paste target: "+addToNode);
    logger.debug("Paste ri vector: "+ris);

      JbUser.updateRoster(cb, ris);
      
      RosterNode node = getCutNode();
      if (node == null)
        return;
      ris = delete(node);
      
      setCopyNode(null);
      setCutNode(null);
      
      JbUser.updateRoster(cb, ris);
    }
  }
  
  class RenameAction
      extends AbstractAction {
		  private static final long serialVersionUID = 1L;
			
		  public RenameAction(String name) {
      super(name);
    }

    public void actionPerformed(ActionEvent e) {
      // Only starts the editor. The rename is applied later by RosterTreeModelListener when the
      // edit commits.
      startEditingAtPath(getSelectionPath());
    }
  }
  
  class RestoreDefaultsAction
      extends AbstractAction {
		  private static final long serialVersionUID = 1L;
			
		  public RestoreDefaultsAction(String name) {
      super(name);
    }

    /**
     * Replaces the whole roster with the company defaults. The user confirms, the defaults are
     * fetched, every current item is sent with subscription "remove", the defaults plus the admin
     * entry are added, and a subscribe request goes to each added JID.
     */
    public void actionPerformed(ActionEvent e) {
    	int proceed = HsJOptionPane.showOptionDialog(
        null,
        confirmMsg,
        confirmTitle,
        JOptionPane.DEFAULT_OPTION,
        JOptionPane.WARNING_MESSAGE,
        null,
        confirmOptions,
        confirmOptions[1]);
      // The second entry of confirmOptions or closing the dialog cancels. There must be at least
      // two entries.
      if (proceed == JOptionPane.NO_OPTION || proceed == JOptionPane.CLOSED_OPTION) {
        return;
      }

//      remove current roster
      JID adminJid = (JID) SystemDataBean.getAttribute(RosterTree.KEY_ADMINJID);
      String companyID = authInputBean.getCompanyID();
      String userID = authInputBean.getUserID();
      String imServer = (String) SystemDataBean.getAttribute(KEY_IMSERVER);
      String[] classNames = ((AuthResultBean)SystemDataBean.getAttribute(KEY_AUTHRESULT)).getClassNames();
      String[] deptNames = ((AuthResultBean)SystemDataBean.getAttribute(KEY_AUTHRESULT)).getDeptNames();
      DbTableModel defaultTableModel = getDefaultRoster(authInputBean, companyID, userID);
      // With no default rows, the method returns before anything is removed, so the current roster
      // stays as it is.
      if (defaultTableModel.getRowCount() < 1) {
    	logger.debug("There are no user info in DB for company:"+companyID);
        return;
      }
      
      RosterMap rosterMap = (RosterMap) SystemDataBean.getAttribute(KEY_ROSTERMAP);
      Vector removeRis = new Vector();
      Enumeration rosterEntries = rosterMap.elements();
      while (rosterEntries.hasMoreElements()) {
        RosterEntry rosterEntry = (RosterEntry) rosterEntries.nextElement();
        RosterItem ri = rosterEntry.getRosterItem();
        // Each current item is rebuilt with only its subscription changed to "remove". The whole
        // batch is sent in one update.
        ri = changeRosterItem(ri, null, "remove", null);
        removeRis.add(ri);
      }
      JbUser.updateRoster(cb, removeRis);
    logger.debug("Rostermap after removing roster is empty?  "+rosterMap.isEmpty());
      
//      add default company roster to im db
      Vector defaultRis = new Vector();
      for (int i=0; i < defaultTableModel.getRowCount(); i++) {
    logger.debug("Processing row#: "+i);
        String userName = defaultTableModel.getValueAt(i, 0).toString();
        String displayName = defaultTableModel.getValueAt(i, 1).toString();
        // Row columns are used as 0 user name, 1 display name, 2 class index, 3 department index.
        int classIdx = (Integer)defaultTableModel.getValueAt(i, 2);
        int deptIdx = (Integer)defaultTableModel.getValueAt(i, 3);
        // Group is the class name, followed by the separator and the department name when the
        // department index is above 0 and in range. Example: classNames {"","Gold"}, deptNames
        // {"","A","B"}, classIdx 1, deptIdx 2 gives "Gold" + separator + "B". With deptIdx 0 the
        // group is just "Gold".
        String group = "";
        if (classIdx < classNames.length)
          group = classNames[classIdx];
        if (deptIdx < deptNames.length && deptIdx > 0)
          group = group + (group.equals("")? deptNames[deptIdx] : RosterTreeBasic.getNodeSeparator()+deptNames[deptIdx]);
        // The IM user name comes from the DB user name and the company ID, and the JID is on the
        // configured IM server with no resource.
        String screenName = JIDUtil.getImUsername(userName, companyID);
        JID jid = new JID(screenName, imServer, null);
        defaultRis.add(buildRosterItem(jid, group, null, displayName));
    logger.debug("Adding default roster item: "+jid);
      }
      // The admin contact is always added, with its base JID, an empty group and the $ADMIN
      // friendly name.
      defaultRis.add(buildRosterItem(adminJid.getBaseJID(), "", null, RosterTreeBasic.$ADMIN));
      // Local tree state is cleared before the additions are sent, so the new items are not merged
      // into stale nodes.
      resetRoster();
      JbUser.updateRoster(cb, defaultRis);
    logger.debug("Rostermap after adding default roster: size:?  "+ rosterMap.size());
    logger.debug("Rostermap after adding default roster:  "+ rosterMap.toString());

      // Every added JID gets a subscribe request, including the admin.
      Enumeration risEnum = defaultRis.elements();
      while (risEnum.hasMoreElements()) {
        RosterItem ri = (RosterItem) risEnum.nextElement();
        JbUser.sendPresence(cb, ri.getJID(), "subscribe", null, "request to approve");
      }
    }

    /**
     * Runs the ROSTER_GetDefaults stored procedure with the company and user IDs. Status 0
     * supplies the rowset. A null response or a non-zero status shows an error dialog, and crs
     * stays null for the table model.
     */
    private DbTableModel getDefaultRoster(AuthInputBean authInputBean, String companyID, String userID) {
      RequestBeanSP requestBean = new RequestBeanSP(authInputBean);
      requestBean.setName("ROSTER_GetDefaults");
      requestBean.addParm(0, companyID);
      requestBean.addParm(0, userID);
      
      ExecActionSP execAction = new ExecActionSP(requestBean);
      execAction.execute();

      CachedRowSet crs = null;
      ResponseBean responseBean = execAction.getResponseBean();
      if (responseBean != null && responseBean.getStatusCode() == 0) {
        crs = ((ResponseBeanSP)responseBean).getCachedRowSet();
      }
      else if (responseBean == null) {
        JOptionPane.showMessageDialog(null, ExecActionSP.MESSAGE, ExecActionSP.TITLE, JOptionPane.ERROR_MESSAGE);
      }
      else {
        String msg = ExecActionSP.MESSAGE+responseBean.getStatusCode();
        new MessageDialog(ExecActionSP.TITLE, responseBean.getStatusCode(), msg).showDialog();
      }
      return new DbTableModel(crs);
    }

    /**
     * Builds a new roster item, skipping each null argument. If the builder throws, the error is
     * logged and null is returned.
     */
    private RosterItem buildRosterItem(JID jid, String group, String sub, String friendlyName) {
      RosterItem ri = null;
      RosterItemBuilder riBuilder = new RosterItemBuilder();
      riBuilder.setJID(jid);
      if (group != null)
        riBuilder.addGroup(group);
      if (sub != null)
        riBuilder.setSubscriptionType(sub);
      if (friendlyName != null)
        riBuilder.setFriendlyName(friendlyName);
      try {
        ri = riBuilder.build();
      } catch (Exception e) {
    	  logger.error("RosterItemBuilderException:"+e);
      }
    logger.debug("Roster Tree: New ri built: "+ri);
      
      return ri;
    }

    /**
     * Starts from a copy of the old item and applies only the non-null overrides. The group is
     * added through addGroup, and a builder failure returns null.
     */
    private RosterItem changeRosterItem(RosterItem oldItem, String group, String sub, String friendlyName) {
      RosterItem newItem = null;
      RosterItemBuilder riBuilder = new RosterItemBuilder();
      riBuilder.copyItem(oldItem);
      if (group != null)
        riBuilder.addGroup(group);
      if (sub != null)
        riBuilder.setSubscriptionType(sub);
      if (friendlyName != null)
        riBuilder.setFriendlyName(friendlyName);
      try {
        newItem = riBuilder.build();
      } catch (Exception e) {
    	  logger.error("RosterItemBuilderException:"+e);
      }
    logger.debug("RosterTree: New ri built: "+newItem);
      
      return newItem;
    }

  }
  
  class RosterTreeModelListener
      implements TreeModelListener {
    /**
     * The event path ends at the edited node's parent, and the child index picks the edited node.
     * When there are no child indices (the root was edited), the NullPointerException is caught
     * and the path node itself is used. The node's new name is then turned into roster items with
     * rename and sent.
     */
    public void treeNodesChanged(TreeModelEvent e) {
    logger.debug("TreeNodeChanged: EventObject = "+e.toString());
      RosterNode node = (RosterNode) e.getTreePath().getLastPathComponent();
    logger.debug("TreeNodeChanged: node from path = "+node);
      try {
        node = (RosterNode) node.getChildAt((e.getChildIndices())[0]);
      } catch (NullPointerException npe) {}
    logger.debug("TreeNodeChanged: The user has finished editing the node.");
    logger.debug("TreeNodeChanged: node by toString: "+ node);
    logger.debug("TreeNodeChanged: node by getTag: "+ node.getTag());
      
      Vector ris = rename(node);
    logger.debug("Vector ris: "+ris);
      JbUser.updateRoster(cb, ris);
    logger.debug("TreeNodeChanged: exiting");
    }
    public void treeNodesInserted(TreeModelEvent e) {
    }
    public void treeNodesRemoved(TreeModelEvent e) {
    }
    public void treeStructureChanged(TreeModelEvent e) {
    }
  }

}
